/*
 * Paints a 5-pixel blue outline around the client area of the shell it was built with, each time
 * the control it listens to is painted.
 */
package app.entry3;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPaintListener implements PaintListener
{
	private final Shell shell;
	private final Display display;

	BorderPaintListener(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	@Override
	public final void paintControl(PaintEvent paramPaintEvent)
    {
      // The client area is read again on every paint, so the outline follows the shell's current
      // size after a resize.
      Rectangle localRectangle = this.shell.getClientArea();
      paramPaintEvent.gc.setLineWidth(5);
      paramPaintEvent.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
      paramPaintEvent.gc.drawRectangle(0, 0, localRectangle.width, localRectangle.height);
    }
}
