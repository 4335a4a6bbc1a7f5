/*
 * Handles selection in the quick-select table: it appends every column's text of the first
 * selected row to the shared results and closes the window. With no row selected, it does nothing.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class SelectRowListener extends SelectionAdapter {
	private QuickSelectWindow window;

	SelectRowListener(QuickSelectWindow quickselectwindow) {
		window = quickselectwindow;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		TableItem atableitem[] = window.table.getSelection();
		if (atableitem.length > 0) {
			for (int i = 0; i < window.table.getColumnCount(); i++) {
				// Only the first selected row is used, even if several are selected.
				java.lang.String s = atableitem[0].getText(i);
				QueryState querystate = null;
				querystate = DatabaseManager.queryState;
				querystate.addResult(s);
			}

			window.window.close();
		}
	}
}
