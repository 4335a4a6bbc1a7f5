/*
 * Confirms the search dialog. For each row it writes the checkbox state as Y or N, the chosen
 * operator and the typed value into slots 7 to 9 of that row's string array. It collects those
 * arrays into the shared query state's selected vector, sets confirmed, and closes the shell.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmListener extends SelectionAdapter {
	private SearchDialog panel;

	ConfirmListener(SearchDialog searchdialog) {
		panel = searchdialog;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		QueryState querystate = null;
		querystate = DatabaseManager.queryState;
		// A fresh vector per confirm, so pressing confirm again does not add the rows twice.
		querystate.selected = new Vector();
		for (int i = 0; i < panel.rows.size(); i++) {
			String as[] = (String[]) panel.rows.get(i);
			java.lang.String s;
			if (panel.checkButtons[i].getSelection())
				s = "Y";
			else
				s = "N";
			java.lang.String s2 = panel.operatorCombos[i].getText();
			java.lang.String s1 = panel.valueTexts[i].getText();
			// Writes into the dialog's own row arrays, which must have at least ten slots;
			// selected then holds those same arrays.
			as[7] = s;
			as[8] = s2;
			as[9] = s1;
			QueryState querystate2 = null;
			querystate2 = DatabaseManager.queryState;
			querystate2.selected.addElement(as);
		}

		QueryState querystate1 = null;
		querystate1 = DatabaseManager.queryState;
		querystate1.confirmed = true;
		panel.shell.close();
	}
}
