/*
 * Background thread that passes a ColumnSortTask, built from the bar, shell, triggering event and
 * column index, to the display's syncExec. The sort therefore runs on the UI thread while this
 * thread waits.
 */
package app.entry3;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread
{
	SortProgressListener owner;
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Event event;
	private final int index;

	SortThread(SortProgressListener listener, Display display, ProgressBar bar, Shell shell, Event event, int index) {
		super();
		this.owner = listener;
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.event = event;
		this.index = index;
	}

	@Override
	public final void run()
    {
      this.display.syncExec(new ColumnSortTask(this, this.bar, this.shell, this.event, this.index));
    }
}
