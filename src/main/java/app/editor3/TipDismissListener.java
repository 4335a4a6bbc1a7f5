/*
 * Disposes the tooltip shell that owns the label the event came from, but only on mouse exit; any
 * other event type, mouse down included, is ignored.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class TipDismissListener implements Listener {

    TipDismissListener(RecordEditor dialog) {
    }

    @Override
    public final void handleEvent(Event event) {
        Label label = (Label)event.widget;
        Shell shell = label.getShell();
        switch(event.type) {
            case SWT.MouseExit :
                shell.dispose();
        }
    }
}
