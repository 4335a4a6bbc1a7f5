/*
 * Answers SetData for the virtual table by filling a page of rows from the dialog's loaded rows,
 * starting at the requested index. With pageSize 10 and 100 items, index 95 fills rows 95 to 99.
 */
package app.report.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RowLoadListener implements Listener {

  private StockCountDialog owner;

  RowLoadListener(StockCountDialog owner) {
    this.owner = owner;
  }
  /* ========================================================================================== */
  /**
   * {@inheritDoc}
   *
   * 自事件索引起，填入一頁的列資料
   **/
  public final void handleEvent(Event e) {

    int index = e.index;

    // 設定此列的文字屬性
    for (int i=index, j=Math.min(i+owner.pageSize, owner.table.getItemCount()); i<j; i++) {
      owner.table.getItem(i).setText(owner.rows.get(i));
    }
  }
}
