/*
 * Reacts to check-box toggles in the record editor's table. When saving is allowed, the required
 * fields validate and the row table has items, it starts an ItemRefreshTask and a CellKeyListener,
 * both with -1 indices, on their own threads, and then leaves edit mode.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class CellActivateListener implements Listener {
	private RecordEditor owner;
	
	CellActivateListener(RecordEditor owner) {
		this.owner = owner;
	}
	
    public final void handleEvent(final Event event) {
    	// Nothing happens while owner.busy is set.
    	if (owner.busy) return;
    	// a row's check box was toggled
    	if (event.detail == SWT.CHECK) {
			if (!owner.canSave()) {
				return;
			}
			boolean b = false;
			if ((b = SalesRecordStore.validateRequired(owner.window, owner.formName, owner.columnDefs, owner.editTable)) && owner.rowTable.getItemCount() > 0) {
				new Thread(new ItemRefreshTask(owner, -1, -1)).start();
				new Thread(new CellKeyListener(owner, -1, -1)).start();
				owner.setEditMode(false);
			}
		}
    }
}
