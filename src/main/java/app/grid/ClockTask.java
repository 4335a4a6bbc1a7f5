/*
 * Sorts the main table's rows when a column header is clicked, showing a progress shell while it
 * works. The owner shell is disabled and a bordered progress dialog is centred on the first
 * monitor. A helper thread posts the sort back to the UI thread with syncExec, so SqlUtil.sortRows
 * can update the bar widget. Meanwhile this method spins its own event loop until the dialog is
 * disposed, then re-enables the owner and redraws the table from owner.rows.
 */
package app.grid;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 * SWT.Selection on a column header of the main table of {@link DataEntryWindow}: sorts the rows
 * by that column (clicked again: the other way) under a progress shell.
 */
final class ClockTask implements Listener {

    private DataEntryWindow owner;
    /**
     * Column index handed to SqlUtil.sortRows as the sort key.
     */
    private final int column;

    ClockTask(DataEntryWindow owner, int column) {
        this.owner = owner;
        this.column = column;
    }

    /** {@inheritDoc} */
    public final void handleEvent(final Event event) {
        // Disabled so no other input reaches the main window while the dialog's event loop runs;
        // it is re-enabled once the dialog is gone.
        owner.mainShell.setEnabled(false);
        final Display display = Display.getDefault();
        final Shell dialog = new Shell(owner.mainShell, SWT.BORDER);
        Monitor[] monitors = display.getMonitors();
        // Centres a 500 by 60 dialog on the first monitor, clamped to its left or top edge on a
        // smaller monitor; on a 1920 by 1080 monitor at origin it lands at (710, 510).
        dialog.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
                monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
        dialog.setBackground(new Color(display, new RGB(64, 128, 128)));
        dialog.addPaintListener(new BorderPainter(dialog, display));
        final ProgressBar bar = new ProgressBar(dialog, SWT.HORIZONTAL);
        bar.setMinimum(0);
        bar.setMaximum(100);
        bar.setSelection(0);
        bar.setBounds(6, 6, 488, 48);
        bar.addPaintListener(new ProgressLabelPainter(bar, display));
        new Thread() {
            public void run() {
                display.syncExec(new Runnable() {
                    public void run() {
                        // If the bar is already disposed, the dialog is closed without sorting so
                        // the loop below still ends.
                        if (bar.isDisposed()) {
                            dialog.close();
                            return;
                        }
                        TableColumn sortColumn = owner.mainTable.getSortColumn();
                        TableColumn clicked = (TableColumn) event.widget;
                        owner.dir = owner.mainTable.getSortDirection();
                        // Clicking the current sort column flips the direction; any other column
                        // becomes the sort column in ascending order.
                        if (sortColumn == clicked) {
                            owner.dir = owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
                        } else {
                            owner.mainTable.setSortColumn(clicked);
                            owner.dir = SWT.UP;
                        }
                        owner.rows = SqlUtil.sortRows(owner.rows, column, owner.dir, bar);
                        owner.mainTable.setSortDirection(owner.dir);
                        bar.setSelection(100);
                        bar.dispose();
                        // Closing the dialog ends the event loop below, and both paths of this
                        // runnable close it.
                        dialog.close();
                    }
                });
            }
        }.start();
        dialog.setActive();
        dialog.open();
        // Nested event loop that keeps the UI responsive and lets the syncExec runnable run; it
        // returns only once the dialog is disposed.
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        owner.mainShell.setEnabled(true);
        // Redraws the table from the newly sorted owner.rows.
        owner.refreshMainTable();
    }
}
