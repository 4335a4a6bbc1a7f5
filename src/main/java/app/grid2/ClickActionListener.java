/*
 * Reacts only to check-box clicks, and only when the window is not in modified state. If
 * confirmAndVerify passes, required fields check true and the master table has rows, it starts
 * RowRefreshTask and CellBuilder on their own threads with -1 indices and turns edit mode off.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ClickActionListener implements Listener {
	private OrderEntryWindow owner;
	ClickActionListener(OrderEntryWindow owner) {
		this.owner = owner;
	}

    public final void handleEvent(Event event) {
    	if (owner.modified) {
            return;
        }
        if (event.detail == SWT.CHECK) {
            if (!owner.confirmAndVerify()) {
                return;
            }
            boolean missing = RecordSql.checkRequiredFields(owner.window, owner.formName,
                    owner.masterColumns, owner.detailTable);
            if (missing && owner.masterTable.getItemCount() > 0) {
            	new Thread(new RowRefreshTask(owner, -1,-1)).start();
            	new Thread(new CellBuilder(owner, -1, -1)).start();
            	owner.setEditMode(false);
            }
        }
    }
}
