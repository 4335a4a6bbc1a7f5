/*
 * Background thread whose only job is to run a SortRunnable on the display thread through syncExec
 * and wait for it; it carries the clicked column's event and index.
 */
package app.table;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {

	/**
	 * Package-visible because SortRunnable reaches the list table through task.window.owner.
	 */
	ProgressDialogListener window;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int itemIndex;

	SortThread(ProgressDialogListener window, Display display,
			ProgressBar progressBar, Shell shell, Event event, int itemIndex) {

		super();

		this.window = window;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.itemIndex = itemIndex;
	}

	public final void run() {
		display.syncExec(new SortRunnable(this, progressBar, shell, event,
				itemIndex));
	}
}
