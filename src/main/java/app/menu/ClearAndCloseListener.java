/*
 * Closes the quick select window after adding the string "null" to the shared query results once
 * per table column; the date button listener clears its field on that value.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearAndCloseListener extends SelectionAdapter {

	// 類別變數宣告區
	private QuickSelectWindow dialog;
	
	// 建構子
	ClearAndCloseListener(QuickSelectWindow dialog) {
		this.dialog = dialog;
	}

	// 建立作業進入點
	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < dialog.table.getColumnCount(); i++) {
			DatabaseManager.queryState.addResult("null");
		}
		dialog.window.close();
	}
	
}
