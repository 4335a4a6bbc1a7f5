/*
 * Switches the form into update mode for the current record; with an empty main table it only
 * shows a message. For the two material-out tables, the date in the second value field must first
 * pass the configured date-limit check. Each value field is then refilled from resultRows: fields
 * with non-empty label text are disabled and the others enabled. Focus goes to the first field
 * with an empty label, the mode string becomes "更新", and a CellEditorBuilder is started on its own
 * thread.
 */
package app.form;

import app.common.DatabaseManager;
import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EditListener extends SelectionAdapter {
    private ReportWindow form;

    EditListener(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        String[] fieldNames;
        String[] fieldValues;
        if (this.form.mainTable.getItemCount() == 0) {
            MessageDialogs.showInfo(
                    this.form.mainShell,
                    "無資料可編輯\n請按新增資料",
                    false);
        } else {
            // A failed date check returns before any field is changed.
            if (this.form.tableName.equals("d_matr_out")
                    || this.form.tableName.equals("d_matr_outb")) {
                String date = this.form.valueFields[1].getText();
                if (!DatabaseManager.configHolder.checkDateLimit(this.form.mainShell, date)) {
                    return;
                }
            }
            int firstEmptyField = -1;
            // columnDefs, resultRows, valueFields, fieldLabels, choiceButtons and lookupButtons
            // are all read with the same index, so each needs at least columnDefs.size() entries.
            // Entry 4 of each column definition must parse as an integer, or Integer.valueOf
            // throws.
            for (int i = 0; i < this.form.columnDefs.size(); i++) {
                fieldNames = (String[]) this.form.columnDefs.get(i);
                int maxTextLength = Integer.valueOf(fieldNames[4]);
                if (this.form.choiceButtons[i][0] != null) {
                    this.form.valueFields[i].setTextLimit(1);
                } else {
                    this.form.valueFields[i].setTextLimit(maxTextLength);
                }
                fieldValues = (String[]) this.form.resultRows.get(i);
                this.form.valueFields[i].setTextLimit(maxTextLength);
                this.form.valueFields[i].setText(fieldValues[2]);
                // Remembers the first field whose label is empty. For example, if labels 0 and 1
                // have text and label 2 is empty, focus later goes to field 2.
                if (firstEmptyField == -1 && this.form.fieldLabels[i].getText().length() == 0) {
                    firstEmptyField = i;
                }
                if (this.form.fieldLabels[i].getText().length() > 0) {
                    this.form.valueFields[i].setEnabled(false);
                    this.form.lookupButtons[i].setVisible(false);
                    // For d_mc fields 3, 5, 8 and 10, and for d_mc1 or d_mc2 fields 7 and 9,
                    // labelled fields stay enabled but read-only, so they can take focus without
                    // being edited.
                    if (this.form.tableName.equals("d_mc")
                            && (i == 3 || i == 5 || i == 8 || i == 10)) {
                        this.form.valueFields[i].setEnabled(true);
                        this.form.valueFields[i].setEditable(false);
                    } else if (this.form.tableName.equals("d_mc1") && (i == 7 || i == 9)) {
                        this.form.valueFields[i].setEnabled(true);
                        this.form.valueFields[i].setEditable(false);
                    } else if (this.form.tableName.equals("d_mc2") && (i == 7 || i == 9)) {
                        this.form.valueFields[i].setEnabled(true);
                        this.form.valueFields[i].setEditable(false);
                    }
                } else {
                    this.form.valueFields[i].setEnabled(true);
                    // The lookup button is shown only for fields without yes/no choice buttons
                    // whose row value at entry 4 is non-empty.
                    if (this.form.choiceButtons[i][0] == null && fieldValues[4].length() > 0) {
                        this.form.lookupButtons[i].setVisible(true);
                    } else {
                        this.form.lookupButtons[i].setVisible(false);
                    }
                }
            }
            int firstField;
            // If every label has text, focus falls back to field 0.
            if (firstEmptyField == -1) {
                firstField = 0;
            } else {
                firstField = firstEmptyField;
            }
            this.form.setEditMode(true);
            this.form.valueFields[firstField].setFocus();
            this.form.mode = "更新";
            CellEditorBuilder builder = new CellEditorBuilder(this.form);
            new Thread(builder).start();
        }
    }
}
