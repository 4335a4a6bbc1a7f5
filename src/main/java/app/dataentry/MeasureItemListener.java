/*
 * Raises a table row's height to at least the pixel height of the measured cell's text, as drawn
 * by the event's graphics context.
 */
package app.dataentry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MeasureItemListener implements Listener {
	MeasureItemListener(DataEntryWindow parent) { }
	
	// 依據儲存格內容, 計算列高度
	public final void handleEvent(Event e) {
		TableItem item = (TableItem)e.item;
    	String string = item.getText(e.index);
    	Point size = e.gc.textExtent(string);
    	// Taking the max keeps a larger height already set for another cell of the row.
    	e.height = Math.max(e.height, size.y);
	}
}
