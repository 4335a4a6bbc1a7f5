/*
 * Answers a table measure event by raising the row height to fit the cell's text, and never lowers
 * it; for example, a 20-pixel text in an 18-pixel row gives 20.
 */
package app.dataentry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/** 量測列高 */
final class RowHeightMeasurer implements Listener {

	RowHeightMeasurer(DataEntryWindow owner) {
	}

	public final void handleEvent(Event event) {
		String field = ((TableItem) event.item).getText(event.index);
		Point itemSize = event.gc.textExtent(field);
		event.height = Math.max(event.height, itemSize.y);
	}
}
