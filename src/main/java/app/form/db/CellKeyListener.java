/*
 * Passes every key press in one detail cell to the owner's handleKeyEvent. With it go that cell's
 * column settings, range limits and position, plus the owner's current detail table, text grid and
 * combo grid.
 */
package app.form.db;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// F1/F2 pickers and arrow-key moves of a header field
final class CellKeyListener extends KeyAdapter {

	/**
	 * grid is only used to reach the owner; the owner's table and grids are read at key time, not
	 * at construction.
	 */
	private GridBuilderThread grid;

	private final String columnName;
	private final String columnType;
	private final int maxLength;
	private final String lookupMethod;
	private final boolean required;
	private final String multiSelectMethod;
	private final String minValue;
	private final String maxValue;
	private final boolean unique;
	private final String decimalSpec;
	private final int row;
	private final int column;

	CellKeyListener(GridBuilderThread grid, String columnName, String columnType, int maxLength,
			String lookupMethod, boolean required, String multiSelectMethod, String minValue,
			String maxValue, boolean unique, String decimalSpec, int row, int column) {
		this.grid = grid;
		this.columnName = columnName;
		this.columnType = columnType;
		this.maxLength = maxLength;
		this.lookupMethod = lookupMethod;
		this.required = required;
		this.multiSelectMethod = multiSelectMethod;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.unique = unique;
		this.decimalSpec = decimalSpec;
		this.row = row;
		this.column = column;
	}

	/**
	 * The listener keeps no state of its own between presses; each call passes the same fixed
	 * values.
	 */
	public final void keyPressed(KeyEvent event) {
		grid.owner.handleKeyEvent(event, grid.owner.detailTable, columnName, columnType, maxLength,
				lookupMethod, required, multiSelectMethod, minValue, maxValue, unique, decimalSpec,
				row, column, grid.owner.detailTexts, grid.owner.detailCombos);
	}
}
