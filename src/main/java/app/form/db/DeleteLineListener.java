/*
 * Handles the delete-line button for the summary grid: when editLocked is set, every checked
 * summary row is cleared, the totals are recomputed once from the detail and summary texts, and
 * all check marks are removed. With nothing checked, it only shows an error box.
 */
package app.form.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

import app.editor2.RecordDao;

final class DeleteLineListener extends SelectionAdapter {
   private OrderEditWindow owner;

   DeleteLineListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void widgetSelected(SelectionEvent event) {
      if (this.owner.editLocked) {
         boolean anyChecked = false;

         for(int row = 0; row < this.owner.summaryTable.getItemCount(); ++row) {
            if (this.owner.summaryTable.getItems()[row].getChecked()) {
               // Rows are cleared during the scan itself, so with rows 1 and 3 checked clearRow
               // runs twice before the single recalculation below.
               OrderEditWindow.clearRow(this.owner.summaryTexts, row);
               anyChecked = true;
            }
         }

         if (!anyChecked) {
            MessageBox box = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("沒有勾選要刪除行號!!");
            box.open();
            return;
         }

         RecordDao.recalcTotals(this.owner.detailTexts, this.owner.summaryTexts);

         for(int row = 0; row < this.owner.summaryTable.getItemCount(); ++row) {
            this.owner.summaryTable.getItems()[row].setChecked(false);
         }
      }

   }
}
