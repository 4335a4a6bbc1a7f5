/*
 * Builds an in-place editor for every cell from column 2 onward of the owner's detail table, all
 * within the constructor. Each table row takes its field spec from the masterColumns entry at the
 * same index. Column 2 gets a read-only CCombo, a Text opened by a MultiSelectOpener or a
 * SingleSelectOpener, or a plain Text, chosen from the spec. Later columns get display-only Text.
 * Editable widgets share focus, key, verify and modify listeners that reach the window through
 * this builder's owner. The constructor ends by focusing the requested cell or asking the window
 * to move focus onward.
 */
package app.grid2;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellBuilder extends Thread implements Runnable {
	/**
	 * The window whose arrays and detail table the listeners created here reach through this
	 * reference.
	 */
	OrderEntryWindow owner;

	public CellBuilder(OrderEntryWindow window, int focusRow, int focusCol) {
		owner = window;
		// Marks the window modified and replaces both editor arrays with new ones sized to the
		// table's current row and column count. Columns 0 and 1 keep null slots because the loop
		// below starts at column 2.
		window.modified = true;
		window.detailTexts = new Text[window.detailTable.getItemCount()][window.detailTable.getColumnCount()];
		window.detailCombos = new CCombo[window.detailTable.getItemCount()][window.detailTable.getColumnCount()];
		// Set once the requested cell has taken focus directly, so the fallback after the loop is
		// skipped.
		boolean uicompApplied = false;

		for (int row = 0; row < window.detailTexts.length; row++) {
			int row1 = row;
			// Each row reads its spec by row index, so masterColumns needs at least as many
			// entries as the table has rows, each with at least 17 elements. A non-numeric element
			// 4 or 5 makes Integer.valueOf throw NumberFormatException.
			String comboName = ((String[]) window.masterColumns.get(row))[0];
			String fieldName = ((String[]) window.masterColumns.get(row))[1]; // 欄位名稱
			String fieldType = ((String[]) window.masterColumns.get(row))[3]; // 欄位型態
			int decimalDigits = Integer.valueOf(((String[]) window.masterColumns.get(row))[5]); // 小數位數
			String uipresValue = ((String[]) window.masterColumns.get(row))[6];
			String readOnlyFlag = ((String[]) window.masterColumns.get(row))[9]; // x 表示不可異動
			boolean required = ((String[]) window.masterColumns.get(row))[10].toLowerCase().equals("y"); // 是否必填欄位
			String comboItems = ((String[]) window.masterColumns.get(row))[11]; // 下拉選單
			String selectName = ((String[]) window.masterColumns.get(row))[12];
			String optField = ((String[]) window.masterColumns.get(row))[13];
			String relField = ((String[]) window.masterColumns.get(row))[14];
			boolean hasMin = ((String[]) window.masterColumns.get(row))[15].toLowerCase().equals("y");
			String minLengthText = ((String[]) window.masterColumns.get(row))[16];

			int maxAdjust = Integer.valueOf(((String[]) window.masterColumns.get(row))[4]);

			// The minimum comes from element 16 only when it splits on commas into exactly three
			// parts, taking the middle part; "a,12,b" gives 12, and with element 4 equal to "8"
			// the text limit becomes 20. Any other shape leaves the minimum at 0, so the limit is
			// element 4 alone.
			int minLength = 0;
			if (minLengthText.length() > 0) {
				String[] parts = minLengthText.replace(",", "@").split("@");
				if (parts.length == 3) {
					minLength = Integer.valueOf(parts[1]);
				}
			}

			int maxLength = minLength + maxAdjust;
			TableItem tableItem = window.detailTable.getItem(row);

			for (int col = 2; col < window.detailTexts[row].length; col++) {
				String cellText = tableItem.getText(col);

				int col1 = col;
				// Text for a type containing "var" is left-aligned, every other type
				// right-aligned.
				window.detailTexts[row][col] = new Text(window.detailTable,
						SWT.BORDER | (fieldType.contains("var") ? SWT.LEFT : SWT.RIGHT));
				window.detailTexts[row][col].setFont(DatabaseManager.fontRegistry.getFont(11));
				window.detailTexts[row][col].setText(tableItem.getText(col));

				// A flag of "x" in any case makes the cell read-only with a fixed background;
				// otherwise typing is capped at maxLength.
				if (readOnlyFlag.toLowerCase().equals("x")) {
					window.detailTexts[row][col].setBackground(new Color(window.display, new RGB(0, 255, 128)));
					window.detailTexts[row][col].setEditable(false);
				} else {
					window.detailTexts[row][col].setTextLimit(maxLength);
					window.detailTexts[row][col].setBackground(new Color(window.display, new RGB(255, 255, 0)));
				}

				String valueString;
				// Column 2 of a non-"var" field shows the table text reformatted by
				// DbUtil.formatCurrency with the spec's decimal digits.
				if (col == 2 && !fieldType.contains("var")) {
					String formattedValue = DbUtil.formatCurrency(cellText, decimalDigits);
					window.detailTexts[row][col].setText(formattedValue);
				}

				TableEditor editorCell = new TableEditor(window.detailTable);

				// The branches are tried in order: combo items win over a select name, which wins
				// over a combo name. Read-only cells always fall through to the plain Text.
				if (col == 2 && comboItems.length() > 0 && !readOnlyFlag.toLowerCase().equals("x")) {
					window.detailCombos[row][col] = new CCombo(window.detailTable, SWT.READ_ONLY);
					window.detailCombos[row][col].setText(cellText);
					window.detailCombos[row][col].setTextLimit(maxLength);
					window.detailCombos[row][col].setFont(DatabaseManager.fontRegistry.getFont(12));

					valueString = comboItems.replace(",", "@");
					String[] comboOptions = valueString.split("@");

					window.detailCombos[row][col].setItems(comboOptions);
					window.detailCombos[row][col].setBackground(window.display.getSystemColor(SWT.COLOR_YELLOW));
					window.detailCombos[row][col].setForeground(window.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					// The Text under the combo stays as a hidden, non-editable holder of the
					// chosen value. For that reason the listener block below skips it and only the
					// combo gets listeners.
					window.detailTexts[row][col].setEditable(false);
					window.detailTexts[row][col].setVisible(false);

					// Selects the first item that starts with the cell text, so an empty cell text
					// matches item 0. With no match nothing is selected, but index 0 still
					// supplies the value below.
					int defaultIndex = 0;
					for (int j = 0; j < comboOptions.length; j++) {
						String itemText = window.detailCombos[row][col].getItem(j);
						if (itemText.startsWith(cellText)) {
							window.detailCombos[row][col].select(j);
							defaultIndex = j;
							break;
						}
					}

					// The hidden Text gets the part before "=" when there is one, so an item
					// "A=Apple" stores "A"; an item without "=" is stored whole.
					String selectedItem = window.detailCombos[row][col].getItem(defaultIndex);
					if (selectedItem.contains("=")) {
						String[] tokens = selectedItem.split("=");
						if (tokens.length > 0) {
							window.detailTexts[row1][col1].setText(tokens[0]);
						}
					} else {
						window.detailTexts[row1][col1].setText(selectedItem);
					}

					editorCell.horizontalAlignment = SWT.LEFT;
					editorCell.grabHorizontal = true;
					editorCell.setEditor(window.detailCombos[row][col], tableItem, col);

					// The decimal-digit count goes into the adapter's len slot.
					ComboSelectionAdapter adapter = new ComboSelectionAdapter(this, row1, col1, fieldName, fieldType,
							decimalDigits, required, optField, relField, hasMin, minLengthText);
					window.detailCombos[row][col].addSelectionListener(adapter);
				} else if (col == 2 && selectName.length() > 0 && !readOnlyFlag.toLowerCase().equals("x")) {
					window.detailTexts[row][col].setEditable(true);
					window.detailTexts[row][col].setVisible(true);
					window.detailTexts[row][col].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editorCell.horizontalAlignment = SWT.LEFT;
					editorCell.grabHorizontal = true;
					editorCell.setEditor(window.detailTexts[row][col], tableItem, col);
					window.detailTexts[row][col].addMouseListener(new MultiSelectOpener(this, selectName, row1, col1));
				} else if (col == 2 && comboName.length() > 0 && !readOnlyFlag.toLowerCase().equals("x")) {
					window.detailTexts[row][col].setEditable(true);
					window.detailTexts[row][col].setVisible(true);
					window.detailTexts[row][col].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editorCell.horizontalAlignment = SWT.LEFT;
					editorCell.grabHorizontal = true;
					editorCell.setEditor(window.detailTexts[row][col], tableItem, col);

					SingleSelectOpener singleSelectOpener = new SingleSelectOpener(this, comboName, row1, col1,
							fieldName, fieldType, decimalDigits, required, optField, relField, hasMin, minLengthText);

					window.detailTexts[row][col].addMouseListener(singleSelectOpener);
				} else {
					// Columns after 2 are display-only and so get no listeners below; column 2
					// stays editable here unless flagged read-only.
					if (col != 2) {
						window.detailTexts[row][col].setEditable(false);
					}

					editorCell.horizontalAlignment = SWT.LEFT;
					editorCell.grabHorizontal = true;
					editorCell.setEditor(window.detailTexts[row][col], tableItem, col);
				}

				// Column 3 is recoloured after the branches, so these colours override the
				// background set earlier.
				if (col == 3) {
					window.detailTexts[row][col].setBackground(new Color(window.display, new RGB(0, 255, 128)));
					window.detailTexts[row][col].setForeground(new Color(window.display, new RGB(0, 0, 255)));
				}

				// One set of listeners is built per cell and shared by that cell's Text and combo.
				FieldFocusListener fieldFocusListener = new FieldFocusListener(this, fieldName, fieldType, decimalDigits,
						required, optField, relField, hasMin, minLengthText, row1, col1);
				FieldModifyListener fieldModifyListener = new FieldModifyListener(this, maxLength, row1, col1);
				FieldVerifyListener fieldVerifyListener = new FieldVerifyListener(this, uipresValue);
				FieldKeyListener fieldKeyListener = new FieldKeyListener(this, fieldName, fieldType, decimalDigits,
						comboName, required, selectName, optField, relField, hasMin, minLengthText, row1, col1);

				// Only editable Text gets listeners, which leaves out read-only cells, columns
				// after 2 and the hidden Text under a combo.
				if (window.detailTexts[row][col] != null && window.detailTexts[row][col].getEditable()) {
					window.detailTexts[row][col].addVerifyListener(fieldVerifyListener);
					window.detailTexts[row][col].addKeyListener(fieldKeyListener);
					window.detailTexts[row][col].addModifyListener(fieldModifyListener);
					window.detailTexts[row][col].addListener(SWT.FocusIn, fieldFocusListener);
					window.detailTexts[row][col].addListener(SWT.FocusOut, fieldFocusListener);
					window.detailTexts[row][col].addListener(SWT.Traverse, fieldFocusListener);
				}

				if (window.detailCombos[row][col] != null) {
					window.detailCombos[row][col].addListener(SWT.FocusIn, fieldFocusListener);
					window.detailCombos[row][col].addListener(SWT.FocusOut, fieldFocusListener);
					window.detailCombos[row][col].addListener(SWT.Traverse, fieldFocusListener);
					window.detailCombos[row][col].addVerifyListener(fieldVerifyListener);
					window.detailCombos[row][col].addKeyListener(fieldKeyListener);
					window.detailCombos[row][col].addModifyListener(fieldModifyListener);
				}

				// The requested cell takes focus directly when it has an editable Text or a combo.
				if (row == focusRow && col == focusCol) {
					if (window.detailTexts[row][col] != null && window.detailTexts[row][col].getEditable()) {
						window.detailTexts[row][col].setFocus();
						uicompApplied = true;
					} else if (window.detailCombos[row][col] != null) {
						window.detailCombos[row][col].setFocus();
						uicompApplied = true;
					}
				}

			}
		}

		// If the requested cell could not take focus, focusNext moves on from it; a negative row
		// or column skips focus handling altogether.
		if (focusRow >= 0 && focusCol >= 0 && !uicompApplied) {
			window.focusNext(window.detailTexts, window.detailCombos, focusRow, focusCol);
		}
	}
}
