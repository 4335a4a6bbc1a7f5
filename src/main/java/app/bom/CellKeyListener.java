package app.bom;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Puts the editors of the BOM fields (editTable) in place and starts the edit mode:
 * each row gets an input box in its value column (2), a drop-down list when the
 * field has one, and a read-only box in its lookup column (3). The cell
 * (focusRow, focusCol) gets the focus.
 *
 * <p>Column definition indexes: [0] pick method, [1] name, [3] type, [4] length,
 * [5] decimals, [6] input mask, [9] read-only (x), [10] flag (y), [11] drop-down items,
 * [12] multi-pick items, [13] lookup, [14] copy rule, [15] must have data (y), [16] split rule.</p>
 */
final class CellKeyListener extends Thread implements Runnable {
	/**
	 * Kept so the cell listeners and focus moves can reach the window that owns editTable.
	 */
	RecordEditor owner;

	/**
	 * Builds one editor per cell from column 2 onward and marks the window busy. Only column 2 is
	 * editable; later columns get read-only boxes. A negative focusRow or focusCol asks for no
	 * focus.
	 */
	CellKeyListener(RecordEditor owner, int focusRow, int focusCol) {
		this.owner = owner;
		owner.busy = true;
		final Table table = owner.editTable;
		// Sized rows by all table columns, but entries in columns 0 and 1 stay null, so code
		// walking these arrays must skip them.
		owner.editTexts = new Text[table.getItemCount()][table.getColumnCount()];
		owner.editCombos = new CCombo[table.getItemCount()][table.getColumnCount()];
		boolean focused = false;
		for (int row = 0; row < owner.editTexts.length; row++) {
			// Row i of columnDefs must describe table row i; the editors take their type, length
			// and lists from it.
			final String[] def = (String[]) owner.columnDefs.get(row);
			final TableItem item = table.getItem(row);
			for (int col = 2; col < owner.editTexts[row].length; col++) {
				focused |= createCell(owner, table, owner.editTexts, owner.editCombos, item, def, row, col, col == 2,
						row == focusRow && col == focusCol);
			}
		}
		// The requested cell may be read-only or have no editor; focus then moves on to the next
		// cell that can take it.
		if (focusRow >= 0 && focusCol >= 0 && !focused) {
			owner.moveFocusForward(owner.editTexts, owner.editCombos, focusRow, focusCol);
		}
	}

	/**
	 * Creates the input box (or drop-down list) of one cell with its listeners.
	 *
	 * @return whether the cell took the focus
	 */
	static boolean createCell(RecordEditor owner, Table table, Text[][] texts, CCombo[][] combos, TableItem item,
			String[] def, int row, int col, boolean editable, boolean focus) {
		// Every def entry must be non-null, and def[4] and def[5] must hold integers, or building
		// the cell throws.
		final boolean readOnly = def[9].toLowerCase().equals("x");
		final String columnType = def[3];
		final int scale = Integer.valueOf(def[5]);
		final String comboItems = def[11];
		int extraLength = 0;
		// The split rule accepts both ',' and '@' as separators, and only a three-part rule adds
		// length. For example, "a,5,b" with def[4] = 10 gives limit 15.
		if (def[16].length() > 0) {
			final String[] parts = def[16].replace(",", "@").split("@");
			if (parts.length == 3) extraLength = Integer.valueOf(parts[1]);
		}
		final int limit = extraLength + Integer.valueOf(def[4]);
		final String value = item.getText(col);

		// Types containing "var" are left-aligned text; all other types are right-aligned as
		// numbers.
		texts[row][col] = new Text(table, SWT.BORDER | (columnType.contains("var") ? SWT.LEFT : SWT.RIGHT));
		texts[row][col].setFont(DatabaseManager.fontRegistry.getFont(11));
		texts[row][col].setText(value);
		// Read-only and lookup cells get no text limit and no currency formatting.
		if (readOnly || !editable) {
			texts[row][col].setBackground(new Color(owner.display, new RGB(0, 255, 128)));
			texts[row][col].setEditable(false);
		} else {
			texts[row][col].setTextLimit(limit);
			texts[row][col].setBackground(new Color(owner.display, new RGB(255, 255, 0)));
			// A non-empty numeric value is shown formatted to def[5] decimals; an empty value
			// stays empty.
			if (!columnType.contains("var") && value.length() > 0) texts[row][col].setText(DbUtil.formatCurrency(value, scale));
		}
		if (!editable) texts[row][col].setForeground(new Color(owner.display, new RGB(0, 0, 255)));

		// One listener per cell, so each event knows its own row and column.
		final CellListener listener = new CellListener(owner, table, texts, combos, def, limit, row, col);
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		// The hidden Text still holds the chosen value, so code reading texts sees combo cells
		// too.
		if (editable && !readOnly && comboItems.length() > 0) {
			// drop-down list: an item "value=description" gives its value
			combos[row][col] = new CCombo(table, SWT.READ_ONLY);
			combos[row][col].setFont(DatabaseManager.fontRegistry.getFont(12));
			final String[] items = comboItems.replace(",", "@").split("@");
			combos[row][col].setItems(items);
			combos[row][col].setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
			combos[row][col].setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
			texts[row][col].setEditable(false);
			texts[row][col].setVisible(false);
			// Takes the first item starting with the current value; when nothing matches, item 0
			// is selected.
			int selected = 0;
			for (int k = 0; k < items.length; k++) {
				if (items[k].startsWith(value)) {
					selected = k;
					break;
				}
			}
			combos[row][col].select(selected);
			// Only the part before '=' is stored. For example, "A=Apple" gives "A".
			texts[row][col].setText(items[selected].contains("=") ? items[selected].split("=")[0] : items[selected]);
			editor.setEditor(combos[row][col], item, col);
			combos[row][col].addSelectionListener(listener);
			combos[row][col].addListener(SWT.FocusIn, listener);
			combos[row][col].addListener(SWT.FocusOut, listener);
			combos[row][col].addListener(SWT.Traverse, listener);
			combos[row][col].addVerifyListener(listener);
			combos[row][col].addKeyListener(listener);
			combos[row][col].addModifyListener(listener);
		} else {
			editor.setEditor(texts[row][col], item, col);
			// Read-only boxes get no listeners, so they never raise field or key events.
			if (texts[row][col].getEditable()) {
				// The multi-pick list takes precedence over the pick method for the double click.
				if (def[12].length() > 0) {
					texts[row][col].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					texts[row][col].addMouseListener(listener);
				} else if (def[0].length() > 0) {
					texts[row][col].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
					texts[row][col].addMouseListener(listener);
				}
				texts[row][col].addVerifyListener(listener);
				texts[row][col].addKeyListener(listener);
				texts[row][col].addModifyListener(listener);
				texts[row][col].addListener(SWT.FocusIn, listener);
				texts[row][col].addListener(SWT.FocusOut, listener);
				texts[row][col].addListener(SWT.Traverse, listener);
			}
		}

		// Only a combo or an editable box can take focus. A false return lets the constructor move
		// focus onward.
		if (focus) {
			if (combos[row][col] != null) {
				combos[row][col].setFocus();
				return true;
			}
			if (texts[row][col].getEditable()) {
				texts[row][col].setFocus();
				return true;
			}
		}
		return false;
	}

	/**
	 * Input listener of one cell: focus, <Enter> and the arrow/function keys go to the
	 * window's handleFieldEvent and handleKeyEvent, the input mask to filterInput; a
	 * double click opens the pick list, a drop-down choice is checked and moves on.
	 */
	static final class CellListener extends SelectionAdapter
			implements Listener, KeyListener, VerifyListener, ModifyListener, MouseListener {
		private final RecordEditor owner;
		private final Table table;
		private final Text[][] texts;
		private final CCombo[][] combos;
		private final String[] def;
		private final int limit;
		private final int row;
		private final int col;

		CellListener(RecordEditor owner, Table table, Text[][] texts, CCombo[][] combos, String[] def, int limit, int row, int col) {
			this.owner = owner;
			this.table = table;
			this.texts = texts;
			this.combos = combos;
			this.def = def;
			this.limit = limit;
			this.row = row;
			this.col = col;
		}

		/**
		 * widgetSelected moves focus forward only when this returns true.
		 */
		private boolean validate(String whichOne) {
			return owner.validateAndLookup(whichOne, table, def[1], def[3], Integer.valueOf(def[5]),
					def[10].toLowerCase().equals("y"), def[13], def[14], def[15].toLowerCase().equals("y"), def[16],
					row, col, texts, combos);
		}

		/**
		 * Receives FocusIn, FocusOut and Traverse from both Text and CCombo cells.
		 */
		public final void handleEvent(Event event) {
			owner.handleFieldEvent(event, table, def[1], def[3], Integer.valueOf(def[5]),
					def[10].toLowerCase().equals("y"), def[13], def[14], def[15].toLowerCase().equals("y"), def[16],
					row, col, texts, combos);
		}

		public final void keyPressed(KeyEvent event) {
			owner.handleKeyEvent(event, table, def[1], def[3], Integer.valueOf(def[5]), def[0],
					def[10].toLowerCase().equals("y"), def[12], def[13], def[14], def[15].toLowerCase().equals("y"), def[16],
					row, col, texts, combos);
		}

		public final void keyReleased(KeyEvent event) {
		}

		public final void verifyText(VerifyEvent event) {
			RecordEditor.filterInput(event, def[6]);
		}

		/**
		 * Any change marks the record as unsaved and shows the length limit with the current text.
		 */
		public final void modifyText(ModifyEvent event) {
			final String text = event.widget instanceof CCombo ? ((CCombo) event.widget).getText() : ((Text) event.widget).getText();
			owner.editGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + limit + "|" + text);
			owner.pendingSave = true;
		}

		public final void mouseDown(MouseEvent event) {
		}

		public final void mouseUp(MouseEvent event) {
		}

		/**
		 * Focus moves forward after either pick path, whatever was picked.
		 */
		public final void mouseDoubleClick(MouseEvent event) {
			if (def[12].length() > 0) {
				new Thread(new MultiSelectDialog(owner.window, def[12], texts, row, col)).start();
				owner.syncCell(table, row, col, texts);
			} else {
				owner.handleFieldAction(texts, def[0], texts[row][col].getText(), row, col);
				validate("Text");
			}
			owner.moveFocusForward(texts, combos, row, col);
		}

		@Override
		public final void widgetSelected(SelectionEvent event) {
			// Writes only the value part into the hidden Text before validation reads it.
			String text = combos[row][col].getText();
			if (text.contains("=")) text = text.split("=")[0];
			texts[row][col].setText(text);
			if (validate("Text")) owner.moveFocusForward(texts, combos, row, col);
		}
	}
}
