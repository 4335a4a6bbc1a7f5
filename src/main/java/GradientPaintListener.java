/*
 * Paints the menu group's background as a vertical white-to-magenta gradient, drawing with AWT
 * into the panel's shared PixelBuffer and then handing the result to the SWT paint GC.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientPaintListener implements PaintListener {
    private DashboardPanel panel;

    GradientPaintListener(DashboardPanel dashboard) {
        this.panel = dashboard;
    }

    public final void paintControl(PaintEvent event) {
        Control ctrl = (Control) event.getSource();
        Point sz = ctrl.getSize();
        GC gc = event.gc;

        // prepare pixel buffer
        panel.painter.clearArea(gc);
        Graphics2D g2dBuffer = panel.painter.getGraphics();

        // apply vertical gradient (white -> magenta)
        GradientPaint gradient = new GradientPaint(
            sz.x / 2.0F, 0.0F, Color.WHITE,
            sz.x / 2.0F, sz.y, Color.MAGENTA);

        // Both gradient ends sit at x = width/2, so the color changes only with y: on a 200x400
        // control, white at (100,0) blends to magenta at (100,400).
        g2dBuffer.setPaint(gradient);
        g2dBuffer.fillRect(0, 0, sz.x, sz.y);

        // output buffered graphic to control
        panel.painter.drawBuffer(gc);
    }
}
