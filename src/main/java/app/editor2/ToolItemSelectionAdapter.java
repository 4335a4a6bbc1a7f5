/*
 * Handles toolbar buttons by matching their label text: refresh, page back, page forward, first,
 * last, add, void, delete, export to Excel and exit. The navigation buttons move selectedRow,
 * scroll to and select that row, read its keys from the table item and refill only the detail
 * table. The buttons that change data reload rows with the stored key clause, fetch the detail
 * record and refill both tables. title is used only by the export.
 */
package app.editor2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolItemSelectionAdapter extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	/**
	 * tool item element.
	 */
	private final ToolItem toolItem;
	/**
	 * title text.
	 */
	private final String title;
	
	ToolItemSelectionAdapter(RecordEditor editor,ToolItem toolItem,String title){
		this.editor = editor;
		this.toolItem=toolItem;
		this.title=title;
	}
	
	public final void widgetSelected(final SelectionEvent e) {
		// Refresh keeps selectedRow and takes the keys from that row of the reloaded data.
		if (this.toolItem.getText().equals("整理")) {//整理
			editor.rows = RecordDao.loadWithProgress(editor.conn, editor.configName, editor.columnInfo, editor.keyClause);
			editor.selectedKeys = RecordDao.rowValues(editor.columnInfo, editor.rows, editor.selectedRow);
			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
			editor.fillMainTable();
			editor.fillDetailTable();
		} else if (this.toolItem.getText().equals("上頁")) {//上頁
			int topIndex = editor.mainTable.getTopIndex();
			// Paging back moves pageSize - 1 rows above the top row; for example, a top row of 30
			// with a page size of 20 gives row 11, and any result at or below 0 becomes row 0.
			editor.selectedRow = topIndex - editor.pageSize + 1;
			if (editor.selectedRow <= 0)
				editor.selectedRow = 0;
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			// Navigation reads keys from the table item at selectedRow rather than from the loaded
			// rows.
			editor.selectedKeys = RecordDao.tableRowValues(editor.columnInfo, editor.mainTable, editor.selectedRow);
			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
			editor.fillDetailTable();
		} else if (this.toolItem.getText().equals("下頁")) {//下頁
			int topIndex = editor.mainTable.getTopIndex();
			// Paging forward: for example, a top row of 0 with a page size of 20 gives row 19,
			// capped at the last item when it runs past the end.
			editor.selectedRow = topIndex + editor.pageSize - 1;
			if (editor.selectedRow >= editor.mainTable.getItemCount())
				editor.selectedRow = editor.mainTable.getItemCount() - 1;
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.selectedKeys = RecordDao.tableRowValues(editor.columnInfo, editor.mainTable, editor.selectedRow);
			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
			editor.fillDetailTable();
		} else if (this.toolItem.getText().equals("前端")) {//前端
			editor.selectedRow = 0;
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.selectedKeys = RecordDao.tableRowValues(editor.columnInfo, editor.mainTable, editor.selectedRow);
			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
			editor.fillDetailTable();
		} else if (this.toolItem.getText().equals("末端")) {//末端
			// With an empty table, the last-row target falls back to 0 instead of -1.
			if ((editor.mainTable.getItemCount() - 1) < 0)
				editor.selectedRow = 0;
			else
				editor.selectedRow = (editor.mainTable.getItemCount() - 1);
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.selectedKeys = RecordDao.tableRowValues(editor.columnInfo, editor.mainTable, editor.selectedRow);
			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
			editor.fillDetailTable();
		} else if (this.toolItem.getText().equals("新增")) {//新增
			final Vector keys;
			// A non-empty key vector from insertRecord marks an added record. It becomes the
			// selection, both tables are refilled, EditorSetupThread is started with 1 and 2, and
			// edit mode is then set with false.
			if ((keys = RecordDao.insertRecord(editor.mainShell,editor.conn, editor.configName, editor.columnInfo)).size() > 0) {
				editor.rows = RecordDao.loadWithProgress(editor.conn, editor.configName, editor.columnInfo, editor.keyClause);
				editor.selectedKeys = keys;
				editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
				editor.fillMainTable();
				editor.fillDetailTable();

				new Thread(new EditorSetupThread(editor,1,2)).start();
				editor.setEditMode(false);
			}
		} else if (this.toolItem.getText().equals("作廢")) {//作廢
			// The health card dialog runs on its own thread; an empty card id in the shared config
			// stops the void action before any row is touched.
			new Thread(new HealthCardDialog(editor.mainShell)).start();
			if (DatabaseManager.config.getHealthCardId().length() == 0) {
				return;
			}

			// Voiding keeps selectedKeys, so the detail table reloads the same record afterward.
			if (RecordDao.voidChecked(editor.mainShell,editor.conn, editor.configName, editor.columnInfo, editor.mainTable) == true) {
				editor.rows = RecordDao.loadWithProgress(editor.conn, editor.configName, editor.columnInfo, editor.keyClause);
				editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
				editor.fillMainTable();
				editor.fillDetailTable();
			}
		} else if (this.toolItem.getText().equals("刪除")) {//刪除
			// Delete needs at least one row. After a successful delete, the keys are read from the
			// table at selectedRow before the table is refilled, so they come from the items shown
			// before the reload.
			if (editor.mainTable.getItemCount() > 0) {
				if (RecordDao.deleteChecked(editor.mainShell,editor.conn, editor.configName, editor.columnInfo, editor.mainTable) == true) {
					editor.rows = RecordDao.loadWithProgress(editor.conn, editor.configName, editor.columnInfo, editor.keyClause);
					editor.selectedKeys = RecordDao.tableRowValues(editor.columnInfo, editor.mainTable, editor.selectedRow);
					editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
					editor.fillMainTable();
					editor.fillDetailTable();
				}
			}
		} else if (this.toolItem.getText().equals("轉檔")) {//轉檔
			final MessageBox msgBox = new MessageBox(editor.mainShell,SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			msgBox.setText("");
			msgBox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
			final int rc = msgBox.open();
			// Only a YES answer exports the main table to an .xls file under the given title.
			if (rc == SWT.YES) {
				ExcelExporter2.exportTable(editor.mainShell, editor.conn, editor.configName, editor.columnInfo, editor.mainTable, title);
			}
		} else if (this.toolItem.getText().equals("離開")) {//離開
			// Exit closes the editor's main shell.
			editor.mainShell.close();
		}

	}
}
