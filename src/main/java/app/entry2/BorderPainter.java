/*
 * Paints a blue frame around a shell's client area whenever that shell repaints; SortAction
 * attaches it to the borderless progress popup so the popup gets a visible edge.
 */
package app.entry2;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPainter implements PaintListener {

    private final Shell shell;
    private final Display display;

    BorderPainter(final SortAction sortAction, final Shell shell, final Display display) {
        this.shell = shell;
        this.display = display;
    }

    public final void paintControl(final PaintEvent paintEvent) {
        // The size is read from the client area on each paint, so the frame follows the shell's
        // current size.
        final Rectangle bounds = shell.getClientArea();
        paintEvent.gc.setLineWidth(5);
        paintEvent.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        paintEvent.gc.drawRectangle(0, 0, bounds.width, bounds.height);
    }
}
