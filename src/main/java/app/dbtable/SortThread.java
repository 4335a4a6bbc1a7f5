/*
 * Background thread whose run hands a SortTask to the display's syncExec, so the sort and its
 * progress updates happen on the UI thread while this thread waits. sorter is package-visible
 * because SortTask reaches the owner window through it.
 */
package app.dbtable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread
{	
    private final Display display;

    private final Shell shell;

    SortThread(ColumnSortListener sorter, Display display, ProgressBar progressBar, Shell shell, Event event, int columnIndex)
    {
        this.sorter = sorter;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = columnIndex;
    }

	@Override
	public final void run()
	{
		display.syncExec(new SortTask(this,progressBar,shell, event, columnIndex));
	}

    private final Event event;

    private final int columnIndex;

    private final ProgressBar progressBar;

    ColumnSortListener sorter;
}
