/*
 * Toggles the check mark of the row under a mouse-down point in the owning MultiSelectDialog's
 * table. Rows are scanned from the top visible index, testing each column's bounds against the
 * point, and the scan stops at the first row that has no column inside the client area.
 */
package app.db.form;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ClickToggleListener implements Listener {
	private MultiSelectDialog owner;

	ClickToggleListener(MultiSelectDialog owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event e) {
		TableItem item;
		boolean visible;
		Rectangle clientArea = owner.table.getClientArea();
		Point pt = new Point(e.x, e.y);
		int index = owner.table.getTopIndex();

		while (index < owner.table.getItemCount()) {
			visible = false;
			item = owner.table.getItem(index);

			for (int i = 0; i < owner.table.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);

				// A hit flips the row's checked state; the break skips the visibility test, so a
				// hit in column 0 leaves visible false and the scan ends below.
				if (rect.contains(pt)) {
					owner.table.getItems()[index]
							.setChecked(!owner.table.getItems()[index].getChecked());
					break;
				}
				if (!visible && (rect.intersects(clientArea))) {
					visible = true;
				}
			}
			// A row with no column intersecting the client area lies past the visible region, so
			// no later row can be under the click.
			if (!visible) {
				return;
			}
			index++;
		}
	}

}
