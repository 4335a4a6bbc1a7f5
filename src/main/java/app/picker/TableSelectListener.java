package app.picker;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

// 選擇視窗: 點選一列, 傳回第一欄的值並關閉
final class TableSelectListener implements Listener {
	private final Table table;

	TableSelectListener(Table table) {
		this.table = table;
	}

	public final void handleEvent(Event event) {
		if (table.getSelectionCount() > 0) {
			MessageDialogs.setSelectedValue(table.getSelection()[0].getText(0));
			MessageDialogs.dialogShell.close();
		}
	}
}
