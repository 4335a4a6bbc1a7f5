package app.bom;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Puts the editors of the BOM lines (summaryTable) in place and starts the edit mode.
 * Column 0 is the line number; the other columns follow detailColumnDefs from "seq"
 * on, a field with a lookup is followed by its read-only description column.
 * The cell (focusRow, focusCol) gets the focus.
 *
 * @see CellKeyListener#createCell
 */
final class ItemRefreshTask extends Thread implements Runnable {
	RecordEditor owner;

	ItemRefreshTask(RecordEditor owner, int focusRow, int focusCol) {
		this.owner = owner;
		owner.busy = true;
		final Table table = owner.summaryTable;
		final int columns = table.getColumnCount();
		owner.detailTexts = new Text[table.getItemCount()][columns];
		owner.detailCombos = new CCombo[table.getItemCount()][columns];

		// the column definition of each table column; a description column is read-only
		final String[][] defs = new String[columns][];
		final boolean[] editable = new boolean[columns];
		int col = 0;
		for (int i = SalesRecordStore.indexOfColumn(owner.detailColumnDefs, "seq"); i >= 0 && i < owner.detailColumnDefs.size() && col < columns; i++) {
			final String[] def = (String[]) owner.detailColumnDefs.get(i);
			defs[col] = def;
			editable[col] = true;
			col++;
			if (def[13].length() > 0 && col < columns) {
				defs[col] = def;
				editable[col] = false;
				col++;
			}
		}

		boolean focused = false;
		for (int row = 0; row < owner.detailTexts.length; row++) {
			final TableItem item = table.getItem(row);
			for (int c = 1; c < columns; c++) {
				if (defs[c] == null) continue;
				focused |= CellKeyListener.createCell(owner, table, owner.detailTexts, owner.detailCombos, item, defs[c], row, c,
						editable[c], row == focusRow && c == focusCol);
			}
		}
		if (focusRow >= 0 && focusCol >= 0 && !focused) {
			owner.moveFocusForward(owner.detailTexts, owner.detailCombos, focusRow, focusCol);
		}
	}
}
