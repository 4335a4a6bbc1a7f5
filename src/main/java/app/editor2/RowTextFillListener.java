/*
 * Copies loaded row values into the main table's items one page at a time, starting at the row
 * index carried by the event.
 */
package app.editor2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fills table items with the loaded row values.
 */
final class RowTextFillListener implements Listener {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
		
	RowTextFillListener(RecordEditor editor) {
		this.editor = editor;
	}

	public final void handleEvent(final Event e)  {
		final TableItem tableItem = (TableItem) e.item;
		final int start = e.index;
		// The page end is capped at the item count; for example, index 40 with a page size of 25
		// and 50 items fills rows 40 through 49.
		final int end = Math.min(start + editor.pageSize, editor.mainTable.getItemCount());
		
		// When no rows are loaded, no item text is set.
		if (editor.rows.size() > 0) {
			for (int i = start; i < end; i++) {
				final String[] row = (String []) editor.rows.get(i);
				editor.mainTable.getItem(i).setText(row);
			}
		}
	}
} // RowTextFillListener
