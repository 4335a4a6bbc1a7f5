/*
 * Closes the owning MultiSelectDialog's shell on selection, which disposes it and ends the event
 * loop in that dialog's constructor.
 */
package app.db.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseSelectionListener extends SelectionAdapter {
	private MultiSelectDialog owner;

	CloseSelectionListener(MultiSelectDialog owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.dialog.close();
	}
}
