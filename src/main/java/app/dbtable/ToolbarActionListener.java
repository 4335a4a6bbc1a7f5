/*
 * Handles a toolbar button by comparing its label text, so one class serves reload, paging,
 * jumping to the first or last row, insert, delete, Excel export and close. Most branches work on
 * the owner window's rows, table and focusRow. The reload, insert and delete branches rebuild rows
 * from the database with the owner's stored where clause and refill the table. The x, y, width and
 * height constructor values are used only to restore the shell bounds after a reload.
 */
package app.dbtable;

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

final class ToolbarActionListener extends SelectionAdapter
{

	ToolbarActionListener(TableEditWindow owner, ToolItem button, int x, int y,
			int width, int height, Connection conn, String tableName,
			String tableDesc)
	{
		super();
		this.owner = owner;
		this.button = button;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.connection = conn;
		this.tableName = tableName;
		this.title = tableDesc;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		Vector rows;
		int answer;
		// The labels must match the button texts exactly. A label that matches no branch does
		// nothing.
		if (button.getText().equals("整理"))
		{
			owner.rows = TableDataUtil.showProgressAndLoad(owner.conn,
					owner.tableName, owner.fieldList, owner.whereClause);
			owner.fillTable();
			// pack resizes the shell to fit the refilled table, and setBounds then puts it back at
			// the stored position and size.
			owner.shell.pack();
			owner.shell.setBounds(x, y, width, height);
		}
		else if (button.getText().equals("上頁"))
		{
			int row1d = owner.table.getTopIndex();
			// Paging up moves one screen minus one row, so one row overlaps. With top 30 and 10
			// visible rows the new row is 21, never below 0.
			owner.focusRow = row1d - owner.visibleRows + 1;
			if (owner.focusRow <= 0)
				owner.focusRow = 0;
			owner.table.setTopIndex(owner.focusRow);
			owner.table.setSelection(owner.focusRow);
		}
		else if (button.getText().equals("下頁"))
		{
			int row1d = owner.table.getTopIndex();
			// Paging down with top 30 and 10 visible rows gives 39, clamped to the last item.
			owner.focusRow = row1d + owner.visibleRows - 1;
			if (owner.focusRow >= owner.table.getItemCount())
				owner.focusRow = owner.table.getItemCount() - 1;
			owner.table.setTopIndex(owner.focusRow);
			owner.table.setSelection(owner.focusRow);
		}
		else if (button.getText().equals("前端"))
		{
			owner.focusRow = 0;
			owner.table.setTopIndex(owner.focusRow);
			owner.table.setSelection(owner.focusRow);
		}
		else if (button.getText().equals("末端"))
		{
			// On an empty table count minus one is -1, so focusRow falls back to 0.
			if (owner.table.getItemCount() - 1 < 0)
				owner.focusRow = 0;
			else
				owner.focusRow = owner.table.getItemCount() - 1;
			owner.table.setTopIndex(owner.focusRow);
			owner.table.setSelection(owner.focusRow);
		}
		else if (button.getText().equals("新增"))
		{
			// A health-card dialog runs on its own thread first. An empty card id in the shared
			// config stops the insert.
			Thread t = new Thread(new HealthCardDialog(owner.shell));
			t.start();
			if (DatabaseManager.config.getHealthCardId().length() == 0)
				return;
			rows = TableDataUtil.insertRow(owner.shell, owner.conn,
					owner.tableName, owner.fieldList);
			// Only a non-empty insertRow result sets the highlight and triggers a reload.
			if (rows.size() > 0)
			{
				owner.highlightKeys = rows;
				owner.rows = TableDataUtil.showProgressAndLoad(owner.conn,
						owner.tableName, owner.fieldList, owner.whereClause);
				owner.fillTable();
			}
		}
		else if (button.getText().equals("刪除"))
		{
			if (owner.table.getItemCount() > 0)
			{
				// The delete uses the connection and table name given to this listener, while the
				// reload after it uses the owner's conn and tableName.
				if (TableDataUtil.deleteCheckedRows(owner.shell, connection,
						tableName, owner.fieldList, owner.table))
				{
					owner.rows = TableDataUtil.showProgressAndLoad(owner.conn,
							owner.tableName, owner.fieldList, owner.whereClause);
					owner.fillTable();
					owner.highlightKeys = TableDataUtil.readRowTexts(
							owner.fieldList, owner.table, -1);
				}
			}
		}
		else if(button.getText().equals("轉檔"))
		{
	        MessageBox	messageBox =
	        	new MessageBox( owner.shell, SWT.YES | SWT.NO
	                                             | SWT.ICON_QUESTION);
	        messageBox.setText("");
	        messageBox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式 "+
				" ?");
	        answer = messageBox.open();
	        // The export runs only when the question box returns SWT.YES.
	        if(answer == SWT.YES)
	        {
	        	ExcelExporter2.exportTable(owner.shell,owner.conn,
	        			owner.tableName,owner.fieldList,owner.table,title);
	        }
		}
		else if(button.getText().equals("離開"))
		{
			// DbUtil.updateQcMarks is called with the table before the shell closes.
			DbUtil.updateQcMarks(owner.shell, owner.table);
			owner.shell.close();
		}
	}

	private TableEditWindow owner;

	private final ToolItem button;

	private final int x;

	private final int y;

	private final int width;

	private final int height;

	private final Connection connection;

	private final String tableName;

	private final String title;
}
