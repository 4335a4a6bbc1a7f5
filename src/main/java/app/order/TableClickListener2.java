/*
 * Handles clicks on the order window's summary table. It finds the cell under the pointer by
 * scanning the visible rows and columns. If the main table has rows, mode is not 2, the record is
 * not voided and RecordDao accepts the required header fields, it starts a RecordLoader for that
 * row and column and a StatusUpdater, then leaves edit mode. While the window is editing, every
 * click is ignored.
 */
package app.order;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableClickListener2 implements Listener {

    private OrderEditWindow frame;
    private final int mode;
    private final boolean reloadOnClick;

    TableClickListener2(final OrderEditWindow frame, final int mode, final boolean reloadOnClick) {
        this.frame = frame;
        this.mode = mode;
        this.reloadOnClick = reloadOnClick;
    }

    public final void handleEvent(final Event event) {
        if (this.frame.editing) return;
        Rectangle clientArea = this.frame.summaryTable.getClientArea();
        Point point = new Point(event.x, event.y);
        // Scanning starts at the top visible row; topPartialVisible notes whether any cell of the
        // current row touches the client area.
        for (int i = this.frame.summaryTable.getTopIndex(); i < this.frame.summaryTable.getItemCount(); i++) {
            boolean topPartialVisible = false;
            TableItem ti = this.frame.summaryTable.getItem(i);
            int j = 0;
            while (j < this.frame.summaryTable.getColumnCount()) {
                Rectangle rect = ti.getBounds(j);
                if (rect.contains(point)) {
                    if (frame.mainTable.getItemCount() > 0) {
                        if (mode == 2) {
                            return;
                        }

                        if (!this.frame.checkNotVoided()) {
                            return;
                        }

                        final boolean valid = RecordDao.validateRequiredFields(frame.shell, this.frame.queryName, this.frame.columnDefs, this.frame.fieldTable);
                        if (valid) {
                            if (reloadOnClick) {
                                // With reloadOnClick set, a login dialog runs on its own thread,
                                // and an empty authorized user in DatabaseManager.config stops the
                                // load.
                                new Thread(new LoginDialog(this.frame.shell, true)).start();
                                if (DatabaseManager.config.getAuthorizedUser().length() == 0) { // Stop when the dialog gave no result
                                    return;
                                }
                            }
                            // The loader gets the clicked row i and column j, while the status
                            // thread gets -1 for both.
                            final Thread loader = new Thread(new RecordLoader(this.frame, i, j));
                            loader.start();
                            final Thread status = new Thread(new StatusUpdater(this.frame, -1, -1));
                            status.start();
                            this.frame.setEditMode(false);
                        }
                    }
                    // Ends the column scan at the hit cell whether or not the load was started.
                    break;
                }
                if (!topPartialVisible && rect.intersects(clientArea)) {
                    topPartialVisible = true;
                }
                ++j;
            }
            // Stop once a row has no cell inside the visible area
            if (!topPartialVisible) {
                return;
            }
        }
    }
}
