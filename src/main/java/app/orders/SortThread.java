/*
 * Thread that hands a SortTask to the display's syncExec, so the sort runs on the UI thread while
 * this thread waits; every argument is passed straight through.
 */
package app.orders;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
	/**
	 * Package-visible so that SortTask can reach the form through owner.form.
	 */
	SortContext owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int index;

	SortThread(SortContext owner, Display display,
			ProgressBar progressBar, Shell shell, Event event,
			int index) {
		super();

		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.index = index;
	}

	public final void run() {
		display.syncExec(new SortTask(this, progressBar,
				shell, event, index));
	}
}
