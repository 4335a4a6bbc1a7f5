/*
 * Handles a click on the field table. Unless the owner is dirty, it scans rows from the top
 * visible one to find the cell under the pointer and checks the limited fields through RecordDb.
 * If that check passes, it can first run a login dialog on its own thread. For a hit in column 2,
 * it starts a TableEditorLoader on another thread and calls setEditMode(false).
 */
package app.db.form;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickHandler implements Listener {
	private RecordEditorWindow owner;
	private final boolean refresh;

	CellClickHandler(RecordEditorWindow owner, boolean refresh) {
		this.owner = owner;
		this.refresh = refresh;
	}

	public final void handleEvent(Event event) {
		// While the owner's dirty flag is set, clicks are ignored.
		if (owner.dirty) {
			return;
		}

		Rectangle clientArea = owner.fieldTable.getClientArea();
		Point pt = new Point(event.x, event.y);
		int index = owner.fieldTable.getTopIndex();
		// The scan starts at getTopIndex, so rows scrolled above the view are never tested.
		while (index < owner.fieldTable.getItemCount()) {
			boolean visible = false;
			TableItem item = owner.fieldTable.getItem(index);
			for (int i = 0; i < owner.fieldTable.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					boolean pass = RecordDb
							.checkLimitedFields(
									owner.shell,
									owner.configKey,
									owner.columnInfo,
									owner.fieldTable);

					if (pass) {
						if (refresh) {
							Thread lt = new Thread(new LoginDialog(owner.shell, true));
							lt.start();
							if (DatabaseManager.config
									.getAuthorizedUser().length() == 0) {
								return;
							}
						}

						// Only column index 2 opens an editor, and only when the record table has
						// at least one item.
						if (i == 2
								&& owner.recordTable
								.getItemCount() > 0) {
							Thread t = new Thread(
									new TableEditorLoader(
											owner,
											index,
											i));
							t.start();
							owner.setEditMode(false);
						}
					}
					// This leaves the column loop only. The visible test below then decides
					// whether the row loop goes on, and it counts only the columns checked before
					// the hit.
					break;
				}
				// A row counts as visible once the bounds of any of its columns overlap the client
				// area.
				if (!visible
						&& rect.intersects(clientArea)) {
					visible = true;
				}
			}

			// stop at the first row with no column inside the visible area
			if (!visible)
				return;

			index++;
		}
	}
}
