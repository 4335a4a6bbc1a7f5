/*
 * Background thread that hands one SaveTask to the display with syncExec. The save and all widget
 * access then run on the UI thread, and this thread waits until the save returns.
 */
package app.order;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveWorker extends Thread {

    /**
     * Read by SaveTask through this worker as the window being saved.
     */
    OrderEditWindow frame;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final boolean validate;

    SaveWorker(
        final OrderEditWindow frame,
        final Display display,
        final ProgressBar progressBar,
        final Shell shell,
        final boolean validate
    ) {
        this.frame = frame;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.validate = validate;
    }

    @Override
    public final void run() {
        this.display.syncExec(new SaveTask(this, this.progressBar, this.shell, this.validate));
    }
}
