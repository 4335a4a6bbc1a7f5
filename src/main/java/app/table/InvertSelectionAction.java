/*
 * Flips the check mark of every row in the owner's list table, so checked rows become unchecked
 * and the rest become checked.
 */
package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 反向選取按鈕物件
final class InvertSelectionAction extends SelectionAdapter {

	private EntryWindow owner; // 所屬視窗

	// 初始化所屬視窗
	InvertSelectionAction(EntryWindow owner) {
		this.owner = owner;
	}

	// 當元件被按下時
	public final void widgetSelected(SelectionEvent evt) {
		// 反向選取所有項目
		for (int item=0; item<owner.listTable.getItemCount(); item++)
			owner.listTable.getItems()[item].setChecked(!owner.listTable.getItems()[item].getChecked());
	}

}
