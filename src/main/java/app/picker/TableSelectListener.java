/*
 * Registers itself for mouse-down and key-down on the table. A later Selection event stores the
 * first-column text of the selected row in MessageDialogs and closes the dialog.
 */
package app.picker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

// 選擇視窗: 點選一列, 傳回第一欄的值並關閉
// (GTK 在表格取得焦點時自行選取第一列: 只有使用者按過滑鼠或按鍵後的選取才算)
final class TableSelectListener implements Listener {
	private final Table table;
	/**
	 * Stays false until the first mouse or key press, so any selection before user input is
	 * ignored.
	 */
	private boolean pressed;

	TableSelectListener(Table table) {
		this.table = table;
		table.addListener(SWT.MouseDown, this);
		table.addListener(SWT.KeyDown, this);
	}

	public final void handleEvent(Event event) {
		if (event.type != SWT.Selection) {
			pressed = true;
			return;
		}
		if (pressed && table.getSelectionCount() > 0) {
			MessageDialogs.setSelectedValue(table.getSelection()[0].getText(0));
			MessageDialogs.dialogShell.close();
		}
	}
}
