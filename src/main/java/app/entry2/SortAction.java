/*
 * Sorts the editor's master rows when a column header is clicked and shows a centred 500x60
 * progress popup meanwhile. It disables the editor shell, builds the popup with a painted frame
 * and a labelled progress bar, starts a SortWorker, and runs a local event loop until the sort
 * task closes the popup. Afterwards the editor is re-enabled, the selected row is reset to 0 and
 * the master table is refilled from the sorted rows.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 排序控制項。
 */
final class SortAction implements Listener {

    /**
     * Package-visible so that ProgressPainter and SortTask can reach the editor through this
     * action.
     */
    RecordEditor window;
    private final int col;

    /**
     * Constructor.
     */
    SortAction(final RecordEditor window, final int col) {
        this.window = window;
        this.col = col;
    }

    public final void handleEvent(final Event event) {
        window.shell.setEnabled(false);  // 模態效果
        final Display display = Display.getDefault();
        final Shell shell = new Shell(window.shell, SWT.BORDER);
        final Monitor[] monitors = display.getMonitors();
        shell.setSize(500, 60);
        shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
        shell.setBackground(new Color(display, new RGB(64, 128, 128)));
        shell.addPaintListener(new BorderPainter(this, shell, display));
        final ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        progressBar.setBounds(6, 6, 488, 48);
        progressBar.addPaintListener(new ProgressPainter(this, progressBar, display));
        // The worker's task runs on the UI thread through syncExec, so it executes while the event
        // loop below is dispatching.
        final SortWorker worker = new SortWorker(this, display, progressBar, shell, event, col); 
        worker.start();
        shell.setActive();
        shell.open();
        // This loop exits only when SortTask closes the popup shell, so the refill below sees the
        // sorted rows.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        window.shell.setEnabled(true);
        window.selectedRow = 0;
        window.fillMasterTable();
    }
}
