/*
 * Opens a picker for one detail field and puts the picked value back into it. For the call_id
 * type, the result is read from DatabaseManager.queryState right after the picker thread is
 * started. combo and mcombo hand the Text itself to SelectionDialog, so no result is read here.
 */
package ui;

import java.util.Vector;

import app.form.SelectionDialog;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.picker.AddressPicker;
import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the appropriate picker/selector when a lookup button next to
 * a field is pressed: address picker, date/time picker, or a generic
 * search/combo dialog depending on the field type.
 */
final class LookupButtonListener extends SelectionAdapter {
    private DataEntryWindow form;
    /**
     * type picks the branch, fieldName picks the picker, and column is the valueTexts index that
     * receives the result.
     */
    private final String type, fieldName;
    private final Shell shell;
    private final int column;

    LookupButtonListener(DataEntryWindow form, String type, String fieldName, Shell shell, int column) {
        super();
        this.form = form;
        this.type = type;
        this.fieldName = fieldName;
        this.shell = shell;
        this.column = column;
    }

    public final void widgetSelected(SelectionEvent e) {
        if (this.type.equals("call_id")) {
            if (this.fieldName.equals("address")) {
        		AddressPicker.pick(this.shell, this.form.mainShell, this.form.valueTexts[this.column]);
            } else if (this.fieldName.equals("date") || this.fieldName.equals("date_time") || this.fieldName.equals("time") || this.fieldName.equals("month") || this.fieldName.equals("month_tw")) {
        		// Offsets from the window origin are floored at 0. For example, an 800 by 600
        		// window gives x plus (800-300)/2 = 250 and y plus (600-300)/2 = 150.
        		int x = this.form.mainShell.getBounds().x + java.lang.Math.max(0, (this.form.mainShell.getBounds().width-this.form.mainShell.getBounds().height/2) / 2);
        		int y = this.form.mainShell.getBounds().y + java.lang.Math.max(0, (this.form.mainShell.getBounds().height-this.form.mainShell.getBounds().height/2) / 2);
                new Thread(new DateTimePickerDialog(this.form.mainShell, x, y, this.fieldName, this.form.valueTexts[this.column].getText())).start();
                String dt = DatabaseManager.queryState.getValue();
                // The literal string null clears the field, an empty result leaves it unchanged,
                // and any other value replaces its text.
                if (dt.equals("null")) {
                	this.form.valueTexts[this.column].setText("");
                } else if (dt.length()>0) {
                	this.form.valueTexts[this.column].setText(dt);
        		}
                this.form.valueTexts[this.column].setFocus();
        	} else {
                new Thread(new QuickSelectWindow(this.form.mainShell, this.fieldName, this.form.valueTexts[this.column].getText())).start();
                Vector mt = DatabaseManager.queryState.getResults();
                String  mdsv = "";
                // Only the first result is used; an empty result list leaves the field as it was.
                if (mt.size()>0) {
                    mdsv = (String) mt.get(0);
                    if (mdsv.equals("null")) {
                    	this.form.valueTexts[this.column].setText("");
                    } else if (mdsv.length()>0) {
                    	this.form.valueTexts[this.column].setText(mdsv);
                    }
                }
            }
        } else if (this.type.equals("combo") || this.type.equals("mcombo")) {
            // combo asks for a single choice and mcombo for a multiple one.
            boolean single = this.type.equals("combo");
            new Thread(new SelectionDialog(this.form.mainShell, this.fieldName, this.form.valueTexts[this.column], single)).start();
        }
        // Focus returns to the field after every branch, including a type that matches none of
        // them.
        this.form.valueTexts[this.column].setFocus();
    }
}
