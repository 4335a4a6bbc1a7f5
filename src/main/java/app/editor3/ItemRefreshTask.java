package app.editor3;

import app.common.DatabaseManager;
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
 * Puts the editors of the summary lines (summaryTable) in place and starts the edit mode;
 * the columns follow headerRows from "seq" on, a joined name column after a column
 * with a join is shown read-only. The cell (focusRow, focusColumn) gets the focus.
 */
final class ItemRefreshTask extends Thread implements Runnable {
	RecordEditor owner;

	/**
	 * All widgets are built here in the constructor, so it must be called on the SWT UI thread.
	 */
	ItemRefreshTask(RecordEditor window, int focusRow, int focusColumn) {
		owner = window;
		owner.loaded = true;
		int rows = owner.summaryTable.getItemCount();
		int columns = owner.summaryTable.getColumnCount();
		// Cells without a combo keep null in summaryCombos.
		owner.summaryTexts = new Text[rows][columns];
		owner.summaryCombos = new CCombo[rows][columns];

		// the column definition of each table column, null for a joined name column
		String[][] defs = new String[columns][];
		int c = 0;
		// Table columns follow headerRows from "seq" on; with no "seq" the loop is skipped and
		// every def stays null, making all cells read-only. A join with 4 or more comma or @
		// parts, e.g. "a,b,c,d", makes the next table column a name column.
		for (int d = RecordUtil.indexOfColumn(owner.headerRows, "seq"); d >= 0 && d < owner.headerRows.size() && c < columns; d++) {
			String[] def = (String[]) owner.headerRows.get(d);
			defs[c++] = def;
			if (def[13].replace(",", "@").split("@").length >= 4 && c < columns)
				defs[c++] = null;
		}

		boolean focused = false;
		for (int i = 0; i < rows; i++) {
			final int row = i;
			TableItem item = owner.summaryTable.getItem(i);
			for (int j = 0; j < columns; j++) {
				final int column = j;
				String value = item.getText(j);
				TableEditor editor = new TableEditor(owner.summaryTable);
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				String[] def = defs[j];
				// Name columns and column 0 get a read-only text with no listeners.
				if (def == null || j == 0) {
					Text text = new Text(owner.summaryTable, SWT.LEFT);
					owner.summaryTexts[i][j] = text;
					text.setFont(DatabaseManager.fontRegistry.getFont(11));
					text.setText(value);
					text.setBackground(new Color(owner.display, new RGB(0, 255, 128)));
					text.setForeground(new Color(owner.display, new RGB(0, 0, 255)));
					text.setEditable(false);
					editor.setEditor(text, item, j);
					continue;
				}
				final String lookupMethod = def[0];
				final String name = def[1];
				final String type = def[3];
				// Integer.valueOf throws NumberFormatException when def[5] or def[4] is not a
				// number.
				final int scale = Integer.valueOf(def[5]);
				final String mask = def[6];
				final boolean readOnly = def[9].toLowerCase().equals("x");
				final boolean required = def[10].toLowerCase().equals("y");
				final String items = def[11];
				final String multiMethod = def[12];
				final String join = def[13];
				final String copyTo = def[14];
				final boolean unique = def[15].toLowerCase().equals("y");
				final String split = def[16];
				int extra = 0;
				// Only a 3-part split adds length: "x,5,y" with def[4] = 10 gives a limit of 15.
				if (split.length() > 0) {
					String[] parts = split.replace(",", "@").split("@");
					if (parts.length == 3)
						extra = Integer.valueOf(parts[1]);
				}
				final int limit = extra + Integer.valueOf(def[4]);

				// Types containing "var" align left, all others right.
				Text text = new Text(owner.summaryTable, SWT.BORDER | (type.contains("var") ? SWT.LEFT : SWT.RIGHT));
				owner.summaryTexts[i][j] = text;
				text.setFont(DatabaseManager.fontRegistry.getFont(11));
				text.setText(value);
				if (readOnly) {
					text.setBackground(new Color(owner.display, new RGB(0, 255, 128)));
					text.setEditable(false);
				} else {
					text.setTextLimit(limit);
					text.setBackground(new Color(owner.display, new RGB(255, 255, 0)));
				}
				// Editor choice order: item list, then multi-select method, then lookup method,
				// then plain text; read-only cells always get the plain text.
				if (items.length() > 0 && !readOnly) {
					CCombo combo = new CCombo(owner.summaryTable, SWT.READ_ONLY);
					owner.summaryCombos[i][j] = combo;
					combo.setFont(DatabaseManager.fontRegistry.getFont(11));
					combo.setItems(items.replace(",", "@").split("@"));
					combo.setText(value);
					combo.setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
					combo.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					text.setEditable(false);
					// The hidden text stays in summaryTexts and gets the chosen value too.
					text.setVisible(false);
					editor.setEditor(combo, item, j);
					combo.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							String v = ((CCombo) e.widget).getText();
							// "A=Apple" keeps only "A".
							if (v.contains("=") && v.split("=").length > 0)
								v = v.split("=")[0];
							owner.summaryTexts[row][column].setText(v);
							owner.summaryCombos[row][column].setText(v);
							// Focus moves on only when validateCell returns true.
							if (owner.validateCell("Text", owner.summaryTable, name, type, scale, required, join,
									copyTo, unique, split, row, column, owner.summaryTexts, owner.summaryCombos))
								owner.focusNext(owner.summaryTexts, owner.summaryCombos, row, column);
						}
					});
				} else if (multiMethod.length() > 0 && !readOnly) {
					text.setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editor.setEditor(text, item, j);
					text.addMouseListener(new MouseAdapter() {
						public void mouseDoubleClick(MouseEvent e) {
							new Thread(new MultiSelectDialog(owner.shell, multiMethod, owner.summaryTexts, row, column)).start();
							owner.copyCellToTable(owner.summaryTable, row, column, owner.summaryTexts);
							owner.focusNext(owner.summaryTexts, owner.summaryCombos, row, column);
						}
					});
				} else if (lookupMethod.length() > 0 && !readOnly) {
					text.setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
					editor.setEditor(text, item, j);
					text.addMouseListener(new MouseAdapter() {
						public void mouseDoubleClick(MouseEvent e) {
							owner.lookupCell(owner.summaryTexts, lookupMethod, ((Text) e.widget).getText(), row, column);
							owner.validateCell("Text", owner.summaryTable, name, type, scale, required, join,
									copyTo, unique, split, row, column, owner.summaryTexts, owner.summaryCombos);
							owner.focusNext(owner.summaryTexts, owner.summaryCombos, row, column);
						}
					});
				} else {
					editor.setEditor(text, item, j);
				}

				Listener fieldListener = new Listener() {
					public void handleEvent(Event e) {
						owner.handleCellEvent(e, owner.summaryTable, name, type, scale, required, join, copyTo,
								unique, split, row, column, owner.summaryTexts, owner.summaryCombos);
					}
				};
				ModifyListener modifyListener = new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// The widget's class name picks which array to read the current text from.
						String current = e.widget.toString().contains("CCombo")
								? owner.summaryCombos[row][column].getText() : owner.summaryTexts[row][column].getText();
						// Any change shows the limit and current text in the status line and sets
						// editing.
						owner.bottomGroup.setText("按<Esc>結束編輯|字串長度限制" + limit + "|" + current);
						owner.editing = true;
					}
				};
				VerifyListener verifyListener = new VerifyListener() {
					public void verifyText(VerifyEvent e) {
						RecordEditor.filterInput(e, mask);
					}
				};
				KeyAdapter keyListener = new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						owner.handleCellKey(e, owner.summaryTable, name, type, scale, lookupMethod, required,
								multiMethod, join, copyTo, unique, split, row, column, owner.summaryTexts, owner.summaryCombos);
					}
				};
				// Combo cells have a non-editable text, so their listeners go on the combo below
				// instead.
				if (text.getEditable()) {
					text.addVerifyListener(verifyListener);
					text.addKeyListener(keyListener);
					text.addModifyListener(modifyListener);
					text.addListener(SWT.FocusIn, fieldListener);
					text.addListener(SWT.FocusOut, fieldListener);
					text.addListener(SWT.Traverse, fieldListener);
				}
				if (owner.summaryCombos[i][j] != null) {
					owner.summaryCombos[i][j].addListener(SWT.FocusIn, fieldListener);
					owner.summaryCombos[i][j].addListener(SWT.FocusOut, fieldListener);
					owner.summaryCombos[i][j].addListener(SWT.Traverse, fieldListener);
					owner.summaryCombos[i][j].addVerifyListener(verifyListener);
					owner.summaryCombos[i][j].addKeyListener(keyListener);
					owner.summaryCombos[i][j].addModifyListener(modifyListener);
				}
				// The target cell takes focus on its editable text, else on its combo.
				if (i == focusRow && j == focusColumn) {
					if (text.getEditable()) {
						text.setFocus();
						focused = true;
					} else if (owner.summaryCombos[i][j] != null) {
						owner.summaryCombos[i][j].setFocus();
						focused = true;
					}
				}
			}
		}
		// If the target cell could not take focus, focusNext moves on from it; a negative index
		// means no focus is set.
		if (focusRow >= 0 && focusColumn >= 0 && !focused)
			owner.focusNext(owner.summaryTexts, owner.summaryCombos, focusRow, focusColumn);
	}
}
