/*
 * Draws a 5-pixel blue rectangle around the shell's client area on each repaint.
 * SortProgressListener attaches it to the sort progress popup.
 */
package app.editor3;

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
	
	BorderPainter(SortProgressListener sortProgressListener,Shell pshell, Display pdisplay) {
		shell = pshell;
		display = pdisplay;
	}

	public final void paintControl(PaintEvent event) {
		// The client area is read on every paint, so the border follows the shell's current size.
		Rectangle rect = shell.getClientArea();
		event.gc.setLineWidth(5);
		event.gc.setForeground(new Color(display, new RGB(0, 0, 0xff)));
		event.gc.drawRectangle(0, 0, rect.width, rect.height);
	}

}
