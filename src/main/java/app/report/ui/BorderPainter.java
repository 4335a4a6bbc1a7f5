/*
 * Draws a five-pixel blue rectangle along the edges of the owning dialog's shell client area on
 * every paint event, using the shell and display it reads from the owner.
 */
package app.report.ui;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

final class BorderPainter implements PaintListener {
	private ReportProgressDialog owner;

	BorderPainter(ReportProgressDialog ppp) {
		this.owner = ppp;
	}

	public final void paintControl(PaintEvent pp) {
		// The client area is read at each paint, so the frame follows the shell's current size.
		Rectangle dp = this.owner.shell.getClientArea();

		pp.gc.setLineWidth(5);
		pp.gc.setForeground(new Color(
				this.owner.display, new RGB(
						0, 0, 255)));
		pp.gc.drawRectangle(0, 0, dp.width, dp.height);
	}
}
