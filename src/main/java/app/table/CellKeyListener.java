/*
 * Turns key presses in one editing cell into lookups, commits and focus moves. F1 in a Text opens
 * EntryWindow's chooser for the cell's cmpName when there is one; otherwise, if a selectKey is
 * set, it opens a multi-select dialog. F2 opens the chooser with "phrase". After a chooser closes,
 * its result is committed with applyInput and focus moves to the next row. The up and down arrows
 * commit the current value and then move focus to the previous or next row.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

final class CellKeyListener implements KeyListener {
	private final CellEditorSetupThread t;
	private final String tableName;
	private final String autoCode;
	private final int offsetType;
	private final String cmpName;
	private final boolean keepDate;
	private final String selectKey;
	private final String tableKey;
	private final String rowTitle;
	private final boolean noEditing;
	private final String lineCode;
	private final int row;
	private final int col;
	
	CellKeyListener(CellEditorSetupThread t, final String tableName, final String autoCode
			, final int offsetType, final String cmpName, final boolean keepDate, final String selectKey
			, final String tableKey, final String rowTitle, final boolean noEditing, final String lineCode
			, final int row, final int col) {
		this.t = t;
		this.tableName = tableName;
		this.autoCode = autoCode;
		this.offsetType = offsetType;
		this.cmpName = cmpName;
		this.keepDate = keepDate;
		this.selectKey = selectKey;
		this.tableKey = tableKey;
		this.rowTitle = rowTitle;
		this.noEditing = noEditing;
		this.lineCode = lineCode;
		this.row = row;
		this.col = col;
	}
	
	public final void keyPressed(final KeyEvent e) {
		final EntryWindow entryWindow = t.owner;
		final Table editTable = t.owner.editTable;
		final String tableName = this.tableName;
		final String autoCode = this.autoCode;
		final int offsetType = this.offsetType;
		final String cmpName = this.cmpName;
		final boolean keepDate = this.keepDate;
		final String selectKey = this.selectKey;
		final String tableKey = this.tableKey;
		final String rowTitle = this.rowTitle;
		final boolean noEditing = this.noEditing;
		final String lineCode = this.lineCode;
		final int row = this.row;
		final int col = this.col;
		final Text[][] editTexts = t.owner.editTexts;
		final CCombo[][] editCombos = t.owner.editCombos;
		final String widgetName = e.widget.toString();
		if(e.keyCode == SWT.F1
				&& widgetName.contains("Text")
				&& cmpName.length() > 0) {
			// openChooser receives the whole editor array plus row and col, so it can write the
			// picked value into this cell; the text is then read back and set again before
			// applyInput commits it.
			entryWindow.openChooser(editTexts, cmpName, ((Text)e.widget).getText(), row, col);
			String str = editTexts[row][col].getText();
			editTexts[row][col].setText(str);
			entryWindow.applyInput(widgetName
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
			entryWindow.focusNext(editTexts, editCombos, row);
		} else if(e.keyCode == SWT.F1
				&& widgetName.contains("Text")
				&& cmpName.length() <= 0) {
			if(selectKey.length() > 0) {
				(new Thread(new MultiSelectDialog(entryWindow.shell, selectKey, editTexts, row, col))).start();
				// MultiSelectDialog is started on a new thread and not joined, so refreshCell and
				// focusNext run right after the thread starts, not after a choice is made.
				entryWindow.refreshCell(editTable, row, col, editTexts);
				entryWindow.focusNext(editTexts, editCombos, row);
			}
		} else if(e.keyCode == SWT.F2 && widgetName.contains("Text")) {
			// F2 prints its key code to standard error, and the chooser key "phrase" is fixed,
			// unlike F1, which uses the cell's cmpName.
			System.err.println("F2 :" + e.keyCode);
			entryWindow.openChooser(editTexts, "phrase", ((Text)e.widget).getText(), row, col);
			String str = editTexts[row][col].getText();
			editTexts[row][col].setText(str);
			entryWindow.applyInput(widgetName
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
			entryWindow.focusNext(editTexts, editCombos, row);
		} else if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.UP
			|| e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.DOWN
			) {
			// The arrows commit first, ignoring the applyInput result, so the value is applied
			// before focus leaves the cell.
			entryWindow.applyInput(widgetName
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
			if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.UP) {
				// focusPrevious is called statically on EntryWindow, while focusNext is called on
				// the instance.
				EntryWindow.focusPrevious(editTexts, editCombos, row);
			} else if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.DOWN) {
				entryWindow.focusNext(editTexts, editCombos, row);
			}
		}
	}
	
	/**
	 * Key releases are ignored; every action happens on key press.
	 */
	@SuppressWarnings("unused")
	public final void keyReleased(@SuppressWarnings("unused") final KeyEvent e) {
	}
}
