/*
 * Vetoes the Escape traverse on the multi-select shell, so pressing Esc does not close the dialog
 * and the user must press cancel, confirm or the close box.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EscapeListener implements Listener {
    /**
     * Constructor.
     */
    EscapeListener(final MultiSelectDialog dialog) { 
        
    }
        
    public final void handleEvent(final Event event) {
        switch (event.detail) {
            case SWT.TRAVERSE_ESCAPE:  // 跳過 Esc 鍵。
                event.detail = SWT.TRAVERSE_NONE;
                event.doit = false;
                break;
            default:
                break;
        }
    }
}
