/*
 * Maps a mouse event on the edit table to the cell under the pointer and starts editing that cell.
 * Scanning starts at the top visible row and ends at a row where no column checked so far
 * intersects the client area. Only a hit in column 2 leads anywhere, and only when the main table
 * has rows, saving is allowed and required fields pass.
 */
package app.dataentry;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableClickListener implements Listener {
	private DataEntryWindow editor;
	private final int style;
	private final boolean confirmFirst;
	TableClickListener(DataEntryWindow parent, int which, boolean wait) {
		editor = parent;
		style = which;
		confirmFirst = wait;
	}
	
	public final void handleEvent(Event e) {
		boolean visible = false;
		if (editor.loading) return;
		Rectangle clientArea = editor.editTable.getClientArea();
		Point pt = new Point(e.x, e.y);
		int index = editor.editTable.getTopIndex();
		while (index < editor.editTable.getItemCount()) {
			visible = false;
			TableItem item = editor.editTable.getItem(index);
			for (int i = 0; i < editor.editTable.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					// Style 2 ignores any hit, before the column is even checked.
					if (style == 2) return;
					// 掉入編輯欄位填寫
					if (i == 2 && editor.mainTable.getItemCount() > 0) {
						if (!editor.canSave()) return;
						boolean ready = RecordStore.checkRequiredFields(editor.shell, editor.formId, editor.fieldDefs, editor.editTable);
						if (ready) {
							// 轉入修改模式先檢查身分
							if (confirmFirst) {
								new Thread(new LoginDialog(editor.shell, true)).start();
								// With confirmFirst set, an empty authorized user aborts before
								// any worker starts.
								if (DatabaseManager.config.getAuthorizedUser().length() == 0)
									return;
							}
							// Here EditorBuilder gets the hit row and column and ColumnRefresher
							// gets -1, -1, the reverse of the detail table's click handler.
							Thread t = new Thread(new EditorBuilder(editor, index, i));
							t.start();
							(new Thread(new ColumnRefresher(editor, -1, -1))).start();
							editor.setEditMode(false);
						}
					}
					break;
				} else if (!visible && rect.intersects(clientArea)) {
					visible = true;
				}
			}
			if (!visible) return;
			index++;
		}
	}
}
