/*
 * Lets a detail-table cell open its lookup with a double-click. The listener keeps the builder,
 * the lookup code, the cell's row and column and two lookup parameters. On a double-click it runs
 * the same sequence as the F1 key handler: open the lookup, write the cell's text back, apply the
 * chosen data to the row, and move the caret to the next field.
 */
package app.form;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

// 双击明细表各格监听器
final class CellDoubleClickListener implements MouseListener {
    private CellEditorBuilder builder;
    private final String code;
    private final int row;
    private final int col;
    /**
     * type and hint come from columns 13 and 14 of the cell's column definition and are passed to
     * applyLookup unchanged.
     */
    private final String type; 	
    private final String hint;
	
    // 構造函數
    CellDoubleClickListener(CellEditorBuilder builder0, String code0, int row0, int col0, final String type0,
            final String hint0) {
        super();
        this.builder = builder0;
        this.code = code0;
        this.row = row0;
        this.col = col0;
        this.type = type0;
        this.hint = hint0;
    }

    public final void mouseDown(MouseEvent e) {
    }

    public final void mouseUp(MouseEvent e) {
    }

    public final void mouseDoubleClick(MouseEvent me) {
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
}
