/*
 * Paints the search dialog's background as a vertical gradient from yellow at the top to white at
 * the bottom. It draws with AWT into the dialog's painter buffer, then copies that buffer onto the
 * SWT graphics context.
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

final class YellowGradientPainter implements PaintListener {
	private SearchDialog panel;

	YellowGradientPainter(SearchDialog searchdialog) {
		panel = searchdialog;
	}

	public final void paintControl(PaintEvent paintevent) {
		Point point = ((Control) paintevent.getSource()).getSize();
		GC gc = paintevent.gc;
		panel.painter.clearArea(gc);
		Graphics2D graphics2d = null;
		graphics2d = panel.painter.getGraphics();
		// The gradient axis runs down the horizontal center from y = 0 to the control's height, so
		// the color changes only vertically.
		graphics2d.setPaint(new GradientPaint(point.x / 2F, 0.0F, Color.YELLOW,
				point.x / 2F, point.y, Color.WHITE));
		graphics2d.fillRect(0, 0, point.x, point.y);
		panel.painter.drawBuffer(gc);
	}
}
