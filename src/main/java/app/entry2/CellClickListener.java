/*
 * Turns a mouse event on the detail table into a cell hit test and, when a cell is hit while the
 * form is not editing, starts a fetch for that row and column plus a refresh. It walks rows from
 * the top visible index, and the cells of each row, checking the click point against each cell's
 * bounds. It stops scanning at the first row with no cell inside the client area. Before any work
 * it requires a non-empty master table, a mode other than 2, a passing pre-save check and filled
 * required fields. With backupFirst it also starts a login dialog and requires a non-empty
 * authorized user.
 */
package app.entry2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener implements Listener {

  private RecordEditor form;

  /**
   * A value of 2 turns every hit into a no-op.
   */
  private final int mode;

  private final boolean backupFirst;

  CellClickListener(RecordEditor form, int mode,
                    boolean backupFirst) {
    this.form = form;
    this.mode = mode;
    this.backupFirst = backupFirst;
  }

  public final void handleEvent(Event e) {
    if (form.editing) {
      return;
    }
    Rectangle clientArea = form.detailTable.getClientArea();
    Point point = new Point(e.x, e.y);
    int index = form.detailTable.getTopIndex();
    // The loop ends either at the last item or at the first row lying wholly outside the client
    // area.
    while (index < form.detailTable.getItemCount()) {
      boolean visible = false;
      final TableItem item = form.detailTable.getItem(index);
      for (int i = 0; i < form.detailTable
             .getColumnCount(); i++) {
        Rectangle rect = item.getBounds(i);
        if (rect.contains(point)) {
          if (form.masterTable.getItemCount() > 0) {
            if (mode == 2) {
              return;
            }
            if (!form.checkBeforeSave()) {
              return;
            }
            boolean ok = RecordDao.validateRequiredFields(
                                        form.shell,
                                        form.tableName,
                                        form.columnDefs,
                                        form.editTable);
            if (ok) {
              if (backupFirst) {
                Thread thread0 = new Thread(new
                            LoginDialog(form.shell, true));
                thread0.start();
                if (DatabaseManager.config.getAuthorizedUser().length()
                        == 0) {
                  return;
                }
              }
              // The fetch task gets the hit cell's row index and column number, while the refresh
              // task gets -1, -1.
              Thread thread1 = new Thread(new
                         FetchDataTask(form, index, i));
              thread1.start();
              Thread thread2 = new Thread(new RefreshTask(form, -1,
                         -1));
              thread2.start();
              form.setEditMode(false);
            }
          }
          break;
        }
        if (!visible && rect.intersects(clientArea)) {
          visible = true;
        }
      }
      if (!visible) {
        return;
      }
      index++;
    }
  }
}
