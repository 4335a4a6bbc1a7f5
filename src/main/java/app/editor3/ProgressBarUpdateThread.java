/*
 * Hands a SaveTask, built from this thread, the progress bar, the shell and the modal flag, to the
 * display's syncExec. The task runs on the UI thread while this thread blocks until it finishes.
 */
package app.editor3;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressBarUpdateThread extends Thread {
    RecordEditor dialog;

    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final boolean modal;

    ProgressBarUpdateThread(RecordEditor dialog, Display display,
            ProgressBar progressBar, Shell shell, boolean modal) {
        this.dialog = dialog;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.modal = modal;
    }

    @Override
    public final void run() {
        // task must run in the ui thread
        display.syncExec(new SaveTask(this, progressBar, shell, modal));
    }
}
