/*
 * Paints a 5-pixel blue frame around a shell. On each paint event it reads the shell's current
 * client area and strokes a rectangle from the origin across that full width and height, so the
 * frame follows the shell's size.
 */
package app.form;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// 绘制外边框监听器
final class BorderPainter implements PaintListener { 
    private final Shell shell;
    private final Display display;
	
    // 構造函數
    BorderPainter(Shell shell0, Display display0){
        super();
        this.shell = shell0;
        this.display = display0;
    }

    // 绘制界面外边框
    public final void paintControl(PaintEvent event0){
        Rectangle rect = shell.getClientArea();
        event0.gc.setLineWidth(5);
        event0.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        event0.gc.drawRectangle(0, 0, rect.width, rect.height);
    }

}
