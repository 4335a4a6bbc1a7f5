package app.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener on the label of the field table's tip window (see {@link CellEditListener2}):
 * the tip closes when the mouse leaves it.
 */
final class ToolItemListener implements Listener {

    ToolItemListener(DataEntryWindow owner) {}

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        Label label = (Label) event.widget;
        if (event.type == SWT.MouseExit) {
            label.getShell().dispose();
        }
    }
}
