/*
 * Sets the check mark on every row of the owner's list table when its control is selected; an
 * empty table leaves nothing to do.
 */
package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 選取全部執行物件
final class SelectAllAction extends SelectionAdapter {

	private EntryWindow owner; // 所屬視窗

	// 初始化所屬視窗
	SelectAllAction(EntryWindow owner) {
		this.owner = owner;
	}

	// 當元件被選取時
	public final void widgetSelected(SelectionEvent evt) {
		// 選取所有項目
		for (int item=0; item<owner.listTable.getItemCount(); item++)
			owner.listTable.getItems()[item].setChecked(true);
	}

}
