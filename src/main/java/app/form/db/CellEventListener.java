/*
 * Forwards focus and traverse events from one detail grid cell to the owner window's
 * handleFieldEvent, together with that cell's column rules and position. GridBuilderThread creates
 * one instance per cell and registers it for FocusIn, FocusOut and Traverse on the cell's text or
 * combo.
 */
package app.form.db;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class CellEventListener implements Listener
{

	private GridBuilderThread grid;

	private final String columnName;
	private final String columnType;
	private final int maxLength;
	private final boolean required;
	private final String minValue;
	private final String maxValue;
	private final boolean unique;
	private final String decimalSpec;
	private final int row;
	private final int column;

	CellEventListener(GridBuilderThread grid, String columnName,
			String columnType, int maxLength, boolean required, String minValue,
			String maxValue, boolean unique, String decimalSpec, int row,
			int column)
	{
		this.grid = grid;

		this.columnName = columnName;
		this.columnType = columnType;
		this.maxLength = maxLength;
		this.required = required;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unique = unique;
		this.decimalSpec = decimalSpec;

		this.row = row;
		this.column = column;
	}

	public final void handleEvent(Event event)
	{

		// The owner's detailTable, detailTexts and detailCombos are read when each event arrives,
		// not when the listener is built, so any arrays the owner holds at that moment are the
		// ones passed on.
		grid.owner.handleFieldEvent(event, grid.owner.detailTable,
				columnName, columnType, maxLength, required, minValue, maxValue,
				unique, decimalSpec, row, column,
				grid.owner.detailTexts, grid.owner.detailCombos);

	}

}
