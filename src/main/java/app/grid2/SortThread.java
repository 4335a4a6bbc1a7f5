/*
 * A thread that hands the sort to the display thread through syncExec, so SortCompletion runs on
 * the UI thread while this thread waits for it to finish. The owner field is package-visible
 * because SortCompletion reaches the window through it.
 */
package app.grid2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
	ProgressDialogOpener owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final org.eclipse.swt.widgets.Event event;
	private final int columnIndex;

	SortThread(ProgressDialogOpener owner, Display display,
			ProgressBar progressBar, Shell shell,
			org.eclipse.swt.widgets.Event event, int columnIndex) {
		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.columnIndex = columnIndex;
	}

	@Override
	public final void run() {
		display.syncExec(new SortCompletion(this, progressBar, shell, event,
				columnIndex));
	}
}
