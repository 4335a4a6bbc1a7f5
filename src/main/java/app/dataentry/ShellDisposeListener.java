/*
 * Disposes the shell that owns the label sending the event once the pointer leaves it; other event
 * types, such as mouse down, do nothing.
 */
package app.dataentry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellDisposeListener implements Listener {
	ShellDisposeListener(DataEntryWindow parent) { }
	
	// 滑鼠離開提示標籤時, 關閉提示窗
	public final void handleEvent(Event e) {
		// The cast expects the listener to be registered only on Label widgets.
		Label label = (Label)e.widget;
		Shell shell = label.getShell();
		switch (e.type) {
			case SWT.MouseExit:
				shell.dispose();
				break;
		}
	}
}
