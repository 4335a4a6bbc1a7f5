package ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Text;

/**
 * Highlights the detail input field in light green when it gains
 * focus (and selects its text) and restores a white background when
 * focus is lost, tracking which row is currently selected.
 */
final class TextFocusListener implements FocusListener {
    private DataEntryWindow form;
    private final int row;

    TextFocusListener(DataEntryWindow form, int row) {
        this.form = form;
        this.row = row;
    }

    /**
     * Selecting all text lets typing replace the value. Recording row as selectedIndex makes the
     * next, previous and search buttons act on this field. focusLost leaves selectedIndex
     * unchanged.
     */
    public final void focusGained(FocusEvent e) {
        Text t = (Text) e.widget;
        t.setSelection(t.getText().length());
        t.selectAll();
        Color lightGreen = new Color(this.form.display, new RGB(187, 255, 187));
        t.setBackground(lightGreen);
        this.form.selectedIndex = this.row;
    }

    public final void focusLost(FocusEvent e) {
    	Text t = (Text) e.widget;
        Color white = new Color(this.form.display, new RGB(255, 255, 255));
        t.setBackground(white);
    }
}
