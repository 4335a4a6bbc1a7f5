/*
 * Draws a blue rectangle around a shell's client area each time the shell repaints, which gives
 * the borderless window a visible frame.
 */
package app.order;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 進度視窗外框繪製監聽器：沿視窗邊緣畫出藍色外框。
 */
final class ShellPaintListener implements PaintListener {
    private final Shell shell;
    private final Display display;

    ShellPaintListener(Shell shell, Display display) {
        this.shell = shell;
        this.display = display;
    }

    public final void paintControl(PaintEvent evt) {
        // The client area is read again on every paint, so the frame follows the shell's current
        // size.
        Rectangle area = shell.getClientArea();
        evt.gc.setLineWidth(5);
        evt.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        evt.gc.drawRectangle(0, 0, area.width, area.height);
    }
}
