/*
 * Builds one SWT Text editor over every cell of the owner's summary table and stores it in
 * owner.gridTexts, which the cell listeners later index by row and column. Each cell is styled
 * from a row of owner.summaryColumnDefs, read from the 'seq' definition onward. Cells whose index
 * is in the group-break list become read-only green cells. Other cells take a text limit, colours
 * and editability from their definition. Editable ones receive a verify filter, a key listener and
 * a focus listener, and all of these reach back to the owner through this object.
 */
package ui;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
		 * 為明細框建立欄位編輯器、驗證監聽器。
		 */
		final class CellEditorBuilder extends Thread implements Runnable {
			/**
			 * Shared with every listener created here; they read and write grid state through it.
			 */
			DataEntryWindow owner;
			/**
			 * 建立明細框各欄位的文字框與監聽器。
			 */
			public CellEditorBuilder(DataEntryWindow owner) {
		        super();
		        this.owner = owner;
		        final Display display = owner.display;

		        // Sized from the table as it is now, so rows or columns added later have no
		        // editor.
		        owner.gridTexts = new Text[owner.summaryTable.getItemCount()][owner.summaryTable.getColumnCount()];

		        int i, j;
		        int desc = RecordStore.indexOfColumn(owner.summaryColumnDefs, "seq");
		        String polyo = RecordStore.groupBreakIndexes(owner.summaryColumnDefs);
		        for (i = 0; i < owner.gridTexts.length; i++) {
		        	// 每列皆自 seq 欄位定義起重新對應
		        	int desc0 = desc;
		        	final int rindx = i;
		            final TableItem item = owner.summaryTable.getItem(i);
		            for (j = 0; j < owner.gridTexts[i].length; j++) {
		            	final int cindx = j;
		                final TableEditor editor = new TableEditor(owner.summaryTable);
		                final String sfld = owner.summaryColumnDefs.get(desc0)[0];
		                final String type = owner.summaryColumnDefs.get(desc0)[3];
		                final String format = owner.summaryColumnDefs.get(desc0)[6];
		                final String usrend = owner.summaryColumnDefs.get(desc0)[9];
		                final String zrlKey = owner.summaryColumnDefs.get(desc0)[13];
		                final String script = owner.summaryColumnDefs.get(desc0)[14];
		                // An empty length entry gives a limit of 1; a non-numeric one throws
		                // NumberFormatException.
		                int flen = (owner.summaryColumnDefs.get(desc0)[4].length() > 0) ? Integer.valueOf(owner.summaryColumnDefs.get(desc0)[4]).intValue() : 1;
		                // Wrapping j in commas makes the match exact: with a list such as ',3,12',
		                // the test string ',3,12,' contains ',12,' but not ',1,'.
		                if ((polyo + ",").contains("," + j + ",")) {
		                    owner.gridTexts[i][j] = new Text(owner.summaryTable, SWT.LEFT);
		                    owner.gridTexts[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
		                    owner.gridTexts[i][j].setText(item.getText(j));
		                    owner.gridTexts[i][j].setBackground(new Color(display, new RGB(0, 255, 128)));
		                    owner.gridTexts[i][j].setForeground(new Color(display, new RGB(0, 0, 255)));
		                    owner.gridTexts[i][j].setEditable(false);
		                    editor.horizontalAlignment = SWT.LEFT;
		                    editor.grabHorizontal = true;
		                    editor.setEditor(owner.gridTexts[i][j], item, j);
		                }
		                else {
		                    owner.gridTexts[i][j] = new Text(owner.summaryTable, SWT.BORDER | (type.contains("var") ? SWT.LEFT : SWT.RIGHT));
		                    owner.gridTexts[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
		                    owner.gridTexts[i][j].setText(item.getText(j));
		                    // An 'x' flag in either case makes the cell read-only; only writable
		                    // cells get the length limit.
		                    if (usrend.toLowerCase().equals("x")) {
		                        owner.gridTexts[i][j].setBackground(new Color(display, new RGB(0, 255, 128)));
		                        owner.gridTexts[i][j].setEditable(false);
		                    }
		                    else {
		                        owner.gridTexts[i][j].setTextLimit(flen);
		                        owner.gridTexts[i][j].setBackground(new Color(display, new RGB(255, 255, 0)));
		                    }
		                    // Cells with a lookup key become editable and get the F1 and
		                    // double-click tooltip, and only these cells are given the
		                    // double-click lookup.
		                    if (sfld.length() > 0 && (!usrend.toLowerCase().equals("x"))) {
		                        owner.gridTexts[i][j].setEditable(true);
		                        owner.gridTexts[i][j].setVisible(true);
		                        owner.gridTexts[i][j].setToolTipText("呼叫選單方法 :\n\n"
		                                  + "按F1\n"
		                                  + "點擊滑鼠兩次");
		                        editor.horizontalAlignment = SWT.LEFT;
		                        editor.grabHorizontal = true;
		                        editor.setEditor(owner.gridTexts[i][j], item, j);
		                        owner.gridTexts[i][j].addMouseListener(new CellDoubleClickListener(this, sfld, rindx, cindx, zrlKey, script));
		                    }
		                    else {
		                        // Column 0 and columns whose header starts with '|' are locked;
		                        // other key-less cells keep their default editability.
		                        if ((j == 0) || (owner.summaryTable.getColumn(j).getText().startsWith("|"))) {
		                            owner.gridTexts[i][j].setEditable(false);
		                        }
		                        editor.horizontalAlignment = SWT.LEFT;
		                        editor.grabHorizontal = true;
		                        editor.setEditor(owner.gridTexts[i][j], item, j);
		                    }
		                    desc0++;
		                    final FocusListener fipo = new CellFocusListener(this, rindx, cindx);
		                    final VerifyListener cpak = new CellInputFilter(this, format);
		                    final KeyListener epak = new CellKeyListener(this, sfld, rindx, cindx, zrlKey, script);
		                    // Listeners go only on cells that ended up editable, so read-only
		                    // cells never filter input or react to keys.
		                    if (owner.gridTexts[i][j] != null && owner.gridTexts[i][j].getEditable()) {
		                        owner.gridTexts[i][j].addVerifyListener(cpak);
		                        owner.gridTexts[i][j].addKeyListener(epak);
		                        owner.gridTexts[i][j].addFocusListener(fipo);
		                    } // if
		                }
		            } // for
		        } // for

			}

		}
