/*
 * Moves focus among the owner's text fields from the keyboard and skips disabled fields. Enter,
 * keypad Enter or the down arrow go to the next enabled field, and the up arrow goes to the
 * previous one. Both directions wrap around the ends of the array.
 */
package app.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

final class FieldNavigationKeyListener implements KeyListener {
	private final QueryWindow owner;
	private final int row;

	FieldNavigationKeyListener(QueryWindow owner, int row) {
		this.owner = owner;
		this.row = row;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		Text field = (Text) e.widget;
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR
				|| e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.DOWN) {
			// Only the field this listener was built for starts a forward move, while the upward
			// branch has no such check.
			if (field == owner.textFields[row]) {
				boolean found = false;
				// Move to next field
				for (int i = row + 1; i < owner.textFields.length; i++) {
					if (owner.textFields[i].getEnabled()) {
						owner.textFields[i].setFocus();
						found = true;
						break;
					}
				}
				// When no enabled field follows this row, the search wraps. For example, with five
				// fields, row 3 and field 4 disabled, focus goes to the first enabled field from
				// index 0, which may be this one.
				if (!found) {
					for (int i = 0; i < owner.textFields.length; i++) {
						if (owner.textFields[i].getEnabled()) {
							owner.textFields[i].setFocus();
							break;
						}
					}
				}
			}
		} else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.UP) {
			// Move to previous
			boolean found = false;
			for (int i = row - 1; i >= 0; i--) {
				if (owner.textFields[i].getEnabled()) {
					owner.textFields[i].setFocus();
					found = true;
					break;
				}
			}
			if (!found) {
				for (int i = owner.textFields.length - 1; i >= 0; i--) {
					if (owner.textFields[i].getEnabled()) {
						owner.textFields[i].setFocus();
						break;
					}
				}
			}
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}
}
