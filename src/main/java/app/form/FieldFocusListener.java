/*
 * Tints a value field light green while it has focus and resets it to white when focus leaves. On
 * focus it also stores the field's index in the form's selectedColumn, which the search and
 * previous-field listeners read to find the active field.
 */
package app.form;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Text;

final class FieldFocusListener implements FocusListener {
    private final int index;
    private ReportWindow form;

    FieldFocusListener(ReportWindow form, int index) {
        this.form = form;
        this.index = index;
    }

    @Override
    public final void focusGained(FocusEvent event) {
        Text current = (Text) event.widget;
        int dataLength = current.getText().length();
        // Moves the caret to the end, then selectAll selects the whole text, so typing replaces
        // the old value.
        current.setSelection(dataLength);
        current.selectAll();
        current.setBackground(new Color(this.form.display, new RGB(187, 255, 187)));
        this.form.selectedColumn = this.index;
    }

    @Override
    public final void focusLost(FocusEvent event) {
        Text current = (Text) event.widget;
        current.setBackground(new Color(this.form.display, new RGB(255, 255, 255)));
    }
}
