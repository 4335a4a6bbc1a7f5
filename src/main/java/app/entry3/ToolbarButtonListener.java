/*
 * Dispatches a toolbar click by the tool item's label: reorganize, page and end navigation, add,
 * void, delete, Excel export or exit. Data branches reload rows with DataAccess.runWithProgress,
 * set the selected key values, load detail values from them, and refresh the list and detail
 * views. Navigation branches only move the selection and reload the detail. The bounds given at
 * construction are reapplied after pack so the window keeps its placement and size.
 */
package app.entry3;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarButtonListener extends SelectionAdapter {
	ToolbarButtonListener(DataEntryWindow paramEntryFrame,
			ToolItem paramToolItem, int paramInt1,
			int paramInt2, int paramInt3, int paramInt4,
			String paramString) {
		table = paramEntryFrame;
		toolItem = paramToolItem;
		x = paramInt1;
		y = paramInt2;
		width = paramInt3;
		height = paramInt4;
		title = paramString;
	}

	public final void widgetSelected(SelectionEvent paramSelectionEvent) {
		// 整理 (reorganize) reloads all rows and keeps the same row index, taking key values from
		// the reloaded row data rather than from the table.
		if (toolItem.getText().equals("整理")) {
			table.rows = DataAccess.runWithProgress(
					table.conn, table.tableName,
					table.columnDefs, table.sortKey);
			table.selectedRows = DataAccess.rowValuesAt(
					table.columnDefs, table.rows,
					table.selectedRow);
			table.detailRows = DataAccess.loadRecordValues(
					table.conn, table.tableName,
					table.columnDefs, table.selectedRows);
			table.refreshList();
			table.refreshDetail();
			table.window.pack();
			table.window.setBounds(x, y, width, height);
		} else if (toolItem.getText().equals("上頁")) {
			// Previous page moves the top back one page with one row of overlap: top index 30 with
			// page size 20 gives 11, and any result at or below 0 becomes 0.
			table.selectedRow = (table.recordTable
					.getTopIndex() - table.listPageSize + 1);
			if (table.selectedRow <= 0)
				table.selectedRow = 0;
			table.recordTable
					.setTopIndex(table.selectedRow);
			table.recordTable.select(table.selectedRow);
			table.recordTable.setSelection(table.selectedRow);
			table.selectedRows = DataAccess.tableRowValues(
					table.columnDefs, table.recordTable,
					table.selectedRow);
			table.detailRows = DataAccess.loadRecordValues(
					table.conn, table.tableName,
					table.columnDefs, table.selectedRows);
			table.refreshDetail();
		} else if (toolItem.getText().equals("下頁")) {
			// Next page moves the top to the last row of the current page: top 30 with page size
			// 20 gives 49, clamped to the last item.
			table.selectedRow = (table.recordTable
					.getTopIndex() + table.listPageSize - 1);
			if (table.selectedRow >= table.recordTable
					.getItemCount())
				table.selectedRow = (table.recordTable
						.getItemCount() - 1);
			table.recordTable
					.setTopIndex(table.selectedRow);
			table.recordTable.select(table.selectedRow);
			table.recordTable.setSelection(table.selectedRow);
			table.selectedRows = DataAccess.tableRowValues(
					table.columnDefs, table.recordTable,
					table.selectedRow);
			table.detailRows = DataAccess.loadRecordValues(
					table.conn, table.tableName,
					table.columnDefs, table.selectedRows);
			table.refreshDetail();
		} else if (toolItem.getText().equals("前端")) {
			table.selectedRow = 0;
			table.recordTable
					.setTopIndex(table.selectedRow);
			table.recordTable.select(table.selectedRow);
			table.recordTable.setSelection(table.selectedRow);
			table.selectedRows = DataAccess.tableRowValues(
					table.columnDefs, table.recordTable,
					table.selectedRow);
			table.detailRows = DataAccess.loadRecordValues(
					table.conn, table.tableName,
					table.columnDefs, table.selectedRows);
			table.refreshDetail();
		} else if (toolItem.getText().equals("末端")) {
			// An empty table selects row 0 rather than -1.
			if (table.recordTable.getItemCount() - 1 < 0)
				table.selectedRow = 0;
			else
				table.selectedRow = (table.recordTable
						.getItemCount() - 1);
			table.recordTable
					.setTopIndex(table.selectedRow);
			table.recordTable.select(table.selectedRow);
			table.recordTable.setSelection(table.selectedRow);
			table.selectedRows = DataAccess.tableRowValues(
					table.columnDefs, table.recordTable,
					table.selectedRow);
			table.detailRows = DataAccess.loadRecordValues(
					table.conn, table.tableName,
					table.columnDefs, table.selectedRows);
			table.refreshDetail();
		} else if (toolItem.getText().equals("新增")) {
			Vector localObject1;
			// addRecord returns the new record's key values, and an empty result leaves the window
			// untouched. A non-empty result becomes the selection, and a TableFillerThread starts
			// with row 1 and column 2, in the same argument order TableClickListener uses for a
			// clicked cell.
			if ((localObject1 = DataAccess.addRecord(table.window,
					table.conn, table.tableName,
					table.columnDefs)).size() > 0) {
				table.rows = DataAccess
						.runWithProgress(table.conn, table.tableName,
								table.columnDefs, table.sortKey);
				table.selectedRows = ((Vector<String>) localObject1);
				table.detailRows = DataAccess.loadRecordValues(
						table.conn, table.tableName,
						table.columnDefs, table.selectedRows);
				table.refreshList();
				table.refreshDetail();
				new Thread(new TableFillerThread(
						table, 1, 2)).start();
				table.setEditMode(false);
			}
		} else if (toolItem.getText().equals("作廢")) {
			// 作廢 (void) shows the health card dialog on its own thread, then stops if the
			// configuration holds no health card ID.
			new Thread(new HealthCardDialog(table.window))
					.start();
			if (DatabaseManager.config.getHealthCardId().length() == 0)
				return;
			if (DataAccess.voidRecords(table.window, table.conn,
					table.tableName, table.columnDefs,
					table.recordTable)) {
				table.rows = DataAccess
						.runWithProgress(table.conn, table.tableName,
								table.columnDefs, table.sortKey);
				// After voiding, the previous selected key values are reused to load the detail
				// values.
				table.detailRows = DataAccess.loadRecordValues(
						table.conn, table.tableName,
						table.columnDefs,
						table.selectedRows);
				table.refreshList();
				table.refreshDetail();
				table.window.pack();
				table.window.setBounds(x, y, width, height);
			}
		} else if (toolItem.getText().equals("刪除")) {
			// Delete does nothing when the list is empty; after a deletion, the row at the old
			// index supplies the new key values.
			if (table.recordTable.getItemCount() > 0) {
				if (DataAccess.deleteRecords(table.window,
						table.conn, table.tableName,
						table.columnDefs,
						table.recordTable)) {
					table.rows = DataAccess
							.runWithProgress(table.conn, table.tableName,
									table.columnDefs,
									table.sortKey);
					table.selectedRows = DataAccess
							.tableRowValues(table.columnDefs,
									table.recordTable,
									table.selectedRow);
					table.detailRows = DataAccess
							.loadRecordValues(table.conn,
									table.tableName,
									table.columnDefs,
									table.selectedRows);
					table.refreshList();
					table.refreshDetail();
				}
			}
		} else if (toolItem.getText().equals("轉檔")) {
			MessageBox localMessageBox;
			(localMessageBox = new MessageBox(
					table.window, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
			localMessageBox
					.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
			// 64 is SWT.YES; only Yes starts the .xls export, which is labelled with the title
			// given at construction.
			if (localMessageBox.open() != 64)
				return;
			ExcelExporter2.exportTable(table.window,
					table.conn, table.tableName,
					table.columnDefs, table.recordTable,
					title);
		} else if (toolItem.getText().equals("離開"))
			table.window.close();
	}

	private DataEntryWindow table;
	private final ToolItem toolItem;
	/**
	 * x, y, width and height are the window bounds restored after pack in the reorganize and void
	 * branches.
	 */
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final String title;
}
