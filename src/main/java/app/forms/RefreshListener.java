/*
 * Reruns the window's query. It starts a data-load dialog with the current filters; if the shared
 * query state then has items, it turns them into a new where clause, empties the selection, and
 * reloads and redraws the rows.
 */
package app.forms;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter
{
	private DataEntryWindow panel;
   
	RefreshListener(final DataEntryWindow panel) {
		this.panel = panel;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		Thread loginThread = new Thread(new DataLoadTask(this.panel.shell, this.panel.formName, this.panel.filters));
        loginThread.start();
    	
		if (DatabaseManager.queryState.isItemsReady()) {
            Vector executedSql = DatabaseManager.queryState.getItems();
            // The where clause stays on the window, so later reloads, such as those after a quick
            // code change or a monthly report, reuse it.
            this.panel.whereClause = RecordStore.buildWhereClause(this.panel.formName, executedSql);
            this.panel.selectedKeys = new Vector();
            this.panel.rows = RecordStore.loadWithProgress(this.panel.conn, this.panel.formName, this.panel.fieldDefs, this.panel.whereClause);
            this.panel.loadRows();
		}
    }
}
