/*
 * Flips the checked state of every row in the owning dialog's table, so checked rows become
 * unchecked and the others become checked.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionListener2 extends SelectionAdapter {
	private MenuComboDialog owner;

	InvertSelectionListener2(final MenuComboDialog owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(final SelectionEvent e) {
		for (int i = 0; i < owner.table.getItemCount(); i++) {
			final boolean checked = owner.table.getItems()[i].getChecked();
			owner.table.getItems()[i].setChecked(!checked);
		}
	}
}
