package app.table;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/**
 * This listener needs to be implemented to make it
 * possible to place multi-line text in a TableItem
 *
 */
final class MeasureItemListener implements org.eclipse.swt.widgets.Listener
 {
	MeasureItemListener(MultiSelectDialog o) {
	}
    public final void handleEvent(Event Arg1)
     {
		// textExtent counts line breaks, so a two-line value needs about twice the single-line
		// height.
		TableItem item = (TableItem)Arg1.item;
		String text = item.getText(Arg1.index);
		Point size = Arg1.gc.textExtent(text);

// only need to adjust HEIGHT as table is
// dealing correctly with WIDTH
		Arg1.height = Math.max(Arg1.height, size.y);
     }
  }
