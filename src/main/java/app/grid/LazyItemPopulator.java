/*
 * Fills table rows when SWT asks for item data, reading the rows and page size that ReportTable
 * holds.
 */
package app.grid;

/**
 * Lazy item loader that populates TableItems on demand.
 */
final class LazyItemPopulator implements org.eclipse.swt.widgets.Listener {
	/** Handle SetData events. */
	@Override
	public final void handleEvent(org.eclipse.swt.widgets.Event event) {
		org.eclipse.swt.widgets.TableItem item = (org.eclipse.swt.widgets.TableItem) event.item;
		int index = event.index;
		// pageSize equals the row count set when the table was built; with index 3, pageSize 9 and
		// 9 items, items 3 to 8 are filled.
		int maxIndex = Math.min(index + ReportTable.pageSize, ReportTable.table.getItemCount());
		for (int i = index; i < maxIndex; i++) {
			ReportTable.table.getItem(i).setText((java.lang.String[]) ReportTable.rows.get(i));
		}
	}
}
