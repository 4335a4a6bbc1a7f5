/*
 * Disposes the shell holding a Label once the mouse leaves that label; other event types are
 * ignored.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

// 釋放資源
final class ShellDisposeHandler implements Listener {

	ShellDisposeHandler(EntryWindow window) {
	}

	public final void handleEvent(Event event) {
		// The event widget must be a Label, or the cast fails.
		Label label = (Label) event.widget;
		Shell shell = label.getShell();

		switch (event.type) {
			case SWT.MouseExit:
				shell.dispose();
				break;
		}
	}
}
