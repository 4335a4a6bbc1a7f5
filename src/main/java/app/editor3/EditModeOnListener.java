/*
 * Calls dialog.showProgress(true) when the button is selected, but only while dialog.loaded is
 * true; otherwise the selection is ignored.
 */
package app.editor3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EditModeOnListener extends SelectionAdapter {

    private RecordEditor dialog;

    EditModeOnListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        if (dialog.loaded) {
            dialog.showProgress(true);
        }
    }
}
