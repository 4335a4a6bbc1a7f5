/*
 * Disposes the tooltip shell that owns the label when the label reports event type 7,
 * SWT.MouseExit; all other event types are ignored.
 */
package app.entry3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class TipCloseListener implements Listener {
	TipCloseListener(DataEntryWindow paramEntryFrame) {
	}

	public final void handleEvent(Event paramEvent) {
		Label localLabel;
		Shell localShell = (localLabel = (Label) paramEvent.widget)
				.getShell();
		switch (paramEvent.type) {
		case 7:
			localShell.dispose();
			break;
		}
	}
}
