/*
 * MeasureItem handler for the multi-select table that raises each row to at least the height of
 * its text in the measured column and never lowers the height already proposed.
 */
package app.entry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableItemHeightListener implements Listener {
    TableItemHeightListener(final MultiSelectDialog multiSelectDialog) {
    }

    public final void handleEvent(final Event event) {
        final TableItem tableItem;
        final String text = (tableItem = (TableItem)event.item).getText(event.index);
        final Point textExtent = event.gc.textExtent(text);
        event.height = Math.max(event.height, textExtent.y);
    }
}
