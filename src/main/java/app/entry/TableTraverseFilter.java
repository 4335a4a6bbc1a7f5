/*
 * Traverse listener on the multi-select shell that cancels one traversal kind by zeroing its
 * detail and clearing doit; all other traversals go ahead unchanged.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TableTraverseFilter implements Listener {
    TableTraverseFilter(final MultiSelectDialog dialog) {
    }

    public final void handleEvent(final Event event) {
        // keep the Escape key from closing the dialog
        switch (event.detail) {
            case 2: {
                event.detail = 0;
                event.doit = false;
                break;
            }
        }
    }
}
