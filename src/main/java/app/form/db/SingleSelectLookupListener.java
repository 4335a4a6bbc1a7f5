/*
 * When a lookup cell's text is double-clicked, calls the owner's lookupValue with the column's
 * table name and the cell's current text. It then validates the resulting value with the column's
 * rules and moves focus to the next cell. GridBuilderThread builds one instance per single-lookup
 * cell, passing definition index 0 as the table name.
 */
package app.form.db;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

final class SingleSelectLookupListener implements MouseListener {

	private GridBuilderThread grid;

	private final String lookupMethod;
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

	SingleSelectLookupListener(GridBuilderThread grid,
			String tableName, int row, int column, String columnName,
			String columnType, int maxLength, boolean required,
			String minValue, String maxValue, boolean unique,
			String decimalSpec) {
		this.grid = grid;

		this.lookupMethod = tableName;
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

	public final void mouseDown(MouseEvent event) {
	}

	public final void mouseUp(MouseEvent event) {
	}

	public final void mouseDoubleClick(MouseEvent event) {
		Text text = (Text) event.widget;
		String value = text.getText();

		grid.owner.lookupValue(grid.owner.detailTexts,
				lookupMethod, value, row, column);

		// The value that lookupValue left in the cell is read and set again before validation.
		String selection = grid.owner.detailTexts[row][column].getText();
		grid.owner.detailTexts[row][column].setText(selection);

		grid.owner.validateField("Text", grid.owner.detailTable,
				columnName, columnType, maxLength, required, minValue,
				maxValue, unique, decimalSpec, row, column,
				grid.owner.detailTexts, grid.owner.detailCombos);

		// validateField's result is ignored here, so focus advances even when validation fails,
		// unlike ComboSelectionAdapter.
		grid.owner.focusNext(grid.owner.detailTexts,
				grid.owner.detailCombos, row, column);

	}

}
