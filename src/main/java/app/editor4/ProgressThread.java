/*
 * Background thread whose run hands a SaveTask to display.syncExec. The SaveTask is built from
 * this thread, the progress bar, the shell and the flag. The task runs on the UI thread, and run
 * blocks until it finishes, so the widgets are touched only from the display thread.
 */
package app.editor4;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressThread extends Thread {
    RecordEditor owner;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final boolean flag;

    ProgressThread(RecordEditor owner, Display display, ProgressBar progressBar, Shell shell, boolean flag) {
        this.owner = owner;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.flag = flag;
    }

    @Override
    public final void run() {
        display.syncExec(new SaveTask(this, progressBar, shell, flag));
    }
}
