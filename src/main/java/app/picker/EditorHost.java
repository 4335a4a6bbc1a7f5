/*
 * Answers a virtual table's data requests: each item gets the String array stored at its row index
 * in the shared Vector.
 */
package app.picker;

import java.util.Vector;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

// 選擇視窗: 依列號填入虛擬表格的資料
final class EditorHost implements Listener {
	private final Vector dataList;
	private final Table table;

	EditorHost(Vector data, Table table) {
		this.dataList = data;
		this.table = table;
	}

	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		int index = table.indexOf(item);
		// An item past the end of the Vector, or one the table does not find, stays empty instead
		// of throwing.
		if (index >= 0 && index < dataList.size()) {
			item.setText((String[]) dataList.get(index));
		}
	}
}
