/*
 * On selection, starts a SearchDialog thread. If the shared query state is confirmed, it stores
 * the selected key columns on the owner and queries rows through that filter. A non-empty result
 * becomes the highlighted keys and the table is refilled. An empty result leaves the table as it
 * is and shows an error message box.
 */
package app.dbtable;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchListener extends SelectionAdapter
{

	SearchListener(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		Vector rows;
		Thread t = new Thread(new SearchDialog(owner.shell,owner.tableName,owner.keyColumns));
		t.start();
		if(DatabaseManager.queryState.isConfirmed())
		{
			owner.keyColumns = DatabaseManager.queryState.getSelected();
			rows =	TableDataUtil.queryByFilter(owner.conn,owner.tableName,owner.fieldList,owner.keyColumns);
			if(rows.size() > 0)
			{
				owner.highlightKeys = rows;
				owner.fillTable();
			}
			else
			{
		        MessageBox messageBox = new MessageBox(owner.shell,
						 SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("查無符合資料!!\n");
				messageBox.open();
			}
		}
	}

	private TableEditWindow owner;
}
