package app.ui.dataform;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// progress window border: a thick blue frame
final class ShellPainter implements PaintListener {
    private final Shell shell;
    private final Display display;

    ShellPainter(Shell shell, Display display) {
        this.shell = shell;
        this.display = display;
    }

    @Override
    public final void paintControl(PaintEvent event) {
        // Read on each paint, so the frame follows the shell's size. The 5-pixel line makes it
        // thick.
        Rectangle area = shell.getClientArea();

        event.gc.setLineWidth(5);
        event.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        event.gc.drawRectangle(0, 0, area.width, area.height);
    }
}
