/*
 * Draws a thick blue frame around the shell's client area on each paint.
 */
package app.grid2;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/* 讀取資料進度視窗的外框 : 藍色粗框 */
final class SaveTask implements PaintListener {
	private final Shell shell;
	private final Display display;

	SaveTask(final Shell shell, final Display display) {
		this.shell = shell;
		this.display = display;
	}

	public final void paintControl(final PaintEvent event) {
		Rectangle rectangle = shell.getClientArea();
		// The rectangle spans the full client width and height, so its lines run along the area's
		// boundary.
		event.gc.setLineWidth(5);
		event.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
		event.gc.drawRectangle(0, 0, rectangle.width, rectangle.height);
	}
}
