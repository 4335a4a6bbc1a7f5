/*
 * Makes each edit-table row at least as tall as the text of the measured cell, using the event's
 * graphics context, so that taller text is not clipped.
 */
package app.entry2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MeasureItemHandler implements Listener {

    MeasureItemHandler(final RecordEditor recordEditor) { 
        
    }

    public final void handleEvent(final Event event) {
        final TableItem item = (TableItem) event.item;
        final String text = item.getText(event.index);
        final Point size = event.gc.textExtent(text);
        // Max keeps the height SWT proposed whenever the text is shorter than that height.
        event.height = Math.max(event.height, size.y);
    }
}
