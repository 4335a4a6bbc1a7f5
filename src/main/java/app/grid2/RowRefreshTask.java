package app.grid2;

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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/*
 * 明細表格 (lowerTable) 編輯器 : 每列自第 1 欄起建立輸入文字欄 (第 0 欄為序號), 欄位依 lowerColumns 自 seq 欄起對應,
 * 有對應表格的欄位之後一欄為唯讀的說明欄; 有下拉選單清單時為下拉選單.
 * 輸入事件交由 OrderEntryWindow 的 handleEditorEvent / handleEditorKey / validateEditor 處理.
 * 欄位定義 : [0]選單方法 [1]欄位名稱 [3]型態 [4]長度 [5]小數位 [6]輸入遮罩 [9]唯讀(x) [10]必填
 *            [11]下拉選單 [12]複選清單 [13]對應表格 [14]自動查帶 [15]不能空白 [16]拆分
 */
final class RowRefreshTask extends Thread implements Runnable {
	OrderEntryWindow owner;

	/**
	 * Marks the window modified and replaces lowerTexts/lowerCombos with fresh rows × columns
	 * arrays, which drops the earlier editors.
	 */
	RowRefreshTask(OrderEntryWindow window, int focusRow, int focusCol) {
		owner = window;
		window.modified = true;
		int columns = window.lowerTable.getColumnCount();
		window.lowerTexts = new Text[window.lowerTable.getItemCount()][columns];
		window.lowerCombos = new CCombo[window.lowerTable.getItemCount()][columns];

		/* 表格欄位對應的欄位定義, 說明欄為唯讀 */
		String[][] defs = new String[columns][];
		// Maps table columns to definitions starting at "seq". A definition with a lookup table
		// (def[13]) also takes the next column as a read-only description. For example, seq, A, B
		// (with lookup), C give columns seq, A, B, B, C. Columns past the last definition stay
		// null and get no editor.
		boolean[] editable = new boolean[columns];
		int col = 0;
		for (int i = RecordSql.indexOfColumn(window.lowerColumns, "seq"); i < window.lowerColumns.size() && col < columns; i++) {
			String[] def = (String[]) window.lowerColumns.get(i);
			defs[col] = def;
			editable[col] = true;
			col++;
			if (def[13].length() > 0 && col < columns) {
				defs[col] = def;
				editable[col] = false;
				col++;
			}
		}

		boolean focused = false;
		for (int row = 0; row < window.lowerTexts.length; row++) {
			TableItem item = window.lowerTable.getItem(row);
			// Column 0 never gets an editor.
			for (int c = 1; c < columns; c++) {
				if (defs[c] != null && createCell(item, defs[c], row, c, editable[c], row == focusRow && c == focusCol)) {
					focused = true;
				}
			}
		}
		// Negative indexes mean no focus request. If the requested cell did not take focus,
		// focusNext moves on from it.
		if (focusRow >= 0 && focusCol >= 0 && !focused) {
			window.focusNext(window.lowerTexts, window.lowerCombos, focusRow, focusCol);
		}
	}

	/* 建立一個儲存格的輸入文字欄 (或下拉選單) 與監聽器, 傳回是否取得焦點 */
	private boolean createCell(TableItem item, String[] def, int row, int col, boolean editable, boolean focus) {
		String columnType = def[3];
		// def[9] equal to "x" in any case, or a description column, makes the cell read-only.
		boolean readOnly = def[9].toLowerCase().equals("x") || !editable;
		int scale = Integer.valueOf(def[5]);
		// The limit adds to def[4] the middle part of def[16] when def[16] splits into exactly
		// three parts on ',' or '@'. For example, def[4] "8" and def[16] "a,2,b" give 10. A
		// non-numeric def[4], def[5] or middle part throws NumberFormatException.
		int extraLength = 0;
		if (def[16].length() > 0) {
			String[] parts = def[16].replace(",", "@").split("@");
			if (parts.length == 3) {
				extraLength = Integer.valueOf(parts[1]);
			}
		}
		int limit = extraLength + Integer.valueOf(def[4]);
		String value = item.getText(col);
		Text[][] texts = owner.lowerTexts;
		CCombo[][] combos = owner.lowerCombos;

		// Types containing "var" are left-aligned and shown as is. Others are right-aligned and,
		// when editable, reformatted with def[5] decimals.
		texts[row][col] = new Text(owner.lowerTable, SWT.BORDER | (columnType.contains("var") ? SWT.LEFT : SWT.RIGHT));
		texts[row][col].setFont(DatabaseManager.fontRegistry.getFont(11));
		texts[row][col].setText(value);
		if (readOnly) {
			texts[row][col].setBackground(new Color(owner.display, new RGB(0, 255, 128)));
			texts[row][col].setEditable(false);
		} else {
			texts[row][col].setTextLimit(limit);
			texts[row][col].setBackground(new Color(owner.display, new RGB(255, 255, 0)));
			if (!columnType.contains("var")) {
				texts[row][col].setText(DbUtil.formatCurrency(value, scale));
			}
		}

		CellListener listener = new CellListener(def, limit, row, col);
		TableEditor editor = new TableEditor(owner.lowerTable);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		// An editable field with options in def[11] gets a read-only combo. The hidden Text stays
		// in lowerTexts and keeps the chosen code.
		if (!readOnly && def[11].length() > 0) {
			/* 下拉選單 : 選項為「值=說明」時只取值 */
			combos[row][col] = new CCombo(owner.lowerTable, SWT.READ_ONLY);
			combos[row][col].setFont(DatabaseManager.fontRegistry.getFont(12));
			String[] options = def[11].replace(",", "@").split("@");
			combos[row][col].setItems(options);
			combos[row][col].setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
			combos[row][col].setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
			texts[row][col].setEditable(false);
			texts[row][col].setVisible(false);
			int selected = 0;
			// The first option starting with the current value is selected, otherwise option 0. An
			// empty value always matches option 0.
			for (int k = 0; k < options.length; k++) {
				if (options[k].startsWith(value)) {
					selected = k;
					break;
				}
			}
			combos[row][col].select(selected);
			// For "code=label" options, only the code is stored.
			texts[row][col].setText(options[selected].contains("=") ? options[selected].split("=")[0] : options[selected]);
			editor.setEditor(combos[row][col], item, col);
			combos[row][col].addSelectionListener(listener);
			combos[row][col].addListener(SWT.FocusIn, listener);
			combos[row][col].addListener(SWT.FocusOut, listener);
			combos[row][col].addListener(SWT.Traverse, listener);
			combos[row][col].addKeyListener(listener);
			combos[row][col].addModifyListener(listener);
		} else {
			editor.setEditor(texts[row][col], item, col);
			// Read-only texts get no listeners. Double-click is wired only for a multi-select list
			// (def[12]) or a select method (def[0]).
			if (!readOnly) {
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

		// A combo takes focus whenever present; a text takes it only if editable.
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

	/* 明細儲存格的輸入監聽器 */
	private final class CellListener extends SelectionAdapter implements Listener, KeyListener, VerifyListener, ModifyListener, MouseListener {
		private final String selectMethod;
		private final String fieldName;
		private final String fieldType;
		private final int scale;
		private final String verifyRule;
		private final boolean required;
		private final String multiSelect;
		private final String lookupSource;
		private final String lookupTarget;
		private final boolean notEmpty;
		private final String splitSpec;
		private final int limit;
		private final int row;
		private final int col;

		CellListener(String[] def, int limit, int row, int col) {
			selectMethod = def[0];
			fieldName = def[1];
			fieldType = def[3];
			scale = Integer.valueOf(def[5]);
			verifyRule = def[6];
			// def[10] and def[15] count as true only for "y" in any case.
			required = def[10].toLowerCase().equals("y");
			multiSelect = def[12];
			lookupSource = def[13];
			lookupTarget = def[14];
			notEmpty = def[15].toLowerCase().equals("y");
			splitSpec = def[16];
			this.limit = limit;
			this.row = row;
			this.col = col;
		}

		private boolean validate() {
			return owner.validateEditor("Text", owner.lowerTable, fieldName, fieldType, scale, required, lookupSource,
					lookupTarget, notEmpty, splitSpec, row, col, owner.lowerTexts, owner.lowerCombos);
		}

		public final void handleEvent(Event event) {
			owner.handleEditorEvent(event, owner.lowerTable, fieldName, fieldType, scale, required, lookupSource,
					lookupTarget, notEmpty, splitSpec, row, col, owner.lowerTexts, owner.lowerCombos);
		}

		public final void keyPressed(KeyEvent event) {
			owner.handleEditorKey(event, owner.lowerTable, fieldName, fieldType, scale, selectMethod, required,
					multiSelect, lookupSource, lookupTarget, notEmpty, splitSpec, row, col, owner.lowerTexts,
					owner.lowerCombos);
		}

		public final void keyReleased(KeyEvent event) {
		}

		public final void verifyText(VerifyEvent event) {
			OrderEntryWindow.filterInput(event, verifyRule);
		}

		public final void modifyText(ModifyEvent event) {
			// On every change, the group title shows the length limit and the current text.
			String text = event.widget instanceof CCombo ? ((CCombo) event.widget).getText() : ((Text) event.widget).getText();
			owner.detailGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + limit + "|" + text);
		}

		public final void mouseDown(MouseEvent event) {
		}

		public final void mouseUp(MouseEvent event) {
		}

		public final void mouseDoubleClick(MouseEvent event) {
			// The multi-select dialog runs on its own thread, and the cell is copied to the table
			// right after starting it. Otherwise the lookup runs and then validation. Focus moves
			// on in both cases.
			if (multiSelect.length() > 0) {
				new Thread(new MultiSelectDialog(owner.window, multiSelect, owner.lowerTexts, row, col)).start();
				owner.copyCellToTable(owner.lowerTable, row, col, owner.lowerTexts);
			} else {
				owner.runLookup(owner.lowerTexts, selectMethod, owner.lowerTexts[row][col].getText(), row, col);
				validate();
			}
			owner.focusNext(owner.lowerTexts, owner.lowerCombos, row, col);
		}

		public final void widgetSelected(SelectionEvent event) {
			// Only the code part reaches the hidden text. Focus moves on only when validation
			// passes.
			String text = owner.lowerCombos[row][col].getText();
			if (text.contains("=")) {
				text = text.split("=")[0];
			}
			owner.lowerTexts[row][col].setText(text);
			if (validate()) {
				owner.focusNext(owner.lowerTexts, owner.lowerCombos, row, col);
			}
		}
	}
}
