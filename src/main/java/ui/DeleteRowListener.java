package ui;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the grid cells for every checked summary-table row and then
 * recalculates the totals. If no row is checked, an info message is
 * shown and focus jumps back to the entry grid; otherwise all
 * checkmarks are reset afterwards.
 */
final class DeleteRowListener extends SelectionAdapter {
    private DataEntryWindow form;

    DeleteRowListener(DataEntryWindow form) {
        super();
        this.form = form;
    }

    /**
     * Every checked row is cleared, not just the first. ok records whether any row was cleared, so
     * with nothing checked the method returns before totals or checkmarks change.
     */
    public final void widgetSelected(SelectionEvent e) {
        boolean ok = false;
        for (int i = 0; i < this.form.summaryTable.getItemCount(); i++) {
            if (this.form.summaryTable.getItems()[i].getChecked()) {
                DataEntryWindow.clearRow(this.form.gridTexts, i);
                ok = true;
            }
        }
        if (!ok) {
            MessageDialogs.showInfo(this.form.mainShell, "\u6c92\u6709\u52fe\u9078\u8981\u522a\u9664\u884c\u865f!!", true);
            this.form.gridTexts[0][1].setFocus();
            return;
        }
        // Totals are recalculated only after all checked rows are cleared. The checkmarks are then
        // reset, so the next delete starts with nothing checked.
        RecordStore.validateTotals(this.form.mainShell, this.form.formCode, this.form.reportType, this.form.valueTexts, this.form.gridTexts, false);
        for (int i = 0; i < this.form.summaryTable.getItemCount(); i++) {
            this.form.summaryTable.getItems()[i].setChecked(false);
        }
    }
}
