package app.editor2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * A click on the value column of the detail table starts editing the record
 * (after the locked-field check, and an administrator login when asked for).
 */
final class GoogleSearchListener implements Listener {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	/**
	 * ask for the administrator login first.
	 */
	private final boolean login;

	/**
	 * login true asks for the administrator login before editing can start.
	 */
	GoogleSearchListener(RecordEditor editor, boolean login) {
		this.editor = editor;
		this.login = login;
	}

	/**
	 * Hit test: each row from the first visible one is checked cell by cell against the click
	 * point.
	 */
	public final void handleEvent(final Event e) {
		if (editor.closed) {
			return; // already editing
		}
		final Rectangle clientArea = editor.detailTable.getClientArea();
		final Point point = new Point(e.x, e.y);
		for (int i = editor.detailTable.getTopIndex(); i < editor.detailTable.getItemCount(); i++) {
			boolean visible = false;
			final TableItem item = editor.detailTable.getItem(i);
			for (int j = 0; j < editor.detailTable.getColumnCount(); j++) {
				final Rectangle bounds = item.getBounds(j);
				if (!bounds.contains(point)) {
					// A row counts as visible once any of its cells meets the client area; the
					// first row with no visible cell ends the search.
					if (!visible && bounds.intersects(clientArea)) {
						visible = true;
					}
					continue;
				}
				// The locked-field check runs before the login, and a false result ends the click.
				if (!RecordDao.checkLockedFields(editor.mainShell, editor.configName, editor.columnInfo, editor.detailTable)) {
					return;
				}
				if (login) {
					new Thread(new LoginDialog(editor.mainShell, true)).start();
					// An empty authorized user name ends the click without editing.
					if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
						return;
					}
				}
				// Only column 2, the value column, starts editing, and only while the main table
				// has rows; other hit cells just return.
				if (j == 2 && editor.mainTable.getItemCount() > 0) {
					new Thread(new EditorSetupThread(editor, i, j)).start();
					editor.setEditMode(false);
				}
				return;
			}
			if (!visible) {
				return; // rows below the visible area are not checked
			}
		}
	}
} // GoogleSearchListener
