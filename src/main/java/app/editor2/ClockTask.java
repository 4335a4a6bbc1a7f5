package app.editor2;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the main table rows by the clicked column: the current sort column
 * flips the direction, another column starts ascending.
 */
final class ClockTask implements Listener {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	/**
	 * index of the sorted column.
	 */
	private final int index;

	ClockTask(RecordEditor editor, int index) {
		this.editor = editor;
		this.index = index;
	}

	public final void handleEvent(final Event e) {
		final TableColumn sortColumn = editor.mainTable.getSortColumn();
		final TableColumn clicked = (TableColumn) e.widget;
		editor.dir = editor.mainTable.getSortDirection();
		if (sortColumn == clicked) {
			editor.dir = editor.dir == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			editor.mainTable.setSortColumn(clicked);
			editor.dir = SWT.UP;
		}
		editor.rows = SqlUtil.sortRows(editor.rows, index, editor.dir, null);
		editor.mainTable.setSortDirection(editor.dir);
		editor.selectedRow = 0;
		editor.fillMainTable();
	}
} // ClockTask
