/*
 * Opens the search dialog on a new thread with the editor's configuration and current key indexes.
 * If the shared query state in DatabaseManager reports a confirmed choice, the chosen key indexes
 * are stored, the first matching key values are looked up, and both tables are refilled.
 */
package app.editor2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchSelectionAdapter extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	
	SearchSelectionAdapter(RecordEditor editor){
		this.editor = editor;
	}
	
	public final void widgetSelected(SelectionEvent e) {
		new Thread(new SearchDialog(editor.mainShell, editor.configName,editor.keyIndexes)).start();

		if (DatabaseManager.queryState.isConfirmed()) {
			editor.keyIndexes = DatabaseManager.queryState.getSelected();
			final Vector keys;
			// An empty result leaves selectedKeys and both tables unchanged and shows a not-found
			// message instead.
			if ((keys = RecordDao.findFirstValues(editor.conn, editor.configName,editor.columnInfo, editor.keyIndexes)).size() > 0) {
				editor.selectedKeys = keys;
				editor.fillMainTable();
				editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName,editor.columnInfo, editor.selectedKeys);
				editor.fillDetailTable();
			} else {
				final MessageBox msgBox = new MessageBox(editor.mainShell,SWT.OK | SWT.ICON_ERROR);
				msgBox.setText("提示訊息");
				msgBox.setMessage("查無符合資料!!\n");
				msgBox.open();
			}
		}

	}
}
