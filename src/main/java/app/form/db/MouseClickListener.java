/*
 * Reacts to a click on the detail table while editLocked is clear. It locates the clicked cell by
 * scanning rows from the top visible one and acts only on column 2 when the main table has rows.
 * After the save and required-field checks, and an optional login, it starts a GridBuilderThread
 * for the clicked row and column and an ItemRefreshTask with no cell, then leaves edit mode.
 */
package app.form.db;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MouseClickListener implements Listener {
   private OrderEditWindow owner;
   private final int mode;
   private final boolean verifyFirst;

   MouseClickListener(OrderEditWindow owner, int mode, boolean verifyFirst) {
      this.owner = owner;
      this.mode = mode;
      this.verifyFirst = verifyFirst;
   }

   public final void handleEvent(Event event) {
      if (!this.owner.editLocked) {
         Rectangle clientArea = this.owner.detailTable.getClientArea();
         Point point = new Point(event.x, event.y);
         int row = this.owner.detailTable.getTopIndex();

         // scan the visible rows for the clicked cell
         while(row < this.owner.detailTable.getItemCount()) {
            boolean visible = false;
            TableItem item = this.owner.detailTable.getItem(row);

            for(int column = 0; column < this.owner.detailTable.getColumnCount(); ++column) {
               Rectangle bounds = item.getBounds(column);
               if (bounds.contains(point)) {
                  // Mode 2 ignores every cell click, including clicks outside column 2.
                  if (this.mode == 2) {
                     return;
                  }

                  if (column == 2 && this.owner.mainTable.getItemCount() > 0) {
                     if (!this.owner.canSave()) {
                        return;
                     }

                     if (FormDbUtil.checkRequiredFields(this.owner.shell, this.owner.reportType, this.owner.columnDefs, this.owner.detailTable)) {
                        // The authorized user is read right after the LoginDialog thread starts;
                        // an empty name stops the click without starting either task.
                        if (this.verifyFirst) {
                           (new Thread(new LoginDialog(this.owner.shell, true))).start();
                           if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                              return;
                           }
                        }

                        (new Thread(new GridBuilderThread(this.owner, row, column))).start();
                        (new Thread(new ItemRefreshTask(this.owner, -1, -1))).start();
                        this.owner.setEditMode(false);
                     }
                  }
                  break;
               }

               // Once no cell of a row meets the client area, later rows are off screen too, so
               // the scan returns; for example, with top index 4 and rows 4 to 9 shown, it stops
               // at row 10.
               if (!visible && bounds.intersects(clientArea)) {
                  visible = true;
               }
            }

            if (!visible) {
               return;
            }

            ++row;
         }

      }
   }
}
