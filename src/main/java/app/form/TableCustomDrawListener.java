/*
 * Draws the selection highlight of table rows itself. For a selected item it fills the row across
 * the table's whole client width, using one colour on Linux and another elsewhere. It then clears
 * the SELECTED flag so the platform does not draw its own highlight. Unselected rows are left to
 * the platform.
 */
package app.form;

import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

// Custom draw实例
// 监听表格自繪
final class TableCustomDrawListener implements Listener {
    // 窗体
    private ReportWindow form;
    
    // 構造函数
    TableCustomDrawListener(ReportWindow form){
        super();
        this.form = form;
    }

    // 事件处理
    public final void handleEvent(Event event0){
        // Turn off hot highlight
        event0.detail &= ~SWT.HOT;

        // Only draw selected rows
        if ((event0.detail & SWT.SELECTED) == 0)
            return;

        Table table1 = ((Table) event0.widget);

        int clientWidth1 = table1.getClientArea().width;
        GC gc1 = event0.gc;
        // The GC's previous colours are saved here and restored after the fill, so the rest of the
        // item is drawn with its original colours.
        Color oldForeground = gc1.getForeground();
        Color oldBackground = gc1.getBackground();

        // 绘制高亮色
        if (((DbUtil.getOsName()).contains("linux"))){
            gc1.setBackground(new Color(this.form.display, new RGB(128, 64, 64)));
          } else {
            gc1.setBackground(new Color(this.form.display, new RGB(128, 255, 0)));
          }

        gc1.setForeground(new Color(this.form.display, new RGB(255, 255, 255)));
        gc1.fillRectangle(0, event0.y, clientWidth1, event0.height);
        gc1.setForeground(oldForeground);
        gc1.setBackground(oldBackground);
        // Clearing SELECTED tells the platform that the selection background has already been
        // drawn.
        event0.detail &= ~SWT.SELECTED;
    }

}
