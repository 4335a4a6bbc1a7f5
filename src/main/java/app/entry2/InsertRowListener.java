/*
 * While the form is editing, inserts a detail row at the first checked table item and then
 * unchecks all items. With nothing checked it shows an error box and returns without changes. Only
 * the lowest checked index is used, so any further checked items are ignored.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class InsertRowListener extends SelectionAdapter {

  private RecordEditor form;

  InsertRowListener(RecordEditor form) {
    this.form = form;
  }

  public final void widgetSelected(SelectionEvent e) {
    if (form.editing) {
      // find the first checked row
      int selectedRow = -1;
      for (int i = 0; i < form.detailTable.getItemCount(); i++) {
        if (form.detailTable.getItems()[i].getChecked()) {
          selectedRow = i;
          break;
        }
      }
      if (selectedRow < 0) {
        MessageBox messageBox = new MessageBox(form.shell, SWT.ICON_ERROR | SWT.OK);
        messageBox.setText("");
        messageBox.setMessage("\u6c92\u6709\u52fe\u9078\u8981\u63d2\u5165\u884c\u865f!!");
        messageBox.open();
        return;
      }
      // The table item position doubles as the row index into detailTexts.
      RecordEditor.insertRow(form.detailTexts, selectedRow);
      // clear checkboxes
      for (int i = 0; i < form.detailTable.getItemCount(); i++) {
        form.detailTable.getItems()[i].setChecked(false);
      }
    }

  }
}
