/*
 * Starts a DataLoadTask on a new thread and, if the shared query state reports items ready,
 * reloads the owner table.
 */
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
		if(DatabaseManager.queryState.isItemsReady())
		{
			Vector keys = DatabaseManager.queryState.getItems();
			// The where clause built from the ready keys is stored on the owner. Later reloads,
			// such as the toolbar's, reuse it as their filter.
			owner.whereClause = TableDataUtil.buildWhereClause(owner.tableName,keys);
			owner.highlightKeys = new Vector();					
			// Highlighted keys are reset before the reload, so no row from an earlier selection
			// stays marked.
			owner.rows = TableDataUtil.showProgressAndLoad(owner.conn,owner.tableName,owner.fieldList,owner.whereClause);
			owner.fillTable();
		}
	}

	private TableEditWindow owner;
}
