/*
 * Paints the background of the control it is attached to as a vertical white-to-cyan gradient,
 * built in the window's shared PixelBuffer and then drawn onto the event's GC.
 */
package app.common;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GroupGradientPainter implements PaintListener
{
    private PermissionWindow gui;

    GroupGradientPainter(final PermissionWindow pGui)
    {
        gui = pGui;
    }

    @Override
    public final void paintControl(final PaintEvent e)
    {
        final Point p = ((Control) e.getSource()).getSize();
        final GC gc = e.gc;
        gui.painter.clearArea(gc);

        final Graphics2D g2d = gui.painter.getGraphics();
        // Both end points share x, so the gradient runs top to bottom only; a 100-pixel-high
        // control is white at row 0 and cyan at row 100.
        final GradientPaint gp = new GradientPaint(p.x / 2f, 0f, Color.white, p.x / 2f, p.y, Color.cyan);
        g2d.setPaint(gp);
        g2d.fillRect(0, 0, p.x, p.y);

        gui.painter.drawBuffer(gc);
    }
}
