/*
 * Clears every checked row of the summary grid's text fields, then recalculates amounts once from
 * the detail and summary fields. It acts only while dialog.loaded is true.
 */
package app.editor3;

import app.db.form.RecordDb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

final class DeleteRowListener extends SelectionAdapter {

    private RecordEditor dialog;

    DeleteRowListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        if (dialog.loaded) {
            boolean rowFound = false;
            //search for row index from grid
            for (int i = 0; i < dialog.summaryTable.getItemCount(); i++) {
                TableItem tableItem = dialog.summaryTable.getItems()[i];
                if (tableItem.getChecked()) {
                    RecordEditor.clearRow(dialog.summaryTexts, i);
                    rowFound = true;
                }
            }

            if (rowFound) {
                RecordDb.recalcAmounts(dialog.detailTexts, dialog.summaryTexts);

                // Checkboxes are reset so the next delete starts with nothing checked.
                for (int i = 0; i < dialog.summaryTable.getItemCount(); i++) {
                    dialog.summaryTable.getItems()[i].setChecked(false);
                }
            } else {
                // With nothing checked, an error box asks for a row and no data changes.
                MessageBox messageBox = new MessageBox(dialog.shell, SWT.OK | SWT.ICON_ERROR);
                messageBox.setText("");
                messageBox.setMessage("沒有勾選要刪除行號!!");
                messageBox.open();
                return;
            }
        }
    }
}
