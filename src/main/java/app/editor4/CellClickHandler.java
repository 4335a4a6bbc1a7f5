/*
 * Turns a click on the edit table into a row load, but only outside edit mode. It first finds
 * which visible cell holds the click point. A hit in column 2 while the main table has rows goes
 * through packColumns, then the read-only field check, then the optional authorized-user check. If
 * all of these pass, it starts RowLoader with the clicked row and column and SyncTask with -1, -1
 * on their own threads, then calls setEditMode(false).
 */
package app.editor4;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickHandler implements Listener {
	private RecordEditor owner;
	private final int style;
	private final boolean autoSave;
	
	CellClickHandler(RecordEditor owner, int style, boolean autoSave) {
		this.owner = owner;
		this.style = style;
		this.autoSave = autoSave;
	}
	
	public final void handleEvent(Event event) {
		boolean flag4;
		
		// Clicks are ignored entirely while editMode is set.
		if (owner.editMode)
			return;
		Rectangle clientArea = owner.editTable.getClientArea();
		Point pt = new Point(event.x, event.y);
		int index = owner.editTable.getTopIndex();
		// Scan the visible rows only; stop once a row lies outside the client area
		while (index < owner.editTable.getItemCount()) {
			boolean visible = false;
			TableItem item = owner.editTable.getItem(index);
			for (int i = 0; i < owner.editTable.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					// With a style of 2, any hit ends handling without a load.
					if (style == 2)
						return;
					// Hits on columns other than 2, or on an empty main table, only stop the
					// column scan.
					if (i == 2 && owner.mainTable.getItemCount() > 0) {
						if (!owner.packColumns())
							return;
						flag4 = RecordQuery.checkReadonlyFields(owner.shell, owner.formName, owner.columnDefs, owner.editTable);
						if (flag4) {
							// With autoSave, LoginDialog runs on its own thread, and the handler
							// stops if the configured authorized user is empty.
							if (autoSave) {
								new Thread(new LoginDialog(owner.shell, true)).start();
								if (DatabaseManager.config.getAuthorizedUser().length() == 0)
									return;
							}
							new Thread(new RowLoader(owner, index, i)).start();
							new Thread(new SyncTask(owner, -1, -1)).start();
							owner.setEditMode(false);
						}
					}
					break;
				} 
				// A row counts as visible once any one of its cells intersects the client area.
				if (!visible && rect.intersects(clientArea))
					visible = true;
			} 
			// The first row with no cell inside the client area ends the whole scan.
			if (!visible)
				return;
			else
				index++;
		} 
	}
}
