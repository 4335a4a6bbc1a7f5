/*
 * Sets the height of each measured table item; the final assignment makes every row 20 pixels
 * tall, whatever its text measures.
 */
package app.table2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class FixedHeightListener implements Listener {

    /**
     * The window argument is not kept.
     */
    FixedHeightListener(final DataEntryWindow paramDataEntryWindow) {
    }

    public final void handleEvent(final Event e) {
        final TableItem table = (TableItem) e.item;
        final String name = table.getText(e.index);

        final Point size = e.gc.textExtent(name);

        e.height = Math.max(e.height, size.y);

        // This overwrites the text-based height above, so text that measures 30 pixels high still
        // gets 20.
        e.height = 20;
    }

}
