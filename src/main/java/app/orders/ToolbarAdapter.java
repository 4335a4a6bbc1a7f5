/*
 * Picks an action from the clicked tool item's caption. One caption reloads the rows and restores
 * the window bounds. Four captions move the selection by a page or to either end. Others add,
 * delete or export rows through the helpers, and the last one writes notice marks and closes the
 * shell. Each branch returns after its work, so one click runs at most one action.
 */
package app.orders;

import java.sql.Connection;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarAdapter extends SelectionAdapter {
	private OrderForm owner;
	private final ToolItem item;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final Connection connection;
	private final String dbName;
	private final String title;

	ToolbarAdapter(OrderForm application, ToolItem toolItem,
			int x, int y, int width, int height,
			Connection connection, String dbName,
			String title) {
		super();
		owner = application;
		item = toolItem;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.connection = connection;
		this.dbName = dbName;
		this.title = title;
	}

	public final void widgetSelected(SelectionEvent event) {
		if (item.getText()
				.equals("整理")) {
			// The reload keeps the stored order clause. The shell is packed and then set back to
			// the bounds given at construction, so it does not stay at its packed size.
			owner.rowData = TableDataHelper.runWithProgress(
					owner.conn, 
					owner.formName,
					owner.records, 
					owner.orderByClause);

			owner.refresh();

			owner.shell.pack();

			owner.shell.setBounds(x, y, width, height);

			return;
		}

		if (item.getText().equals(
				"上頁")) {
			int i = owner.table.getTopIndex();

			// The page-up index is topIndex minus visibleRows plus 1, clamped at 0; top 30 with 20
			// visible rows gives 11, and top 5 gives 0.
			owner.selectedIndex = i - owner.visibleRows + 1;

			if (owner.selectedIndex <= 0) {
				owner.selectedIndex = 0;
			}

			owner.table.setTopIndex(owner.selectedIndex);
			owner.table.setSelection(owner.selectedIndex);

			return;
		}

		if (item.getText().equals(
				"下頁")) {
			int i = owner.table.getTopIndex();

			// The page-down index is topIndex plus visibleRows minus 1, clamped to the last row;
			// top 30 with 20 rows gives 49, which becomes 39 on a 40-item table.
			owner.selectedIndex = i + owner.visibleRows - 1;

			if (owner.selectedIndex >= owner.table.getItemCount()) {
				owner.selectedIndex = owner.table.getItemCount() - 1;
			}

			owner.table.setTopIndex(owner.selectedIndex);
			owner.table.setSelection(owner.selectedIndex);

			return;
		}

		if (item.getText().equals("前端")) {
			owner.selectedIndex = 0;
			owner.table.setTopIndex(owner.selectedIndex);
			owner.table.setSelection(owner.selectedIndex);

			return;
		}

		if (item.getText().equals("末端")) {
			// An empty table would give -1, so the index falls back to 0.
			if (owner.table.getItemCount() - 1 < 0) {
				owner.selectedIndex = 0;
			} else {
				owner.selectedIndex = owner.table.getItemCount() - 1;
			}

			owner.table.setTopIndex(owner.selectedIndex);
			owner.table.setSelection(owner.selectedIndex);

			return;
		}

		if (item.getText().equals("新增")) {
			new Thread(new HealthCardDialog(owner.shell))
					.start();

			// The card dialog runs on its own thread, so the card id is read just after start; an
			// empty id ends the action.
			if (DatabaseManager.config.getHealthCardId().length() == 0) {
				return;
			}

			Vector vector = TableDataHelper.insertRows(
					owner.shell, owner.conn, owner.formName, 
					owner.records
			);

			// Only a non-empty key list from insertRows is stored and followed by a reload; an
			// empty result changes nothing.
			if (vector.size() > 0) {
				owner.selectedKeys = vector;

				owner.rowData = TableDataHelper.runWithProgress(
						owner.conn, 
						owner.formName,
						owner.records, 
						owner.orderByClause);

				owner.refresh();
			}

			return;
		}

		if (item.getText().equals("刪除")) {
			if (owner.table.getItemCount() > 0) {
				// The delete uses the connection and database name given at construction, while
				// the reload uses the owner's conn and formName; nothing is reloaded unless the
				// delete reports success.
				if (TableDataHelper.deleteCheckedRows(
						owner.shell, 
						connection, dbName,
						owner.records, owner.table
				)) {
					owner.rowData = TableDataHelper.runWithProgress(
							owner.conn,
							owner.formName, 
							owner.records, 
							owner.orderByClause);

					owner.refresh();

					owner.selectedKeys = TableDataHelper.readRowValues(owner.records,
							owner.table, -1);
				}
			}

			return;
		}

		if (item.getText().equals(
				"轉檔")) {
			MessageBox messagebox = new MessageBox(owner.shell,
					SWT.ICON_QUESTION | SWT.YES | SWT.NO);

			messagebox.setText("");
			messagebox
					.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");

			int i = messagebox.open();

			// 64 is the value of SWT.YES, so the export runs only on a yes answer.
			if (i == 64) {
				ExcelExporter2.exportTable(owner.shell, 
						owner.conn, 
						owner.formName, 
						owner.records,
						owner.table, 
						title);
			}

			return;
		}

		if (item.getText().equals("離開")) {
			// Notice marks are written from the table's state before the shell closes.
			DbUtil.updateNoticeMarks(owner.shell, owner.table);
			owner.shell.close();
		}
	}
}
