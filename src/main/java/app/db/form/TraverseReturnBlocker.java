/*
 * Cancels Escape traversal in the multi-select dialog by clearing detail and doit, and leaves
 * every other traversal kind unchanged.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TraverseReturnBlocker implements Listener {
    TraverseReturnBlocker(MultiSelectDialog dialog) {
    }

    @Override
    public final void handleEvent(Event event) {
        switch (event.detail) {
        case SWT.TRAVERSE_ESCAPE:
            event.detail = SWT.TRAVERSE_NONE;
            event.doit = false;
            break;
        }
    }
}
