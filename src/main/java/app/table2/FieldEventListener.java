/*
 * Holds the fixed settings of one header field at grid position row, column. It forwards each
 * event to parent.form.onFieldEvent, adding the form's fieldTable, fieldTexts and fieldCombos as
 * read at event time.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Enter, focus in and focus out of a header field.
 */
final class FieldEventListener implements Listener {
	private TableBuilder parent;
	private final String columnName;
	private final String columnType;
	private final int columnLength;
	private final boolean keyField;
	private final String defaultValue;
	private final String lookupColumn;
	private final boolean nullPermit;
	private final String formatPattern;
	/**
	 * Row and column locate this field in the form's fieldTexts and fieldCombos grids.
	 */
	private final int row;
	private final int column;

	FieldEventListener(TableBuilder parent, String columnName, String columnType, int columnLength, boolean keyField,
			String defaultValue, String lookupColumn, boolean nullPermit, String formatPattern, int row, int column) {
		this.parent = parent;
		this.columnName = columnName;
		this.columnType = columnType;
		this.columnLength = columnLength;
		this.keyField = keyField;
		this.defaultValue = defaultValue;
		this.lookupColumn = lookupColumn;
		this.nullPermit = nullPermit;
		this.formatPattern = formatPattern;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void handleEvent(Event event) {
		// The form's arrays are fetched from parent.form on every event and are not held here, so
		// replacing them on the form takes effect without new listeners.
		parent.form.onFieldEvent(event, parent.form.fieldTable, columnName, columnType, columnLength, keyField,
				defaultValue, lookupColumn, nullPermit, formatPattern, row, column, parent.form.fieldTexts,
				parent.form.fieldCombos);
	}
}
