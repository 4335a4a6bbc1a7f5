package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves keyboard focus to the next enabled field when the next-field
 * button is pressed, handling both the selected text field and the
 * selected grid cell.
 */
final class NextFieldListener extends SelectionAdapter {
    private DataEntryWindow form;

    NextFieldListener(DataEntryWindow form) {
        super();
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        // selectedIndex >= 0 means a detail field is active. -1 means a grid cell is active,
        // identified by lastSelection.
        if (this.form.selectedIndex >= 0) {
            int i = this.form.selectedIndex + 1;
            while (i < this.form.valueTexts.length) {
                if (this.form.valueTexts[i].getEnabled()) {
                    this.form.valueTexts[i].setFocus();
                    return;
                }
                i++;
            }
            // After the last enabled field, focus drops to grid cell [0][1], as Enter does in
            // FieldKeyListener.
            if (this.form.gridTexts[0][1] != null) {
                this.form.gridTexts[0][1].setFocus();
                this.form.selectedIndex = -1;
                this.form.lastSelection = new int[]{0, 1};
            }
        } else if ((this.form.gridTexts != null) && (this.form.lastSelection[0] >= 0) && (this.form.lastSelection[1] >= 0)) {
        	DataEntryWindow.focusDown(this.form.gridTexts, this.form.lastSelection[0], this.form.lastSelection[1]);
        }
    }
}
