/*
 * Turns a click in the quick-select table into a choice. It scans rows from the top visible index
 * and finds the cell whose bounds hold the click point. It then appends every column's text of
 * that row to the shared query state's results and closes the window.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener implements Listener {
	private QuickSelectWindow window;
	CellClickListener(QuickSelectWindow quickselectwindow) {
		window = quickselectwindow;
	}

	public final void handleEvent(Event event) {
		Rectangle rectangle = window.table.getClientArea();
		Point point = new Point(event.x, event.y);
		for (int i = window.table.getTopIndex(); i < window.table.getItemCount(); i++) {
			boolean flag = false;
			TableItem tableitem = window.table.getItem(i);
			for (int j = 0; j < window.table.getColumnCount(); j++) {
				Rectangle rectangle1 = tableitem.getBounds(j);
				if (rectangle1.contains(point)) {
					for (int k = 0; k < window.table.getColumnCount(); k++) {
						java.lang.String s = tableitem.getText(k);
						QueryState querystate = null;
						querystate = DatabaseManager.queryState;
						// addResult appends, and nothing here clears earlier entries, so one pick
						// adds one string per column after whatever the results already hold.
						querystate.addResult(s);
					}

					// Return straight after closing, so no later row is tested against the same
					// click.
					window.window.close();
					return;
				}
				// A row counts as visible once any of its cells overlaps the client area; the
				// check after this loop uses the flag.
				if (!flag && rectangle1.intersects(rectangle)) {
					flag = true;
				}
			}

			// stop once a row lies entirely outside the visible area
			if (!flag)
				return;
		}

	}
}
