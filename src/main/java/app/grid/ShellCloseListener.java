package app.grid;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * SWT.MeasureItem on the field table of {@link DataEntryWindow}: each row as high as its text.
 */
final class ShellCloseListener implements Listener {

    ShellCloseListener(DataEntryWindow owner) {}

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        Point point = event.gc.textExtent(item.getText(event.index));
        event.height = Math.max(event.height, point.y);
    }
}
