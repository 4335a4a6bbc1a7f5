/*
 * Background thread whose only work is to hand a SaveProgressRunnable to the display thread
 * through syncExec, so the save and every progress-bar update run on the UI thread.
 */
package app.grid2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressUpdateThread extends Thread {
	private final boolean validate;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	OrderEntryWindow form;

	ProgressUpdateThread(OrderEntryWindow form, Display display, ProgressBar bar, Shell shell, boolean validate) {
		this.form = form;
		this.display = display;
		this.progressBar = bar;
		this.shell = shell;
		this.validate = validate;
	}

	@Override
	public final void run() {
		// syncExec blocks this thread until the runnable has finished on the display thread.
		this.display.syncExec(new SaveProgressRunnable(this, this.progressBar, this.shell, this.validate));
	}
}
