/*
 * Draws a blue rectangle 5 pixels wide around a shell's client area whenever the shell is painted.
 */
package app.editor;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 繪製窗框。
 */
final class ShellBorderPainter implements PaintListener {
	private final Shell shell;
	private final Display display;

	ShellBorderPainter(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	public final void paintControl(PaintEvent event) {
		// The rectangle runs from 0,0 to the client width and height, so the line lies on the
		// area's edges and about half of each stroke falls outside the drawable area.
		Rectangle bounds = shell.getClientArea();
		GC gc = event.gc;
		gc.setLineWidth(5);
		gc.setForeground(new Color(display, new RGB(0, 0, 255)));
		gc.drawRectangle(0, 0, bounds.width, bounds.height);
	}
}
