/*
 * Handles Traverse events on the picker shell and cancels only the Escape traversal, so Escape
 * does not close the dialog; every other traversal goes ahead unchanged.
 */
package app.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 選取項目視窗 — 攔截 Esc 鍵，避免直接關閉
 */
final class SuppressDefaultListener implements Listener {
	SuppressDefaultListener(ItemPickerDialog owner) {
	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
		case SWT.TRAVERSE_ESCAPE:
			// doit false stops the traversal, and TRAVERSE_NONE keeps the key from being treated
			// as any traversal.
			event.doit = false;
			event.detail = SWT.TRAVERSE_NONE;
			break;
		default:
			break;
		} // switch
	}
}
