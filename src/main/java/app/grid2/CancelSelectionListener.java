/*
 * Closes the dialog's shell when its button is selected and writes nothing back, so any check
 * marks made are discarded.
 */
package app.grid2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelSelectionListener extends SelectionAdapter {
	private MultiSelectDialog dialog;

	CancelSelectionListener(final MultiSelectDialog dialog) {
		this.dialog = dialog;
	}

	public final void widgetSelected(final SelectionEvent event) {
		dialog.dialog.close();
	}
}
