/*
 * Opens a picker for one value field when its lookup button is pressed. For type call_id, the
 * column name chooses an address picker, a date or time picker, or a quick-select list. The types
 * combo and mcombo open a selection dialog in single or multiple mode. The date and quick-select
 * branches start their dialog on a new thread, then read the answer from the shared
 * DatabaseManager.queryState. Focus is returned to the field at the end in every case.
 */
package app.form;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.picker.AddressPicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class LookupClickListener extends SelectionAdapter {
    private final String type;
    private final String columnName;
    private final Shell shell;
    private ReportWindow form;
    private final int index;

    LookupClickListener(ReportWindow form, String type, String columnName, Shell shell, int index) {
        this.form = form;
        this.type = type;
        this.columnName = columnName;
        this.shell = shell;
        this.index = index;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        String value;
        if (this.type.equals("call_id")) {
            if (this.columnName.equals("address")) {
                // The address picker receives the Text itself, so no value is read back here.
                AddressPicker.pick(this.shell, this.form.mainShell, this.form.valueFields[this.index]);
            } else if (this.columnName.equals("date")
                    || this.columnName.equals("date_time")
                    || this.columnName.equals("time")
                    || this.columnName.equals("month")
                    || this.columnName.equals("month_tw")) {
                // The x position is the shell's x plus half of (width minus height / 2), clamped
                // at zero; for example x 100, width 800 and height 600 give 100 + (800 - 300) / 2
                // = 350.
                int dtX =
                        this.form.mainShell.getBounds().x
                                + Math.max(
                                        0,
                                        (this.form.mainShell.getBounds().width
                                                        - this.form.mainShell.getBounds().height
                                                                / 2)
                                                / 2);
                // The y position is computed the same way from the height alone; for example y 50
                // and height 600 give 50 + (600 - 300) / 2 = 200.
                int dtY =
                        this.form.mainShell.getBounds().y
                                + Math.max(
                                        0,
                                        (this.form.mainShell.getBounds().height
                                                        - this.form.mainShell.getBounds().height
                                                                / 2)
                                                / 2);
                DateTimePickerDialog dtDialog =
                        new DateTimePickerDialog(
                                this.form.mainShell,
                                dtX,
                                dtY,
                                this.columnName,
                                this.form.valueFields[this.index].getText());
                new Thread(dtDialog).start();
                value = DatabaseManager.queryState.getValue();
                // The text "null" clears the field, and an empty value leaves it unchanged.
                if (value.equals("null")) {
                    this.form.valueFields[this.index].setText("");
                } else if (value.length() > 0) {
                    this.form.valueFields[this.index].setText(value);
                }

                this.form.valueFields[this.index].setFocus();
            } else {
                QuickSelectWindow selectDialog =
                        new QuickSelectWindow(
                                this.form.mainShell,
                                this.columnName,
                                this.form.valueFields[this.index].getText());
                new Thread(selectDialog).start();
                // Only the first result is used; an empty vector leaves the field as it was.
                Vector values = DatabaseManager.queryState.getResults();
                if (values.size() > 0) {
                    value = (String) values.get(0);
                    if (value.equals("null")) {
                        this.form.valueFields[this.index].setText("");
                    } else if (value.length() > 0) {
                        this.form.valueFields[this.index].setText(value);
                    }
                }
            }
        } else if (this.type.equals("combo") || this.type.equals("mcombo")) {
            // combo gives single selection and mcombo multiple; the dialog writes into the Text it
            // is given.
            boolean singleSelect = this.type.equals("combo");
            SelectionDialog selectorThread =
                    new SelectionDialog(
                            this.form.mainShell,
                            this.columnName,
                            this.form.valueFields[this.index],
                            singleSelect);
            new Thread(selectorThread).start();
        }

        this.form.valueFields[this.index].setFocus();
    }
}
