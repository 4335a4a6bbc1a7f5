/*
 * Reacts to a click on the summary table while editLocked is clear. It finds the clicked cell by
 * scanning rows from the top visible one. If the main table has rows and the checks pass, it
 * starts an ItemRefreshTask for that row and column plus a GridBuilderThread with no cell, then
 * leaves edit mode. The mode and verifyFirst values fixed at construction decide whether a click
 * is ignored and whether a login dialog runs first.
 */
package app.form.db;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ItemClickListener implements Listener {
   private OrderEditWindow owner;
   /**
    * A mode of 2 makes a click on any cell do nothing.
    */
   private final int mode;
   /**
    * When true, a LoginDialog runs before the tasks start, and an empty authorized user aborts the
    * click.
    */
   private final boolean verifyFirst;

   ItemClickListener(OrderEditWindow owner, int mode, boolean verifyFirst) {
      this.owner = owner;
      this.mode = mode;
      this.verifyFirst = verifyFirst;
   }

   public final void handleEvent(Event event) {
      if (!this.owner.editLocked) {
         Rectangle clientArea = this.owner.summaryTable.getClientArea();
         Point point = new Point(event.x, event.y);
         int row = this.owner.summaryTable.getTopIndex();

         // scan the visible rows for the clicked cell
         while(row < this.owner.summaryTable.getItemCount()) {
            boolean visible = false;
            TableItem item = this.owner.summaryTable.getItem(row);

            for(int column = 0; column < this.owner.summaryTable.getColumnCount(); ++column) {
               Rectangle bounds = item.getBounds(column);
               if (bounds.contains(point)) {
                  if (this.owner.mainTable.getItemCount() > 0) {
                     if (this.mode == 2) {
                        return;
                     }

                     if (!this.owner.canSave()) {
                        return;
                     }

                     if (FormDbUtil.checkRequiredFields(this.owner.shell, this.owner.reportType, this.owner.columnDefs, this.owner.detailTable)) {
                        if (this.verifyFirst) {
                           (new Thread(new LoginDialog(this.owner.shell, true))).start();
                           if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                              return;
                           }
                        }

                        (new Thread(new ItemRefreshTask(this.owner, row, column))).start();
                        (new Thread(new GridBuilderThread(this.owner, -1, -1))).start();
                        this.owner.setEditMode(false);
                     }
                  }
                  break;
               }

               // A row none of whose cells meets the client area lies below the visible region, so
               // the scan stops there instead of walking the whole table.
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
