/*
 * Closes the candidate window's shell when the close button is pressed, which ends the window's
 * event loop.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseListener extends SelectionAdapter {
	private CandidateWindow window;

	CloseListener(CandidateWindow window) {
		this.window=window;
	}

	public final void widgetSelected(SelectionEvent e) {
		window.shell.close();
	}
}
