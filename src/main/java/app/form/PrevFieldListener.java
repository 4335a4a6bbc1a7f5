/*
 * Moves focus back one step. From a header value field it goes to the nearest enabled field before
 * it, wrapping to the last enabled field. With no header column selected, it asks the form's
 * focusPreviousField for the cell before the selected detail cell.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PrevFieldListener extends SelectionAdapter {
    private ReportWindow form;

    PrevFieldListener(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        // A non-negative selectedColumn, set by FieldFocusListener, means a header field is
        // active; KeyNavigator sets it to -1 when moving into the detail grid.
        if (this.form.selectedColumn >= 0) {
            boolean found = false;
            for (int i = this.form.selectedColumn - 1; i >= 0; i--) {
                if (this.form.valueFields[i].getEnabled()) {
                    this.form.valueFields[i].setFocus();
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int i = this.form.valueFields.length - 1; i >= 0; i--) {
                    if (this.form.valueFields[i].getEnabled()) {
                        this.form.valueFields[i].setFocus();
                        break;
                    }
                }
            }
        } else {
            // Both cell coordinates must be non-negative; selectedCell {0, 1} passes, while -1 in
            // either slot does nothing.
            if (this.form.detailFields != null
                    && this.form.selectedCell[0] >= 0
                    && this.form.selectedCell[1] >= 0) {
                this.form.focusPreviousField(
                        this.form.detailFields,
                        this.form.selectedCell[0],
                        this.form.selectedCell[1]);
            }
        }
    }
}
