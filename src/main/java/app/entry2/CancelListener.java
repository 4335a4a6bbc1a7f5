/*
 * Closes the multi-select dialog's shell when the cancel button is pressed, leaving the target
 * text box unchanged; disposing the shell ends the dialog's own event loop.
 */
package app.entry2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener extends SelectionAdapter {

    private MultiSelectDialog dialog;

    CancelListener(final MultiSelectDialog multiSelectDialog) {
        this.dialog = multiSelectDialog;
    }

    public final void widgetSelected(final SelectionEvent event) {
        dialog.shell.close();
    }
}
