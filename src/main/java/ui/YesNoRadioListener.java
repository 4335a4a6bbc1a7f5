package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles a yes/no radio button row: selecting one option updates the
 * row's text field with either the numeric 0/1 or the Y/N code,
 * depending on the option string, and deselects the opposite option.
 */
final class YesNoRadioListener extends SelectionAdapter {
    private DataEntryWindow form;
    private final int value;
    private final int row;
    private final String options;

    YesNoRadioListener(DataEntryWindow form, int value, int row, String options) {
        super();
        this.form = form;
        this.value = value;
        this.row = row;
        this.options = options;
    }

    /**
     * Value 0 selects button 0 and writes 0 or N. Value 1 selects button 1 and writes 1 or Y.
     * Other values do nothing. The digits are written only when options contains the exact mapping
     * text checked below; any other options string gets N or Y.
     */
    public final void widgetSelected(SelectionEvent e) {
        if (this.value == 0) {
            this.form.choiceButtons[this.row][0].setSelection(true);
            this.form.choiceButtons[this.row][1].setSelection(false);
            if (this.options.contains("0=\u5426,1=\u662f")) {
                this.form.valueTexts[this.row].setText("0");
            } else {
                this.form.valueTexts[this.row].setText("N");
            }
        } else if (this.value == 1) {
            this.form.choiceButtons[this.row][1].setSelection(true);
            this.form.choiceButtons[this.row][0].setSelection(false);
            if (this.options.contains("0=\u5426,1=\u662f")) {
                this.form.valueTexts[this.row].setText("1");
            } else {
                this.form.valueTexts[this.row].setText("Y");
            }
        }
    }
}
