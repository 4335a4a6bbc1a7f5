/*
 * Draws a progress bar's completion percentage over the bar, in red bold Courier and roughly
 * centred, on each paint. The value is the selection divided by the range, times 100. For example,
 * with minimum 0, maximum 100 and selection 25 the text is "25.0%", because the double result
 * keeps its decimal part.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

// 在进度条上显示进度监听器
final class ProgressTextPainter implements PaintListener { 
    private final ProgressBar bar;
    private final Display display;
		
    // 構造函數
    ProgressTextPainter(ProgressBar bar0, Display display0){
        super();
        this.bar = bar0;
        this.display = display0;
    }

    // 进度条变化事件处理
    public final void paintControl(PaintEvent event0){
        // 文本内容，进度条完成的百分比
        String text = (((double) bar.getSelection()) / (bar.getMaximum() - bar.getMinimum())) * 100 + "%";

        // 取得进度条大小
        Point size = bar.getSize();

        // 设置字体和颜色
        Font font = new Font(display, "Courier", 10, SWT.BOLD);
        // The font is created on every paint and disposed after drawing, so no font outlives one
        // paint event.
        event0.gc.setFont(font);
        event0.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));

        // 取得字体度量（用于精确定位字符串的位置）
        FontMetrics fontMetrics = event0.gc.getFontMetrics();
        // The text width is estimated as average character width times text length, so the
        // centring is approximate.
        int width = fontMetrics.getAverageCharWidth() * text.length();
        int height = fontMetrics.getHeight();

        event0.gc.drawString(text, (size.x - width) / 2, (size.y - height) / 2, true);
        font.dispose();
    }

}
