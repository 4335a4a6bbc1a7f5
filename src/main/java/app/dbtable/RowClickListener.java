/*
 * Finds the table cell under a click and, if its row may be edited, starts a CellUpdateTask for
 * that row and column. Rows are scanned from the top visible index, and each cell's bounds are
 * tested against the click point. The scan ends at the item count or at a row with no cell inside
 * the client area. When loadDetail is set, a LoginDialog thread runs first, and the edit is
 * dropped if no authorized user is recorded.
 */
package app.dbtable;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowClickListener implements Listener
{

	RowClickListener(TableEditWindow owner, boolean loadDetail)
	{
		this.owner = owner;
		this.loadDetail = loadDetail;
	}

	public final void handleEvent(Event event)
	{
		// Clicks are ignored while owner.changed is true. SaveTask clears it once an edit ends.
		if (owner.changed)
			return;
		Rectangle rect = owner.table.getClientArea();
		Point point = new Point(event.x, event.y);
		int row = owner.table.getTopIndex();
		do
		{
			if (row >= owner.table.getItemCount())
				break;
			boolean gotVisibleRow = false;
			TableItem tableItem = owner.table.getItem(row);
			for (int i = 0; i < owner.table.getColumnCount(); i++)
				if (tableItem.getBounds(i).contains(point))
				{
					boolean editable;
					owner.highlightKeys = TableDataUtil.readRowTexts(
							owner.fieldList, owner.table, row);
					owner.focusRow = row;
					// When readOnlyColumns is non-empty, the click goes on only if it holds the
					// column's "@index@" token, such as "@2@" for column 2. Otherwise the method
					// returns after recording the row.
					if (owner.readOnlyColumns.length() > 0)
					{
						String colId = "@" + i + "@";
						if (!owner.readOnlyColumns.contains(colId))
							return;
					}
					if (editable = TableDataUtil.checkRowEditable(owner.shell,
							owner.tableName, owner.fieldList, owner.table, row))
					{
						if (loadDetail)
						{
							Thread t = new Thread(new LoginDialog(owner.shell,
									true));
							t.start();
							if (DatabaseManager.config.getAuthorizedUser().length() == 0)
								return;
						}
						Thread t = new Thread(new CellUpdateTask(owner, row, i));
						t.start();
						// Editing is switched off on the owner once the update task has started.
						owner.setEditing(false);
					}
					break;
				}
				else if (!gotVisibleRow && tableItem.getBounds(i).intersects(rect))
					gotVisibleRow = true;
			// A row with no cell in the client area lies below the visible region, so scanning
			// stops.
			if (!gotVisibleRow)
				break;
			row++;
		} while (true);
	}

	private TableEditWindow owner;

	private final boolean loadDetail;
}
