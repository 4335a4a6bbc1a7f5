/*
 * Dispatches a toolbar click, chosen by the item's label text, to one of the form's record
 * actions. Navigation labels move form.selectedRow on the master table, read that row's key values
 * into selectedKeys, and refetch the detail and lower rows for it. Refresh, add and delete requery
 * the master rows first. Each branch writes form fields in the order they are consumed:
 * selectedKeys before fetchByKeys and fetchSequenced, and detailRows and lowerRows before the
 * matching fill call. A label that matches no branch does nothing.
 */
package app.grid2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolItemSelectionHandler extends SelectionAdapter {
	private OrderEntryWindow form;
	private final ToolItem item;
	private final String title;

	ToolItemSelectionHandler(OrderEntryWindow form, ToolItem item, String title) {
		this.form = form;
		this.item = item;
		this.title = title;
	}

	public final void widgetSelected(SelectionEvent event) {
		// 整理 requeries the master rows with the current sort key and re-reads the keys from the
		// new rows at the same index, so the selection follows the row position rather than the
		// record.
		if (this.item.getText().equals("整理")) {
			form.masterRows = RecordSql.queryWithProgress(form.conn, form.formName, form.masterColumns, form.sortKey);
			form.selectedKeys = RecordSql.rowValues(form.masterColumns, form.masterRows, form.selectedRow);
			form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
			form.fillMasterTable();
			form.fillDetailTable();
			form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
			form.fillLowerTable();
		} else if (this.item.getText().equals("上頁")) {
			// 上頁 steps back one page. With topIndex 25 and spacing 10, selectedRow becomes 16, and
			// any result at or below zero clamps to 0.
			int topIndex = form.masterTable.getTopIndex();
			form.selectedRow = topIndex - form.spacing + 1;
			if (form.selectedRow <= 0) {
				form.selectedRow = 0;
			}
			form.masterTable.setTopIndex(form.selectedRow);
			form.masterTable.select(form.selectedRow);
			form.masterTable.setSelection(form.selectedRow);
			// The keys come from the table item at selectedRow rather than from masterRows.
			form.selectedKeys = RecordSql.tableRowValues(form.masterColumns, form.masterTable, form.selectedRow);
			form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
			form.fillDetailTable();
			form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
			form.fillLowerTable();
		} else if (this.item.getText().equals("下頁")) {
			// 下頁 steps forward one page. With topIndex 25 and spacing 10, selectedRow becomes 34,
			// and it clamps to the last index when it passes the item count.
			int topIndex = form.masterTable.getTopIndex();
			form.selectedRow = topIndex + form.spacing - 1;
			if (form.selectedRow >= form.masterTable.getItemCount()) {
				form.selectedRow = form.masterTable.getItemCount() - 1;
			}
			form.masterTable.setTopIndex(form.selectedRow);
			form.masterTable.select(form.selectedRow);
			form.masterTable.setSelection(form.selectedRow);
			form.selectedKeys = RecordSql.tableRowValues(form.masterColumns, form.masterTable, form.selectedRow);
			form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
			form.fillDetailTable();
			form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
			form.fillLowerTable();
		} else if (this.item.getText().equals("前端")) {
			form.selectedRow = 0;
			form.masterTable.setTopIndex(form.selectedRow);
			form.masterTable.select(form.selectedRow);
			form.masterTable.setSelection(form.selectedRow);
			form.selectedKeys = RecordSql.tableRowValues(form.masterColumns, form.masterTable, form.selectedRow);
			form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
			form.fillDetailTable();
			form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
			form.fillLowerTable();
		} else if (this.item.getText().equals("末端")) {
			// 末端 selects the last row. On an empty table the count minus one is -1, so selectedRow
			// clamps to 0.
			if (form.masterTable.getItemCount() - 1 < 0) {
				form.selectedRow = 0;
			} else {
				form.selectedRow = form.masterTable.getItemCount() - 1;
			}
			form.masterTable.setTopIndex(form.selectedRow);
			form.masterTable.select(form.selectedRow);
			form.masterTable.setSelection(form.selectedRow);
			form.selectedKeys = RecordSql.tableRowValues(form.masterColumns, form.masterTable, form.selectedRow);
			form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
			form.fillDetailTable();
			form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
			form.fillLowerTable();
		} else if (this.item.getText().equals("新增")) {
			// 新增 starts the health-card dialog on its own thread and then reads the configured
			// card id straight away. An empty id ends the action with nothing inserted.
			new Thread(new HealthCardDialog(form.window)).start();
			if (DatabaseManager.config.getHealthCardId().length() == 0)
				return;

			Vector rows;
			// A non-empty result from insertRecord becomes selectedKeys once the master rows are
			// requeried. After the tables are filled, the CellBuilder and RowRefreshTask threads
			// start and setEditMode(false) is called.
			if ((rows = RecordSql.insertRecord(form.window, form.conn, form.formName, form.masterColumns)).size() > 0) {
				form.masterRows = RecordSql.queryWithProgress(form.conn, form.formName, form.masterColumns, form.sortKey);
				form.selectedKeys = rows;
				form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
				form.fillMasterTable();
				form.fillDetailTable();
				form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
				form.fillLowerTable();
				new Thread(new CellBuilder(form, 1, 2)).start();
				new Thread(new RowRefreshTask(form, -1, -1)).start();
				form.setEditMode(false);
			}
		} else if (this.item.getText().equals("作廢")) {
			// 作廢 acts only on a non-empty master table. After a successful void, only the detail
			// rows are refetched, using the existing selectedKeys.
			if (form.masterTable.getItemCount() > 0) {
				if (RecordSql.voidSelectedRows(form.window, form.conn, form.formName, form.masterColumns, form.masterTable)) {
					form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
					form.fillDetailTable();
				}
			}
		} else if (this.item.getText().equals("刪除")) {
			if (form.masterTable.getItemCount() > 0) {
				int count = 0;
				// 刪除 counts the lower-table rows whose third column is non-empty. Any such row
				// blocks the delete, and the message reports how many there are.
				for (int index = 0; index < form.lowerTable.getItemCount(); index++) {
					String text;
					if ((text = form.lowerTable.getItems()[index].getText(2)).length() > 0) {
						count++;
					}
				}
				if (count > 0) {
					MessageBox box;
					(box = new MessageBox(form.window, SWT.OK | SWT.ICON_ERROR)).setText("提示訊息");
					box.setMessage("明細資料有" + count + "筆\n\n不可刪除\n\n");
					box.open();
				} else {
					// After a successful delete the selection moves to the previous row, so
					// deleting index 3 selects 2 and deleting index 0 stays at 0. The master table
					// is refilled before the keys are read from it.
					int selectionIndex = form.masterTable.getSelectionIndex();
					if (RecordSql.deleteSelectedRow(form.window, form.conn, form.formName, form.masterColumns, form.masterTable, form.lowerFormName, selectionIndex)) {
						form.masterRows = RecordSql.queryWithProgress(form.conn, form.formName, form.masterColumns, form.sortKey);
						form.selectedRow = selectionIndex - 1;
						if (form.selectedRow < 0) {
							form.selectedRow = 0;
						}
						form.fillMasterTable();
						form.selectedKeys = RecordSql.tableRowValues(form.masterColumns, form.masterTable, form.selectedRow);
						form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
						form.fillDetailTable();
						form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
						form.fillLowerTable();
					}
				}
			}
		} else if (this.item.getText().equals("轉檔")) {
			// 轉檔 asks a yes/no question first. Only YES exports the master and lower data to .xls
			// through ExcelExporter3, passing this handler's title.
			MessageBox box;
			(box = new MessageBox(form.window, SWT.YES | SWT.NO | SWT.ICON_QUESTION)).setText("");
			box.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
			int choice;
			if ((choice = box.open()) == SWT.YES) {
				ExcelExporter3.exportTable(form.window, form.conn, form.formName, form.lowerFormName, form.masterColumns, form.lowerColumns, form.masterTable, this.title);
			}
		} else if (this.item.getText().equals("離開")) {
			// 離開 closes the form's window.
			form.window.close();
		}
	}
}
