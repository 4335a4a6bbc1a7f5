/*
 * Fills detail-table rows from summaryRows, starting at the requested index and covering up to
 * pageSize rows. For example, index 0, pageSize 20 and 8 items fill rows 0 to 7. Nothing is set
 * when summaryRows is empty. Every item, including the first, is fetched through getItem.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableRowRefresher implements Listener {
    private ReportWindow form;

    TableRowRefresher(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void handleEvent(Event event) {
        TableItem tableItem;
        int begIndex = event.index;
        int endIndex =
                Math.min(
                        begIndex + this.form.pageSize,
                        this.form.detailTable.getItemCount());
        if (this.form.summaryRows.size() > 0) {
            for (int i = begIndex; i < endIndex; i++) {
                tableItem = this.form.detailTable.getItem(i);
                tableItem.setText((String[]) this.form.summaryRows.get(i));
            }
        }
    }
}
