/*
 * Finds the first checked detail row and calls DataEntryWindow.shiftRowsDown on the detail text
 * fields from that row, then unchecks every row; with nothing checked, it shows an error box.
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class InsertRowAdapter extends SelectionAdapter {
    private DataEntryWindow owner;

    InsertRowAdapter(final DataEntryWindow paramDataEntryWindow) {
        owner = paramDataEntryWindow;
    }

    public final void widgetSelected(final SelectionEvent e) {
        int row = -1;

        // Acts only while owner.loaded is true.
        if (!owner.loaded) {
            return;
        }
        // Only the first checked row is used: with rows 2 and 5 checked, the shift starts at 2.
        for (int i = 0; i < owner.detailTable.getItemCount(); i++) {
            if (owner.detailTable.getItems()[i]
                    .getChecked()) {
                row = i;
                break;
            }
        }
        if (row >= 0) {
            DataEntryWindow.shiftRowsDown(owner.detailTexts,
                    row);
        } else {
            final MessageBox messageBox = new MessageBox(
                    owner.shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            // The message says that no row was checked for insertion.
            messageBox.setMessage("沒有勾選要插入行號!!");
            messageBox.open();
            // Returning here skips the loop that clears check marks.
            return;
        }
        for (int i = 0; i < owner.detailTable.getItemCount(); i++) {
            owner.detailTable.getItems()[i].setChecked(false);
        }
    }
}
