/*
 * Answers the picker table's SetData event by setting the text of a block of rows, starting at the
 * requested index, from the dialog's items vector.
 */
package app.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 選行視窗 — 作用：取得動態資料
 */
final class VisibleItemsListener implements Listener {
	private ItemPickerDialog owner;

	VisibleItemsListener(ItemPickerDialog owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event event) {
		Widget item = event.item;
		int start = event.index;
		// The block is size rows long, capped at the item count: with size 10, index 95 and 100
		// items, rows 95 to 99 are filled.
		int endIndex = Math.min(start + owner.size, owner.table.getItemCount());
		for (int i = start; i < endIndex; i++) {
			TableItem row = owner.table.getItem(i);
			// Each entry is the one-element String[] built in the dialog constructor, so the cast
			// matches what was stored.
			row.setText((String[]) owner.items.get(i));
		} // for
	}
}
