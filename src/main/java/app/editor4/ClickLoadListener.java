/*
 * When a table check box is toggled outside edit mode, packs columns and runs the read-only field
 * check. If that passes and the main table has rows, it starts SyncTask and RowLoader, both with
 * -1, -1, and calls setEditMode(false).
 */
package app.editor4;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ClickLoadListener implements Listener {
	private RecordEditor owner;
	
	ClickLoadListener(RecordEditor owner) { this.owner = owner; }
	
	public final void handleEvent(Event event) {
		boolean ok;
		if (owner.editMode)
			return;
		// Only selection events whose detail is SWT.CHECK, meaning a check-box toggle, are acted
		// on.
		if (event.detail == SWT.CHECK) {
			if (!owner.packColumns())
				return;
			ok = RecordQuery.checkReadonlyFields(owner.shell, owner.formName, owner.columnDefs, owner.editTable);
			if (ok && owner.mainTable.getItemCount() > 0) {
				new Thread(new SyncTask(owner, -1, -1)).start();
				new Thread(new RowLoader(owner, -1, -1)).start();
				owner.setEditMode(false);
			}
		} 
	}
}
