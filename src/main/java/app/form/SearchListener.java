/*
 * Opens the on-screen keyboard for the active field: the header field at selectedColumn, or else
 * the detail cell at selectedCell. Nothing happens when neither is set. The field is focused first
 * and passed as the keyboard's only target.
 */
package app.form;

import app.picker.VirtualKeyboard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SearchListener extends SelectionAdapter {
    private final Shell shell;
    private ReportWindow form;

    SearchListener(ReportWindow form, Shell shell) {
        this.form = form;
        this.shell = shell;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        Text current = null;
        if (this.form.selectedColumn >= 0) {
            current = this.form.valueFields[this.form.selectedColumn];
        } else if (this.form.selectedCell[0] >= 0 && this.form.selectedCell[1] >= 0) {
            // A detail slot can be null, and the null check below then skips the keyboard.
            current = this.form.detailFields[this.form.selectedCell[0]][this.form.selectedCell[1]];
        }

        if (current != null) {
            current.setFocus();
            String[] data = new String[] {""};
            VirtualKeyboard.open(
                    this.shell,
                    this.form.mainShell,
                    new Text[] {current},
                    data,
                    0,
                    true);
        }
    }
}
