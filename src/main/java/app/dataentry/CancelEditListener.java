/*
 * Swallows the Escape traverse on the widget it is attached to, so Escape neither moves focus nor
 * closes the shell.
 */
package app.dataentry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class CancelEditListener implements Listener {
	CancelEditListener(DataEntryWindow parent) { }
	
	// 攔截 Esc 鍵, 不讓視窗因此關閉
	public final void handleEvent(Event e) {
		switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
				e.detail = SWT.NONE;
				e.doit = false;
				break;
		}
	}
}
