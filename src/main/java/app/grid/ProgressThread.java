package app.grid;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Background thread that delegates row-save and editor-cleanup work to the UI thread
 * via {@link org.eclipse.swt.widgets.Display#syncExec(Runnable)}, running a {@link SaveTask}.
 */
final class ProgressThread extends Thread {

    /**
     * Package-visible because SaveTask reaches the window through worker.owner.
     */
    DataEntryWindow owner;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final boolean saveFirst;

    /**
     * @param window    owner window
     * @param display   SWT display to invoke {@link Display#syncExec} on
     * @param bar       progress bar to update during the operation
     * @param dialog    dialog shell to close when done
     * @param save      if {@code true}, {@link FormDb#saveEditedRows} is called
     */
    ProgressThread(DataEntryWindow window, Display display,
            ProgressBar bar, Shell dialog, boolean save) {
        owner = window;
        this.display = display;
        progressBar = bar;
        shell = dialog;
        saveFirst = save;
    }

    /** {@inheritDoc} */
    @Override
    public final void run() {
        // syncExec runs SaveTask on the display thread, which widget access requires, and blocks
        // this thread until it returns.
        display.syncExec(new SaveTask(this, progressBar, shell, saveFirst));
    }
}
