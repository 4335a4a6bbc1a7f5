/*
 * Cancels the condition input dialog: it marks the shared query state's rows as not ready, then
 * closes the dialog shell, which ends that dialog's event loop.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelDialogListener extends SelectionAdapter {

	// 類別變數宣告區
	private ConditionInputDialog dialog;

	// 建構子
	CancelDialogListener(ConditionInputDialog dialog) {
		this.dialog = dialog;
	}

	// 建立作業進入點
	public final void widgetSelected(SelectionEvent event) {
		DatabaseManager.queryState.rowsReady = false;
		dialog.shell.close();
	}
	
}
