/*
 * Key listener for one header field. It keeps that field's column settings, table name and
 * keyword, and on each key press passes them with the event to parent.form.onFieldKey, along with
 * the form's current fieldTable, fieldTexts and fieldCombos.
 */
package app.table2;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * F1/F2 pickers and arrow-key moves of a header field.
 */
final class FieldKeyListener extends KeyAdapter {
	private TableBuilder parent;
	private final String columnName;
	private final String columnType;
	private final int columnLength;
	private final String tableName;
	private final boolean keyField;
	/**
	 * Passed through unchanged; only onFieldKey gives keyword and tableName a meaning.
	 */
	private final String keyword;
	private final String defaultValue;
	private final String lookupColumn;
	private final boolean nullPermit;
	private final String formatPattern;
	private final int row;
	private final int column;

	FieldKeyListener(TableBuilder parent, String columnName, String columnType, int columnLength, String tableName,
			boolean keyField, String keyword, String defaultValue, String lookupColumn, boolean nullPermit,
			String formatPattern, int row, int column) {
		this.parent = parent;
		this.columnName = columnName;
		this.columnType = columnType;
		this.columnLength = columnLength;
		this.tableName = tableName;
		this.keyField = keyField;
		this.keyword = keyword;
		this.defaultValue = defaultValue;
		this.lookupColumn = lookupColumn;
		this.nullPermit = nullPermit;
		this.formatPattern = formatPattern;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		// The argument order matches FieldEventListener's call, with tableName added after
		// columnLength and keyword after keyField. Any change to the signature of onFieldKey must
		// be mirrored here.
		parent.form.onFieldKey(event, parent.form.fieldTable, columnName, columnType, columnLength, tableName, keyField,
				keyword, defaultValue, lookupColumn, nullPermit, formatPattern, row, column, parent.form.fieldTexts,
				parent.form.fieldCombos);
	}
}
