/*
 * Lets a click anywhere on a row toggle its check mark, and toggles every other row with the same
 * first-column text together with it.
 */
package app.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowCheckToggleListener implements Listener {
	private MenuComboDialog owner;

	RowCheckToggleListener(final MenuComboDialog owner) {
		this.owner = owner;
	}

	public final void handleEvent(final Event event) {
		final TableItem[] selection;
		// Clicks on the check box itself report CHECK in detail and are skipped, since SWT toggles
		// the box directly.
		if (event.detail != SWT.CHECK && (selection = owner.table.getSelection()).length > 0) {
			final String value = selection[0].getText(0);
			final int index = owner.table.getSelectionIndex();
			// Rows with text in the third column are not toggled by clicking, and an empty
			// first-column value toggles only the clicked row.
			if (owner.table.getItems()[index].getText(2).length() == 0) {
				final boolean checked = owner.table.getItems()[index].getChecked();
				owner.table.getItems()[index].setChecked(!checked);
				if (value.length() > 0) {
					for (int i = 0; i < owner.table.getItemCount(); i++) {
						if (owner.table.getItems()[i].getText(0).equals(value)) {
							owner.table.getItems()[i].setChecked(!checked);
						}
					}
				}
			}
		}
	}
}
