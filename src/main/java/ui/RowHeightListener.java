package ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Measures table rows so each row is at least as tall as the text of
 * the measured cell.
 */
final class RowHeightListener implements Listener {
    RowHeightListener(DataEntryWindow form) {
    }

    /**
     * Rows only grow: the height is the larger of the current height and the text's extent, so
     * short text never shrinks a row.
     */
    public final void handleEvent(final Event event) {
        final TableItem item = (TableItem) event.item;
        final String text = item.getText(event.index);
        Point size = event.gc.textExtent(text);
        event.height = java.lang.Math.max(event.height, size.y);
    }
}
