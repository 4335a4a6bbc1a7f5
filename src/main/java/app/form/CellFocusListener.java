/*
 * Highlights a detail cell when it gains focus and resets its colour when it loses focus. An
 * editable cell turns orange, has its whole text selected, and has its coordinates stored in
 * form.selectedCell. A cell that is not editable turns green and passes focus down through
 * ReportWindow.focusBelow, so the caret skips it. On focus loss a non-null cell is painted yellow
 * whether or not it is editable.
 */
package app.form;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

// 获得焦点监听器
final class CellFocusListener implements FocusListener { 
    private CellEditorBuilder builder;
    private final int row;
    private final int col;
	
    // 構造函數
    CellFocusListener(CellEditorBuilder builder0, int row0, int col0){
        super();
        this.builder = builder0;
        this.row = row0;
        this.col = col0;
    }

    // 拿到游标触发的事件
    public final void focusGained(FocusEvent event0){
        // The null test guards only the editable branch; the else branch reads the same cell
        // without it.
        if (builder.form.detailFields[row][col] != null && builder.form.detailFields[row][col].getEditable()) {
            // The caret is placed at the end first and the text is then selected in full, so
            // typing replaces the whole value.
            builder.form.detailFields[row][col].setSelection(builder.form.detailFields[row][col]
                    .getText().length());  // 游標顯示在文字末尾
            builder.form.detailFields[row][col].setBackground(new Color(builder.form.display
                    , new RGB(255, 128, 0)));
            builder.form.detailFields[row][col].selectAll();
            builder.form.selectedCell = new int[] {row, col};
        } else {
            // 不可編輯欄, 游標自動下降
            builder.form.detailFields[row][col].setBackground(new Color(builder.form.display
                    , new RGB(0, 255, 128)));
            // 下降移動
            ReportWindow.focusBelow(builder.form.detailFields, row, col);
        }
    }

    // 失去游标触发的事件
    public final void focusLost(FocusEvent event0){
        // 恢复背景色
        if (builder.form.detailFields[row][col] != null)
            builder.form.detailFields[row][col].setBackground(new Color(builder.form.display, new RGB(255, 255, 0)));
    }

}
