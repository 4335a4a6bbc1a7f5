/*
 * Background thread that hands a SaveTask to the display's UI thread with syncExec, so the task
 * runs there while this thread waits for it to finish.
 */
package app.table2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressThread extends Thread {
    /**
     * Package-visible; the thread passes itself to SaveTask.
     */
    DataEntryWindow owner;

    private final Display display;

    private final ProgressBar progressBar;

    private final Shell shell;

    /**
     * Passed through to SaveTask unchanged, along with the progress bar and shell.
     */
    private final boolean closeOnDone;

    ProgressThread(final DataEntryWindow owner2, final Display paramDisplay, final ProgressBar paramProgressBar, final Shell paramShell, final boolean paramBoolean) {
        owner = owner2;
        display = paramDisplay;
        progressBar = paramProgressBar;
        shell = paramShell;
        closeOnDone = paramBoolean;
    }

    @Override
    public final void run() {
        display.syncExec(new SaveTask(this, progressBar, shell,
                closeOnDone));
    }
}
