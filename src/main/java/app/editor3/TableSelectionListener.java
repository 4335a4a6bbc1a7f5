package app.editor3;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Reloads the detail and summary tables for the first selected row of the main table.
 */
final class TableSelectionListener implements Listener {
  private RecordEditor form;

  TableSelectionListener(RecordEditor form) {
    this.form = form;
  }

  public final void handleEvent(Event event) {
    TableItem[] selection;
    // Check-box clicks are ignored, so checking a row never triggers a reload.
    if ((event.detail != SWT.CHECK) && ((selection = this.form.mainTable.getSelection()).length > 0)) {
      Vector visibleColumns = RecordUtil.getVisibleColumns(this.form.columnDefs);
      this.form.selectedKeys = new Vector();
      for (int i = 0; i < visibleColumns.size(); i++) {
        // Element 4 of each visible column definition is the table column to read the key from. It
        // must be an integer string.
        String columnIndex = ((String[])visibleColumns.get(i))[4];
        this.form.selectedKeys.add(selection[0].getText(Integer.valueOf(columnIndex).intValue()));
      }
      this.form.selectedRow = this.form.mainTable.getSelectionIndex();
      this.form.detailRows = RecordUtil.fetchRowValues(this.form.conn, this.form.recordType, this.form.columnDefs, this.form.selectedKeys);
      this.form.fillDetailTable();
      this.form.summaryRows = RecordUtil.queryRecordsByKeys(this.form.conn, this.form.detailType, this.form.headerRows, this.form.columnDefs, this.form.selectedKeys);
      this.form.fillSummaryTable();
    }
  }
}
