/*
 * Cancels Escape traversal for the record editor by setting doit to false, and leaves other
 * traversals alone.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TraverseReturnGuard implements Listener {
    TraverseReturnGuard(RecordEditorWindow owner) {
    }

    public final void handleEvent(Event event) {
        switch (event.detail) {
        case SWT.TRAVERSE_ESCAPE:
            event.detail = SWT.TRAVERSE_NONE;
            event.doit = false;
            break;
        }
    }
}
