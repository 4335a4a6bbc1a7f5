/*
 * Toggles the check mark of the row under a mouse press anywhere in its cells, not only on the
 * check box, scanning rows from the top visible one and stopping at the first row with no cell
 * reaching into the client area.
 */
package app.grid2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CheckToggleListener implements Listener {
	private MultiSelectDialog dialog;

	CheckToggleListener(final MultiSelectDialog dialog) {
		this.dialog = dialog;
	}

	public final void handleEvent(final Event event) {
		Rectangle clientArea = dialog.table.getClientArea();
		Point point = new Point(event.x, event.y);
		int index = dialog.table.getTopIndex();
		int rowCount = dialog.table.getItemCount();
		while (index < rowCount) {
			boolean visible = false;
			TableItem tableItem = dialog.table.getItem(index);
			for (int i = 0; i < dialog.table.getColumnCount(); i++) {
				Rectangle bounds;
				if ((bounds = tableItem.getBounds(i)).contains(point)) {
					// With the single column the dialog builds, this break skips the visibility
					// test, so visible stays false and the handler returns right after the toggle.
					dialog.table.getItems()[index].setChecked(!dialog.table.getItems()[index].getChecked());
					break;
				}
				if (!visible && bounds.intersects(clientArea)) {
					visible = true;
				}
			}
			if (!visible)
				return;
			index++;
		}
	}
}
