/*
 * Turns a click on any column of the detail table into a load, but only outside edit mode and
 * while the main table has rows. A style of 2 stops it, as does failing packColumns, the read-only
 * check on the edit table or, with autoSave, an empty authorized user. Otherwise SyncTask gets the
 * clicked row and column, RowLoader gets -1, -1, and setEditMode(false) follows.
 */
package app.editor4;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowClickHandler implements Listener {
	private RecordEditor owner;
	private final int style;
	private final boolean autoSave;
	
	RowClickHandler(RecordEditor owner, int style, boolean autoSave) {
		this.owner = owner;
		this.style = style;
		this.autoSave = autoSave;
	}
	
	public final void handleEvent(Event event) {
		boolean ok;
		// Clicks are ignored while editMode is set.
		if (owner.editMode)
			return;
		Rectangle clientArea = owner.detailTable.getClientArea();
		Point pt = new Point(event.x, event.y);
		int index = owner.detailTable.getTopIndex();
		// Scan the visible rows only; stop once a row lies outside the client area
		while (index < owner.detailTable.getItemCount()) {
			boolean visible = false;
			TableItem item = owner.detailTable.getItem(index);
			for (int i = 0; i < owner.detailTable.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					// A hit on an empty main table only ends the column scan.
					if (owner.mainTable.getItemCount() > 0) {
						if (style == 2)
							return;
						if (!owner.packColumns())
							return;
						ok = RecordQuery.checkReadonlyFields(owner.shell, owner.formName, owner.columnDefs, owner.editTable);
						if (ok) {
							// LoginDialog runs on its own thread, and the handler stops if the
							// configured authorized user is empty.
							if (autoSave) {
								new Thread(new LoginDialog(owner.shell, true)).start();
								if (DatabaseManager.config.getAuthorizedUser().length() == 0)
									return;
							}
							new Thread(new SyncTask(owner, index, i)).start();
							new Thread(new RowLoader(owner, -1, -1)).start();
							owner.setEditMode(false);
						}
					} 
					break;
				} 
				// A row is visible once any cell intersects the client area, and the first row
				// with none ends the scan.
				if (!visible && rect.intersects(clientArea))
					visible = true;
			} 
			if (!visible)
				return;
			else
				index++;
		} 
	}
}
