/*
 * Puts the owner EntryWindow's edit table into cell editing. Row r of the table is described by
 * columnDefs entry r. Every cell from column 2 onward gets a Text editor; column 2 of a combo-list
 * field also gets a read-only CCombo, and the hidden Text behind it holds the key. Focus, modify,
 * verify, key, mouse and selection listeners are attached, and each is handed this object as its
 * way back to the owner. All of the work happens in the constructor. At the end, focus goes to the
 * requested cell or the next editor, the list, tool and navigation controls are disabled, and save
 * and discard are enabled.
 */
package app.table;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditorSetupThread extends Thread implements Runnable {
	EntryWindow owner;

	public CellEditorSetupThread(EntryWindow owner, int focusRow, int focusCol) {
		super();
		this.owner = owner;
		owner.modified = true;
		// Only when modifyLabel equals that fixed label are the cust_id, prd_cust_id and prd_id
		// values read from column 2 of the edit table before editing starts.
		if (owner.modifyLabel.equals("修改")) {
			owner.pendingValue = RecordTableHelper.tableColumnValue(owner.columnDefs, "cust_id", owner.editTable, 2);
			owner.lastValue = RecordTableHelper.tableColumnValue(owner.columnDefs, "prd_cust_id", owner.editTable, 2);
			owner.pendingKey = RecordTableHelper.tableColumnValue(owner.columnDefs, "prd_id", owner.editTable, 2);
		}
		// The editor grids are sized to the whole table, but columns 0 and 1 stay null because the
		// cell loop starts at column 2.
		owner.editTexts = new Text[owner.editTable.getItemCount()][owner.editTable.getColumnCount()];
		owner.editCombos = new CCombo[owner.editTable.getItemCount()][owner.editTable.getColumnCount()];
		int focused = 0;
		for (int row = 0; row < owner.editTexts.length; row++) {
			int rowRef = row;
			String listSource = ((String[]) owner.columnDefs.get(row))[0];
			String fieldName = ((String[]) owner.columnDefs.get(row))[1];
			String fieldType = ((String[]) owner.columnDefs.get(row))[3];
			// Integer.valueOf throws NumberFormatException if definition field 5, 4 or a range
			// part is not a whole number, and setup stops at that row.
			int maxLength = Integer.valueOf(((String[]) owner.columnDefs.get(row))[5]);
			String verifyName = ((String[]) owner.columnDefs.get(row))[6];
			String readOnlyFlag = ((String[]) owner.columnDefs.get(row))[9];
			// Fields 10 and 15 count as true only for y or Y; anything else, including an empty
			// string, is false.
			boolean required = ((String[]) owner.columnDefs.get(row))[10].toLowerCase().equals("y");
			String comboItems = ((String[]) owner.columnDefs.get(row))[11];
			String chooserSource = ((String[]) owner.columnDefs.get(row))[12];
			String extraValue = ((String[]) owner.columnDefs.get(row))[13];
			String extraLabel = ((String[]) owner.columnDefs.get(row))[14];
			boolean flag = ((String[]) owner.columnDefs.get(row))[15].toLowerCase().equals("y");
			String rangeSpec = ((String[]) owner.columnDefs.get(row))[16];
			int rangeMax = 0;
			String[] rangeParts;
			// The range spec is split on commas or @ and is used only when it gives exactly three
			// parts; its middle part is added to field 4. Example: spec 1,3,9 with field 4 set to
			// 10 gives a textLimit of 13.
			if (rangeSpec.length() > 0
					&& (rangeParts = rangeSpec.replace(",", "@").split("@")).length == 3) {
				rangeMax = Integer.valueOf(rangeParts[1]);
			}
			int textLimit = rangeMax + Integer.valueOf(((String[]) owner.columnDefs.get(row))[4]);
			TableItem tableItem = owner.editTable.getItem(row);
			for (int col = 2; col < owner.editTexts[row].length; col++) {
				String cellText = tableItem.getText(col);
				int colRef = col;
				// Fields whose type contains var are left-aligned; every other type is
				// right-aligned.
				owner.editTexts[row][col] = new Text(owner.editTable,
						SWT.BORDER | (fieldType.contains("var") ? SWT.LEFT : SWT.RIGHT));
				owner.editTexts[row][col].setFont(DatabaseManager.fontRegistry.getFont(11));
				owner.editTexts[row][col].setText(tableItem.getText(col));
				// Read-only mark x in either case gives a green, non-editable cell with no length
				// limit. Every other cell gets the computed limit and a yellow background.
				if (readOnlyFlag.toLowerCase().equals("x")) {
					owner.editTexts[row][col].setBackground(new Color(owner.display, new RGB(0, 255, 128)));
					owner.editTexts[row][col].setEditable(false);
				} else {
					owner.editTexts[row][col].setTextLimit(textLimit);
					owner.editTexts[row][col].setBackground(new Color(owner.display, new RGB(255, 255, 0)));
				}
				// Column 2 of a non-var field shows its text reformatted by DbUtil.formatCurrency
				// using maxLength.
				if (col == 2 && !fieldType.contains("var")) {
					owner.editTexts[row][col].setText(DbUtil.formatCurrency(cellText, maxLength));
				}
				TableEditor tableEditor = new TableEditor(owner.editTable);
				// Column 2 gets the first matching setup, in this order: combo list, multi-select
				// chooser, single chooser, or plain text. A field marked read-only always falls
				// through to the plain case.
				if (col == 2 && comboItems.length() > 0 && !readOnlyFlag.toLowerCase().equals("x")) {
					owner.editCombos[row][col] = new CCombo(owner.editTable, SWT.READ_ONLY);
					owner.editCombos[row][col].setText(cellText);
					owner.editCombos[row][col].setTextLimit(textLimit);
					owner.editCombos[row][col].setFont(DatabaseManager.fontRegistry.getFont(12));
					String[] comboArray = comboItems.replace(",", "@").split("@");
					owner.editCombos[row][col].setItems(comboArray);
					owner.editCombos[row][col].setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
					owner.editCombos[row][col].setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					// For combo fields the CCombo is the visible editor; the Text beneath it is
					// hidden and non-editable and holds only the chosen key.
					owner.editTexts[row][col].setEditable(false);
					owner.editTexts[row][col].setVisible(false);
					int selectedIndex = 0;
					// The first item that starts with the cell text is preselected, and an empty
					// cell text matches the first item. If nothing matches, the combo shows no
					// selection, but item 0 is still used for the key below.
					for (int itemIndex = 0; itemIndex < comboArray.length; itemIndex++) {
						if (owner.editCombos[row][col].getItem(itemIndex).startsWith(cellText)) {
							owner.editCombos[row][col].select(itemIndex);
							selectedIndex = itemIndex;
							break;
						}
					}
					String selectedItem;
					// An item of the form key=label stores only its key in the hidden Text; for
					// example A=Apple stores A. An item without = is stored whole.
					if ((selectedItem = owner.editCombos[row][col].getItem(selectedIndex)).contains("=")) {
						String[] keyParts;
						if ((keyParts = selectedItem.split("=")).length > 0) {
							owner.editTexts[rowRef][colRef].setText(keyParts[0]);
						}
					} else {
						owner.editTexts[rowRef][colRef].setText(selectedItem);
					}
					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(owner.editCombos[row][col], tableItem, col);
					owner.editCombos[row][col].addSelectionListener(new ComboSelectionListener(this, rowRef, colRef,
							fieldName, fieldType, maxLength, required, extraValue, extraLabel, flag, rangeSpec));
				} else if (col == 2 && chooserSource.length() > 0 && !readOnlyFlag.toLowerCase().equals("x")) {
					// A multi-select field keeps its Text editable; a double-click goes to
					// MultiSelectMouseListener.
					owner.editTexts[row][col].setEditable(true);
					owner.editTexts[row][col].setVisible(true);
					owner.editTexts[row][col].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(owner.editTexts[row][col], tableItem, col);
					owner.editTexts[row][col]
							.addMouseListener(new MultiSelectMouseListener(this, chooserSource, rowRef, colRef));
				} else if (col == 2 && listSource.length() > 0 && !readOnlyFlag.toLowerCase().equals("x")) {
					// A single-choice list field keeps its Text editable; a double-click goes to
					// TextDoubleClickListener, which opens the chooser and then rechecks the
					// input.
					owner.editTexts[row][col].setEditable(true);
					owner.editTexts[row][col].setVisible(true);
					owner.editTexts[row][col].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(owner.editTexts[row][col], tableItem, col);
					owner.editTexts[row][col].addMouseListener(new TextDoubleClickListener(this, listSource, rowRef,
							colRef, fieldName, fieldType, maxLength, required, extraValue, extraLabel, flag, rangeSpec));
				} else {
					// Columns after 2 are always read-only; column 2 keeps whatever editable state
					// was set above.
					if (col != 2) {
						owner.editTexts[row][col].setEditable(false);
					}
					tableEditor.horizontalAlignment = SWT.LEFT;
					tableEditor.grabHorizontal = true;
					tableEditor.setEditor(owner.editTexts[row][col], tableItem, col);
				}
				// Listeners are built for each cell with its row and column, so each reports back
				// to the right slot in the editor grids.
				CellFocusListener focusListener = new CellFocusListener(this, fieldName, fieldType, maxLength, required,
						extraValue, extraLabel, flag, rangeSpec, rowRef, colRef);
				CellModifyListener modifyListener = new CellModifyListener(this, textLimit, rowRef, colRef);
				CellVerifyListener verifyListener = new CellVerifyListener(this, verifyName);
				CellKeyListener keyListener = new CellKeyListener(this, fieldName, fieldType, maxLength, listSource,
						required, chooserSource, extraValue, extraLabel, flag, rangeSpec, rowRef, colRef);
				// Only editable Texts get listeners, so read-only Texts and the hidden Texts
				// behind combos receive no input events; a combo gets the same set itself.
				if (owner.editTexts[row][col] != null && owner.editTexts[row][col].getEditable()) {
					owner.editTexts[row][col].addVerifyListener(verifyListener);
					owner.editTexts[row][col].addKeyListener(keyListener);
					owner.editTexts[row][col].addModifyListener(modifyListener);
					owner.editTexts[row][col].addListener(SWT.FocusIn, focusListener);
					owner.editTexts[row][col].addListener(SWT.FocusOut, focusListener);
					owner.editTexts[row][col].addListener(SWT.Traverse, focusListener);
				}
				if (owner.editCombos[row][col] != null) {
					owner.editCombos[row][col].addListener(SWT.FocusIn, focusListener);
					owner.editCombos[row][col].addListener(SWT.FocusOut, focusListener);
					owner.editCombos[row][col].addListener(SWT.Traverse, focusListener);
					owner.editCombos[row][col].addVerifyListener(verifyListener);
					owner.editCombos[row][col].addKeyListener(keyListener);
					owner.editCombos[row][col].addModifyListener(modifyListener);
				}
				// Focus goes to the requested cell's Text if it is editable, otherwise to its
				// combo, and focused records whether either happened.
				if (row == focusRow && col == focusCol) {
					if (owner.editTexts[row][col] != null && owner.editTexts[row][col].getEditable()) {
						owner.editTexts[row][col].setFocus();
						focused = 1;
					} else if (owner.editCombos[row][col] != null) {
						owner.editCombos[row][col].setFocus();
						focused = 1;
					}
				}
			}
		}
		if (focused == 0) {
			// If the requested cell has no focusable editor, focusNext picks one starting from
			// focusRow.
			owner.focusNext(owner.editTexts, owner.editCombos, focusRow);
		}
		// While editing, the list, tool and navigation controls are locked and only save and
		// discard stay usable.
		owner.listGroup.setEnabled(false);
		owner.toolGroup.setEnabled(false);
		owner.saveButton.setEnabled(true);
		owner.discardButton.setEnabled(true);
		owner.selectAllButton.setEnabled(false);
		owner.deselectAllButton.setEnabled(false);
		owner.reverseButton.setEnabled(false);
		owner.rangeButton.setEnabled(false);
		owner.searchButton.setEnabled(false);
		// callButtons may be null and is checked; toolBars has no check and must be non-null here.
		if (owner.callButtons != null) {
			for (int button = 0; button < owner.callButtons.length; button++) {
				owner.callButtons[button].setEnabled(false);
			}
		}
		for (int tool = 0; tool < owner.toolBars.length; tool++) {
			owner.toolBars[tool].setEnabled(false);
		}
		// The edit group's title becomes a fixed hint that names the Esc key.
		owner.editGroup.setText("按<Esc>結束編輯");
	}
}
