/*
 * Cancels an Escape traversal by clearing the event's detail and doit; every other traversal kind
 * passes unchanged.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 編輯表格ESC編輯模式
final class KeyVetoHandler implements Listener {

	KeyVetoHandler(EntryWindow window) {
	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
			case SWT.TRAVERSE_ESCAPE:
				event.detail = SWT.TRAVERSE_NONE;
				event.doit = false;
				break;
		}
	}
}
