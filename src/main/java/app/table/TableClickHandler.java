/*
 * Turns a click on the edit table into a cell edit: it finds the cell under the pointer, checks
 * locked fields and, for column 2 only, starts a CellEditorSetupThread and calls
 * setEditMode(false).
 */
package app.table;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 編輯table點擊編輯模式
final class TableClickHandler implements Listener {

	private EntryWindow window;
	private final boolean export;

	TableClickHandler(EntryWindow window, boolean export) {
		this.window = window;
		this.export = export;
	}

	public final void handleEvent(Event event) {
		// Clicks are ignored while window.modified is true, which SaveRunnable sets when a check
		// fails.
		if (window.modified) {
			return;
		}

		Rectangle clientArea = window.editTable.getClientArea();
		Point pt = new Point(event.x, event.y);
		boolean visible = false;

		for (int i = window.editTable.getTopIndex(); i < window.editTable
				.getItemCount(); i++) {
			visible = false;

			TableItem item = window.editTable.getItem(i);

			for (int j = 0; j < window.editTable.getColumnCount(); j++) {
				Rectangle rect = item.getBounds(j);

				if (!rect.contains(pt)) {
					// A row counts as visible if any cell meets the client area; a row with none
					// stops the scan.
					if (visible == false && rect.intersects(clientArea)) {
						visible = true;
					}

					continue;
				}

				// 檢查鎖定的欄位
				boolean result = RecordTableHelper.checkLockedFields(window.shell,
						window.tableName, window.columnDefs, window.editTable);

				if (result == true)
				{
					if (export) {
						new Thread(new LoginDialog(window.shell, true)).start();
						// With export set, an empty authorized user after starting the login
						// dialog ends the click.
						if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
							return;
						}
					}

					// 只有資料欄位才可以編輯
					if (j == 2 && window.listTable.getItemCount() > 0) {
						new Thread(new CellEditorSetupThread(window, i, j)).start();
						window.setEditMode(false);
					}
				}

				break;
			}

			if (visible == false) {
				break;
			}
		}
	}
}
