/*
 * Handles an item-measure event by setting the row height to the larger of its current height and
 * the cell text's height from the event's graphics context, so rows only grow.
 */
package app.form;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightListener implements Listener {

	// 行高修改
	RowHeightListener(ReportWindow form) {

	}

	public final void handleEvent(Event e) {
		TableItem item = (TableItem) e.item;

		String text = item.getText(e.index);

		Point size = e.gc.textExtent(text);
		e.height = Math.max(e.height, size.y);
	}
}
