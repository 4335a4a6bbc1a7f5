package app.order;

import app.common.DatabaseManager;
import app.editor.DbUtil;
import app.grid2.MultiSelectDialog;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 訂單欄位表格編輯器建立工作。
 *
 * <p>為訂單欄位表格 (fieldTable) 的每一列在「設定值」欄建立輸入文字框
 * （有選單清單時為下拉選單），「對應值」欄建立唯讀文字框，加上輸入監聽器，
 * 進入編輯狀態，並將輸入焦點移到指定的儲存格。</p>
 *
 * <p>欄位定義 (columnDefs) 各索引：[0] 選單方法、[1] 欄位名稱、[3] 資料型態、
 * [4] 長度、[5] 小數位數、[6] 輸入格式、[9] 唯讀 (x)、[10] 必填、[11] 下拉選單清單、
 * [12] 複選清單、[13] 對應資料表、[14] 自動帶入、[15] 不可空白、[16] 拆分設定。</p>
 */
final class StatusUpdater extends Thread implements Runnable {
    /** 關聯的訂單編輯視窗 */
    OrderEditWindow owner;

    /**
     * 建立訂單欄位表格的編輯器。
     *
     * @param owner    關聯的訂單編輯視窗
     * @param focusRow 取得焦點的列（-1 表示不指定）
     * @param focusCol 取得焦點的欄（-1 表示不指定）
     */
    StatusUpdater(OrderEditWindow owner, int focusRow, int focusCol) {
        this.owner = owner;
        owner.editing = true;
        Table table = owner.fieldTable;
        // Arrays span every table column, but columns 0 and 1 get no editors and stay null, so
        // users of these arrays must allow for nulls.
        owner.fieldTexts = new Text[table.getItemCount()][table.getColumnCount()];
        owner.fieldCombos = new CCombo[table.getItemCount()][table.getColumnCount()];
        boolean focused = false;
        for (int row = 0; row < owner.fieldTexts.length; row++) {
            // Table row n takes its definition from columnDefs entry n, so columnDefs needs at
            // least as many entries as the table has rows.
            String[] def = (String[]) owner.columnDefs.get(row);
            TableItem item = table.getItem(row);
            for (int col = 2; col < owner.fieldTexts[row].length; col++) {
                // Only column 2 is editable; later columns are built read-only with blue text.
                // Once any cell takes focus, |= keeps the flag true.
                focused |= createCell(owner, table, owner.fieldTexts, owner.fieldCombos, item, def, row, col, col == 2, row == focusRow && col == focusCol);
            }
        }
        // When the requested cell was read-only or missing, focus moves on from that position to
        // the next usable cell.
        if (focusRow >= 0 && focusCol >= 0 && !focused) {
            owner.focusNext(owner.fieldTexts, owner.fieldCombos, focusRow, focusCol);
        }
    }

    /**
     * 在表格的一個儲存格建立文字框（或下拉選單）與其監聽器。
     *
     * @return 該儲存格是否取得輸入焦點
     */
    static boolean createCell(OrderEditWindow owner, Table table, Text[][] texts, CCombo[][] combos, TableItem item,
            String[] def, int row, int col, boolean editable, boolean focus) {
        // The definition needs at least 17 entries; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String selectMethod = def[0];
        String columnName = def[1];
        String columnType = def[3];
        // def[5] and def[4] must be numeric text; anything else throws NumberFormatException.
        int scale = Integer.valueOf(def[5]);
        String verifyRule = def[6];
        // Flags compare case-insensitively; any value other than "x" or "y" counts as false.
        boolean readOnly = def[9].toLowerCase().equals("x");
        boolean required = def[10].toLowerCase().equals("y");
        String comboItems = def[11];
        String multiSelect = def[12];
        String lookupSource = def[13];
        String lookupTarget = def[14];
        boolean notEmpty = def[15].toLowerCase().equals("y");
        String splitSpec = def[16];
        int extraLength = 0;
        if (splitSpec.length() > 0) {
            // Commas and "@" both separate parts. Only a three-part spec widens the limit, by its
            // middle number: def[4] "10" with spec "A,4,B" gives 14.
            String[] parts = splitSpec.replace(",", "@").split("@");
            if (parts.length == 3) {
                extraLength = Integer.valueOf(parts[1]);
            }
        }
        int limit = extraLength + Integer.valueOf(def[4]);
        String value = item.getText(col);

        // Types containing "var" are text and align left; all others are treated as numbers and
        // align right.
        texts[row][col] = new Text(table, SWT.BORDER | (columnType.contains("var") ? SWT.LEFT : SWT.RIGHT));
        texts[row][col].setFont(DatabaseManager.fontRegistry.getFont(11));
        texts[row][col].setText(value);
        if (readOnly || !editable) {
            texts[row][col].setBackground(new Color(owner.display, new RGB(0, 255, 128)));
            texts[row][col].setEditable(false);
        } else {
            texts[row][col].setTextLimit(limit);
            texts[row][col].setBackground(new Color(owner.display, new RGB(255, 255, 0)));
            if (!columnType.contains("var")) {
                // Numeric editable values are shown through DbUtil.formatCurrency at the column's
                // scale instead of the raw table text.
                texts[row][col].setText(DbUtil.formatCurrency(value, scale));
            }
        }
        if (!editable) {
            texts[row][col].setForeground(new Color(owner.display, new RGB(0, 0, 255)));
        }

        CellListener listener = new CellListener(owner, table, texts, combos, columnName, columnType, scale, selectMethod,
                required, multiSelect, lookupSource, lookupTarget, notEmpty, splitSpec, verifyRule, limit, row, col);
        TableEditor editor = new TableEditor(table);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        // A combo is used only for an editable, writable cell with items; the hidden text field
        // still holds the value that gets validated.
        if (editable && !readOnly && comboItems.length() > 0) {
            // 下拉選單：選項為「值=說明」時只取值
            combos[row][col] = new CCombo(table, SWT.READ_ONLY);
            combos[row][col].setFont(DatabaseManager.fontRegistry.getFont(12));
            String[] items = comboItems.replace(",", "@").split("@");
            combos[row][col].setItems(items);
            combos[row][col].setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
            combos[row][col].setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
            texts[row][col].setEditable(false);
            texts[row][col].setVisible(false);
            int selected = 0;
            for (int k = 0; k < items.length; k++) {
                // The first item starting with the value wins, so an empty value matches item 0;
                // with no match item 0 is selected too, and its value replaces the cell text.
                if (items[k].startsWith(value)) {
                    selected = k;
                    break;
                }
            }
            combos[row][col].select(selected);
            // From "value=label" only the part before "=" is kept, e.g. "A=Active" gives "A".
            texts[row][col].setText(items[selected].contains("=") ? items[selected].split("=")[0] : items[selected]);
            editor.setEditor(combos[row][col], item, col);
            combos[row][col].addSelectionListener(listener);
            combos[row][col].addListener(SWT.FocusIn, listener);
            combos[row][col].addListener(SWT.FocusOut, listener);
            combos[row][col].addListener(SWT.Traverse, listener);
            combos[row][col].addKeyListener(listener);
            combos[row][col].addModifyListener(listener);
        } else {
            editor.setEditor(texts[row][col], item, col);
            // Read-only texts get no listeners, so they never validate, open a chooser or mark the
            // window changed.
            if (texts[row][col].getEditable()) {
                // A multi-select list takes precedence over a single select method for
                // double-click.
                if (multiSelect.length() > 0) {
                    texts[row][col].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
                    texts[row][col].addMouseListener(listener);
                } else if (selectMethod.length() > 0) {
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

        if (focus) {
            // A combo takes focus instead of its hidden text; a read-only text returns false so
            // the caller falls back to focusNext.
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

    /**
     * 儲存格輸入監聽器：焦點、確認與方向鍵交給 {@link OrderEditWindow#onCellEvent} 與
     * {@link OrderEditWindow#onCellKey}，輸入格式由 {@link OrderEditWindow#filterInput} 過濾，
     * 點擊兩次開啟選單，下拉選單選取後驗證並移到下一個欄位。
     */
    static final class CellListener extends SelectionAdapter implements Listener, KeyListener, VerifyListener, ModifyListener, MouseListener {
        private final OrderEditWindow owner;
        private final Table table;
        private final Text[][] texts;
        private final CCombo[][] combos;
        private final String columnName;
        private final String columnType;
        private final int scale;
        private final String selectMethod;
        private final boolean required;
        private final String multiSelect;
        private final String lookupSource;
        private final String lookupTarget;
        private final boolean notEmpty;
        private final String splitSpec;
        private final String verifyRule;
        private final int limit;
        private final int row;
        private final int col;

        CellListener(OrderEditWindow owner, Table table, Text[][] texts, CCombo[][] combos, String columnName, String columnType,
                int scale, String selectMethod, boolean required, String multiSelect, String lookupSource, String lookupTarget,
                boolean notEmpty, String splitSpec, String verifyRule, int limit, int row, int col) {
            this.owner = owner;
            this.table = table;
            this.texts = texts;
            this.combos = combos;
            this.columnName = columnName;
            this.columnType = columnType;
            this.scale = scale;
            this.selectMethod = selectMethod;
            this.required = required;
            this.multiSelect = multiSelect;
            this.lookupSource = lookupSource;
            this.lookupTarget = lookupTarget;
            this.notEmpty = notEmpty;
            this.splitSpec = splitSpec;
            this.verifyRule = verifyRule;
            this.limit = limit;
            this.row = row;
            this.col = col;
        }

        private boolean validate() {
            // The type is always "Text", also for combo cells; widgetSelected copies the combo
            // value into the text before validating.
            return owner.validateCell("Text", table, columnName, columnType, scale, required, lookupSource, lookupTarget,
                    notEmpty, splitSpec, row, col, texts, combos);
        }

        public final void handleEvent(Event evt) {
            owner.onCellEvent(evt, table, columnName, columnType, scale, required, lookupSource, lookupTarget, notEmpty,
                    splitSpec, row, col, texts, combos);
        }

        public final void keyPressed(KeyEvent evt) {
            owner.onCellKey(evt, table, columnName, columnType, scale, selectMethod, required, multiSelect, lookupSource,
                    lookupTarget, notEmpty, splitSpec, row, col, texts, combos);
        }

        public final void keyReleased(KeyEvent evt) {
        }

        public final void verifyText(VerifyEvent evt) {
            OrderEditWindow.filterInput(evt, verifyRule);
        }

        public final void modifyText(ModifyEvent evt) {
            // The status line shows the length limit and the current content; any edit marks the
            // window changed.
            String text = evt.widget instanceof CCombo ? ((CCombo) evt.widget).getText() : ((Text) evt.widget).getText();
            owner.bottomGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + limit + "|" + text);
            owner.changed = true;
        }

        public final void mouseDown(MouseEvent evt) {
        }

        public final void mouseUp(MouseEvent evt) {
        }

        public final void mouseDoubleClick(MouseEvent evt) {
            if (multiSelect.length() > 0) {
                // The dialog starts on its own thread and the cell is refreshed right after
                // starting it.
                new Thread(new MultiSelectDialog(owner.shell, multiSelect, texts, row, col)).start();
                owner.refreshCell(table, row, col, texts);
            } else {
                // Focus moves on after the lookup whether or not validate() passes.
                owner.runLookup(texts, selectMethod, texts[row][col].getText(), row, col);
                validate();
            }
            owner.focusNext(texts, combos, row, col);
        }

        public final void widgetSelected(SelectionEvent evt) {
            String text = combos[row][col].getText();
            // Only the value before "=" is kept; focus advances only when that value is valid.
            if (text.contains("=")) {
                text = text.split("=")[0];
            }
            texts[row][col].setText(text);
            if (validate()) {
                owner.focusNext(texts, combos, row, col);
            }
        }
    }
}
