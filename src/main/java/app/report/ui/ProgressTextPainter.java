/*
 * Draws the current progress as bold red text, roughly centred over the progress bar, on each
 * repaint of the bar.
 */
package app.report.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements
		PaintListener {
	private ReportProgressDialog owner;
	private final ProgressBar bar;

	ProgressTextPainter(
			ReportProgressDialog ppp, ProgressBar bbb) {
		this.owner = ppp;
		this.bar = bbb;
	}

	public final void paintControl(PaintEvent pp) {
		// This is the fraction of the bar's range. With minimum 0, maximum 100 and selection 45,
		// percent is 0.45 and the text shows 45.0%, because a double is concatenated.
		double percent = (double)bar.getSelection() / (double)(bar.getMaximum()-bar.getMinimum());
		String msg = "產生報表中, 請稍待 " + (percent*100) + "%";
		Point pnt = bar.getSize();
		Font f1 = new Font(this.owner.display, "Courier",10, SWT.BOLD);
		pp.gc.setFont(f1);
		pp.gc.setForeground(this.owner.display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fmtx = pp.gc.getFontMetrics();
		// The text width is estimated as average character width times length, so centring is
		// approximate.
		int wth = fmtx.getAverageCharWidth() * msg.length(), hgt = fmtx
				.getHeight();
		pp.gc.drawString(msg, (pnt.x - wth) / 2, (pnt.y - hgt) / 2, true);
		// The font is created on every paint and disposed once the string is drawn.
		f1.dispose();
	}
}
