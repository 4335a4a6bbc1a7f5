/*
 * When a main-table row is selected, builds the highlight key list from that row's key columns and
 * reloads the detail and summary tables for it. Check-box clicks are ignored, so checking rows
 * does not change the shown record.
 */
package app.form.db;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionListener implements Listener {
	
	private OrderEditWindow owner;

	TableSelectionListener(final OrderEditWindow owner) {
		this.owner = owner;
	}

	public final void handleEvent(final Event event) {
		if (event.detail == SWT.CHECK) {
			return;
		}
		TableItem[] items = owner.mainTable.getSelection();
		if (items.length > 0) {
			// For each definition returned by visibleColumns, index 4 gives the main-table column
			// read from the first selected row. A value of "3" reads column 3, so keys follow the
			// order of those definitions.
			Vector cdf = FormDbUtil
					.visibleColumns(owner.columnDefs);
			owner.highlightKeys = new Vector();
			for (int i = 0; i < cdf.size(); i++) {
				String value = items[0].getText(Integer
						.valueOf(((String[]) cdf.get(i))[4]));
				owner.highlightKeys.add(value);
			}
			// selectedRow keeps the index of the selected main-table row, while the keys identify
			// the record used for both reloads.
			owner.selectedRow = owner.mainTable.getSelectionIndex();
			owner.detailRows = FormDbUtil.loadFormValues(owner.conn,
					owner.reportType, owner.columnDefs,
					owner.highlightKeys);
			owner.fillDetailTable();
			owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType,
					owner.summaryColumnDefs, owner.columnDefs,
					owner.highlightKeys);
			owner.fillSummaryTable();
		}
	}

}
