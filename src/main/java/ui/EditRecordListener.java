/*
 * Runs one pass over the column definitions in which the index i addresses columnDefs, detailRows,
 * valueTexts, fieldLabels, choiceButtons and lookupButtons together, so each of them must hold at
 * least columnDefs.size() entries. A field's label decides whether it is locked, and element 4 of
 * its detail row decides whether it gets a lookup button.
 */
package ui;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected record in edit mode: sets the text limits from the
 * column definitions, prefills values from detailRows, disables the
 * fields whose label is filled (leaving some read-only ones enabled for
 * the d_mc forms), shows lookup buttons for the open fields, focuses
 * the first field with an empty label, and starts the CellEditorBuilder
 * thread.
 */
final class EditRecordListener extends SelectionAdapter {
    private DataEntryWindow form;

    EditRecordListener(DataEntryWindow form) {
        super();
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        // With no rows in the main table nothing is touched and edit mode is not entered.
        if (this.form.mainTable.getItemCount() == 0) {
            MessageDialogs.showInfo(this.form.mainShell, "\u7121\u8cc7\u6599\u53ef\u7de8\u8f2f\n\u8acb\u6309\u65b0\u589e\u8cc7\u6599", false);
            return;
        }
        int firstEmptyIndex2Focus = -1;
        for (int i = 0; i < this.form.columnDefs.size(); i++) {
            // Element 4 of each column definition must parse as an int; a non-numeric value throws
            // NumberFormatException before the field is set.
            int defaultLength = Integer.valueOf(((String[]) this.form.columnDefs.get(i))[4]).intValue();
            if (this.form.choiceButtons[i][0] != null) {
            	this.form.valueTexts[i].setTextLimit(1);
            } else {
            	this.form.valueTexts[i].setTextLimit(defaultLength);
            }
            String[] rs = (String[]) this.form.detailRows.get(i);
            this.form.valueTexts[i].setTextLimit(defaultLength);
            this.form.valueTexts[i].setText(rs[2]);
            // Keeps the first field whose label is empty; for example, labels "x", "", "y", ""
            // give index 1. If every label is filled, the fallback below uses field 0.
            if ((firstEmptyIndex2Focus == -1) && (this.form.fieldLabels[i].getText().length() == 0)) {
                firstEmptyIndex2Focus = i;
            }
            if (this.form.fieldLabels[i].getText().length() > 0) {
            	this.form.valueTexts[i].setEnabled(false) ;
            	this.form.lookupButtons[i].setVisible(false);
                // For other forms these fields stay disabled. For the listed form codes they are
                // re-enabled but read-only, so keyboard navigation, which only stops on enabled
                // fields, can still reach them.
                if (this.form.formCode.equals("d_mc") && (i == 3 || i == 5 || i == 8 || i == 10)) {
	            	this.form.valueTexts[i].setEnabled(true) ;
	            	this.form.valueTexts[i].setEditable(false);
	            } else if (this.form.formCode.equals("d_mc1") && (i == 7 || i == 9)) {
	            	this.form.valueTexts[i].setEnabled(true) ;
	            	this.form.valueTexts[i].setEditable(false);
	            } else if (this.form.formCode.equals("d_mc2") && (i == 7 || i == 9)) {
	            	this.form.valueTexts[i].setEnabled(true) ;
	            	this.form.valueTexts[i].setEditable(false);
	            }
            } else {
            	this.form.valueTexts[i].setEnabled(true) ;
            	// A lookup button is shown only when the field has no choice buttons and element 4
            	// of its detail row is non-empty.
            	if ((this.form.choiceButtons[i][0] != null) || (rs[4].length() == 0)) {
                	this.form.lookupButtons[i].setVisible(false);
                } else {
                	this.form.lookupButtons[i].setVisible(true);
                }
            }
        }
        int firstEmptyIndex = (firstEmptyIndex2Focus == -1) ? 0 : firstEmptyIndex2Focus;
        this.form.setEditMode(true);
        this.form.valueTexts[firstEmptyIndex].setFocus();
        this.form.mode = "\u66f4\u65b0";
        // CellEditorBuilder runs on its own thread, started only after every field and the mode
        // string have been set.
        new Thread(new CellEditorBuilder(this.form)).start();
    }
}
