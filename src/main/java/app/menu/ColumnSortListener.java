/*
 * Sorts the quick-select table's rows by this listener's column when its header is clicked. A
 * repeat click on the sorted column flips the direction. Rows are compared with a locale-aware
 * Collator in an insertion sort that physically moves rows: an out-of-place item is disposed and
 * recreated at its new index with all its column texts.
 */
package app.menu;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

final class ColumnSortListener implements Listener {
	private QuickSelectWindow window;
	private final int column;

	ColumnSortListener(QuickSelectWindow quickselectwindow, int i) {
		window = quickselectwindow;
		column = i;
	}

	public final void handleEvent(Event event) {
		TableItem atableitem[] = window.table.getItems();
		Collator collator = Collator.getInstance(Locale.getDefault());
		TableColumn tablecolumn = window.table.getSortColumn();
		TableColumn tablecolumn1 = (TableColumn) event.widget;
		int i = window.table.getSortDirection();
		int j;
		// Clicking the already-sorted column swaps between 128 and 1024; a newly clicked column
		// starts at 128, which the loop below treats as ascending.
		if (tablecolumn == tablecolumn1) {
			j = i == 128 ? 1024 : 128;
		} else {
			window.table.setSortColumn(tablecolumn1);
			j = 128;
		}
		int k = column;
		// Item l is compared with each earlier item and moved before the first one it should
		// precede; e.g. texts B, C, A ascending: C stays, then A moves before B, giving A, B, C.
		for (int l = 1; l < atableitem.length; l++) {
			java.lang.String s = atableitem[l].getText(k);
			for (int i1 = 0; i1 < l; i1++) {
				java.lang.String s1 = atableitem[i1].getText(k);
				if (j == 128) {
					if (collator.compare(s, s1) < 0) {
						String as[] = new String[window.table.getColumnCount()];
						for (int j1 = 0; j1 < window.table.getColumnCount(); j1++) {
							as[j1] = atableitem[l].getText(j1);
						}

						atableitem[l].dispose();
						TableItem tableitem = null;
						tableitem = new TableItem(window.table, 0, i1);
						tableitem.setText(as);
						// Refetch the items because dispose and insert shift every later index;
						// break because row l is now placed.
						atableitem = window.table.getItems();
						break;
					}
				} else if (collator.compare(s, s1) > 0) {
					String as1[] = new String[window.table.getColumnCount()];
					for (int k1 = 0; k1 < window.table.getColumnCount(); k1++) {
						as1[k1] = atableitem[l].getText(k1);
					}

					atableitem[l].dispose();
					TableItem tableitem1 = null;
					tableitem1 = new TableItem(window.table, 0, i1);
					tableitem1.setText(as1);
					atableitem = window.table.getItems();
					break;
				}
			}

		}

		// Stored last, so the next click on this column reads it back and flips it.
		window.table.setSortDirection(j);
	}
}
