/*
 * Background thread whose only work is handing a SortRunnable to Display.syncExec. The runnable
 * runs inside SortListener's dispatch loop while this thread waits for it to finish.
 */
package app.dataentry;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
	/**
	 * Package-visible because SortRunnable reaches the window through it.
	 */
	SortListener owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int column;
		
	SortThread (SortListener owner, Display display, ProgressBar progressBar, Shell shell, Event event, int column) {
		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.column = column;
	}
		
	public final void run() {
		display.syncExec(new SortRunnable(this, progressBar, shell, event, column));
	}
}
