/*
 * Paints a 5-pixel blue rectangle along the edges of the shell's client area on every repaint.
 */
package app.editor3;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// Draws the frame of the query progress window
final class ShellPaintListener implements PaintListener {
	private final Shell shell;
	private final Display display;

	ShellPaintListener(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	public final void paintControl(PaintEvent e) {
		// The client area is read on each paint, so the frame follows the shell if it is resized.
		Rectangle rect = shell.getClientArea();
		e.gc.setLineWidth(5);
		e.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
		e.gc.drawRectangle(0, 0, rect.width, rect.height);
	}
}
