/*
 * SWT measure listener that makes a table row tall enough for the text of the cell being measured;
 * the owner argument is accepted but not stored.
 */
package app.entry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightMeasurer implements Listener {
	RowHeightMeasurer(ProductEntryWindow owner) {
	}

	public final void handleEvent(Event event) {
		TableItem item;
		String text = (item = (TableItem) (Object) event.item).getText(event.index);
		Point point = event.gc.textExtent(text);
		// Taking the larger value means a row keeps its default height and only grows for taller
		// text.
		event.height = Math.max(event.height, point.y);
	}
}
