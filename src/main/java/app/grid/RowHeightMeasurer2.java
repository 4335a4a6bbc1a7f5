package app.grid;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * SWT {@link Listener} for {@link DataEntryWindow} that measures the text of the
 * event's table cell with {@code GC.textExtent} and raises {@code event.height}
 * to that height when it is larger.
 */
final class RowHeightMeasurer2 implements Listener {

	/**
	 * The owner argument is not kept.
	 */
	RowHeightMeasurer2(DataEntryWindow owner) {}

	/** {@inheritDoc} */
	public final void handleEvent(Event event) {
		TableItem tableitem;
		String s = (tableitem = (TableItem) event.item).getText(event.index);
		Point point = event.gc.textExtent(s);
		// Height only grows: a 16-pixel row with a 22-pixel text extent becomes 22, never smaller.
		event.height = Math.max(event.height, point.y);
	}
}
