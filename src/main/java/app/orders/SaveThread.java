/*
 * Background thread that passes a SaveTask to the display's syncExec, so the save runs on the UI
 * thread while this thread waits for it.
 */
package app.orders;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveThread extends Thread {
	/**
	 * Package-visible so that SaveTask can reach the form through this thread.
	 */
	OrderForm owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean save;

	SaveThread(OrderForm owner, Display display,
			ProgressBar progressBar, Shell shell, boolean save) {
		super();
		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.save = save;
	}

	public final void run() {
		display.syncExec(new SaveTask(this, progressBar, shell, save));
	}
}
