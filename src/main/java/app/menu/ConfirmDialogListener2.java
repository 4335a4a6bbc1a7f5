/*
 * Confirm handler for the combo-selection dialog: it gathers the checked rows into the shared
 * query state and closes the dialog, but only when at least one qualifying row exists.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmDialogListener2 extends SelectionAdapter {
	private MenuComboDialog owner;

	ConfirmDialogListener2(final MenuComboDialog owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(final SelectionEvent e) {
		final Vector details = new Vector();
		for (int i = 0; i < owner.table.getItemCount(); i++) {
			// A row counts only when it is checked and its third column is non-empty; it
			// contributes columns 2 onward, so with five columns detail holds the texts of columns
			// 2, 3 and 4.
			if (owner.table.getItems()[i].getChecked() && owner.table.getItems()[i].getText(2).length() > 0) {
				final String[] detail = new String[owner.table.getColumnCount() - 2];
				for (int j = 2; j < owner.table.getColumnCount(); j++) {
					detail[j - 2] = owner.table.getItems()[i].getText(j);
				}
				details.addElement(detail);
			}
		}
		// When nothing was gathered, the dialog stays open and the shared state is untouched;
		// otherwise details is stored before detailsReady is set to true.
		if (details.size() > 0) {
			final QueryState session = DatabaseManager.queryState;
			final Vector details2 = details;
			final QueryState queryState = session;
			session.details = details2;
			final QueryState session2 = DatabaseManager.queryState;
			final boolean detailsReady = true;
			final QueryState queryState2 = session2;
			session2.detailsReady = detailsReady;
			owner.shell.close();
		}
	}
}
