/*
 * Highlights the focused text field and records its row in owner.activeIndex, which
 * NextFieldListener and PreviousFieldListener use as their starting point. Gaining focus selects
 * all of the field's text and paints it green, and losing focus paints it white again.
 */
package app.editor;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Text;

final class FieldFocusListener implements FocusListener {
	private final QueryWindow owner;
	private final int row;

	FieldFocusListener(QueryWindow owner, int row) {
		this.owner = owner;
		this.row = row;
	}

	@Override
	public final void focusGained(FocusEvent fe) {
		Text field = (Text) fe.widget;
		field.setSelection(field.getText().length());
		field.selectAll();
		field.setBackground(new Color(owner.display,
			new RGB(187, 255, 187)));
		owner.activeIndex = this.row;
	}

	@Override
	public final void focusLost(FocusEvent fe) {
		Text field = (Text) fe.widget;
		field.setBackground(new Color(owner.display,
			new RGB(255, 255, 255)));
	}
}
