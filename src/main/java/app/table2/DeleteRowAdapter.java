/*
 * Clears every checked row of the detail text fields, recomputes totals with
 * RecordDao.recalculateTotals, and then unchecks all rows; with nothing checked, it shows an error
 * box instead.
 */
package app.table2;

import app.entry2.RecordDao;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class DeleteRowAdapter extends SelectionAdapter {
    private DataEntryWindow owner;

    DeleteRowAdapter(final DataEntryWindow paramDataEntryWindow) {
        owner = paramDataEntryWindow;
    }

    public final void widgetSelected(final SelectionEvent e) {
        boolean selected = false;

        // Acts only while owner.loaded is true.
        if (!owner.loaded) {
            return;
        }
        for (int i = 0; i < owner.detailTable.getItemCount(); i++) {
            if (owner.detailTable.getItems()[i]
                    .getChecked()) {
                // Every checked index is cleared, so checking rows 1 and 3 clears both.
                DataEntryWindow.clearRow(owner.detailTexts,
                        i);
                selected = true;
            }
        }
        if (!selected) {
            final MessageBox messageBox = new MessageBox(
                    owner.shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            // The message says that no row was checked for deletion.
            messageBox.setMessage("沒有勾選要刪除行號!!");
            messageBox.open();
            return;
        }
        // Totals are recomputed once, after all rows are cleared, and only when at least one row
        // was cleared.
        RecordDao.recalculateTotals(
                owner.fieldTexts, owner.detailTexts);
        for (int i = 0; i < owner.detailTable.getItemCount(); i++) {
            owner.detailTable.getItems()[i].setChecked(false);
        }
    }
}
