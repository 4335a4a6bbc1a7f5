package app.common;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientPaintListener implements PaintListener {
	private OperatorTableWindow owner;

	GradientPaintListener(OperatorTableWindow window) {
		this.owner = window;
	}

	public final void paintControl(PaintEvent event) {
		Control table = (Control) event.getSource();
		Point size = table.getSize();
		GC gc = event.gc;
		this.owner.fontLoader.prepare(gc);
		Graphics2D graphics2d = this.owner.fontLoader.getGraphics();
		GradientPaint gradient = new GradientPaint(size.x / 2.0f, 0.0f, Color.WHITE, size.x / 2.0f, size.y, Color.CYAN);
		graphics2d.setPaint(gradient);
		graphics2d.fillRect(0, 0, size.x, size.y);
		this.owner.fontLoader.render(gc);
	}
}
