/*
 * Works row by row over the query window's table, so with row A checked and row B unchecked one
 * click leaves A unchecked and B checked; nothing else in the window is touched.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 點選後反轉所有項目的勾選狀態。
 */
final class ToggleAllListener extends SelectionAdapter {
	private QueryWindow owner;

	ToggleAllListener(QueryWindow owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		// 將表格所有項目的選取狀態依序反轉（true↔false）
		for (int r = 0; r < owner.table.getItemCount(); r++) {
			owner.table.getItems()[r].setChecked(!owner.table.getItems()[r].getChecked());
		}
	}
}
