/*
 * Raises each table row's measured height to at least the height of its cell text in the current
 * font. It never lowers a height already set, so text is not clipped.
 */
package app.entry3;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowMeasureListener implements Listener
{
	RowMeasureListener(MultiSelectDialog owner) {
	}

	@Override
	public final void handleEvent(Event paramEvent)
    {
      TableItem localTableItem1;
      String str = (localTableItem1 = (TableItem)paramEvent.item).getText(paramEvent.index);
      Point localPoint = paramEvent.gc.textExtent(str);
      paramEvent.height = Math.max(paramEvent.height, localPoint.y);
    }
}
