/*
 * Draws a blue rectangle, five pixels wide, along the edge of a shell's client area each time the
 * shell is painted.
 */
package app.editor2;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// Paint listener to draw a decorative border around a shell
final class BorderPainter implements PaintListener {
    private final Shell shell;
    private final Display display;

    BorderPainter(Shell shell, Display display) {
        this.shell = shell;
        this.display = display;
    }

    public final void paintControl(PaintEvent e) {
        Shell sh = this.shell;
        Display dp = this.display;
        // The client area is read on every paint, so after a resize the rectangle follows the new
        // width and height.
        Rectangle bounds = sh.getClientArea();
        e.gc.setLineWidth(5);
        e.gc.setForeground(new Color(dp, new RGB(0, 0, 255)));
        e.gc.drawRectangle(0, 0, bounds.width, bounds.height);
    }
}
