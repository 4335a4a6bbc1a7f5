package app.ui.dataform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// SWT.Traverse on the shell: <Esc> does not close the window
final class CellEditListener2 implements Listener {

    CellEditListener2(DataFormWindow owner) {
    }

    public final void handleEvent(Event event) {
        if (event.detail == SWT.TRAVERSE_ESCAPE) {
            event.detail = SWT.TRAVERSE_NONE;
            event.doit = false;
        }
    }
}
