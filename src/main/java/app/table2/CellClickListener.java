/*
 * Handles clicks on the owner's field table. It hit-tests the click point against the cells of the
 * visible rows. When column 2 of a row is clicked outside mode 2, it runs the owner's edit checks
 * and, optionally, a login prompt. It then starts a TableBuilder for that cell and a LoadTask with
 * -1, -1 on separate threads, and finally calls setEditMode(false). All state it reads lives on
 * the owning DataEntryWindow.
 */
package app.table2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener implements Listener {
    private DataEntryWindow owner;

    /**
     * Mode 2 turns every cell hit into a no-op.
     */
    private final int mode;

    /**
     * When true, a LoginDialog thread is started first, and an empty authorized user stops the
     * edit.
     */
    private final boolean promptFirst;

    CellClickListener(final DataEntryWindow owner, final int mode, final boolean promptFirst) {
        this.owner = owner;
        this.mode = mode;
        this.promptFirst = promptFirst;
    }

    public final void handleEvent(final Event event) {
        // Clicks are ignored while owner.loaded is true.
        if (owner.loaded) {
            return;
        }
        final Rectangle clientArea = owner.fieldTable.getClientArea();
        final Point pt = new Point(event.x, event.y);
        // Scanning starts at the first visible row, because rows scrolled above it cannot be under
        // the pointer.
        int index = owner.fieldTable.getTopIndex();

        while (index < owner.fieldTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = owner.fieldTable.getItem(index);
            for (int i = 0; i < owner.fieldTable.getColumnCount(); i++) {
                final Rectangle rect = item.getBounds(i);

                if (!rect.contains(pt)) {
                    // A row counts as on screen once any of its cells overlaps the client area; a
                    // row with no such cell means the scan has passed the visible area.
                    if ((!visible) && (rect.intersects(clientArea))) {
                        visible = true;
                    }
                } else {
                    if (mode == 2) {
                        return;
                    }
                    // Only column 2 can start editing; a hit in any other column just ends the
                    // column scan for this row.
                    if (i == 2) {
                        if (owner.mainTable.getItemCount() > 0) {
                            if (!owner.isEditable()) {
                                return;
                            }
                            // RecordStore decides from the field table's contents whether editing
                            // may start; a false result leaves everything unchanged.
                            final boolean accepted = RecordStore.checkEditable(
                                    owner.shell, owner.formId,
                                    owner.columnInfo, owner.fieldTable);
                            if (accepted) {
                                if (promptFirst) {
                                    final Thread thread = new Thread(new LoginDialog(
                                            owner.shell, true));
                                    thread.start();
                                    // The authorized user is read right after the dialog thread is
                                    // started; when it is empty, the builder and loader are not
                                    // started.
                                    if (DatabaseManager.config.getAuthorizedUser()
                                            .length() == 0) {
                                        return;
                                    }
                                }

                                // The builder gets the clicked row and column, while the LoadTask
                                // gets -1, -1; CellClickListener2 passes them the other way round.
                                final Thread thread2 = new Thread(new
                                    TableBuilder(owner, index,
                                            i));
                                thread2.start();

                                Thread thread3 = new Thread(new
                                    LoadTask(owner, -1,
                                            -1));
                                thread3.start();

                                owner.setEditMode(false);
                            }
                        }
                    }
                    break;
                }
            }

            // When no cell of this row reached the client area, the later rows are off screen too,
            // so the scan ends. For example, a hit in column 0 leaves visible false, and the
            // method returns here.
            if (!visible) {
                return;
            }
            index++;
        }
    }
}
