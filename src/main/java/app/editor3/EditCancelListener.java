/*
 * Cancels Escape traversal by setting detail to TRAVERSE_NONE and doit to false, which blocks
 * Escape's default traversal. Other traversal kinds pass through unchanged.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EditCancelListener implements Listener {

    EditCancelListener(RecordEditor dialog) {
    }

    @Override
    public final void handleEvent(Event event) {
        switch (event.detail) {
            case SWT.TRAVERSE_ESCAPE :
                event.detail = SWT.TRAVERSE_NONE;
                event.doit = false;
                break;
        }
    }
}
