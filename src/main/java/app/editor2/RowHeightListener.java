package app.editor2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Grows the row height so that the cell text fits.
 */
final class RowHeightListener implements Listener {
	RowHeightListener(RecordEditor editor) {
	}

	public final void handleEvent(final Event e)  {
		final TableItem item = (TableItem) e.item;
		final String string = item.getText(e.index);
		final Point size = e.gc.textExtent(string);
		// The height only ever grows: a row already taller than its text keeps its height, e.g.
		// max(20, 15) stays 20.
		e.height = Math.max(e.height, size.y);
	}
} // RowHeightListener
