/*
 * On each repaint of the progress shell, draws a 5-pixel blue rectangle from the origin to the
 * width and height of its client area.
 */
package app.entry2;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Blue border round the loading progress shell of RecordDao.runLoadWithProgress. */
final class ShellPainter implements PaintListener {
    private final Shell shell;
    private final Display display;

    ShellPainter(final Shell shell, final Display display) {
        this.shell = shell;
        this.display = display;
    }

    public final void paintControl(final PaintEvent event) {
        // The client area is taken at paint time, so the border tracks the shell's current size.
        final Rectangle rect = shell.getClientArea();
        event.gc.setLineWidth(5);
        event.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        event.gc.drawRectangle(0, 0, rect.width, rect.height);
    }
}
