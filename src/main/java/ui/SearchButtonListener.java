package ui;

import app.picker.VirtualKeyboard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Sets focus on the active field (detail text or grid cell) and opens
 * the on-screen virtual keyboard for it so the user can type into it.
 */
final class SearchButtonListener extends SelectionAdapter {
    private DataEntryWindow form;
    private final Shell shell;

    SearchButtonListener(DataEntryWindow form, Shell shell) {
        super();
        this.form = form;
        this.shell = shell;
    }

    public final void widgetSelected(SelectionEvent e) {
    	Text targetText = null;
        // A selected detail field takes precedence over a grid cell. The grid is used only when
        // selectedIndex is negative and both lastSelection coordinates are non-negative. If
        // neither applies, no keyboard opens.
        if (this.form.selectedIndex >= 0) {
        	targetText = this.form.valueTexts[this.form.selectedIndex];
        } else if ((this.form.lastSelection[0]>=0) && (this.form.lastSelection[1]>=0))  {
        	targetText = this.form.gridTexts[this.form.lastSelection[0]][this.form.lastSelection[1]];
        }
        if (targetText != null) {
        	targetText.setFocus();
            Text[] targetTextArray = {targetText};
            String[] titleText = {""};
            int mode = 0;
            VirtualKeyboard.open(this.shell, this.form.mainShell, targetTextArray, titleText, mode, true);
        }
    }
}
