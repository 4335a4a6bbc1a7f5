/*
 * Builds the in-place editors for the detail table and switches the window into edit mode, all
 * inside the constructor. For each table row i it reads the field definition columnDefs.get(i) and
 * creates a Text for every column from 2 on. For column 2 it may swap in a read-only CCombo or
 * attach a double-click chooser. Each widget is placed with a TableEditor and given the listeners
 * of this package, which reach back through the editor field. Focus goes to the cell at row and
 * col, or to focusNext when that cell cannot take it. Last, the other controls are disabled and
 * the caption shows the Esc hint.
 */
package app.entry;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellInitializer extends Thread implements Runnable {

	/**
	 * Window whose fields hold the shared state; every listener built here reads cellTexts,
	 * cellCombos, detailTable and display through it.
	 */
	ProductEntryWindow editor;

	public CellInitializer(ProductEntryWindow editor, int row, int col) {
		this.editor = editor;

		// Marks the window as locked for editing before any widget exists.
		editor.locked = true;

		// Both arrays are replaced on every construction and sized rows by columns; columns 0 and
		// 1 stay null because widgets start at column 2.
		editor.cellTexts = new Text[editor.detailTable.getItemCount()][editor.detailTable.getColumnCount()];

		editor.cellCombos = new CCombo[editor.detailTable.getItemCount()][editor.detailTable.getColumnCount()];

		boolean focusIsSet = false;// 焦點是在 Text or Combo

		for (int i = 0; i < editor.cellTexts.length; i++) {
			// Row i takes its definition from columnDefs entry i, so that list needs an entry per
			// row, and each entry needs at least 17 strings; indexes 4 and 5 must parse as
			// integers or Integer.valueOf throws.
			final String textSpec = editor.columnDefs.get(i)[0];
			final String fieldName = editor.columnDefs.get(i)[1];
			final String type = editor.columnDefs.get(i)[3];
			final int length = Integer.valueOf(editor.columnDefs.get(i)[5]);

			final String trigger2 = editor.columnDefs.get(i)[6];

			final String selectTrigger = editor.columnDefs.get(i)[9];

			// Y or y gives true, anything else false.
			final boolean upperCase = (editor.columnDefs.get(i)[10].toLowerCase().equals("y")) ? true : false;

			final String comboItems = editor.columnDefs.get(i)[11];

			final String phrase = editor.columnDefs.get(i)[12];

			final String inputMask = editor.columnDefs.get(i)[13];

			final String selectSpec = editor.columnDefs.get(i)[14];

			final boolean required = (editor.columnDefs.get(i)[15].toLowerCase().equals("y")) ? true : false;

			final String referItem = editor.columnDefs.get(i)[16];

			// 允許自動加大的尾碼的長度
			int increament = 0;

			// referItem is split on commas and @ alike, and only a three-part value adds its
			// middle part to the limit: "A,3,B" gives increament 3. String.split drops trailing
			// empty parts, so "A,3," has two parts and adds nothing.
			if (referItem.length() > 0) {

				String[] items = referItem.replace(",", "@").split("@");

				if (items.length == 3) {

					increament = Integer.valueOf(items[1]);

				}

			}

			// 修正(boost)其限制長度，允許自動加大的尾碼的長度
			final int boost = Integer.valueOf(editor.columnDefs.get(i)[4]);
			// The text limit is the definition's index 4 plus the increment: 10 with "A,3,B" gives
			// 13.
			final int assignedLength = increament + boost;

			TableItem tableItem = editor.detailTable.getItem(i);

			for (int j = 2; j < editor.cellTexts[i].length; j++) {
				String value = tableItem.getText(j);

				// Types containing var are left-aligned, all others right-aligned.
				int option = (type.contains("var")) ? SWT.LEFT : SWT.RIGHT;

				option = SWT.BORDER | option;

				editor.cellTexts[i][j] = new Text(editor.detailTable, option);

				editor.cellTexts[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
				editor.cellTexts[i][j].setText(tableItem.getText(j));
				
				// A selectTrigger of x, in either case, makes the cell read-only and green with no
				// text limit; each branch below also tests for x, so such cells get no combo or
				// chooser.
				if (selectTrigger.toLowerCase().equals("x")) {
					editor.cellTexts[i][j].setBackground(new Color(editor.display, new RGB(0, 255, 128)));
					editor.cellTexts[i][j].setEditable(false);
                                } else {
					editor.cellTexts[i][j].setTextLimit(assignedLength);
					editor.cellTexts[i][j].setBackground(new Color(editor.display, new RGB(255, 255, 0)));
				}

				// Column 2 of a non-var type shows the value through DbUtil.formatCurrency with
				// the defined length, replacing the raw text set above.
				if (j == 2 && !type.contains("var"))
				editor.cellTexts[i][j].setText(DbUtil.formatCurrency(value, length));

				// Each cell gets its own TableEditor, which keeps the widget placed over its table
				// cell.
				TableEditor tableEditor = new TableEditor(this.editor.detailTable);

				// 篩選 (提供清單)
				if (j == 2 && comboItems.length() > 0 && !selectTrigger.toLowerCase().equals("x")) {

					// Combo items turn column 2 into a read-only CCombo over the cell; the Text is
					// hidden and made read-only but still holds the value the listeners validate.
					this.editor.cellCombos[i][j] = new CCombo(this.editor.detailTable, SWT.READ_ONLY);

					this.editor.cellCombos[i][j].setText(value);

					this.editor.cellCombos[i][j].setTextLimit(assignedLength);

					this.editor.cellCombos[i][j].setFont(DatabaseManager.fontRegistry.getFont(12));

					// Items are split on commas and @ alike, as in "A=Apple,B=Banana".
					String[] items = comboItems.replace(",", "@").split("@");
					
					this.editor.cellCombos[i][j].setItems(items);

					this.editor.cellCombos[i][j].setBackground(this.editor.display.getSystemColor(SWT.COLOR_YELLOW));

					this.editor.cellCombos[i][j].setForeground(this.editor.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));

					this.editor.cellTexts[i][j].setEditable(false);

					this.editor.cellTexts[i][j].setVisible(false);

					// Selects the first item that starts with the current value, and an empty
					// value matches the first item. With no match nothing is selected and index
					// stays 0, so the first item is still read below.
					int index = 0;
					for (int k = 0; k < items.length; k++) {
						if (this.editor.cellCombos[i][j].getItem(k).startsWith(value)) {
							this.editor.cellCombos[i][j].select(k);
							index = k;
							break;
						}
					}

					String selectedItem = this.editor.cellCombos[i][j].getItem(index);

					// Only the part before = goes into the Text: "A=Apple" writes "A".
					if (selectedItem.contains("=")) {
						String[] parts = selectedItem.split("=");
						if (parts.length > 0)
							editor.cellTexts[i][j].setText(parts[0]);
					} else {
						editor.cellTexts[i][j].setText(selectedItem);
					}

					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(this.editor.cellCombos[i][j], tableItem, j);

					// Picking an item writes it back and validates it through
					// ComboSelectionListener.
					this.editor.cellCombos[i][j].addSelectionListener(new ComboSelectionListener(this, i, j, fieldName, type,
							length, upperCase, inputMask, selectSpec, required, referItem));

				}
				// 散字辭典 F1
				else if (j == 2 && phrase.length() > 0 && !selectTrigger.toLowerCase().equals("x")) {

					// A phrase definition makes column 2 an editable Text whose double-click opens
					// the multi-select dialog; the tooltip names F1 and double-click.
					this.editor.cellTexts[i][j].setEditable(true);
					this.editor.cellTexts[i][j].setVisible(true);

					this.editor.cellTexts[i][j].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					
					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(this.editor.cellTexts[i][j], tableItem, j);

					this.editor.cellTexts[i][j].addMouseListener(new PhraseDoubleClickListener(this, phrase, i, j));

				}
				// 篩選 (提供清單 F1)
				else if (j == 2 && textSpec.length() > 0 && !selectTrigger.toLowerCase().equals("x")) {
					// Otherwise a textSpec makes column 2 an editable Text whose double-click runs
					// the select action.
					this.editor.cellTexts[i][j].setEditable(true);
					this.editor.cellTexts[i][j].setVisible(true);

					this.editor.cellTexts[i][j].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");

					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(this.editor.cellTexts[i][j], tableItem, j);

					this.editor.cellTexts[i][j].addMouseListener(new SelectDoubleClickListener(this, textSpec, i, j, fieldName, type,
							length, upperCase, inputMask, selectSpec, required, referItem));

				} else {

					// Columns past 2 are never editable, and a plain column 2 keeps the
					// editability chosen above.
					if (j != 2)
						this.editor.cellTexts[i][j].setEditable(false);

					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(this.editor.cellTexts[i][j], tableItem, j);
				}

				// 加入事件
				CellEventListener event = new CellEventListener(this, fieldName, type, length, upperCase, inputMask,
						selectSpec, required, referItem, i, j);
				// modifyListener gets assignedLength for its caption; verifyListener gets the
				// definition's index 6 for the input mask.
				CellModifyListener modifyListener = new CellModifyListener(this, assignedLength, i, j);
				CellVerifyListener verifyListener = new CellVerifyListener(this, trigger2);
				CellKeyListener keyListener = new CellKeyListener(this, fieldName, type, length, textSpec, upperCase,
						phrase, inputMask, selectSpec, required, referItem, i, j);

				// Only editable Texts get listeners, so the hidden Text behind a combo and any
				// read-only cell receive no key, verify or focus events.
				if (this.editor.cellTexts[i][j] != null && this.editor.cellTexts[i][j].getEditable()) {

					this.editor.cellTexts[i][j].addVerifyListener(verifyListener);

					this.editor.cellTexts[i][j].addKeyListener(keyListener);

					this.editor.cellTexts[i][j].addModifyListener(modifyListener);

					this.editor.cellTexts[i][j].addListener(SWT.FocusIn, event);

					// 失去焦點
					this.editor.cellTexts[i][j].addListener(SWT.FocusOut, event);

					this.editor.cellTexts[i][j].addListener(SWT.Traverse, event);

				}

				// A combo gets the same listener set as an editable Text.
				if (this.editor.cellCombos[i][j] != null) {

					// 取得焦點
					this.editor.cellCombos[i][j].addListener(SWT.FocusIn, event);

					// 失去焦點
					this.editor.cellCombos[i][j].addListener(SWT.FocusOut, event);

					this.editor.cellCombos[i][j].addListener(SWT.Traverse, event);

					this.editor.cellCombos[i][j].addVerifyListener(verifyListener);

					this.editor.cellCombos[i][j].addKeyListener(keyListener);

					this.editor.cellCombos[i][j].addModifyListener(modifyListener);

				}

				// 設定游標位置
				if (i == row && j == col) {

					// At the requested cell an editable Text wins over the combo; a read-only cell
					// there leaves focusIsSet false.
					if (this.editor.cellTexts[i][j] != null && this.editor.cellTexts[i][j].getEditable()) {

						this.editor.cellTexts[i][j].setFocus();
						focusIsSet = true;
					}

					else if (this.editor.cellCombos[i][j] != null) {

						this.editor.cellCombos[i][j].setFocus();
						focusIsSet = true;
					}

				}

			}

		}

		// 都 沒有 焦 點 的 後續 處 理

		if (!focusIsSet) {
			// Nothing at row, col could take focus, so focus moves on from that row.
			editor.focusNext(editor.cellTexts, editor.cellCombos, row);
		}

		// While cells are edited only save and discard stay enabled; the top group, tool group,
		// selection, range, search, action and toolbar controls are turned off.
		this.editor.topGroup.setEnabled(false);

		this.editor.toolGroup.setEnabled(false);
		this.editor.saveButton.setEnabled(true);
		this.editor.discardButton.setEnabled(true);
		this.editor.selectAllButton.setEnabled(false);
		this.editor.deselectAllButton.setEnabled(false);
		this.editor.invertButton.setEnabled(false);
		this.editor.rangeButton.setEnabled(false);
		this.editor.searchButton.setEnabled(false);
		// A null action button array is skipped.
		if (editor.actionButtons != null) {
			for (int i = 0; i < editor.actionButtons.length; i++) {
				this.editor.actionButtons[i].setEnabled(false);
			}
		}

		for (int i = 0; i < this.editor.toolBars.length; i++) {
			this.editor.toolBars[i].setEnabled(false);

		}

		this.editor.detailGroup.setText("按<Esc>結束編輯");

	}

		
	
}
