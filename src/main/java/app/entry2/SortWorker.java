/*
 * Thread that hands a SortTask to the display with syncExec, so the sort itself runs on the UI
 * thread while this thread waits for it to finish. It only carries the arguments that the task
 * needs.
 */
package app.entry2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortWorker extends Thread {

    /**
     * SortTask reads this field to reach the editor window and its master table.
     */
    SortAction action;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    private final int columnIndex;

    SortWorker(final SortAction sortAction, final Display display, final ProgressBar progressBar, final Shell shell, final Event event, final int k) {
        this.action = sortAction;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = k;
    }

    @Override public final void run() {
        display.syncExec(new SortTask(this, this.progressBar, this.shell, this.event, this.columnIndex));
    }
}
