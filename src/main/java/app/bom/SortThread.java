/*
 * Background thread that passes the sort to the UI thread. Its run posts a SortColumnUpdater with
 * syncExec and blocks until that runnable finishes.
 */
package app.bom;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int index;
	/**
	 * Left package-visible because SortColumnUpdater reaches the panel through this field.
	 */
	ClockTask owner;
	
	SortThread(ClockTask owner, Display display, ProgressBar progressBar, Shell shell, Event event, int index) {
		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.index = index;
	}
	
	@Override
	public final void run() {
		display.syncExec(new SortColumnUpdater(this, progressBar, shell, event, index));
	}
}
