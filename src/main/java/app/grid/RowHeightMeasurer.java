package app.grid;

import org.eclipse.swt.graphics.Point;

/**
 * Measures item height by using the GC text extents.
 */
final class RowHeightMeasurer implements org.eclipse.swt.widgets.Listener {
	/** Handle MeasureItem events. */
	@Override
	public final void handleEvent(org.eclipse.swt.widgets.Event event) {
		org.eclipse.swt.widgets.TableItem item = (org.eclipse.swt.widgets.TableItem) event.item;
		String text = item.getText(event.index);
		Point size = event.gc.textExtent(text);
		// Rows only grow to fit the text, never shrink. For example, a default height of 18 and
		// text 22 high gives 22.
		event.height = Math.max(event.height, size.y);
	}
}
