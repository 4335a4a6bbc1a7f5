/*
 * Measure-item listener that raises a row's height to the height of the measured cell's text. It
 * keeps SWT's proposed height when that is already larger.
 */
package app.bom;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightMeasurer implements Listener {
	RowHeightMeasurer(RecordEditor owner) {
	}
	
	public final void handleEvent(final Event event) {
		final TableItem item = (TableItem) event.item;
		final String text = item.getText(event.index);
		final Point extent = event.gc.textExtent(text);
		event.height = Math.max(event.height, extent.y);
	}
}
