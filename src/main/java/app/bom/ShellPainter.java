/*
 * Paint listener that strokes a 5-pixel blue rectangle around the shell's client area on each
 * repaint.
 */
package app.bom;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Draws the blue frame of the loading progress window. */
final class ShellPainter implements PaintListener {
	private final Shell shell;
	private final Display display;

	ShellPainter(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	public final void paintControl(final PaintEvent event) {
		final Rectangle size = shell.getClientArea();
		event.gc.setLineWidth(5);
		// A new Color is made on each paint. The rectangle starts at the origin and spans the full
		// client width and height.
		event.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
		event.gc.drawRectangle(0, 0, size.width, size.height);
	}
}
