/*
 * Handles the insert-line button for the summary grid: when editLocked is set, it finds the first
 * checked summary row, calls shiftRowsDown with that index and then clears every check mark. With
 * nothing checked, an error box is shown instead.
 */
package app.form.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class InsertLineListener extends SelectionAdapter {
   private OrderEditWindow owner;

   InsertLineListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void widgetSelected(SelectionEvent event) {
      if (this.owner.editLocked) {
         // This stays -1 when no row is checked; with rows 2 and 5 checked it becomes 2, and row 5
         // is only unchecked afterwards.
         int checkedRow = -1;

         for(int row = 0; row < this.owner.summaryTable.getItemCount(); ++row) {
            if (this.owner.summaryTable.getItems()[row].getChecked()) {
               checkedRow = row;
               break;
            }
         }

         if (checkedRow < 0) {
            MessageBox box = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("沒有勾選要插入行號!!");
            box.open();
            return;
         }

         OrderEditWindow.shiftRowsDown(this.owner.summaryTexts, checkedRow);

         for(int row = 0; row < this.owner.summaryTable.getItemCount(); ++row) {
            this.owner.summaryTable.getItems()[row].setChecked(false);
         }
      }

   }
}
