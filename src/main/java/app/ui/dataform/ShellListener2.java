package app.ui.dataform;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// SWT.MeasureItem: the row is as high as the cell text needs
final class ShellListener2 implements Listener {

    ShellListener2(DataFormWindow owner) {
    }

    public final void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        Point size = event.gc.textExtent(item.getText(event.index));
        event.height = Math.max(event.height, size.y);
    }
}
