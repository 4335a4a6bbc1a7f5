package app.editor2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Clears the selected state from the event detail and cancels the event.
 */
final class EventSuppressListener implements Listener {
	EventSuppressListener (RecordEditor editor) {
	}

	/**
	 * Only events whose detail is SWT.SELECTED are changed: the detail is cleared and doit=false
	 * cancels them, while every other event passes through untouched.
	 */
	public final void handleEvent(final Event e)  {
		switch (e.detail) {
		case SWT.SELECTED:
			e.detail = SWT.NONE;
			e.doit = false;
			return;
		default:
			return;
		}
		
	}
} // EventSuppressListener
