package app.editor2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fills the detail table items with the field rows of the selected record.
 */
final class MenuButtonListener implements Listener {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;

	MenuButtonListener(RecordEditor editor) {
		this.editor = editor;
	}

	/**
	 * e.item and e.index give the first item to fill; the rows after it are filled in the same
	 * call.
	 */
	public final void handleEvent(final Event e) {
		final TableItem tableItem = (TableItem) e.item;
		final int start = e.index;
		// Clamped to the item count; e.g. start 95, rowCount 10, 100 items fills 95 to 99.
		// detailRows needs a String[] per item.
		final int end = Math.min(start + editor.rowCount, editor.detailTable.getItemCount());
		for (int i = start; i < end; i++) {
			final TableItem item = (i == start) ? tableItem : editor.detailTable.getItem(i);
			item.setText((String[]) editor.detailRows.get(i));
		}
	}
} // MenuButtonListener
