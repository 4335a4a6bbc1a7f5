package app.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** SWT.Traverse on the shell: <Esc> ends cell editing, it does not close the window. */
final class CellEditListener2 implements Listener {

    CellEditListener2(final DataEntryWindow panel) {
    }

    public final void handleEvent(Event event) {
        if (event.detail == SWT.TRAVERSE_ESCAPE) {
            event.detail = SWT.TRAVERSE_NONE;
            event.doit = false;
        }
    }
}
