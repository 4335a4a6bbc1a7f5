/*
 * Grows each table row's measured height so it fits the text of the cell being measured, using the
 * event's graphics context to size that cell's string.
 */
package ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightListener2 implements Listener {
	RowHeightListener2(DataEntryWindow window) {
		super();
	}
	
	public final void handleEvent(Event event) {
		TableItem item = (TableItem)event.item;
		String text = item.getText(event.index);
		Point point = event.gc.textExtent(text);
		event.height = Math.max(event.height, point.y);
	}
}
