package app.picker;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 選擇視窗: 列高配合文字高度
final class DataUtils implements Listener {
	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		String text = item.getText(event.index);
		Point size = event.gc.textExtent(text);
		// Row height grows to fit this cell's text and never drops below the height already set.
		event.height = Math.max(event.height, size.y);
	}
}
