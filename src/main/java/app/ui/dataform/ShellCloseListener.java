package app.ui.dataform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// the extra call buttons: no action is defined for them
final class ShellCloseListener extends SelectionAdapter {

    /**
     * A click has no effect, and the owner is not stored.
     */
    ShellCloseListener(DataFormWindow owner) {
    }

    public final void widgetSelected(SelectionEvent event) {
    }
}
