/*
 * Draws a 5-pixel blue rectangle over the client area of the given shell each time it paints,
 * giving the window a coloured frame.
 */
package ui;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
     * 主框邊框繪圖：以 shell client area 大小繪製藍色矩形邊框。
     */
    final class FrameBorderPainter implements PaintListener {
        private final Shell frame;
        private final Display display;
		FrameBorderPainter(Shell frame, Display display) {
			this.frame = frame;
			this.display = display;
		}
		@Override
		public final void paintControl(PaintEvent event) {
            // The client area is read again on every paint, so the border tracks resizes of the
            // frame.
            Rectangle bounds = frame.getClientArea();
            event.gc.setLineWidth(5);
            event.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
            event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
        }
    }
