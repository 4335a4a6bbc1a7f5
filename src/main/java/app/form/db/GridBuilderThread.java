/*
 * Turns the owner's detail table into an editable form. It lays a Text, and for drop-down columns
 * a CCombo, over each cell from column 2 on, configured from the column definition for that row.
 * Every editable editor receives focus, traverse, verify, key and modify listeners that carry the
 * column's rules. The requested row and column then take focus, or focus moves to the next cell.
 * All of this runs in the constructor, which creates SWT widgets and so must run on the display
 * thread.
 */
package app.form.db;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class GridBuilderThread extends Thread implements Runnable {

	OrderEditWindow owner;

	public GridBuilderThread(OrderEditWindow o, int row, int column) {
		super();
		owner = o;
		owner.editLocked = true;
		// Captures column 2 of table row 5 before editors cover it. getItems()[5] requires at
		// least six rows.
		owner.statusText = owner.detailTable.getItems()[5]
				.getText(2);
		// Both arrays span the whole table. Entries in columns 0 and 1, and combo entries outside
		// drop-down cells, stay null, so every reader must null-check.
		owner.detailTexts = new Text[owner.detailTable.getItemCount()][owner.detailTable
				.getColumnCount()];
		owner.detailCombos = new CCombo[owner.detailTable.getItemCount()][owner.detailTable
				.getColumnCount()];
		boolean cellInFocus = false;
		for (int i = 0; i < owner.detailTexts.length; i++) {
			// - Get column datatype and column name

			int ii = i;

			// Definition i describes table row i. Index 0 is a lookup table, 1 the name, 3 the
			// type, and 5 a size used both by formatCurrency and as the listeners' length
			// argument. Index 6 is a verify pattern, 9 holds "x" for read-only, 10 and 15 are "y"
			// flags, 11 lists drop-down items, 12 names a multi-select method, 13 and 14 are the
			// limits, and 16 is a decimal spec.
			String tabl = ((String[]) owner.columnDefs.get(i))[0];
			String nama = ((String[]) owner.columnDefs.get(i))[1];
			String cnvt = ((String[]) owner.columnDefs.get(i))[3];
			int ssps = Integer.valueOf(((String[]) owner.columnDefs.get(i))[5]);
			String vrfy = ((String[]) owner.columnDefs.get(i))[6];
			String edit = ((String[]) owner.columnDefs.get(i))[9];
			boolean must = ((String[]) owner.columnDefs.get(i))[10].toLowerCase()
					.equals("y");
			String dmst = ((String[]) owner.columnDefs.get(i))[11];
			String qryl = ((String[]) owner.columnDefs.get(i))[12];
			String mnvl = ((String[]) owner.columnDefs.get(i))[13];
			String mxvl = ((String[]) owner.columnDefs.get(i))[14];
			boolean uniq = ((String[]) owner.columnDefs.get(i))[15].toLowerCase()
					.equals("y");
			String mscl = ((String[]) owner.columnDefs.get(i))[16];
			int dsps = 0;
			// Commas become "@" before splitting. For a three-part spec such as "10,2,0", the
			// middle 2 is added to the index 4 width, so a width of 8 gives a text limit of 10.
			// Any other part count adds nothing.
			if (mscl.length() > 0) {
				String[] cols = mscl.replace(",", "@").split("@");
				if (cols.length == 3) {
					dsps = Integer.valueOf(cols[1]);
				}
			}
			int wdth = dsps + Integer.valueOf(((String[]) owner.columnDefs.get(i))[4]);
			TableItem item = owner.detailTable.getItem(i);
			// Columns 0 and 1 stay plain labels. Only column 2 and beyond get editors.
			for (int j = 2; j < owner.detailTexts[i].length; j++) {
				String cellValue = item.getText(j);
				int jj = j;
				// Types containing "var" are left-aligned, and all others are right-aligned.
				owner.detailTexts[i][j] = new Text(owner.detailTable, SWT.BORDER
						| (cnvt.contains("var") ? SWT.LEFT
								: SWT.RIGHT));
				owner.detailTexts[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
				owner.detailTexts[i][j].setText(item.getText(j));
				// An index 9 value of "x" makes the cell read-only with a green background.
				// Otherwise it is yellow and limited to the computed width.
				if (edit.toLowerCase().equals("x")) {
					owner.detailTexts[i][j].setBackground(new Color(owner.display,
							new RGB(0, 255, 128)));
					owner.detailTexts[i][j].setEditable(false);
				} else {
					owner.detailTexts[i][j].setTextLimit(wdth);
					owner.detailTexts[i][j].setBackground(new Color(owner.display,
							new RGB(255, 255, 0)));
				}
				// A non-"var" value in column 2 is reformatted by formatCurrency, using index 5.
				if ((j == 2)
						&& !cnvt.contains("var")) {
					owner.detailTexts[i][j].setText(DbUtil
							.formatCurrency(cellValue, ssps));
				}
				// In an editable row, column 2 chooses its editor in this order: a drop-down when
				// index 11 has items, else a multi-select lookup when index 12 is set, else a
				// single lookup when index 0 is set. Any other cell gets a plain text, made
				// read-only outside column 2.
				TableEditor editor = new TableEditor(owner.detailTable);
				//- Add cell combo if applicable

				if (((j == 2)) && (dmst.length() > 0)
						&& (edit.toLowerCase()
								.equals("x") == false)) {
					owner.detailCombos[i][j] = new CCombo(
							owner.detailTable, SWT.READ_ONLY);
					owner.detailCombos[i][j].setText(cellValue);
					owner.detailCombos[i][j].setTextLimit(wdth);
					owner.detailCombos[i][j].setFont(DatabaseManager.fontRegistry
							.getFont(12));
					String[] capt = dmst.replace(",", "@").split("@");
					owner.detailCombos[i][j].setItems(capt);
					owner.detailCombos[i][j]
							.setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
					owner.detailCombos[i][j]
							.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					// The text stays behind the combo, hidden and read-only, as the holder of the
					// stored code.
					owner.detailTexts[i][j].setEditable(false);
					owner.detailTexts[i][j].setVisible(false);
					// Selects the first item that starts with the cell value. For value "B" with
					// items "A=Active" and "B=Blocked", index 1 is selected. An empty value
					// matches item 0, and a value with no match still leaves cidx at 0.
					int cidx = 0;
					for (int k = 0; k < capt.length; k++) {
						String enty = owner.detailCombos[i][j]
								.getItem(k);
						if (enty.startsWith(cellValue)) {
							//- Select the item
							owner.detailCombos[i][j].select(k);
							cidx = k;
							break;
						}
					}
					// The hidden text receives the code of the chosen item, or of item 0 when
					// nothing matched.
					String fval = owner.detailCombos[i][j].getItem(cidx);
					if (fval.contains("=")) {
						String[] word = fval.split("=");
						if (word.length > 0) {
							owner.detailTexts[ii][jj].setText(word[0]);
						}
					} else {
						owner.detailTexts[ii][jj].setText(fval);
					}
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(owner.detailCombos[i][j], item, j);
					owner.detailCombos[i][j].addSelectionListener(
							new ComboSelectionAdapter(this,
									ii, jj, nama, cnvt, ssps, must, mnvl,
									mxvl, uniq, mscl));

				} else if ((j == 2) && (qryl.length() > 0)
						&& (edit.toLowerCase()
								.equals("x") == false)) {
					owner.detailTexts[i][j].setEditable(true);
					owner.detailTexts[i][j].setVisible(true);
					owner.detailTexts[i][j].setToolTipText("呼叫複選單方法 :\n\n按F1"
							+ "\n點擊滑鼠兩次");
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(
							owner.detailTexts[i][j], item, j);
					owner.detailTexts[i][j].addMouseListener(
							new MultiSelectLookupListener(this,
									qryl, ii, jj));
				} else if ((j == 2) && (tabl.length() > 0)
						&& (edit.toLowerCase()
								.equals("x") == false)) {
					owner.detailTexts[i][j].setEditable(true);
					owner.detailTexts[i][j].setVisible(true);
					owner.detailTexts[i][j].setToolTipText("呼叫選單方法 :\n\n按F1"
							+ "\n點擊滑鼠兩次");
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(
							owner.detailTexts[i][j], item, j);
					owner.detailTexts[i][j].addMouseListener(
							new SingleSelectLookupListener(this,
									tabl, ii, jj, nama, cnvt, ssps, must,
									mnvl, mxvl, uniq, mscl));
				} else {
					if (j != 2) {
						owner.detailTexts[i][j].setEditable(false);
					}
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(owner.detailTexts[i][j], item, j);
				}
				//- Add listeners
				if (j == 3) {
					// Column 3 ends up with a green background and blue text, replacing the
					// background set above.
					owner.detailTexts[i][j].setBackground(new Color(owner.display,
							new RGB(0, 255, 128)));
					owner.detailTexts[i][j].setForeground(new Color(
							owner.display, new RGB(0, 0, 255)));
				}
				// Each cell gets its own listener instances. ii and jj carry that cell's row and
				// column.
				Listener listener = new CellEventListener(this, nama, cnvt,
						ssps, must, mnvl, mxvl, uniq, mscl, ii, jj);
				ModifyListener modifyListener = new CellModifyListener(
						this, wdth, ii, jj);
				VerifyListener verifyListener = new CellVerifyListener(
						this, vrfy);
				KeyListener keyListener = new CellKeyListener(this,
						nama, cnvt, ssps, tabl, must, qryl, mnvl, mxvl,
						uniq, mscl, ii, jj);
				// Read-only texts get no listeners, including those hidden behind a combo. In
				// drop-down cells the combo receives them instead.
				if ((owner.detailTexts[i][j] != null)
						&& owner.detailTexts[i][j].getEditable()) {
					owner.detailTexts[i][j].addVerifyListener(verifyListener);
					owner.detailTexts[i][j].addKeyListener(keyListener);
					owner.detailTexts[i][j].addModifyListener(modifyListener);
					owner.detailTexts[i][j].addListener(SWT.FocusIn, listener);
					owner.detailTexts[i][j].addListener(SWT.FocusOut, listener);
					owner.detailTexts[i][j].addListener(SWT.Traverse, listener);
				}
				if (owner.detailCombos[i][j] != null) {
					owner.detailCombos[i][j].addListener(SWT.FocusIn, listener);
					owner.detailCombos[i][j].addListener(SWT.FocusOut, listener);
					owner.detailCombos[i][j].addListener(SWT.Traverse, listener);
					owner.detailCombos[i][j].addVerifyListener(verifyListener);
					owner.detailCombos[i][j].addKeyListener(keyListener);
					owner.detailCombos[i][j]
							.addModifyListener(modifyListener);
				}

				// The requested cell takes focus through its text if that text is editable, else
				// through its combo.
				if (i == row && j == column) {
					if (owner.detailTexts[i][j] != null &&
							owner.detailTexts[i][j].getEditable()) {
						owner.detailTexts[i][j].setFocus();
						cellInFocus = true;
					} else if (owner.detailCombos[i][j] != null) {
						owner.detailCombos[i][j].setFocus();
						cellInFocus = true;
					}
				}
			}
		}
		// When the requested cell could not take focus, for example a read-only cell or column 0
		// or 1, focusNext moves on from it. A negative row or column skips focusing entirely.
		if (row >= 0 && column >= 0) {
			if (cellInFocus == false) {
				owner.focusNext(owner.detailTexts, owner.detailCombos,
						row, column);
			}
		}
	}
}
