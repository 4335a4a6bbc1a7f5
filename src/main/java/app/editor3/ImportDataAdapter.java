package app.editor3;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the data load dialog, then, if queryState reports items ready, replaces the header columns
 * and refills the main, detail and summary tables.
 */
final class ImportDataAdapter extends SelectionAdapter {
  private RecordEditor form;

  ImportDataAdapter(RecordEditor form) {
    this.form = form;
  }
  public final void widgetSelected(SelectionEvent event) {
    // The dialog runs on its own thread; the ready check below does not wait for it.
    new Thread(new DataLoadTask(this.form.shell, this.form.recordType, this.form.headerColumns)).start();
    if (DatabaseManager.queryState.isItemsReady()) {
      this.form.headerColumns = DatabaseManager.queryState.getItems();
      this.form.keyColumns = RecordUtil.buildWhereClause(this.form.recordType, this.form.headerColumns);
      this.form.mainRows = RecordUtil.loadWithProgress(this.form.conn, this.form.recordType, this.form.columnDefs, this.form.keyColumns);
      // Detail and summary data are keyed by the values of main row 0 only.
      this.form.selectedKeys = RecordUtil.getRowValues(this.form.columnDefs, this.form.mainRows, 0);
      this.form.detailRows = RecordUtil.fetchRowValues(this.form.conn, this.form.recordType, this.form.columnDefs, this.form.selectedKeys);
      this.form.fillMainTable();
      this.form.fillDetailTable();
      this.form.summaryRows = RecordUtil.queryRecordsByKeys(this.form.conn, this.form.detailType, this.form.headerRows, this.form.columnDefs, this.form.selectedKeys);
      this.form.fillSummaryTable();
    }
  }
}
