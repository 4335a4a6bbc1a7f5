/*
 * When the pointer leaves the label, disposes the shell that holds it. Other event types reaching
 * this listener do nothing.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class TooltipDismisser implements Listener {
	TooltipDismisser(RecordEditorWindow owner) {
	}

	public final void handleEvent(Event event) {
		// The cast requires the event source to be a Label, and the shell disposed is that label's
		// shell.
		Label label = (Label) event.widget;
		Shell shell = label.getShell();
		switch (event.type) {
		case SWT.MouseExit:
			shell.dispose();
			break;
		}
	}
}
