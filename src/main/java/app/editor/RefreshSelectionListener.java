/*
 * Puts the query window into update mode for the current record and refuses when the table is
 * empty. For "d_operator" it first opens a login dialog. It then loads each column's value from
 * owner.results into its field, disables fields whose label has text, sets lookup-button
 * visibility, and focuses the first field with an empty label.
 */
package app.editor;

import app.common.DatabaseManager;
import app.common.LoginDialog;
import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshSelectionListener extends SelectionAdapter {
	private final QueryWindow owner;

	RefreshSelectionListener(QueryWindow owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		if (owner.table.getItemCount() == 0) {
			MessageDialogs.showInfo(owner.shell,
				"無資料可編輯\n請按新增資料", false);
			return;
		}

		// Editing operators requires logging in again
		if (owner.queryName.equals("d_operator")) {
			new Thread(new LoginDialog(owner.shell, true)).start();
			// An empty authorized user after the login dialog abandons the edit.
			if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
				return;
			}
		}

		int firstEmptyFieldIndex = -1;
		for (int i = 0; i < owner.columnDefs.size(); i++) {
			String[] def = (String[]) owner.columnDefs.get(i);
			// def[4] is read as the column length, and a non-numeric entry throws
			// NumberFormatException.
			int colLen = Integer.valueOf(def[4]);

			if (owner.yesNoButtons[i][0] != null) {
				owner.textFields[i].setTextLimit(1);
			} else {
				owner.textFields[i].setTextLimit(colLen);
			}
			String[] col = (String[]) owner.results.get(i);
			owner.textFields[i].setTextLimit(colLen);
			owner.textFields[i].setText(col[2]);
			if (firstEmptyFieldIndex == -1) {
				if (owner.labels[i].getText().length() == 0) {
					firstEmptyFieldIndex = i;
				}
			}
			if (owner.labels[i].getText().length() > 0) { // field label
				owner.textFields[i].setEnabled(false);
				owner.lookupButtons[i].setVisible(false);
			} else {
				owner.textFields[i].setEnabled(true);
				// A column with yes/no buttons never shows a lookup button. Any other editable
				// column shows one only when col[4] is non-empty.
				if (owner.yesNoButtons[i][0] == null && col[4].length() > 0) {
					owner.lookupButtons[i].setVisible(true);
				} else {
					owner.lookupButtons[i].setVisible(false);
				}
			}
		}
		// If every field has a label, focus falls back to field 0, which is disabled in that case.
		if (firstEmptyFieldIndex == -1) {
			firstEmptyFieldIndex = 0;
		}
		owner.setEditMode(true);
		owner.textFields[firstEmptyFieldIndex].setFocus();
		owner.mode = "更新";

		if (owner.queryName.equals("d_operator")) {
			// Show fields 2 and 3 decrypted, keyed by the first field
			String operator = owner.textFields[0].getText();
			for (int i = 2; i <= 3; i++) {
				String decrypted = owner.textFields[i].getText();
				try {
					// Fields 2 and 3 are decrypted with field 0's text as the key. If decryption
					// throws, the stored text stays as loaded.
					decrypted = DbUtil.decryptAes(operator, decrypted, false);
				} catch (Exception ex) {
					// ignore
				}
				owner.textFields[i].setText(decrypted);
			}
		}
	}
}
