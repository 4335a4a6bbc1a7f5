/*
 * Checks every row of the owning dialog's table when its control is selected; UncheckAllListener
 * and InvertSelectionListener2 give the matching clear and toggle actions.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CheckAllListener extends SelectionAdapter {
	private MenuComboDialog owner;

	CheckAllListener(final MenuComboDialog owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(final SelectionEvent e) {
		for (int i = 0; i < owner.table.getItemCount(); i++) {
			owner.table.getItems()[i].setChecked(true);
		}
	}
}
