/*
 * A background thread that only hands a SortFinisher, carrying the column click event and index,
 * to Display.syncExec. The sort therefore runs on the UI thread while this thread waits, and
 * SortFinisher reaches the owner window through the owner field.
 */
package app.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
	ColumnSortListener owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int index;

	SortThread(ColumnSortListener listener, Display display, ProgressBar bar, Shell shell, Event event, int index) {
		this.owner = listener;
		this.display = display;
		this.progressBar = bar;
		this.shell = shell;
		this.event = event;
		this.index = index;
	}

	@Override
	public final void run() {
		this.display.syncExec(new SortFinisher(this, this.progressBar, this.shell, this.event, this.index));
	}
}
