/*
 * Opens the on-screen keyboard for whichever text field of the form is currently active, and does
 * nothing when no field is active.
 */
package app.editor;

import app.picker.VirtualKeyboard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class FieldPickerListener extends SelectionAdapter {
    
    private QueryWindow form;
    private final Shell shell;
    FieldPickerListener(QueryWindow form, Shell shell) {
        this.form = form;
        this.shell = shell;
    }
    
    /** 叫出 數字鍵盤
     * 
     */
    public final void widgetSelected(SelectionEvent e)
    {	
        // An activeIndex of -1 means no text field is active, so there is no target to type into.
        if(form.activeIndex == -1) 
        {
            return;
        }

        String[] color_values = {""};
        Text[] items = {form.textFields[form.activeIndex]};
        VirtualKeyboard.open(shell, form.shell, items, color_values, 0, true);
    }
}
