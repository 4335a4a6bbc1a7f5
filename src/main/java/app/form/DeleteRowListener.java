/*
 * Clears every checked detail row when the delete button is pressed, then recomputes the totals
 * once and unchecks all rows. When nothing is checked it shows an info message and moves focus
 * back to the first detail cell.
 */
package app.form;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeleteRowListener extends SelectionAdapter {
    private ReportWindow form;

    DeleteRowListener(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        // Records whether any row was checked, which decides between the message and the totals
        // recalculation.
        boolean found = false;
        for (int i = 0; i < this.form.detailTable.getItemCount(); i++) {
            if (this.form.detailTable.getItems()[i].getChecked()) {
                ReportWindow.clearRow(this.form.detailFields, i);
                found = true;
            }
        }
        if (!found) {
            MessageDialogs.showInfo(
                    this.form.mainShell,
                    "沒有勾選要刪除行號!!",
                    true);
            this.form.detailFields[0][1].setFocus();
        } else {
            // Totals are recomputed once, after all checked rows have been cleared, rather than
            // once per row.
            DbQueries.computeTotals(this.form.tableName, this.form.valueFields, this.form.detailFields);
            for (int i = 0; i < this.form.detailTable.getItemCount(); i++) {
                this.form.detailTable.getItems()[i].setChecked(false);
            }
        }
    }
}
