/*
 * Key handling for one detail field, where column is that field's index in valueTexts. Forward
 * moves skip disabled fields and fall through to grid cell 0,1 past the end, and backward moves
 * wrap around to the last enabled field.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Keyboard navigation for the detail fields: Enter/Down (and key code
 * 1024) advances to the next enabled field (and drops to the grid when
 * the last field is reached), while Up (and key code 128) moves to the
 * previous field.
 */
final class FieldKeyListener implements KeyListener {
    private DataEntryWindow form;
    private final int column;

    FieldKeyListener(DataEntryWindow form, int column) {
        this.form = form;
        this.column = column;
    }

    public final void keyPressed(KeyEvent e) {
        Text widget = (Text) e.widget;
        if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR) || (e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.DOWN)) {
            // Forward keys act only when the event comes from the field this listener was built
            // for.
            if (widget == this.form.valueTexts[column]) {
                // On the d_mc1 and d_mc2 forms, leaving field 2 forward first runs
                // ReportPrinter.fillYields over all detail fields.
                if ((column == 2) && (this.form.formCode.equals("d_mc1") || this.form.formCode.equals("d_mc2"))) {
                    ReportPrinter.fillYields(this.form.valueTexts);
                }
                boolean moved = false;
                // Scans forward for the first enabled field. For example, from column 2 with field
                // 3 disabled and field 4 enabled, focus lands on field 4.
                for (int i = column + 1; i < this.form.valueTexts.length; i++) {
                    if (this.form.valueTexts[i].getEnabled()) {
                        this.form.valueTexts[i].setFocus();
                        moved = true;
                        break;
                    }
                }
                if (!moved) {
                    if (this.form.gridTexts[0][1] != null) {
                        this.form.gridTexts[0][1].setFocus();
                        // Setting selectedIndex to -1 and lastSelection to cell 0,1 makes the
                        // next, previous and keyboard buttons treat that grid cell as the active
                        // target instead of a detail field.
                        this.form.selectedIndex = -1;
                        this.form.lastSelection = new int[]{0, 1};
                    }
                }
            }
        } else if ((e.keyCode == SWT.ARROW_UP) || (e.keyCode == SWT.UP)) {
            boolean moved = false;
            for (int i = column - 1; i >= 0; i--) {
                if (this.form.valueTexts[i].getEnabled()) {
                    this.form.valueTexts[i].setFocus();
                    moved = true;
                    break;
                }
            }
            // With no enabled field above, focus wraps to the last enabled field, which may be
            // this same field.
            if (!moved) {
                for (int i = this.form.valueTexts.length - 1; i >= 0; i--) {
                    if (this.form.valueTexts[i].getEnabled()) {
                        this.form.valueTexts[i].setFocus();
                        break;
                    }
                }
            }
        }
    }

    public final void keyReleased(KeyEvent e) {
    }
}
