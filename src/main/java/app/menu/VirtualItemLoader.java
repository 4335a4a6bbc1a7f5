/*
 * Fills a virtual quick-select table on demand: a request for index i sets the texts of up to
 * pageRows items from i onward, taken from the window's rows vector.
 */
package app.menu;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class VirtualItemLoader implements Listener {
	private QuickSelectWindow window;

	VirtualItemLoader(QuickSelectWindow quickselectwindow) {
		window = quickselectwindow;
	}

	public final void handleEvent(Event event) {
		Widget widget = event.item;
		int i = event.index;
		// Clamped to the item count; e.g. index 95, pageRows 20 and 100 items load 95 to 99.
		int j = Math.min(i + window.pageRows, window.table.getItemCount());
		for (int k = i; k < j; k++) {
			TableItem tableitem1 = window.table.getItem(k);
			tableitem1.setText((String[]) window.rows.get(k));
		}

	}
}
