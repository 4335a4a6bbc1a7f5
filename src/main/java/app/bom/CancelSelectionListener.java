/*
 * Closes the multi-select dialog when Cancel is pressed, leaving the target field untouched.
 */
package app.bom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelSelectionListener extends SelectionAdapter
{
    private MultiSelectDialog dialog;

    CancelSelectionListener(MultiSelectDialog dialog0)
    {
        dialog = dialog0;
    }

    public final void widgetSelected(SelectionEvent event) {
        dialog.shell.close();
    }
}
