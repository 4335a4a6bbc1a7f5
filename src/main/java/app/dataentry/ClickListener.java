/*
 * Turns a check-box click in a table into a switch to edit mode, but only after saving is allowed
 * and the required fields pass.
 */
package app.dataentry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ClickListener implements Listener {
	private DataEntryWindow editor;
	ClickListener(DataEntryWindow parent) {
		editor = parent;
	}
	
	// 勾選時, 檢查必填欄位後轉入編輯模式
	public final void handleEvent(Event e) {
		if (editor.loading) return;
		if (e.detail == SWT.CHECK) {
			if (editor.canSave()) {
				boolean ready = RecordStore.checkRequiredFields
					(editor.shell, editor.formId, editor.fieldDefs, editor.editTable);
				// Nothing happens while the main table is empty; otherwise both workers get -1, -1
				// and start on their own threads before setEditMode(false).
				if (ready && editor.mainTable.getItemCount() > 0) {
					(new Thread(new ColumnRefresher(editor, -1, -1))).start();
					Thread t = new Thread(new EditorBuilder(editor, -1, -1));
					t.start();
					editor.setEditMode(false);
				}
			}
		}
	}
}
