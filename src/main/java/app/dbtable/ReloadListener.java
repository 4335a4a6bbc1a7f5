package app.dbtable;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ReloadListener extends SelectionAdapter
{

	ReloadListener(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		Thread t = new Thread(new DataLoadTask(owner.shell,owner.tableName,owner.sortKeys));
		t.start();
		if(DatabaseManager.queryState.isReloadConfirmed())
		{
			Vector keys = DatabaseManager.queryState.getReloadKeys();
			owner.whereClause = TableDataUtil.buildWhereClause(owner.tableName,keys);
			owner.highlightKeys = new Vector();					
			owner.rows = TableDataUtil.queryByFilter(owner.conn,owner.tableName,owner.fieldList,owner.whereClause);
			owner.fillTable();
		}
	}

	private TableEditWindow owner;
}
