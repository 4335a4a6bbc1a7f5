/*
 * Shows the detail record for the row picked in the main table. It rebuilds selectedKeys from the
 * visible columns of the first selected item, stores the selection index and fetches that record
 * into the detail table.
 */
package app.editor2;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/*
 * 各項欄位值propagation.
 */
final class TableSelectionListener implements Listener {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;

	TableSelectionListener(RecordEditor editor) {
		this.editor = editor;
	}

	public final void handleEvent(final Event e)  {
		// Clicking a check box changes neither the keys nor the detail table.
		if (e.detail == SWT.CHECK)
			return; // exclude checkbox selection.

		final TableItem[] selection;
		if ((selection = editor.mainTable.getSelection()).length > 0) {
			final Vector columnInfo = RecordDao.visibleColumns(editor.columnInfo);
			
			editor.selectedKeys = new Vector();// reset
			for (int i = 0; i < columnInfo.size(); i++) {
				final String[] settings = (String[]) columnInfo.get(i);
				// settings[4] holds each visible column's index in the main table, so the keys
				// follow the order of the visible columns.
				editor.selectedKeys.add(selection[0].getText(Integer
						.valueOf(settings[4]).intValue()));// column
				// index
			}
			editor.selectedRow = editor.mainTable.getSelectionIndex();
			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName,editor.columnInfo, editor.selectedKeys);
			editor.fillDetailTable();
		}
	}
} // TableSelectionListener
