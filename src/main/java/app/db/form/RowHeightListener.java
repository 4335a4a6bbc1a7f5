/*
 * Handles SWT MeasureItem events so that each table row is at least as tall as the text of the
 * cell being measured.
 */
package app.db.form;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightListener implements Listener {
	RowHeightListener(MultiSelectDialog dialog) {
	}

    RowHeightListener (RecordEditorWindow editor) {

    }

	public final void handleEvent(Event e) {
		TableItem item = (TableItem) e.item;
		String string = item.getText(e.index);
		Point size = e.gc.textExtent(string);
		// Math.max never lowers the height the table proposed.
		e.height = Math.max(e.height, size.y);
	}
}
