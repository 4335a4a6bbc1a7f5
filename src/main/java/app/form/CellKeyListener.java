/*
 * Handles keys pressed in one detail-table cell. F1 runs the cell's lookup when it has a lookup
 * code. F2 shows stock details for the item code in the same row: column 2 for tables whose name
 * starts with d_matr, column 1 for d_mpd. Up, Down and Enter first call applyLookup and move the
 * caret up, down or to the next field only when it returns true.
 */
package app.form;

import app.picker.MessageDialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

// 按键监听器
final class CellKeyListener implements KeyListener { 
    private CellEditorBuilder builder;
    private final String code;
    private final int row;
    private final int col;
    private final String type;
    private final String hint;
	
    // 構造函數
    CellKeyListener(CellEditorBuilder builder0, String code0, int row0, int col0, String type0, String hint0) {
        super();
        this.builder = builder0;
        this.code = code0;
        this.row = row0;
        this.col = col0;
        this.type = type0;
        this.hint = hint0;
    }

    /**
     * Only key presses are acted on; releases are ignored.
     */
    public final void keyReleased(KeyEvent event0){
    }

    public final void keyPressed(KeyEvent event0){
        // F1键
        if (event0.keyCode == SWT.F1) {
            // An empty code means the column has no lookup, so F1 does nothing.
            if (0 < code.length()) {
                // 開啟查詢欄位
                builder.form.openLookup(builder.form.detailFields, code, row, col);

                // 當前欄確認
                String value = builder.form.detailFields[row][col].getText();
                builder.form.detailFields[row][col].setText(value);

                // 將查詢選中的資料放到明細表中
                builder.form.applyLookup(builder.form.detailTable, type, hint, row, col, builder.form.detailFields);

                // 將游标移動下一個有效欄位等待輸入
                ReportWindow.focusNext(builder.form.detailFields, row, col);
            }
        } else if (event0.keyCode == SWT.F2) { // 對品號欄按F2, 顯示庫存資訊
            // index stays -1 for other tables, and the test below also rejects column 0, so F2
            // does nothing there or when the item-code cell is empty.
            int index = -1;
            if (builder.form.tableName.startsWith("d_matr")){
                index = 2;
            } else if (builder.form.tableName.startsWith("d_mpd")){
                index = 1;
            }

            if (index > 0){ 
                // 品號輸入後按F2顯示存貨庫存明細
                if (0 < builder.form.detailFields[row][index].getText().length()){ 	
                    String code0 = builder.form.detailFields[row][index].getText();
                    // Positions 0 to 4 of the returned array are shown as location, total quantity
                    // and the A, B and C warehouse quantities.
                    String[] inve = StockReport.getStockInfo(code0);
                    MessageDialogs.showInfo(builder.form.mainShell, "商品編號 : " + code0
                            + "\n\n庫位 : " + inve[0]             // 庫位
                            + "\n\n庫存量總倉 : " + inve[1]       // 庫存量
                            + "\n\n庫存量A倉 : " + inve[2]        // A庫存量
                            + "\n\n庫存量B倉 : " + inve[3]        // B庫存量
                            + "\n\n庫存量C倉 : " + inve[4]        // C庫存量
                            , false);
                }
            }
        } else if ((event0.keyCode == SWT.ARROW_UP) || (event0.keyCode == SWT.UP)) { // 上
            // If applyLookup returns false the caret stays in this cell.
            if (builder.form.applyLookup(builder.form.detailTable, type, hint, row, col, builder.form.detailFields)){
                // 光标上一格處理
                builder.form.focusPreviousField(builder.form.detailFields, row, col);
            }
        } else if ((event0.keyCode == SWT.ARROW_DOWN) || (event0.keyCode == SWT.DOWN)) { // 下
            if (builder.form.applyLookup(builder.form.detailTable, type, hint, row, col, builder.form.detailFields)){
                // 光標下降处理
                ReportWindow.focusBelow(builder.form.detailFields, row, col);
            }
        } else if ((event0.keyCode == SWT.CR) || (event0.keyCode == SWT.KEYPAD_CR)){
            // Enter and keypad Enter both apply the lookup value and then advance to the next
            // field, as F1 does after a lookup.
            if (builder.form.applyLookup(builder.form.detailTable, type, hint, row, col, builder.form.detailFields)){
                ReportWindow.focusNext(builder.form.detailFields, row, col);
            }
        }
    }

}
