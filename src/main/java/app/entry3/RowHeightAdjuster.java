package app.entry3;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Raises a table item's height to the pixel height of its text in the measured column, using the
 * event's graphics context; a taller existing height is kept.
 */
final class RowHeightAdjuster implements Listener {
	RowHeightAdjuster(DataEntryWindow paramEntryFrame) {
	}

	public final void handleEvent(Event paramEvent) {
		String str = ((TableItem) paramEvent.item)
				.getText(paramEvent.index);
		Point localPoint = paramEvent.gc
				.textExtent(str);
		paramEvent.height = Math.max(paramEvent.height,
				localPoint.y);
	}
}
