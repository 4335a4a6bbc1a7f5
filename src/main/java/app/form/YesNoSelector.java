/*
 * Keeps a pair of choice buttons and a value field in step. Choice 0 selects the first button and
 * clears the second, choice 1 does the reverse, and any other choice does nothing. The field
 * receives 0 or 1 when the options contain "0=否,1=是", and N or Y otherwise.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class YesNoSelector extends SelectionAdapter {
    private final int choice;
    private ReportWindow form;
    private final int row;
    private final String options;

    YesNoSelector(ReportWindow form, int choice, int row, String options) {
        this.form = form;
        this.choice = choice;
        this.row = row;
        this.options = options;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        if (this.choice == 0) {
            this.form.choiceButtons[this.row][0].setSelection(true);
            this.form.choiceButtons[this.row][1].setSelection(false);
            // For example, options "0=否,1=是" with choice 0 write "0", while options without that
            // text write "N".
            if (this.options.contains("0=否,1=是")) {
                this.form.valueFields[this.row].setText("0");
            } else {
                this.form.valueFields[this.row].setText("N");
            }
        } else if (this.choice == 1) {
            this.form.choiceButtons[this.row][1].setSelection(true);
            this.form.choiceButtons[this.row][0].setSelection(false);
            if (this.options.contains("0=否,1=是")) {
                this.form.valueFields[this.row].setText("1");
            } else {
                this.form.valueFields[this.row].setText("Y");
            }
        }
    }
}
