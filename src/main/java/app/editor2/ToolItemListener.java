package app.editor2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Closes the field tip when the mouse leaves its label.
 */
final class ToolItemListener implements Listener {
	ToolItemListener(RecordEditor editor) {
	}

	public final void handleEvent(final Event e) {
		final Label label = (Label) e.widget;
		if (e.type == SWT.MouseExit) {
			label.getShell().dispose();
		}
	}
} // ToolItemListener
