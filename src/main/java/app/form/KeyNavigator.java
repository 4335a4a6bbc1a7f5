/*
 * Moves focus among the enabled value fields by keyboard. The up key goes to the nearest enabled
 * field above, wrapping to the last enabled one. Enter or the down key goes to the next enabled
 * field below. When no enabled field follows, focus passes to the first detail cell, and the
 * form's selection switches from a header column to that cell. On d_mc1 and d_mc2, leaving field 2
 * first calls StockReport.loadYield on the value fields.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

final class KeyNavigator implements KeyListener {
    private final int index;
    private ReportWindow form;

    KeyNavigator(ReportWindow rw, int index) {
        this.form = rw;
        this.index = index;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        Text current = (Text) event.widget;
        boolean found;

        // Arrow-up
        if (event.keyCode == SWT.ARROW_UP
                || event.keyCode == SWT.UP) {
            // Find nearest enabled field before current
            found = false;
            // Disabled fields are skipped; from field 0 this loop finds nothing and the wrap below
            // applies.
            for (int i = this.index - 1; i >= 0; i--) {
                if (this.form.valueFields[i].getEnabled()) {
                    this.form.valueFields[i].setFocus();
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Wrap to last
                for (int i = this.form.valueFields.length - 1; i >= 0; i--) {
                    if (this.form.valueFields[i].getEnabled()) {
                        this.form.valueFields[i].setFocus();
                        break;
                    }
                }
            }
        }
        // Enter/keypad Enter/Arrow-down
        else if (event.keyCode == SWT.CR
                || event.keyCode == SWT.KEYPAD_CR
                || event.keyCode == SWT.ARROW_DOWN
                || event.keyCode == SWT.DOWN) {
            // Reacts only when the event comes from the field this listener was created for.
            if (current == this.form.valueFields[this.index]) {
                if (this.index == 2
                        && (this.form.tableName.equals("d_mc1")
                                || this.form.tableName.equals("d_mc2"))) {
                    // loadYield runs before focus moves on.
                    StockReport.loadYield(this.form.valueFields);
                }

                // Find next enabled field
                found = false;
                for (int i = this.index + 1; i < this.form.valueFields.length; i++) {
                    if (this.form.valueFields[i].getEnabled()) {
                        this.form.valueFields[i].setFocus();
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // The first detail row may have no field in column 1
                    if (this.form.detailFields[0][1] != null) {
                        this.form.detailFields[0][1].setFocus();
                        // A selectedColumn of -1 tells the search and previous-field listeners to
                        // use selectedCell instead; {0, 1} means row 0, column 1.
                        this.form.selectedColumn = -1;
                        this.form.selectedCell = new int[] {0, 1};
                    }
                }
            }
        }
    }

    @Override
    public final void keyReleased(KeyEvent event) {}
}
