/*
 * For an event whose detail is 2, resets detail to SWT.NONE and sets doit false; any other detail
 * passes through unchanged.
 */
package app.editor4;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ListCancelListener implements Listener {
	ListCancelListener(RecordEditor editor) { }
	
	public final void handleEvent(Event event) {
		switch (event.detail) {
			case 2: 
				event.detail = SWT.NONE;
				event.doit = false;
				break;
			default:
				break;
		} 
	}
}
