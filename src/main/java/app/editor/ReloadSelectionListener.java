/*
 * Cancels editing by leaving edit mode first and then reloading the field contents through
 * refreshFields.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ReloadSelectionListener extends SelectionAdapter {
	private final QueryWindow owner;

	ReloadSelectionListener(QueryWindow owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		owner.setEditMode(false);
		owner.refreshFields();
	}
}
