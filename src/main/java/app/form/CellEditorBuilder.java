/*
 * Covers every cell of the form's detail table with a Text editor and stores each one in
 * form.detailFields, indexed by table row and column. One row of form.masterRows describes each
 * column, starting at the index DbQueries.indexOfColumn gives for "seq". The pointer advances only
 * past non-fixed columns. Fixed columns become read-only green fields. The other columns take
 * their alignment, colour, length limit and read-only state from their definition. Editable cells
 * get the focus, input-filter and key listeners, and also a double-click lookup when they have a
 * lookup code.
 */
package app.form;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 建立明細表各格編輯欄位並加監聽器
final class CellEditorBuilder extends Thread implements Runnable {
    // 窗體
    ReportWindow form;

    // 構造函數
    public CellEditorBuilder(ReportWindow form0) {
        super();
        this.form = form0;

        // The grid is sized from the table's item and column counts at this point, and every
        // listener below indexes it with the row and column captured here.
        this.form.detailFields = new Text[this.form.detailTable.getItemCount()][this.form.detailTable.getColumnCount()];
        int firstSeq = DbQueries.indexOfColumn(this.form.masterRows, "seq");
        // seq_index is a text list of table column numbers that are shown but never edited;
        // containsIndex matches whole numbers in it.
        String seq_index = DbQueries.buildSeqIndexList(this.form.masterRows); // 固定顯示的列清單

        for (int i = 0; i < this.form.detailFields.length; i++) {
            // 每列由第一個欄位定義開始
            int seq = firstSeq;
            // These copies of i and j are what the listeners keep as their cell coordinates.
            int finalI = i;
            TableItem item = this.form.detailTable.getItem(i);

            for (int j = 0; j < this.form.detailFields[i].length; j++) {
                int finalJ = j;
                TableEditor editor = new TableEditor(form.detailTable);

                // [0]查詢代碼, [3]資料型態, [6]格式, [9]唯读, [13][14]查詢參數
                String inquiry = (this.form.masterRows.get(seq)[0]);
                String detailLabel = (this.form.masterRows.get(seq)[3]);
                String pattern = (this.form.masterRows.get(seq)[6]);
                String readOnly = (this.form.masterRows.get(seq)[9]);
                String pickup = (this.form.masterRows.get(seq)[13]);
                String pickup_filter = (this.form.masterRows.get(seq)[14]);
                // Without a length in column 4 the text limit is 1; otherwise column 4 is parsed
                // as an integer, and a non-numeric value throws NumberFormatException.
                int max = 1;
                if ((this.form.masterRows.get(seq)[4]).length() > 0)
                    max = Integer.valueOf(this.form.masterRows.get(seq)[4]).intValue(); // 已设置长度

                // 固定顯示的列
                if (containsIndex(seq_index, j)){
                    // Fixed columns are chosen by table column j, not by seq, and they skip seq++,
                    // so the next editable column reads the same definition. For example, with
                    // fixed list "0,1" and a start of 5, columns 0 and 1 are fixed and column 2
                    // uses definition 5. The definition at seq is still read first, so that index
                    // must exist.
                    this.form.detailFields[i][j] = new Text(form.detailTable, SWT.LEFT);
                    this.form.detailFields[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
                    this.form.detailFields[i][j].setText(item.getText(j));
                    this.form.detailFields[i][j].setBackground(new Color(this.form.display, new RGB(0, 255, 128)));
                    this.form.detailFields[i][j].setForeground(new Color(this.form.display, new RGB(0, 0, 255)));
                    this.form.detailFields[i][j].setEditable(false);

                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;
                    editor.setEditor(this.form.detailFields[i][j], item, j);
                } else {
                // 可输入的列
                    // 建立格欄位
                    this.form.detailFields[i][j] = new Text(form.detailTable, SWT.BORDER
                            | (detailLabel.contains("var") ? SWT.LEFT : SWT.RIGHT));
                    // The alignment chosen above depends on the data type in definition column 3:
                    // a type containing "var" is left-aligned and any other type right-aligned.
                    this.form.detailFields[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
                    this.form.detailFields[i][j].setText(item.getText(j));

                    // 唯讀或可輸入的底色
                    if (readOnly.toLowerCase().equals("x")) {
                        // "x" in any letter case makes the column read-only; only writable columns
                        // get the text limit and the yellow background.
                        this.form.detailFields[i][j].setBackground(new Color(this.form.display, new RGB(0, 255, 128)));
                        this.form.detailFields[i][j].setEditable(false);
                    } else {
                        this.form.detailFields[i][j].setTextLimit(max);
                        this.form.detailFields[i][j].setBackground(new Color(this.form.display, new RGB(255, 255, 0)));
                    }

                    // 設定編輯器
                    if ((inquiry.length() > 0) && !readOnly.toLowerCase().equals("x")) {
                    // 有調用查詢
                        this.form.detailFields[i][j].setEditable(true);
                        // A writable column with a lookup code is forced editable here, even in
                        // column 0 or under a header starting with "|". Those two cases are locked
                        // only in the no-lookup branch below.
                        this.form.detailFields[i][j].setVisible(true); 
                        this.form.detailFields[i][j].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
                        editor.horizontalAlignment = SWT.LEFT;
                        editor.grabHorizontal = true;
                        editor.setEditor(this.form.detailFields[i][j], item, j);
                        this.form.detailFields[i][j].addMouseListener(new CellDoubleClickListener(this, inquiry
                                , finalI, finalJ, pickup, pickup_filter));
                    } else {
                    // 無調用查詢
                        // #0號列及標題以|開頭的列内容不可編輯
                        if (j == 0 || this.form.detailTable.getColumn(j).getText().startsWith("|"))
                            this.form.detailFields[i][j].setEditable(false);

                        editor.horizontalAlignment = SWT.LEFT;
                        editor.grabHorizontal = true;
                        editor.setEditor(this.form.detailFields[i][j], item, j);
                    }

                    // 下一個欄位指向
                    seq++;

                    // 各欄加同樣的監聽器
                    CellFocusListener focusListener = new CellFocusListener(this, finalI, finalJ);
                    CellInputFilter verifyListener = new CellInputFilter(this, pattern);
                    CellKeyListener keyListener = new CellKeyListener(this, inquiry, finalI, finalJ, pickup, 
                            pickup_filter);

                    // 只對可編輯欄位加監聽器
                    if (this.form.detailFields[i][j] != null) {
                        // This check runs after all branches above, so read-only columns, column 0
                        // and "|" columns get no verify, key or focus listener.
                        if (this.form.detailFields[i][j].getEditable()){
                            this.form.detailFields[i][j].addVerifyListener(verifyListener);
                            this.form.detailFields[i][j].addKeyListener(keyListener);
                            this.form.detailFields[i][j].addFocusListener(focusListener);
                        }
                    }
                }
            }
        }
    }

    // 判斷列清單中是否含有指定列號(整個數字比對)
    private static boolean containsIndex(String list, int index) {
        // Splits the list on runs of non-digits and compares whole tokens, so 1 does not match
        // "10,11", while "2, 10" with index 10 gives tokens "2" and "10" and returns true. A
        // leading separator yields an empty first token, which never equals a number.
        String target = String.valueOf(index);
        for (String token : list.split("\\D+")) {
            if (token.equals(target))
                return true;
        }
        return false;
    }
}
