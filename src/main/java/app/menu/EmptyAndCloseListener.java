/*
 * Closes the quick select window after adding one empty string per table column to the shared
 * query results; on that value the date button listener leaves its field unchanged.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EmptyAndCloseListener extends SelectionAdapter {

	// 類別變數宣告區
	private QuickSelectWindow dialog;
	
	// 建構子
	EmptyAndCloseListener(QuickSelectWindow dialog) {
		this.dialog = dialog;
	}
	
	// 建立作業進入點
	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < dialog.table.getColumnCount(); i++) {
			DatabaseManager.queryState.addResult("");
		}
		dialog.window.close();
	}
	
}
