/*
 * Handles clicks on the editor's summary table with the same row-by-row, cell-by-cell hit test as
 * the edit-table handler, but a hit in any column can act. Action needs a non-empty row table, a
 * mode other than 2, permission to save and valid required fields, plus a login when flag is set.
 * It then starts an ItemRefreshTask for the clicked row and column, starts a CellKeyListener with
 * -1 indices, and leaves edit mode.
 */
package app.bom;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener2 implements Listener {
	private RecordEditor owner;
	private final int mode;
	private final boolean flag;
	
	CellClickListener2(RecordEditor owner, int mode, boolean flag) {
		this.owner = owner;
		this.mode = mode;
		this.flag = flag;
	}
	
	public final void handleEvent(final Event event) {
		if (owner.busy == true) return;
		final Rectangle clientArea = owner.summaryTable.getClientArea();
		final Point pt = new Point(event.x, event.y);
		for (int i = owner.summaryTable.getTopIndex(); i < owner.summaryTable.getItemCount(); ++i) {
			boolean visible = false;
			final TableItem item = owner.summaryTable.getItem(i);
			for (int j = 0; j < owner.summaryTable.getColumnCount(); ++j) {
				final Rectangle rect = item.getBounds(j);
				if (rect.contains(pt)) {
					// An empty row table makes a hit do nothing. The mode and save checks below
					// are reached only when the row table has items.
					if (owner.rowTable.getItemCount() > 0) {
						if (mode == 2) return;
						if (!owner.canSave()) return;
						boolean b = false;
						if (b = SalesRecordStore.validateRequired(owner.window, owner.formName, owner.columnDefs, owner.editTable)) {
							if (flag) {
								new Thread(new LoginDialog(owner.window, true)).start();
								// An empty authorized user name stops the handler before any task
								// starts.
								if (DatabaseManager.config.getAuthorizedUser().length() == 0) return;
							}
							new Thread(new ItemRefreshTask(owner, i, j)).start();
							new Thread(new CellKeyListener(owner, -1, -1)).start();
							owner.setEditMode(false);
						}
					}
					// Once the hit cell is found, the other columns of this row are not examined.
					break;
				}
				// A row stays visible if any cell checked so far intersects the client area.
				// Scanning stops at the first row where none does.
				if (!visible && rect.intersects(clientArea)) {
					visible = true;
				}
			}
			// stop once a row lies outside the visible area
			if (!visible) {
				return;
			}
		}
	}
}
