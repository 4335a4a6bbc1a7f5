/*
 * Confirms the condition input dialog: it replaces the shared query state rows with each text
 * field's text in field order, flags the rows ready and closes the shell.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmDialogListener extends SelectionAdapter {

	// 類別變數宣告區
	private ConditionInputDialog dialog;

	// 建構子
	ConfirmDialogListener(ConditionInputDialog dialog) {
		this.dialog = dialog;
	}
	
	// 建立作業進入點
	public final void widgetSelected(SelectionEvent event) {
		QueryState session = DatabaseManager.queryState;
		session.clearRows();
		for (int i = 0; i < dialog.textFields.length; i++) {
			session.rows.addElement(dialog.textFields[i].getText());
		}
		session.rowsReady = true;
		dialog.shell.close();
	}
	
}
