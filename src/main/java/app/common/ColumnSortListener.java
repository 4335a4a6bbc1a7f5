/*
 * Re-sorts the owner's table when a column header is clicked, while showing a centred progress
 * shell. The owner shell is disabled, and the sort runs in SortThread with the click event and
 * this column's index. A local event loop keeps the UI responsive and blocks this handler until
 * the progress shell is disposed. Only then is the owner re-enabled, scrolled back to row 0 and
 * redrawn from its rows.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ColumnSortListener implements Listener {

    OperatorTableWindow owner;
    /**
     * Index of the header column this listener was attached to, passed on to SortThread.
     */
    private final int columnIndex;

    ColumnSortListener(OperatorTableWindow owner, int columnIndex) {
        this.owner = owner;
        this.columnIndex = columnIndex;
    }

    public final void handleEvent(Event event) {

        // Disabled so no second sort or edit can start while the progress shell is up; it is
        // re-enabled only after the loop below ends.
        owner.shell.setEnabled(false);

        Display display0 = Display.getDefault();
        Shell shell0 = new Shell(owner.shell, SWT.BORDER);
        Monitor[] ms = display0.getMonitors();
        shell0.setSize(500, 60);
        // Centres the 500x60 shell on the first monitor; on a 1920-wide screen x is 1920 minus
        // 500, halved, giving 710, and Math.max keeps it at the monitor's edge if the monitor is
        // smaller than the shell.
        shell0.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500) / 2),
                ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60) / 2),
                500,
                60);

        shell0.setBackground(new Color(display0, new RGB(64, 128, 128)));
        shell0.addPaintListener(new FrameBorderPainter(this, shell0, display0));

        ProgressBar progressBar = new ProgressBar(shell0, SWT.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        progressBar.setBounds(6, 6, 488, 48);

        progressBar.addPaintListener(new ProgressPaintListener(this, progressBar, display0));

        /** 執行緒 */
        new SortThread(this, display0, progressBar, shell0, event, columnIndex).start();

        shell0.setActive();

        /** 開　始*/
        shell0.open();

        // Blocks here until the progress shell is disposed, dispatching events so the progress bar
        // keeps painting.
        while (!shell0.isDisposed()) {
            if (!display0.readAndDispatch()) {
                display0.sleep();
            }
        }

        owner.shell.setEnabled(true);

        // The sorted list starts from its first row.
        owner.topIndex = 0;
        owner.refreshTable();
    }
}
