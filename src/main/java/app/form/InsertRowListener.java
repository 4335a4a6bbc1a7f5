/*
 * Opens space at the first checked detail row by shifting the rows down from that index, then
 * unchecks every row. When nothing is checked it shows an info message and refocuses the first
 * detail cell.
 */
package app.form;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InsertRowListener extends SelectionAdapter {
    private ReportWindow form;

    InsertRowListener(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        int selectedIndex = -1;
        // Only the first checked row counts; with rows 2 and 5 checked, the shift starts at 2 and
        // row 5's check is simply cleared.
        for (int i = 0; i < this.form.detailTable.getItemCount(); i++) {
            if (this.form.detailTable.getItems()[i].getChecked()) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex < 0) {
            MessageDialogs.showInfo(
                    this.form.mainShell,
                    "沒有勾選要插入行號!!",
                    true);
            this.form.detailFields[0][1].setFocus();
        } else {
            ReportWindow.shiftRowsDown(this.form.detailFields, selectedIndex);
            for (int i = 0; i < this.form.detailTable.getItemCount(); i++) {
                this.form.detailTable.getItems()[i].setChecked(false);
            }
        }
    }
}
