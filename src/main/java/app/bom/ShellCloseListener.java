/*
 * Disposes the shell holding a label when the mouse leaves that label, and ignores every other
 * event type. The event's widget must be a Label, or the cast fails.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellCloseListener implements Listener {
	ShellCloseListener(RecordEditor owner) {
	}
	
	public final void handleEvent(final Event event) {
		final Label label = (Label) event.widget;
		final Shell shell = label.getShell();
		switch (event.type) {
			case SWT.MouseExit: {
				shell.dispose();
				break;
			}
		}
	}
}
