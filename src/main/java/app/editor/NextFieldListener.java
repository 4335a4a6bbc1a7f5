/*
 * Moves focus to the first enabled field after activeIndex and otherwise wraps to the first
 * enabled field from the start. If no field is enabled, nothing happens. FieldFocusListener keeps
 * activeIndex current.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NextFieldListener extends SelectionAdapter {
	private final QueryWindow owner;

	NextFieldListener(QueryWindow owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		for (int i = owner.activeIndex + 1; i < owner.textFields.length; i++) {
			if (owner.textFields[i].getEnabled()) {
				owner.textFields[i].setFocus();
				return;
			}
		}
		for (int i = 0; i < owner.textFields.length; i++) {
			if (owner.textFields[i].getEnabled()) {
				owner.textFields[i].setFocus();
				return;
			}
		}
	}
}
