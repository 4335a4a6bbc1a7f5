/*
 * Each repaint of the shell draws a 5-pixel blue rectangle from its origin to the client area's
 * width and height.
 */
package app.forms;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Draws a blue border round the loading progress shell. */
final class ShellPaintListener implements PaintListener {
    private final Shell shell;
    private final Display display;

    ShellPaintListener(final Shell shell, final Display display) {
        this.shell = shell;
        this.display = display;
    }

    public final void paintControl(PaintEvent event) {
        // Reading the client area during the paint keeps the border matched to the shell's current
        // size.
        Rectangle rect = this.shell.getClientArea();
        event.gc.setLineWidth(5);
        event.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
        event.gc.drawRectangle(0, 0, rect.width, rect.height);
    }
}
