/*
 * Turns the detail table of a RecordEditor into an editable grid and puts the editor into edit
 * mode, all inside the constructor. For every detail row it reads that row's column settings from
 * columnInfo. For each table column from index 2 on, it creates a Text cell, and for column 2
 * possibly a read-only CCombo, each placed over the table with a TableEditor. Each cell then gets
 * verify, key, modify and focus listeners that hold this object and reach the shared fieldTexts
 * and fieldCombos grids. Finally it focuses the requested cell or the next usable one and disables
 * every control except save and discard.
 */
package app.editor2;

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

final class EditorSetupThread extends Thread implements Runnable {
    /**
     * Every listener created here reaches the editor's grids and tables through this reference.
     */
    RecordEditor editor;

    public EditorSetupThread(RecordEditor m1, int row, int column) {
        super();

        editor = m1;

        editor.closed = true;
        // Both grids span the whole detail table, but columns 0 and 1 are never filled, so their
        // cells stay null and later loops must check for null.
        m1.fieldTexts = new Text[m1.detailTable.getItemCount()][m1.detailTable.getColumnCount()];
        m1.fieldCombos = new CCombo[m1.detailTable.getItemCount()][m1.detailTable.getColumnCount()];
        boolean focived = false;
        Color c;

        for (int r = 0; r < m1.fieldTexts.length; r++) {
            int field = r;
            // Entry 3 picks alignment and number formatting, entry 4 plus the binding offset gives
            // the text limit, and entry 5 is the decimal count. An entry 9 equal to "x" in any
            // case makes the cell read-only, and entries 11, 12 and 0 decide between combo,
            // multi-select and single-select cells. Entries 10 and 15 are true only for "y" in any
            // case.
            String callMethod = ((String[]) m1.columnInfo.get(r))[0];   // Method
            String callMethod2 = ((String[]) m1.columnInfo.get(r))[1];  // Method Value
            String dataType = ((String[]) m1.columnInfo.get(r))[3];
            int decimal = Integer.valueOf(((String[]) m1.columnInfo.get(r))[5]);
            String validation = ((String[]) m1.columnInfo.get(r))[6];
            String modifyCode = ((String[]) m1.columnInfo.get(r))[9];
            boolean cnd = ((String[]) m1.columnInfo.get(r))[10].toLowerCase().equals("y");
            boolean cnd2 = false;
            String items = ((String[]) m1.columnInfo.get(r))[11];
            String select = ((String[]) m1.columnInfo.get(r))[12];
            String select2 = ((String[]) m1.columnInfo.get(r))[13];
            String find = ((String[]) m1.columnInfo.get(r))[14];
            cnd2 = ((String[]) m1.columnInfo.get(r))[15].toLowerCase().equals("y");
            String item = ((String[]) m1.columnInfo.get(r))[16];

            String[] bindings = null;
            int mtaitem = 0;
            // Commas and at signs both separate binding parts. Only a three-part binding adds its
            // middle part, parsed as an int, to the text limit. Example: bindings "k,5,v" with
            // entry 4 "10" give dim 15, while a two-part binding leaves dim at 10.
            if (item.length() > 0) {
                bindings = item.replace(",", "@").split("@");
                if (bindings.length == 3)
                    mtaitem = Integer.valueOf(bindings[1]);
            }

            int dim = mtaitem +
                    Integer.valueOf(((String[]) m1.columnInfo.get(r))[4]);
            TableItem tm = m1.detailTable.getItem(r);
            for (int c2 = 2; c2 < m1.fieldTexts[r].length; c2++) {
                String static_ = tm.getText(c2);
                int a5 = c2;
                // Types whose name contains "var" are left-aligned and kept as typed. Every other
                // type is right-aligned and, in column 2, reformatted with DbUtil.formatCurrency
                // using the decimal count.
                m1.fieldTexts[r][c2] = new Text(m1.detailTable, SWT.BORDER | ((dataType.contains("var")) ?
                        SWT.LEFT : SWT.RIGHT));

                m1.fieldTexts[r][c2].setFont(
                        DatabaseManager.fontRegistry.getFont(11)
                );

                m1.fieldTexts[r][c2].setText(tm.getText(c2));

                // A modify code of "x" gives a green, non-editable cell with no text limit. Any
                // other code gives a yellow cell limited to dim characters.
                if (modifyCode.toLowerCase().equals("x")) {
                    c = new Color(m1.display, new RGB(0, 255, 128));
                    m1.fieldTexts[r][c2].setBackground(c);
                    m1.fieldTexts[r][c2].setEditable(false);
                } else {
                    m1.fieldTexts[r][c2].setTextLimit(dim);
                    c = new Color(m1.display, new RGB(255, 255, 0));
                    m1.fieldTexts[r][c2].setBackground(c);
                }


                if (c2 == 2 && !dataType.contains("var")) {
                    m1.fieldTexts[r][c2].setText(
                            DbUtil.formatCurrency(
                                    static_,
                                    decimal
                            )
                    );
                }

                // This local TableEditor shadows the editor field inside the loop, so editor here
                // never means the RecordEditor; m1 does.
                TableEditor editor = new TableEditor(m1.detailTable);

                // Only column 2 of a row whose modify code is not "x" can get a chooser, and the
                // kinds are tried in a fixed order. A non-empty item list makes a combo; otherwise
                // a multi-select method makes a double-click text; otherwise a single-select
                // method does. All other cells are plain.
                if (c2 == 2 && items.length() > 0 && !modifyCode.toLowerCase().equals("x")) {
                    m1.fieldCombos[r][c2] = new CCombo(m1.detailTable, SWT.READ_ONLY);
                    m1.fieldCombos[r][c2].setText(static_);

                    m1.fieldCombos[r][c2].setTextLimit(dim);
                    m1.fieldCombos[r][c2].setFont(
                            DatabaseManager.fontRegistry.getFont(12)
                    );

                    String[] listing = items.replace(",", "@").split("@");
                    m1.fieldCombos[r][c2].setItems(listing);

                    m1.fieldCombos[r][c2].setBackground(m1.display.getSystemColor(SWT.COLOR_YELLOW));
                    m1.fieldCombos[r][c2].setForeground(m1.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));

                    // 設定為不可輸入
                    m1.fieldTexts[r][c2].setEditable(false);
                    // The text behind a combo stays in the grid, hidden and non-editable. Code
                    // reading fieldTexts still sees the chosen value while the combo takes the
                    // input.
                    m1.fieldTexts[r][c2].setVisible(false);

                    int a3 = 0;
                    // The first item that starts with the stored cell text is selected. If none
                    // matches, a3 stays 0 and item 0's value is still copied into the text cell.
                    for (int r2 = 0; r2 < listing.length; r2++) {
                        if (m1.fieldCombos[r][c2].getItem(r2).startsWith(static_)) {
                            m1.fieldCombos[r][c2].select(r2);
                            a3 = r2;
                            break;
                        }
                    }

                    // 將選取內容設定於文字欄位
                    String comboItem = m1.fieldCombos[r][c2].getItem(a3);

                    // As in ComboSelectionAdapter, an entry with an equals sign gives only its
                    // first part to the text cell.
                    if (comboItem.contains("=")) {
                        String[] list = comboItem.split("=");

                        if (list.length > 0) {
                            m1.fieldTexts[field][a5].setText(list[0]);
                        }
                    } else
                        m1.fieldTexts[field][a5].setText(comboItem);

                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;

                    editor.setEditor(m1.fieldCombos[r][c2], tm, c2);
                    // The adapter receives the same column settings that the focus and key
                    // listeners below get, so picking an item runs the same applyFieldValue check.
                    m1.fieldCombos[r][c2].addSelectionListener(new ComboSelectionAdapter(

                            // Caller
                            this,

                            // Parameters
                            field,
                            a5,
                            callMethod2,
                            dataType,
                            decimal,
                            cnd,
                            select2,
                            find,
                            cnd2,
                            item
                    ));
                } else if (c2 == 2 && select.length() > 0 && !modifyCode.toLowerCase().equals("x")) {
                    m1.fieldTexts[r][c2].setEditable(true);
                    m1.fieldTexts[r][c2].setVisible(true);
                    String msg = "呼叫複選單方法 :";

                    msg += "\n\n按F1\n";
                    msg += "點擊滑鼠兩次";

                    m1.fieldTexts[r][c2].setToolTipText(msg);

                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;
                    editor.setEditor(m1.fieldTexts[r][c2], tm, c2);
                    // Double-clicking the cell opens the multi-select dialog for select.
                    m1.fieldTexts[r][c2].addMouseListener(new MultiSelectMouseListener(

                            // Caller
                            this,

                            // Parameters
                            select,
                            field,
                            a5
                    ));
                } else if (c2 == 2 && callMethod.length() > 0 && !modifyCode.toLowerCase().equals("x")) {
                    m1.fieldTexts[r][c2].setEditable(true);
                    m1.fieldTexts[r][c2].setVisible(true);
                    String msg = "呼叫選單方法 :";

                    msg += "\n\n按F1\n";
                    msg += "點擊滑鼠兩次";

                    m1.fieldTexts[r][c2].setToolTipText(msg);

                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;
                    editor.setEditor(m1.fieldTexts[r][c2], tm, c2);
                    m1.fieldTexts[r][c2].addMouseListener(new SingleSelectMouseListener(

                            // Caller
                            this,

                            // Parameters
                            callMethod,
                            field,
                            a5,
                            callMethod2,
                            dataType,
                            decimal,
                            cnd,
                            select2,
                            find,
                            cnd2,
                            item
                    ));
                } else {
                    // Plain cells stay editable only in column 2. Columns 3 and up become
                    // read-only here, if modify code "x" has not already made them so.
                    if (c2 != 2)
                        m1.fieldTexts[r][c2].setEditable(false);

                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;
                    editor.setEditor(m1.fieldTexts[r][c2], tm, c2);
                }

                // Event controls
                Listener focusListener = new CellFocusListener(

                        // Caller
                        this,

                        // Parameters
                        callMethod2,
                        dataType,
                        decimal,
                        cnd,
                        select2,
                        find,
                        cnd2,
                        item,
                        field,
                        a5
                );

                ModifyListener modifyListener = new StatusTextListener(
                        this,
                        dim,
                        field,
                        a5
            );

                VerifyListener verifyListener = new VerifyTextListener(

                        // Caller
                        this,

                        // Parameters
                        validation
                );

                KeyListener cellKeylistener = new CellKeyListener(

                        // Caller
                        this,

                        // Parameters
                        callMethod2,
                        dataType,
                        decimal,
                        callMethod,
                        cnd,
                        select,
                        select2,
                        find,
                        cnd2,
                        item,
                        field,
                        a5
                );

                // Listeners go only on editable texts, so read-only cells, including the hidden
                // text behind a combo, get none. A combo receives the same listener instances
                // instead.
                if (m1.fieldTexts[r][c2] != null && m1.fieldTexts[r][c2].getEditable()) {
                    m1.fieldTexts[r][c2].addVerifyListener(verifyListener);
                    m1.fieldTexts[r][c2].addKeyListener(cellKeylistener);
                    m1.fieldTexts[r][c2].addModifyListener(modifyListener);
                    m1.fieldTexts[r][c2].addListener(SWT.FocusIn, focusListener);
                    m1.fieldTexts[r][c2].addListener(SWT.FocusOut, focusListener);
                    m1.fieldTexts[r][c2].addListener(SWT.Traverse, focusListener);
                }

                if (m1.fieldCombos[r][c2] != null) {
                    m1.fieldCombos[r][c2].addListener(SWT.FocusIn, focusListener);
                    m1.fieldCombos[r][c2].addListener(SWT.FocusOut, focusListener);
                    m1.fieldCombos[r][c2].addListener(SWT.Traverse, focusListener);
                    m1.fieldCombos[r][c2].addVerifyListener(verifyListener);
                    m1.fieldCombos[r][c2].addKeyListener(cellKeylistener);
                    m1.fieldCombos[r][c2].addModifyListener(modifyListener);
                }

                // The requested cell takes focus only if it accepts input. A row and column
                // outside the grid, or a read-only plain cell, leave focived false.
                if (r == row && c2 == column) {
                    if (m1.fieldTexts[r][c2] != null &&
                            m1.fieldTexts[r][c2].getEditable()) {
                        m1.fieldTexts[r][c2].setFocus();
                        focived = true;
                    } else if (m1.fieldCombos[r][c2] != null) {
                        m1.fieldCombos[r][c2].setFocus();
                        focived = true;
                    }
                }
            }
        }

        /*
         * 先找下一個作用欄位
         */
        if (!focived) {
            // When no cell has focus, focusNext is given the requested row to pick the next usable
            // field from.
            m1.focusNext(m1.fieldTexts, m1.fieldCombos, row);
        }

        // 設定可用 / 不可用控制
        m1.topGroup.setEnabled(false);
        m1.toolGroup.setEnabled(false);
        m1.saveButton.setEnabled(true);
        m1.discardButton.setEnabled(true);
        m1.selectAllButton.setEnabled(false);
        m1.deselectAllButton.setEnabled(false);
        m1.invertButton.setEnabled(false);
        m1.rangeButton.setEnabled(false);
        m1.searchButton.setEnabled(false);

        // callButtons may be null and is skipped in that case. toolBars is looped over without a
        // check, so it must be set before this constructor runs.
        if (m1.callButtons != null) {
            for (int r = 0; r < m1.callButtons.length; r++) {
                m1.callButtons[r].setEnabled(false);
            }
        }

        for (int r = 0; r < m1.toolBars.length; r++) {
            m1.toolBars[r].setEnabled(false);
        }

        m1.bottomGroup.setText("按<Esc>結束編輯");
    }
}
