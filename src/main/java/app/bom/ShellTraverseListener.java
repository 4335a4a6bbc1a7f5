/*
 * Traverse listener that cancels the Escape traversal by setting detail to TRAVERSE_NONE and doit
 * to false. Other traversals pass unchanged.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Keeps <Esc> from closing the window. */
final class ShellTraverseListener implements Listener {
	/**
	 * The owner argument is not kept.
	 */
	ShellTraverseListener(RecordEditor owner) {
	}

	public final void handleEvent(final Event event) {
		switch (event.detail) {
			case SWT.TRAVERSE_ESCAPE: {
				event.detail = SWT.TRAVERSE_NONE;
				event.doit = false;
				break;
			}
		}
	}
}
