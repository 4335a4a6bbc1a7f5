/*
 * On a double-click in a lookup field, runs the form's lookup with the typed text, validates the
 * result against the column metadata stored at construction and moves focus to the next field.
 */
package app.table2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

/**
 * Handles mouse double-click events for single-field lookup dialogs.
 */
final class TextDoubleClickListener implements MouseListener {
	private TableBuilder parent;
	private final String lookupName;
	private final int row;
	private final int column;
	private final String name;
	private final String type;
	private final int maxLength;
	private final boolean active;
	private final String dataType;
	private final String lookupKey;
	private final boolean unique;
	private final String format;

	TextDoubleClickListener(TableBuilder parent, String lookupName, int row, int column,
			String name, String type, int maxLength, boolean active, String dataType,
			String lookupKey, boolean unique, String format) {
		this.parent = parent;
		this.lookupName = lookupName;
		this.row = row;
		this.column = column;
		this.name = name;
		this.type = type;
		this.maxLength = maxLength;
		this.active = active;
		this.dataType = dataType;
		this.lookupKey = lookupKey;
		this.unique = unique;
		this.format = format;
	}

	@Override
	public final void mouseDown(MouseEvent arg0) {
	}

	@Override
	public final void mouseUp(MouseEvent arg0) {
	}

	@Override
	public final void mouseDoubleClick(MouseEvent arg0) {
		// The clicked widget is the Text this listener was added to, so the cast holds.
		Text textb  = (Text) arg0.widget;
		String keyin = textb.getText();
		// The cell is read back from the grid after the lookup, so validation sees whatever the
		// lookup left there.
		parent.form.lookupFieldValue(parent.form.fieldTexts, lookupName, keyin, row, column);
		String  out = parent.form.fieldTexts[row][column].getText();
		parent.form.fieldTexts[row][column].setText(out);

		String value = "Text";
		// The validation result is discarded: unlike a combo choice, focus moves on even when the
		// field fails.
		parent.form.validateField(value, parent.form.fieldTable, name, type, maxLength, active, dataType, lookupKey, unique, format, row, column,
				parent.form.fieldTexts, parent.form.fieldCombos);

		parent.form.focusNext(parent.form.fieldTexts, parent.form.fieldCombos, row, column);
	}

}
