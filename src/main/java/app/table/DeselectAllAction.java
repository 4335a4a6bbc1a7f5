/*
 * Clears the check mark on every row of the owner's list table when its control is selected,
 * leaving the row selection as it is.
 */
package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 取消選取按鈕物件
final class DeselectAllAction extends SelectionAdapter {

	private EntryWindow owner; // 所屬視窗

	// 初始化所屬視窗
	DeselectAllAction(EntryWindow owner) {
		this.owner = owner;
	}

	// 當元件被選取時
	public final void widgetSelected(SelectionEvent evt) {
		// 取消所有項目選取
		for (int item=0; item<owner.listTable.getItemCount(); item++)
			owner.listTable.getItems()[item].setChecked(false);
	}

}
