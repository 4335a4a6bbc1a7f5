/*
 * A background thread whose only task is to pass a SortColumnUpdater to Display.syncExec. The sort
 * and all widget changes therefore run on the UI thread, while this thread blocks until they
 * finish.
 */
package app.forms;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortWorkerThread extends Thread
{
	/**
	 * SortColumnUpdater reads this field to reach the DataEntryWindow.
	 */
	SortProgressListener owner;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    
    private final int columnIndex;

    SortWorkerThread(final SortProgressListener owner,
    							  final Display display,
    							  final ProgressBar progressBar,
    							  final Shell shell,
    							  final Event event,
    							  final int columnIndex) {
        this.owner = owner;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = columnIndex;
    }

    @Override
	public final void run() {
        this.display.syncExec(new SortColumnUpdater(this, progressBar, shell, event, columnIndex));
    }
}
