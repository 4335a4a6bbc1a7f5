/*
 * On selection in edit mode, calls owner.showProgress(true); outside edit mode the click has no
 * effect.
 */
package app.editor4;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectAllAdapter extends SelectionAdapter {
	private RecordEditor owner;

	SelectAllAdapter(RecordEditor owner) { this.owner = owner; }
	
	public final void widgetSelected(SelectionEvent event) {
		if (owner.editMode)
			owner.showProgress(true);
	}
}
