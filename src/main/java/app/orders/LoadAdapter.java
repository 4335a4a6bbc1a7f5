/*
 * Starts the data-load dialog task, and once items are ready it stores a range filter built from
 * them as the order clause, clears the selected keys, reloads the rows and refreshes the form.
 */
package app.orders;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LoadAdapter extends SelectionAdapter {
	private OrderForm owner;
	LoadAdapter(OrderForm owner) {
		super();
		this.owner = owner; 
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(
				new DataLoadTask(owner.shell, 
						owner.formName,
						owner.noticeInfo
						)).start();

		// The task runs on a new thread, so this reads the query state just after start; if items
		// are not ready, the handler stops here.
		if (!DatabaseManager.queryState.isItemsReady()) {
			return;
		}

		 Vector vector = DatabaseManager.queryState.getItems();
		 
		 owner.orderByClause = 
		 	TableDataHelper.buildRangeFilter(
		 	owner.formName, vector);
		 
		 // The selected keys are reset before the reload, so keys from the earlier result set do
		 // not carry over.
		 owner.selectedKeys = new Vector();

         owner.rowData = TableDataHelper.runWithProgress(
        		 owner.conn,
        		 owner.formName, 
        		 owner.records,
        		 owner.orderByClause);
		
		 owner.refresh();
	}
}
