/*
 * Paints a 5-pixel blue frame around the client area of the progress shell it is attached to, each
 * time that shell is repainted; the listener instance passed to the constructor is not kept.
 */
package app.common;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class FrameBorderPainter implements PaintListener {

    private final Shell shell;
    private final Display display;

    FrameBorderPainter(ColumnSortListener owner, Shell shell, Display display) {
        this.shell = shell;
        this.display = display;
    }

    /**
     * The client area is read on each paint, so the frame follows the shell's current size.
     */
    public final void paintControl(PaintEvent paintEvent) {
        Rectangle rect = shell.getClientArea();
        paintEvent.gc.setLineWidth(5);
        paintEvent.gc.setForeground( new Color ( display, new RGB(0,0, 0xFF) ) );
        paintEvent.gc.drawRectangle(0, 0, rect.width, rect.height);
    }
}
