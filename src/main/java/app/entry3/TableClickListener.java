/*
 * Turns a click on the detail table into an edit. It finds the visible cell under the point and
 * checks with DataAccess that editing is allowed; for a column-2 cell with records listed, it
 * starts a TableFillerThread and calls setEditMode(false). Instances built for double clicks first
 * run a login dialog. Clicks are ignored while the window's changed flag is set.
 */
package app.entry3;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableClickListener implements Listener {
	TableClickListener(DataEntryWindow paramEntryFrame,
			boolean paramBoolean) {
		table = paramEntryFrame;
		doubleClick = paramBoolean;
	}

	public final void handleEvent(Event paramEvent) {
		if (table.changed)
			return;
		Rectangle localRectangle = table.detailTable
				.getClientArea();
		Point localPoint = new Point(paramEvent.x,
				paramEvent.y);
		// Rows are scanned from the top visible one. bool records whether any cell of the row lies
		// in the client area, and the scan stops at the first row with no visible cell.
		int j = table.detailTable.getTopIndex();
		while (j < table.detailTable.getItemCount()) {
			boolean bool = false;
			TableItem localTableItem = table.detailTable
					.getItem(j);
			for (int i = 0; i < table.detailTable
					.getColumnCount(); i++) {
				Rectangle localRectangle2;
				if ((localRectangle2 = localTableItem
						.getBounds(i))
						.contains(localPoint)) {
					boolean bool2 = DataAccess.checkEditable(
							table.window,
							table.tableName,
							table.columnDefs,
							table.detailTable);
					if (bool2) {
						if (doubleClick) {
							new Thread(
									new LoginDialog(
											table.window,
											true))
									.start();
							// The dialog runs on its own thread; if the configuration's authorized
							// user name is empty, the handler ends here.
							if (DatabaseManager.config
									.getAuthorizedUser().length() == 0)
								return;
						}
						if ((i == 2)
								&& (table.recordTable
										.getItemCount() > 0)) {
							new Thread(
									new TableFillerThread(
											table, j, i))
									.start();
							table.setEditMode(false);
						}
					}
					break;
				}
				if ((bool)
						|| (!localRectangle2
								.intersects(localRectangle)))
					continue;
				bool = true;
			}
			if (!bool)
				break;
			j++;
		}
	}

	private DataEntryWindow table;
	private final boolean doubleClick;
}
