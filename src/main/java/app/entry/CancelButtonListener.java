/*
 * Selection handler for the multi-select dialog's cancel button: it only closes the dialog shell,
 * so the grid cell keeps its text, which changes only on confirm.
 */
package app.entry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelButtonListener extends SelectionAdapter {
    private MultiSelectDialog dialog;

    CancelButtonListener(final MultiSelectDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void widgetSelected(final SelectionEvent event) {
        this.dialog.shell.close();
    }
}
