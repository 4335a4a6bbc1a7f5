/*
 * Works like the next-field button in reverse: it searches backward from activeIndex for an
 * enabled field and then wraps to the last enabled one. At activeIndex 0 the first loop is skipped
 * and the search begins at the end of the array.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PreviousFieldListener extends SelectionAdapter {
	private final QueryWindow owner;

	PreviousFieldListener(QueryWindow owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		for (int i = owner.activeIndex - 1; i >= 0; i--) {
			if (owner.textFields[i].getEnabled()) {
				owner.textFields[i].setFocus();
				return;
			}
		}
		// 從前面尋找結束，使用最後一個可輸入欄位
		for (int i = owner.textFields.length - 1; i >= 0; i--) {
			if (owner.textFields[i].getEnabled()) {
				owner.textFields[i].setFocus();
				return;
			}
		}
	}
}
