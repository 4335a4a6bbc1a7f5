/*
 * Draws a 5-pixel blue frame sized to the shell's client area each time the listened control
 * paints. The shell supplies only the size and the display only the color. The owner window given
 * to the constructor is not stored.
 */
package app.common;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPaintListener implements PaintListener {
	private final Shell shell;
	private final Display display;

	BorderPaintListener(OperatorTableWindow owner, Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	public final void paintControl(PaintEvent event) {
		Rectangle bounds = this.shell.getClientArea();
		event.gc.setLineWidth(5);
		event.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
		event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
	}
}
