/*
 * Maps a mouse event on the detail table to the cell under the pointer and, if allowed, starts
 * edit mode. Rows are scanned from the top visible index, and the scan ends at a row where no
 * column checked so far intersects the client area. A hit leads anywhere only when the main table
 * has rows, style is not 2, saving is allowed and required fields pass.
 */
package app.dataentry;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RightClickListener implements Listener {
	private DataEntryWindow editor;
	private final int style;
	private final boolean confirmFirst;
	RightClickListener(DataEntryWindow parent, int which, boolean wait) {
		editor = parent;
		style = which;
		confirmFirst = wait;
	}
	
	// 點擊右側明細窗格欄位
	public final void handleEvent(Event e) {
		boolean visible = false;
		if (editor.loading) return;
		Rectangle clientArea = editor.detailTable.getClientArea();
		Point pt = new Point(e.x, e.y);
		int index = editor.detailTable.getTopIndex();
		while (index < editor.detailTable.getItemCount()) {
			visible = false;
			TableItem item = editor.detailTable.getItem(index);
			for (int i = 0; i < editor.detailTable.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					// 已有資料後, 才可編輯
					if (editor.mainTable.getItemCount() > 0) {
						if (style == 2) 
							return;
						// 掉入編輯欄位填寫
						if (!editor.canSave()) return;
						boolean ready = RecordStore.checkRequiredFields
							(editor.shell, editor.formId, editor.fieldDefs, editor.editTable);
						if (ready) {
							// 轉入修改模式先檢查身分
							if (confirmFirst) {
								new Thread(new LoginDialog(editor.shell, true)).start();
								// With confirmFirst set, an empty authorized user aborts before
								// any worker starts.
								if (DatabaseManager.config.getAuthorizedUser().length() == 0)
									return;
							}
							// ColumnRefresher gets the hit row and column, while EditorBuilder
							// gets -1, -1.
							Thread t = new Thread(new ColumnRefresher(editor, index, i));
							t.start();
							(new Thread(new EditorBuilder(editor, -1, -1))).start();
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
