/*
 * Paints the quick-select window's background as a vertical gradient from green at the top to
 * white at the bottom. It draws with AWT into the window's painter buffer, then copies that buffer
 * onto the SWT graphics context.
 */
package app.menu;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GreenGradientPainter implements PaintListener {
	private QuickSelectWindow window;

	GreenGradientPainter(QuickSelectWindow quickselectwindow) {
		window = quickselectwindow;
	}

	public final void paintControl(PaintEvent paintevent) {
		Point point = ((Control) paintevent.getSource()).getSize();
		GC gc = paintevent.gc;
		// Clear first so earlier paint does not show through; the buffer reaches gc only after
		// fillRect.
		window.painter.clearArea(gc);
		Graphics2D graphics2d = null;
		graphics2d = window.painter.getGraphics();
		graphics2d.setPaint(new GradientPaint(point.x / 2F, 0.0F, Color.GREEN,
				point.x / 2F, point.y, Color.WHITE));
		graphics2d.fillRect(0, 0, point.x, point.y);
		window.painter.drawBuffer(gc);
	}
}
