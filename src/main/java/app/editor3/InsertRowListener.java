/*
 * Calls shiftRowsDown on the summary grid's text fields at the first checked row, then unchecks
 * every row. It acts only while dialog.loaded is true.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

final class InsertRowListener extends SelectionAdapter {

    private RecordEditor dialog;

    InsertRowListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        if (dialog.loaded) {
            boolean rowFound = false;
            int rowIndex = -1;
            //search for row index from grid
            for (int i = 0; i < dialog.summaryTable.getItemCount(); i++) {
                TableItem tableItem = dialog.summaryTable.getItems()[i];
                if (tableItem.getChecked()) {
                    rowFound = true;
                    rowIndex = i;
                    // Only the first checked row is used. For example, with rows 2 and 5 checked,
                    // the shift starts at row 2 and row 5's check is simply cleared.
                    break;
                }
            }
            if (rowFound) {
                RecordEditor.shiftRowsDown(dialog.summaryTexts, rowIndex);

                //reset the checkbox
                for (int i = 0; i < dialog.summaryTable.getItemCount(); i++) {
                    dialog.summaryTable.getItems()[i].setChecked(false);
                }
            } else {
                // With nothing checked, an error box asks for a row and the grid is left
                // unchanged.
                MessageBox messageBox = new MessageBox(dialog.shell, SWT.OK | SWT.ICON_ERROR);
                messageBox.setText("");
                messageBox.setMessage("沒有勾選要插入行號!!");
                messageBox.open();
                return;
            }
        }
    }
}
