/*
 * Acts only while the form is editing. It clears the detail text row for every checked table item,
 * or shows an error box and stops if none is checked. It then recomputes totals from the edit and
 * detail texts and unchecks every item. Clearing uses the item's table index as the row index into
 * detailTexts.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

import app.grid.FormDb;

final class DeleteRowListener extends SelectionAdapter {

  private RecordEditor form;

  DeleteRowListener(RecordEditor form) {
    this.form = form;
  }

  public final void widgetSelected(SelectionEvent e) {
    if (form.editing) {
      // clear every checked row
      boolean rowFound = false;
      for (int i = 0; i < form.detailTable.getItemCount(); i++) {
        if (form.detailTable.getItems()[i].getChecked()) {
          RecordEditor.clearRow(form.detailTexts,
                     i);
          rowFound = true;
        }
      }
      // Returning here leaves the checkboxes and the totals untouched.
      if (!rowFound) {
        MessageBox messageBox = new MessageBox(form.shell, SWT.ICON_ERROR | SWT.OK);
        messageBox.setText("");
        messageBox.setMessage("\u6c92\u6709\u52fe\u9078\u8981\u522a\u9664\u884c\u865f!!");
        messageBox.open();
        return;
      }
// re-calculate totals
      FormDb.recalcTotals(
                        form.tableName, form.detailTableName,
                        form.columnDefs, form.detailColumnDefs,
                        form.editTexts,
                        form.detailTexts);
      // clear checkboxes
      for (int i = 0; i < form.detailTable.getItemCount(); i++) {
        form.detailTable.getItems()[i].setChecked(false);
      }
    }

  }
}
