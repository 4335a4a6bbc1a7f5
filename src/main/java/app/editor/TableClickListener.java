/*
 * On mouse down in the picker table, finds the row under the pointer by scanning down from the top
 * visible row. In single mode it writes that row's text, cut at the first '=', to the target and
 * closes the dialog; in multi mode it toggles the row's check mark.
 */
package app.editor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 選行視窗 — 作用：選取項目
 */
final class TableClickListener implements Listener {
	private ItemPickerDialog owner;
	private final boolean singleValue;
	private final Text target;

	TableClickListener(ItemPickerDialog owner, boolean singleValue, Text target) {
		this.owner = owner;
		this.singleValue = singleValue;
		this.target = target;
	}

	public final void handleEvent(Event event) {
		Rectangle clientArea = owner.table.getClientArea();
		Point pt = new Point(event.x, event.y);
		int index = owner.table.getTopIndex();
		// The scan starts at the first visible row and stops at a row with no cell inside the
		// client area, since rows below it are scrolled out of view.
		while (index < owner.table.getItemCount()) {
			boolean visible = false;
			final TableItem item = owner.table.getItem(index);
			for (int i = 0; i < owner.table.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					if (singleValue) {
						String text = item.getText(0);
						// A value such as 'A01=Steel' puts only 'A01' in the target; text without
						// '=' is used whole.
						if (text.contains("=")) {
							String[] textPair = text.split("=");
							text = textPair[0];
						} // if
						target.setText(text);
						owner.shell.close();
					} else {
						// Reads and flips the same row's state, so a click on a checked row
						// unchecks it.
						owner.table.getItems()[index]
								.setChecked(!owner.table.getItems()[index].getChecked());
					} // if
					// Returns right after the first hit, so a click acts on at most one row.
					return;
				} // if
				// visible records whether any cell of this row is on screen; a row wholly outside
				// the client area ends the scan without a hit.
				if (!visible && rect.intersects(clientArea)) {
					visible = true;
				} // if
			}
			if (!visible) {
				return;
			} // if
			++index;
		} // while
	}
}
