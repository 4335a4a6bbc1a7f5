/*
 * MeasureItem handler that raises a row's height to fit the text extent of the measured cell and
 * never lowers the height SWT proposes.
 */
package app.menu;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightMeasurer implements Listener {

	RowHeightMeasurer(CheckItemPicker owner) {
	}

	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		String text = item.getText(event.index);
		Point size = event.gc.textExtent(text);
		event.height = Math.max(event.height, size.y);
	}
}
