/*
 * Sets the height of each measured table cell to at least the height of its text and, if the cell
 * has an image, of that image; the editor passed in is not kept.
 */
package app.entry2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/** SWT.MeasureItem on the master table: each row as high as its text (pictures included). */
final class EditorHost implements Listener {

    EditorHost(final RecordEditor recordEditor) {
    }

    public final void handleEvent(final Event event) {
        final TableItem item = (TableItem) event.item;
        final Point size = event.gc.textExtent(item.getText(event.index));
        // Math.max keeps any larger height already set by the default measure.
        event.height = Math.max(event.height, size.y);
        if (item.getImage(event.index) != null) {
            event.height = Math.max(event.height, item.getImage(event.index).getBounds().height);
        }
    }
}
