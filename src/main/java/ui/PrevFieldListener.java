package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves keyboard focus to the previous enabled field when the
 * previous-field button is pressed, handling both the selected text
 * field and the selected grid cell.
 */
final class PrevFieldListener extends SelectionAdapter {
    private DataEntryWindow form;

    PrevFieldListener(DataEntryWindow form) {
        super();
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        // Moves back to the previous enabled field. From the first one it wraps to the last
        // enabled field rather than entering the grid.
        if (this.form.selectedIndex >= 0) {
            int i = this.form.selectedIndex - 1;
            while (i >= 0) {
                if (this.form.valueTexts[i].getEnabled()) {
                    this.form.valueTexts[i].setFocus();
                    return;
                }
                i--;
            }
            int j = this.form.valueTexts.length - 1;
            while (j >= 0) {
                if (this.form.valueTexts[j].getEnabled()) {
                    this.form.valueTexts[j].setFocus();
                    return;
                }
                j--;
            }
        } else if ((this.form.gridTexts != null) && (this.form.lastSelection[0] >= 0) && (this.form.lastSelection[1] >= 0)) {
            this.form.focusPrevious(this.form.gridTexts, this.form.lastSelection[0], this.form.lastSelection[1]);
        }
    }
}
