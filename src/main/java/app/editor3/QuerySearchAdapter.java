package app.editor3;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Runs the search dialog and, when queryState is confirmed, loads the matching rows into the main,
 * detail and summary tables.
 */
final class QuerySearchAdapter extends SelectionAdapter {
  private RecordEditor form;

  QuerySearchAdapter(RecordEditor form) {
    this.form = form;
  }
  public final void widgetSelected(SelectionEvent event) {
    new Thread(new SearchDialog(this.form.shell, this.form.recordType, this.form.lookupKeys)).start();
    if (DatabaseManager.queryState.isConfirmed()) {
      this.form.lookupKeys = DatabaseManager.queryState.getSelected();
      Vector matches;
      // selectedKeys is replaced only when there are matches. An empty result keeps the current
      // tables and shows a message.
      if ((matches = RecordUtil.nextSequenceCodeRows(this.form.conn, this.form.recordType, this.form.columnDefs, this.form.lookupKeys)).size() > 0) {
        this.form.selectedKeys = matches;
        this.form.fillMainTable();
        this.form.detailRows = RecordUtil.fetchRowValues(this.form.conn, this.form.recordType, this.form.columnDefs, this.form.selectedKeys);
        this.form.fillDetailTable();
        this.form.summaryRows = RecordUtil.queryRecordsByKeys(this.form.conn, this.form.detailType, this.form.headerRows, this.form.columnDefs, this.form.selectedKeys);
        this.form.fillSummaryTable();
      } else {
        MessageBox box;
        (box = new MessageBox(this.form.shell, SWT.ICON_ERROR | SWT.OK)).setText("提示訊息");
        box.setMessage("查無符合資料!!\n");
        box.open();
      }
    }
  }
}
