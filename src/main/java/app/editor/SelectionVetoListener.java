/*
 * Cancels any event whose detail is SWT.SELECTED by resetting the detail to NONE and setting doit
 * to false; events with other detail values pass through untouched.
 */
package app.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** 禁止 選取 項目
 */
final class SelectionVetoListener implements Listener{
    
    SelectionVetoListener(QueryWindow form)
    {
    }
    public final void handleEvent(Event event) {
        switch (event.detail) {
            case SWT.SELECTED:
            {
                event.detail = SWT.NONE;
                event.doit = false;
            }
            break;

            default:
                break;
        }                    
    }
}
