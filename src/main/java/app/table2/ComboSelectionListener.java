/*
 * Reacts to a choice in a field combo by copying its code into both the combo and its hidden Text.
 * It then validates the field with the column metadata stored at construction and moves focus
 * onward only when validation passes.
 */
package app.table2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles combo selection: copies the chosen value into the field and validates it.
 */
final class ComboSelectionListener extends SelectionAdapter {
	private TableBuilder parent;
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

	ComboSelectionListener(TableBuilder parent, int row, int column, String name,
			String type, int maxLength, boolean active, String dataType,
			String lookupKey, boolean unique, String format) {
		super();
		this.parent = parent;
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
	public final void widgetSelected(SelectionEvent e) {
		CCombo combo = (CCombo) e.widget;
		String new_value = combo.getText();
		// For an item like "A=Apple", only the part before the first "=" is kept, so both widgets
		// get "A". An item of just "=" splits to an empty array, and nothing is written.
		if (new_value.contains("=")) {
			String[] vals = new_value.split("=");
			if (vals.length>0) {
				parent.form.fieldTexts[row][column].setText(vals[0]);
				parent.form.fieldCombos[row][column].setText(vals[0]);
			}
		}
		else {
			parent.form.fieldCombos[row][column].setText(new_value);
			parent.form.fieldTexts[row][column].setText(new_value);
		}

		boolean pass2 = true;
		String value = "Text";
		// When validateField returns false, focus stays on this field.
		pass2 = parent.form.validateField(value, parent.form.fieldTable, name, type, maxLength, active, dataType, lookupKey, unique, format, row, column,
				parent.form.fieldTexts, parent.form.fieldCombos);
		if (pass2) {
			// set focus to next
			parent.form.focusNext(parent.form.fieldTexts, parent.form.fieldCombos, row, column);
		}
	}

}
