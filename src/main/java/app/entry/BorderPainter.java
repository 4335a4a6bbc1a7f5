/*
 * Draws a blue outline, five pixels wide, around the shell's client area on every paint event,
 * using the event's graphics context so the frame is redrawn each time the shell repaints.
 */
package app.entry;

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

	BorderPainter(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	public final void paintControl(PaintEvent e) {
		// 取得畫布區域
		Rectangle clientArea = shell.getClientArea();

		// 設定框線寬度與顏色
		e.gc.setLineWidth(5);
		e.gc.setForeground(new Color(display, new RGB(0, 0, 255))); // 藍色

		// 畫出邊框
		e.gc.drawRectangle(0, 0, clientArea.width, clientArea.height);
	}
}
