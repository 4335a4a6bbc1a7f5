/*
 * Maps a mouse-down point to a table cell and opens the editor grid with focus on that cell,
 * ignoring clicks while a grid is already open. Rows are scanned from the top visible one. The
 * scan stops at the first hit, or at a row where no column intersects the client area, so only
 * on-screen rows are tested.
 */
package app.report.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 將滑鼠按下的坐標點轉換為所在的格子 <br>
 * 並為表格開啟格子編輯框
 **/
final class TableClickListener implements Listener {

  private StockCountDialog owner;

  TableClickListener(StockCountDialog owner) {
    this.owner = owner;
  }

  /* ======================================================================== */
  /**
   * @param e 事件內容
   *
   * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
   **/
  public final void handleEvent(Event e) {

    if (this.owner.editing) return;

      // 將鼠標按下時的坐標點轉換為物件表態類別
      final Rectangle client = this.owner.table.getClientArea();
      Point pt = new Point(e.x, e.y);
      int   topIndex = this.owner.table.getTopIndex();

      while (topIndex < this.owner.table.getItemCount()) {
        boolean visible = false;
        final TableItem item = this.owner.table.getItem(topIndex);
        for (int i=0; i<this.owner.table.getColumnCount(); i++) {
          Rectangle rect = item.getBounds(i);
          if (rect.contains(pt)) {
            // 若發現鼠標點擊發生在此格子中
            // 則向該窗格加入相對應的編輯物件
            // 開啟一個新的執行緒，並執行格子編輯頁面
            final CellEditorThread c = new CellEditorThread(this.owner, topIndex, i);
            // All editors are created inside the CellEditorThread constructor above, on the thread
            // handling this click, before start is called.
            new Thread(c).start();
            return;
          }
          if (!visible && rect.intersects(client)) {
            visible = true;
          }
        }
        if (!visible) return;
        topIndex++;
      }
  }
}
