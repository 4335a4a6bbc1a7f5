package app.editor4;

import app.common.DatabaseManager;
import app.editor.DbUtil;
import app.table2.MultiSelectDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

/**
 * Puts the editors of the header fields (editTable, one field a row) in place
 * and starts the edit mode; the cell (focusRow, focusColumn) gets the focus.
 */
final class RowLoader extends Thread implements Runnable {
	RecordEditor owner;

	/**
	 * All the work happens here in the constructor, so it must be called on the UI thread that
	 * owns editTable.
	 */
	RowLoader(RecordEditor window, int focusRow, int focusColumn) {
		owner = window;
		owner.editMode = true;
		// Keeps column 2 of row 5 as it was before editing. The table needs at least six rows or
		// this throws.
		owner.lastInvNo = owner.editTable.getItems()[5].getText(2);
		// The arrays match the whole table, but only columns from 2 on get editors, so columns 0
		// and 1 stay null.
		owner.editTexts = new Text[owner.editTable.getItemCount()][owner.editTable.getColumnCount()];
		owner.editCombos = new CCombo[owner.editTable.getItemCount()][owner.editTable.getColumnCount()];
		boolean focused = false;
		// Row i of editTable is described by element i of columnDefs, so columnDefs needs at least
		// as many entries as the table has rows.
		for (int i = 0; i < owner.editTexts.length; i++) {
			final int row = i;
			final String[] def = (String[]) owner.columnDefs.get(i);
			final String lookupMethod = def[0];
			final String name = def[1];
			final String type = def[3];
			// Integer.valueOf throws NumberFormatException if field 4 or 5 holds a non-number, or
			// if a three-part split has a non-numeric middle part.
			final int scale = Integer.valueOf(def[5]);
			final String mask = def[6];
			// Flags compare case-insensitively: "x" in field 9 makes the field read-only, and "y"
			// in fields 10 and 15 sets required and unique.
			final boolean readOnly = def[9].toLowerCase().equals("x");
			final boolean required = def[10].toLowerCase().equals("y");
			final String items = def[11];
			final String multiMethod = def[12];
			final String join = def[13];
			final String copyTo = def[14];
			final boolean unique = def[15].toLowerCase().equals("y");
			final String split = def[16];
			int extra = 0;
			// A split spec with exactly three parts, separated by commas or @, adds its middle
			// number to the limit: "a,2,b" with length 10 gives 12.
			if (split.length() > 0) {
				String[] parts = split.replace(",", "@").split("@");
				if (parts.length == 3)
					extra = Integer.valueOf(parts[1]);
			}
			final int limit = extra + Integer.valueOf(def[4]);
			TableItem item = owner.editTable.getItem(i);
			for (int j = 2; j < owner.editTexts[i].length; j++) {
				final int column = j;
				String value = item.getText(j);
				Text text = new Text(owner.editTable, SWT.BORDER | (type.contains("var") ? SWT.LEFT : SWT.RIGHT));
				owner.editTexts[i][j] = text;
				text.setFont(DatabaseManager.fontRegistry.getFont(11));
				text.setText(value);
				if (readOnly) {
					text.setBackground(new Color(owner.display, new RGB(0, 255, 128)));
					text.setEditable(false);
				} else {
					text.setTextLimit(limit);
					text.setBackground(new Color(owner.display, new RGB(255, 255, 0)));
				}
				// Non-var types show column 2 as a number formatted with scale decimals.
				if (j == 2 && !type.contains("var"))
					text.setText(DbUtil.formatCurrency(value, scale));
				TableEditor editor = new TableEditor(owner.editTable);
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				// Column 2 of a writable field gets one editor, checked in this order: a combo if
				// field 11 lists values, then the multi-select dialog, then the lookup method,
				// else a plain text.
				if (j == 2 && items.length() > 0 && !readOnly) {
					CCombo combo = new CCombo(owner.editTable, SWT.READ_ONLY);
					owner.editCombos[i][j] = combo;
					combo.setText(value);
					combo.setTextLimit(limit);
					combo.setFont(DatabaseManager.fontRegistry.getFont(12));
					String[] choices = items.replace(",", "@").split("@");
					combo.setItems(choices);
					combo.setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
					combo.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					text.setEditable(false);
					text.setVisible(false);
					// If no choice starts with the stored value, choice 0 is the one copied into
					// the text.
					int selected = 0;
					for (int k = 0; k < choices.length; k++)
						if (choices[k].startsWith(value)) {
							combo.select(k);
							selected = k;
							break;
						}
					String chosen = combo.getItem(selected);
					// The hidden text keeps only the part before '=', so choosing "A=Apple" stores
					// "A".
					text.setText(chosen.contains("=") && chosen.split("=").length > 0 ? chosen.split("=")[0] : chosen);
					editor.setEditor(combo, item, j);
					combo.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							String v = ((CCombo) e.widget).getText();
							if (v.contains("=") && v.split("=").length > 0)
								v = v.split("=")[0];
							owner.editTexts[row][column].setText(v);
							owner.editCombos[row][column].setText(v);
							if (owner.validateCell("Text", owner.editTable, name, type, scale, required, join,
									copyTo, unique, split, row, column, owner.editTexts, owner.editCombos))
								owner.focusNext(owner.editTexts, owner.editCombos, row, column);
						}
					});
				} else if (j == 2 && multiMethod.length() > 0 && !readOnly) {
					text.setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editor.setEditor(text, item, j);
					text.addMouseListener(new MouseAdapter() {
						public void mouseDoubleClick(MouseEvent e) {
							new Thread(new MultiSelectDialog(owner.shell, multiMethod, owner.editTexts, row, column)).start();
							owner.focusNext(owner.editTexts, owner.editCombos, row, column);
						}
					});
				} else if (j == 2 && lookupMethod.length() > 0 && !readOnly) {
					text.setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editor.setEditor(text, item, j);
					text.addMouseListener(new MouseAdapter() {
						public void mouseDoubleClick(MouseEvent e) {
							owner.applyLookup(owner.editTexts, lookupMethod, ((Text) e.widget).getText(), row, column);
							owner.validateCell("Text", owner.editTable, name, type, scale, required, join,
									copyTo, unique, split, row, column, owner.editTexts, owner.editCombos);
							owner.focusNext(owner.editTexts, owner.editCombos, row, column);
						}
					});
				} else {
					if (j != 2)
						text.setEditable(false);
					editor.setEditor(text, item, j);
				}
				// Column 3 gets the read-only colours, replacing the ones set above.
				if (j == 3) {
					text.setBackground(new Color(owner.display, new RGB(0, 255, 128)));
					text.setForeground(new Color(owner.display, new RGB(0, 0, 255)));
				}

				Listener fieldListener = new Listener() {
					public void handleEvent(Event e) {
						owner.handleFieldEvent(e, owner.editTable, name, type, scale, required, join, copyTo,
								unique, split, row, column, owner.editTexts, owner.editCombos);
					}
				};
				ModifyListener modifyListener = new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// A combo is told apart from a text by the class name in its toString.
						String current = e.widget.toString().contains("CCombo")
								? owner.editCombos[row][column].getText() : owner.editTexts[row][column].getText();
						owner.editGroup.setText("按<Esc>結束編輯|字串長度限制" + limit + "|" + current);
						owner.dirty = true;
					}
				};
				VerifyListener verifyListener = new VerifyListener() {
					public void verifyText(VerifyEvent e) {
						RecordEditor.applyVerifyMask(e, mask);
					}
				};
				KeyAdapter keyListener = new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						owner.handleKeyPress(e, owner.editTable, name, type, scale, lookupMethod, required,
								multiMethod, join, copyTo, unique, split, row, column, owner.editTexts, owner.editCombos);
					}
				};
				// Listeners go only on editable texts. A text hidden behind a combo is not
				// editable, so its combo gets them instead.
				if (text.getEditable()) {
					text.addVerifyListener(verifyListener);
					text.addKeyListener(keyListener);
					text.addModifyListener(modifyListener);
					text.addListener(SWT.FocusIn, fieldListener);
					text.addListener(SWT.FocusOut, fieldListener);
					text.addListener(SWT.Traverse, fieldListener);
				}
				if (owner.editCombos[i][j] != null) {
					owner.editCombos[i][j].addListener(SWT.FocusIn, fieldListener);
					owner.editCombos[i][j].addListener(SWT.FocusOut, fieldListener);
					owner.editCombos[i][j].addListener(SWT.Traverse, fieldListener);
					owner.editCombos[i][j].addVerifyListener(verifyListener);
					owner.editCombos[i][j].addKeyListener(keyListener);
					owner.editCombos[i][j].addModifyListener(modifyListener);
				}
				// If the requested cell is read-only and has no combo, focusNext moves on from it
				// after the loop.
				if (i == focusRow && j == focusColumn) {
					if (text.getEditable()) {
						text.setFocus();
						focused = true;
					} else if (owner.editCombos[i][j] != null) {
						owner.editCombos[i][j].setFocus();
						focused = true;
					}
				}
			}
		}
		if (focusRow >= 0 && focusColumn >= 0 && !focused)
			owner.focusNext(owner.editTexts, owner.editCombos, focusRow, focusColumn);
	}
}
