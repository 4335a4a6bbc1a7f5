/*
 * Drives focus and commit behavior for one editing cell in the owner EntryWindow's grid of Text
 * and CCombo editors. Each instance is bound to one cell by row and column and carries that cell's
 * settings, which it passes unchanged to EntryWindow.applyInput when Return or Escape commits the
 * value. A successful commit either ends editing through showProgress or moves focus on with
 * focusNext, while a rejected one returns focus to the same cell. Focus changes recolor the cell,
 * and when a read-only text cell gains focus, focus skips to the next row.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

final class CellFocusListener implements Listener {
	private final CellEditorSetupThread t;
	private final String tableName;
	private final String autoCode;
	private final int offsetType;
	private final boolean keepDate;
	private final String tableKey;
	private final String rowTitle;
	private final boolean noEditing;
	private final String lineCode;
	private final int row;
	private final int col;
	
	CellFocusListener(CellEditorSetupThread t, final String tableName, final String autoCode
			, final int offsetType, final boolean keepDate, final String tableKey
			, final String rowTitle, final boolean noEditing, final String lineCode
			, final int row, final int col) {
		this.t = t;
		this.tableName = tableName;
		this.autoCode = autoCode;
		this.offsetType = offsetType;
		this.keepDate = keepDate;
		this.tableKey = tableKey;
		this.rowTitle = rowTitle;
		this.noEditing = noEditing;
		this.lineCode = lineCode;
		this.row = row;
		this.col = col;
	}
	
	/**
	 * The widget kind is found by testing whether its toString text contains "Text" or "CCombo",
	 * and that test also decides which of the two editor arrays is indexed at row and col.
	 */
	public final void handleEvent(Event e) {
		EntryWindow entryWindow = t.owner;
		final Table editTable = t.owner.editTable;
		final String tableName = this.tableName;
		final String autoCode = this.autoCode;
		final int offsetType = this.offsetType;
		final boolean keepDate = this.keepDate;
		final String tableKey = this.tableKey;
		final String rowTitle = this.rowTitle;
		final boolean noEditing = this.noEditing;
		final String lineCode = this.lineCode;
		final int row = this.row;
		final int col = this.col;
		final Text[][] editTexts = t.owner.editTexts;
		final CCombo[][] editCombos = t.owner.editCombos;
		if(e.type == SWT.Traverse
				&& (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE)
				) {
			final String objectType = e.widget.toString();
			final boolean r = entryWindow.applyInput(objectType
					, editTable
					, tableName
					, autoCode
					, offsetType
					, keepDate
					, tableKey
					, rowTitle
					, noEditing
					, lineCode
					, row
					, col
					, editTexts
					, editCombos
					);
			if(r) {
				// Escape, or Return on the last row of either editor array, finishes through
				// showProgress with the owner's editing flag, and Return on any other row
				// advances; with 10 text rows, Return on row 9 finishes while Return on row 8
				// moves on.
				if(e.detail == SWT.TRAVERSE_ESCAPE) {
					entryWindow.showProgress(entryWindow.editing);
				} else if(e.detail == SWT.TRAVERSE_RETURN
						&& (row == editTexts.length - 1 || row == editCombos.length - 1)
						) {
					entryWindow.showProgress(entryWindow.editing);
				} else {
					entryWindow.focusNext(editTexts, editCombos, row);
				}
			} else {
				// A rejected value keeps the user on the same cell so it can be corrected.
				if(objectType.contains("Text") && editTexts[row][col] != null) {
					editTexts[row][col].setFocus();
				} else if(editCombos[row][col] != null) {
					editCombos[row][col].setFocus();
				}
			}
		} else if(e.type == SWT.FocusOut) {
			final String objectType = e.widget.toString();
			// Losing focus leaves the cell yellow.
			if(objectType.contains("Text")) {
				if(editTexts[row][col] != null) {
					editTexts[row][col].setBackground(new Color(entryWindow.display, new RGB(255, 255, 0)));
				}
			} else if(objectType.contains("CCombo")) {
				if(editCombos[row][col] != null) {
					editCombos[row][col].setBackground(new Color(entryWindow.display, new RGB(255, 255, 0)));
				}
			}
		} else if(e.type == SWT.FocusIn) {
			final String objectType = e.widget.toString();
			if(objectType.contains("Text")) {
				if(editTexts[row][col] != null && editTexts[row][col].getEditable()) {
					if(editTable == entryWindow.editTable) {
						// 空白時帶入上一列的前4個字
						if(tableName.endsWith("_sname") && editTexts[row][col].getText().length() == 0) {	
							// The text is taken from the same column one row up; "ABCDEF" there
							// yields "ABCD", "AB" yields "AB", and an empty cell above leaves this
							// cell untouched.
							final String str = editTexts[row - 1][col].getText();
							final int len = str.length();
							if(len >= 4) {
								editTexts[row][col].setText(str.substring(0, 4));
							} else if(len > 0) {
								editTexts[row][col].setText(str.substring(0, len));
							}
						}
					}
					// The caret goes to the end, the cell turns orange, and then all text is
					// selected so typing replaces it.
					editTexts[row][col].setSelection(editTexts[row][col].getText().length());
					editTexts[row][col].setBackground(new Color(entryWindow.display, new RGB(255, 128, 0)));
					editTexts[row][col].selectAll();
				} else {
					// A text cell that is not editable is marked green and skipped by moving focus
					// to the next row's editor.
					editTexts[row][col].setBackground(new Color(entryWindow.display, new RGB(0, 255, 128)));
					entryWindow.focusNext(editTexts, editCombos, row);
				}
			} else if(objectType.contains("CCombo")) {
				if(editCombos[row][col] != null) {
					editCombos[row][col].setBackground(new Color(entryWindow.display, new RGB(255, 128, 0)));
				} else {
					editCombos[row][col].setBackground(new Color(entryWindow.display, new RGB(0, 255, 128)));
					entryWindow.focusNext(editTexts, editCombos, row);
				}
			}
		}
	}
}
