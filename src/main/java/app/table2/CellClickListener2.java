/*
 * Handles clicks on the owner's detail table. It hit-tests the click point against the cells of
 * the visible rows. A hit in any column, when the main table has records and mode is not 2, runs
 * the owner's edit checks and an optional login prompt. It then starts a LoadTask for the clicked
 * cell and a TableBuilder with -1, -1 on separate threads, and calls setEditMode(false). All state
 * it reads lives on the owning DataEntryWindow.
 */
package app.table2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener2 implements Listener {
    private DataEntryWindow owner;

    private final int mode;

    private final boolean promptFirst;

    CellClickListener2(final DataEntryWindow owner, final int mode, final boolean promptFirst) {
        this.owner = owner;
        this.mode = mode;
        this.promptFirst = promptFirst;
    }

    public final void handleEvent(final Event event) {
        // Clicks are ignored while owner.loaded is true.
        if (owner.loaded) {
            return;
        }
        final Rectangle clientArea = owner.detailTable.getClientArea();
        final Point pt = new Point(event.x, event.y);
        // The scan begins at the first visible row, since rows above it cannot be under the
        // pointer.
        int index = owner.detailTable.getTopIndex();

        while (index < owner.detailTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = owner.detailTable.getItem(index);
            for (int i = 0; i < owner.detailTable.getColumnCount(); i++) {
                final Rectangle rect = item.getBounds(i);

                if (!rect.contains(pt)) {
                    // A row is on screen once any of its cells overlaps the client area; this flag
                    // ends the scan at the first row below the visible area.
                    if ((!visible) && (rect.intersects(clientArea))) {
                        visible = true;
                    }
                } else {
                    // Any column of the detail table can start editing, but only while the main
                    // table has records.
                    if (owner.mainTable.getItemCount() > 0) {
                        // Mode 2 makes the hit a no-op.
                        if (mode == 2) {
                            return;
                        }
                        if (!owner.isEditable()) {
                            return;
                        }
                        // The check runs against the field table, not the detail table, with the
                        // same arguments CellClickListener uses.
                        final boolean accepted = RecordStore
                                .checkEditable(owner.shell,
                                        owner.formId,
                                        owner.columnInfo,
                                        owner.fieldTable);
                        if (accepted) {
                            if (promptFirst) {
                                final Thread thread = new Thread(
                                        new LoginDialog(
                                                owner.shell,
                                                true));
                                thread.start();
                                // The authorized user is read right after the dialog thread
                                // starts; an empty value stops the edit.
                                if (DatabaseManager.config
                                        .getAuthorizedUser()
                                        .length() == 0) {
                                    return;
                                }
                            }

                            // Here the LoadTask receives the clicked row and column, and the
                            // TableBuilder gets -1, -1, the reverse of CellClickListener.
                            final Thread thread2 = new Thread(
                                    new LoadTask(owner, index,
                                            i));
                            thread2.start();

                            final Thread thread3 = new Thread(
                                    new TableBuilder(owner, -1,
                                            -1));
                            thread3.start();

                            owner.setEditMode(false);
                        }
                    }
                    break;
                }
            }

            // A row with no cell in the client area means all later rows are off screen, so the
            // scan ends; a hit in column 0 also returns here, because visible is still false.
            if (!visible) {
                return;
            }
            index++;
        }
    }
}
