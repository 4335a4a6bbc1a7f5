/*
 * Builds the editing widgets over the edit table, one Text per cell from column 2 onward, each
 * configured from the fieldDefs entry of its row. The value cell in column 2 may instead get a
 * read-only combo from a value list, or a Text that opens a multi-select dialog or a lookup on
 * double-click. Every widget is stored in the window's shared editTexts and editCombos grids,
 * which all listeners read back by row and column. Editable widgets are wired to verify, key,
 * modify and focus listeners, and focus is finally placed on the requested cell.
 */
package app.dataentry;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/** 編輯表格欄位編輯控制物件群建構 */
final class EditorBuilder extends Thread implements Runnable {


	/**
	 * shiftRow and shiftColumn name the cell that should receive focus; a negative value in either
	 * skips focusing entirely.
	 */
	public EditorBuilder(DataEntryWindow owner, int shiftRow,int shiftColumn) {
		this.owner = owner;
		owner.loading = true;
		owner.editTable.getItems()[5].getText(2);
		// Both grids are sized by the table's full row and column counts, so columns 0 and 1 stay
		// null; fieldDefs needs at least one entry per table row.
		owner.editTexts = new Text[owner.editTable.getItemCount()][owner.editTable.getColumnCount()];
		owner.editCombos = new CCombo[owner.editTable.getItemCount()][owner.editTable.getColumnCount()];
		TableItem row;
		String linkKey,field,field2,inputRule,readOnly,valueList,quickCode,dataType,defaultValue,checklist;
		boolean nullable,bool;
		int size,cellSize;
		String[] argu;
		int osize;
		boolean shifted=false;
		for (int ii=0;ii<owner.editTexts.length;ii++) {
			int ii0=ii;
			// Each definition is read by fixed position, so size and position 4 must parse as
			// integers; nullable and bool are true only for "y" in any case.
			linkKey = owner.fieldDefs.get(ii)[0];
			field = owner.fieldDefs.get(ii)[1];
			field2 = owner.fieldDefs.get(ii)[3];
			size = Integer.valueOf(owner.fieldDefs.get(ii)[5]);
			inputRule = owner.fieldDefs.get(ii)[6];
			readOnly = owner.fieldDefs.get(ii)[9];
			nullable = owner.fieldDefs.get(ii)[10].toLowerCase().equals("y");
			valueList = owner.fieldDefs.get(ii)[11];
			quickCode = owner.fieldDefs.get(ii)[12];
			dataType = owner.fieldDefs.get(ii)[13];
			defaultValue = owner.fieldDefs.get(ii)[14];
			bool = owner.fieldDefs.get(ii)[15].toLowerCase().equals("y");
			checklist = owner.fieldDefs.get(ii)[16];

			int ci = 0;
			// A checklist with exactly three parts, separated by "," or "@", adds its middle part
			// to the text limit; for example, "a,2,b" with a width of 10 gives cellSize 12.
			if (checklist.length()>0 && (argu = checklist.replace(",","@").split("@")).length==3) {
				ci = Integer.valueOf(argu[1]);
			}
			cellSize = ci + Integer.valueOf(owner.fieldDefs.get(ii)[4]);
			row = owner.editTable.getItem(ii);
			for (int ii1=2;ii1<owner.editTexts[ii].length;ii1++) {
				String rowValue = row.getText(ii1);
				int ii2 = ii1;
				// Fields whose second name contains "var" are left-aligned as text; all others are
				// right-aligned as numbers.
				owner.editTexts[ii][ii1] = new Text(owner.editTable, SWT.BORDER | (field2.contains("var") ? SWT.LEFT : SWT.RIGHT));
				owner.editTexts[ii][ii1].setFont(DatabaseManager.fontRegistry.getFont(11));
				owner.editTexts[ii][ii1].setText(row.getText(ii1));
				// A read-only flag of "x", in any case, makes the cell green and non-editable;
				// otherwise the cell gets the text limit and a yellow background.
				if (readOnly.toLowerCase().equals("x")) {
					owner.editTexts[ii][ii1].setBackground(new Color(owner.display,new RGB(0,255,128)));
					owner.editTexts[ii][ii1].setEditable(false);
				} else {
					owner.editTexts[ii][ii1].setTextLimit(cellSize);
					owner.editTexts[ii][ii1].setBackground(new Color(owner.display,new RGB(255,255,0)));
				}
				// A non-"var" value cell is reformatted by DbUtil.formatCurrency using the field
				// size, replacing the raw text set above.
				if (ii1==2 && field2.contains("var")==false) {
					owner.editTexts[ii][ii1].setText(DbUtil.formatCurrency(rowValue,size));
				}

				TableEditor editor = new TableEditor(owner.editTable);
				// The value-cell editor follows a fixed priority: a value list wins over a quick
				// code, which wins over a link key, and read-only cells get none of these.
				if (ii1==2 && valueList.length()>0 && !readOnly.toLowerCase().equals("x")) {
					owner.editCombos[ii][ii1] = new CCombo(owner.editTable,SWT.READ_ONLY);
					owner.editCombos[ii][ii1].setText(rowValue);
					owner.editCombos[ii][ii1].setTextLimit(cellSize);
					owner.editCombos[ii][ii1].setFont(DatabaseManager.fontRegistry.getFont(12));
					String[] array = valueList.replace(",","@").split("@");
					owner.editCombos[ii][ii1].setItems(array);
					owner.editCombos[ii][ii1].setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
					owner.editCombos[ii][ii1].setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					// The hidden Text under the combo still receives the code part of the chosen
					// item, so validation can read it.
					owner.editTexts[ii][ii1].setEditable(false);
					owner.editTexts[ii][ii1].setVisible(false);
					osize = 0;
					// The combo selects the first item that starts with the cell's current value,
					// and an empty value matches item 0. If nothing matches, osize stays 0, so
					// item 0's code goes to the Text while the combo still shows rowValue.
					for (int ci2=0;ci2<array.length;ci2++) {
						if (owner.editCombos[ii][ii1].getItem(ci2).startsWith(rowValue)) {
							owner.editCombos[ii][ii1].select(ci2);
							osize = ci2;
							break;
						}
					}
					String item = owner.editCombos[ii][ii1].getItem(osize);
					if (item.contains("=")) {
						String[] texts = item.split("=");
						if (texts.length>0) {
							owner.editTexts[ii0][ii2].setText(texts[0]);
						}
					} else {
						owner.editTexts[ii0][ii2].setText(item);
					}
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(owner.editCombos[ii][ii1], row, ii1);
					owner.editCombos[ii][ii1].addSelectionListener(new ComboSelectionListener(
							this, ii0, ii2, field, field2, size, nullable, dataType, defaultValue, bool, checklist));
				} else if (ii1==2 && quickCode.length()>0 && !readOnly.toLowerCase().equals("x")) {
					owner.editTexts[ii][ii1].setEditable(true);
					owner.editTexts[ii][ii1].setVisible(true);
					owner.editTexts[ii][ii1].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(owner.editTexts[ii][ii1], row, ii1);
					owner.editTexts[ii][ii1].addMouseListener(new DialogOpenListener(this, quickCode, ii0, ii2));
				} else if (ii1==2 && linkKey.length()>0 && !readOnly.toLowerCase().equals("x")) {
					owner.editTexts[ii][ii1].setEditable(true);
					owner.editTexts[ii][ii1].setVisible(true);
					owner.editTexts[ii][ii1].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(owner.editTexts[ii][ii1], row, ii1);
					owner.editTexts[ii][ii1].addMouseListener(new TextDoubleClickListener(
							this, linkKey, ii0, ii2, field, field2, size, nullable, dataType, defaultValue, bool, checklist));
				} else {
					// Columns after 2 are display-only; a value cell without a list, quick code or
					// link key stays an ordinary editable Text.
					if (ii1!=2) {
						owner.editTexts[ii][ii1].setEditable(false);
					}
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(owner.editTexts[ii][ii1], row, ii1);
				}

				// Column 3 is recoloured to blue on green, overriding the colours set above.
				if (ii1==3) {
					owner.editTexts[ii][ii1].setBackground(new Color(owner.display,new RGB(0,255,128)));
					owner.editTexts[ii][ii1].setForeground(new Color(owner.display,new RGB(0,0,255)));
				}

				EditorEventListener eel = new EditorEventListener(this, field, field2, size, nullable, dataType, defaultValue, bool, checklist, ii0, ii2);
				ModifyStatusListener msl = new ModifyStatusListener(this, cellSize, ii0, ii2);
				VerifyTextListener vtl = new VerifyTextListener(this, inputRule);
				KeyPressHandler kph = new KeyPressHandler(this, field, field2, size, linkKey, nullable, quickCode, dataType, defaultValue, bool, checklist, ii0, ii2);
				// Listeners go only on editable Texts, so read-only cells and the hidden Text
				// behind a combo get none; a combo shares the same listener objects and therefore
				// the same row and column.
				if (owner.editTexts[ii][ii1]!=null && owner.editTexts[ii][ii1].getEditable()) {
					owner.editTexts[ii][ii1].addVerifyListener(vtl);
					owner.editTexts[ii][ii1].addKeyListener(kph);
					owner.editTexts[ii][ii1].addModifyListener(msl);
					owner.editTexts[ii][ii1].addListener(SWT.FocusIn, eel);
					owner.editTexts[ii][ii1].addListener(SWT.FocusOut, eel);
					owner.editTexts[ii][ii1].addListener(SWT.Traverse, eel);
				}
				if (owner.editCombos[ii][ii1]!=null) {
					owner.editCombos[ii][ii1].addListener(SWT.FocusIn, eel);
					owner.editCombos[ii][ii1].addListener(SWT.FocusOut, eel);
					owner.editCombos[ii][ii1].addListener(SWT.Traverse, eel);
					owner.editCombos[ii][ii1].addVerifyListener(vtl);
					owner.editCombos[ii][ii1].addKeyListener(kph);
					owner.editCombos[ii][ii1].addModifyListener(msl);
				}
				// Focus goes to the Text if it is editable, otherwise to the combo; if the target
				// cell has neither, focusNext is called after the loop.
				if (ii==shiftRow && ii1==shiftColumn) {
					if (owner.editTexts[ii][ii1]!=null && owner.editTexts[ii][ii1].getEditable()) {
						owner.editTexts[ii][ii1].setFocus();
						shifted=true;
					} else if (owner.editCombos[ii][ii1]!=null) {
						owner.editCombos[ii][ii1].setFocus();
						shifted=true;
					}
				}
			}
		}
		if (shiftRow>=0 && shiftColumn>=0 && shifted==false) {
			owner.focusNext(owner.editTexts, owner.editCombos, shiftRow, shiftColumn);
		}
	}

	/**
	 * Listeners reach the window's tables and grids through this field, as owner.owner.
	 */
	DataEntryWindow owner;
}
