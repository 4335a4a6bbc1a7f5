/*
 * Closes the picker dialog's shell when the cancel button is selected, leaving the target text as
 * it was.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener extends SelectionAdapter {
	private ItemPickerDialog owner;

	CancelListener(ItemPickerDialog owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		// Closing the shell disposes it, which ends the dialog's own event loop so its constructor
		// returns.
		owner.shell.close();
	}
}
