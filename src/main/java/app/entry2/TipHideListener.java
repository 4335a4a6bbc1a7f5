/*
 * On MouseExit, disposes the shell that holds the label which fired the event, and ignores every
 * other event type; the event widget must be a Label for the cast to work.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 滑鼠離開Tooltip時，關閉顯示視窗。
 */
final class TipHideListener implements Listener {
    
    TipHideListener(final RecordEditor recordEditor) { 
        
    }

    public final void handleEvent(final Event event) {
        final Label label = (Label) event.widget;
        final Shell shell = label.getShell();
        switch (event.type) {
            case SWT.MouseExit:
                shell.dispose();
                break;
            default:
                break;
        }
    }
}
