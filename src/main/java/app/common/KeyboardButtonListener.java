/*
 * Opens a VirtualKeyboardDialog on a new thread for one field of an IdInputDialog, then copies
 * DatabaseManager.queryState's text into that field unless it is the string "null".
 */
package app.common;

import app.menu.VirtualKeyboardDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

final class KeyboardButtonListener extends SelectionAdapter {

    private IdInputDialog owner;
    private final Label label;
    private final int index;
    private final int maxLength;

    KeyboardButtonListener(IdInputDialog idInputDialog, Label label, int index, int maxLength) {
        owner = idInputDialog;
        this.label = label;
        this.index = index;
        this.maxLength = maxLength;
    }

    public final void widgetSelected(SelectionEvent event) {
        String labelText = this.label.getText();
        String currentText = owner.fields[this.index].getText();
        (new Thread(new VirtualKeyboardDialog(owner.dialog, labelText, currentText, this.maxLength,
                this.index != 1, false))).start();
        String input = DatabaseManager.queryState.getText();
        // The literal "null" serves as the no-input marker, leaving the field unchanged.
        if (!input.equals("null")) {
            owner.fields[this.index].setText(input);
        }
    }
}
