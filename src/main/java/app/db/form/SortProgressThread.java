/*
 * Background thread that hands the sort to the UI thread. It builds a SortResultApplier from its
 * stored bar, shell, event and column and runs it with syncExec.
 */
package app.db.form;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressThread extends Thread {
    /**
     * This field is package-visible so SortResultApplier can reach the window through owner.owner.
     */
    SortProgressListener owner;
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;
    private final Event event;
    private final int column;

    SortProgressThread(SortProgressListener owner, Display display, ProgressBar bar, Shell shell, Event event, int column) {
        this.owner = owner;
        this.display = display;
        this.bar = bar;
        this.shell = shell;
        this.event = event;
        this.column = column;
    }

    @Override
    public final void run() {
        // syncExec waits until the applier has finished.
        display.syncExec(new SortResultApplier(this, bar, shell, event, column));
    }
}
