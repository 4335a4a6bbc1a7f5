/*
 * Makes each row at least as tall as its cell text measured with the event's GC, never lowering
 * the height SWT proposes.
 */
package app.grid2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightMeasurer implements Listener {
	RowHeightMeasurer(final MultiSelectDialog dialog) {
	}

	public final void handleEvent(final Event event) {
		TableItem tableItem = (TableItem) event.item;
		String text = tableItem.getText(event.index);
		Point point = event.gc.textExtent(text);
		event.height = Math.max(event.height, point.y);
	}
}
