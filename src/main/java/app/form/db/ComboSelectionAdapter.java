/*
 * When an item is picked from a cell's drop-down, writes its code into both the hidden text field
 * and the combo, validates the field with the column's rules, and moves focus onward if the value
 * is valid. GridBuilderThread creates one instance per combo cell and passes in the column
 * definition values.
 */
package app.form.db;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ComboSelectionAdapter extends SelectionAdapter {

	private GridBuilderThread grid;

	private final int row;
	private final int column;
	private final String columnName;
	private final String columnType;
	private final int maxLength;
	private final boolean required;
	private final String minValue;
	private final String maxValue;
	private final boolean unique;
	private final String decimalSpec;

	ComboSelectionAdapter(GridBuilderThread grid, int row, int column,
			String columnName, String columnType, int maxLength,
			boolean required, String minValue, String maxValue,
			boolean unique, String decimalSpec) {
		super();
		this.grid = grid;
		this.row = row;
		this.column = column;
		this.columnName = columnName;
		this.columnType = columnType;
		this.maxLength = maxLength;
		this.required = required;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unique = unique;
		this.decimalSpec = decimalSpec;
	}

	public final void widgetSelected(SelectionEvent event) {
		CCombo combo = (CCombo) event.widget;
		String value = combo.getText();
		// For an item shaped "code=caption", only the part before the first "=" is stored, so
		// picking "A=Active" writes "A". An item without "=" is written whole. An item that is
		// just "=" splits to an empty array, so nothing is written.
		if (value.contains("=")) {
			String[] word = value.split("=");
			if (word.length > 0) {
				grid.owner.detailTexts[row][column].setText(word[0]);
				grid.owner.detailCombos[row][column].setText(word[0]);
			}
		} else {
			grid.owner.detailCombos[row][column].setText(value);
			grid.owner.detailTexts[row][column].setText(value);
		}
		// focusNext runs only when validateField returns true, so an invalid pick does not advance
		// focus.
		boolean pass = grid.owner.validateField("Text",
				grid.owner.detailTable, columnName, columnType,
				maxLength, required, minValue, maxValue, unique,
				decimalSpec, row, column, grid.owner.detailTexts,
				grid.owner.detailCombos);
		if (pass) {
			grid.owner.focusNext(grid.owner.detailTexts,
					grid.owner.detailCombos, row, column);
		}
	}

}
