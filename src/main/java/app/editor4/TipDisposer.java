/*
 * Disposes the label's shell when the event type is 7 (SWT.MouseExit) and ignores other types. The
 * cast means it must be registered only on Label widgets.
 */
package app.editor4;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class TipDisposer implements Listener {
	TipDisposer(RecordEditor parent) { }
	
	public final void handleEvent(Event event) {
		Label label = (Label) event.widget;
		Shell shell = label.getShell();
		switch (event.type) {
			case 7: 
				shell.dispose();
				break;
			default:
				break;
		} 
	}
}
