package app.report.ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * 依欄位型別過濾編輯框的輸入字元
 *
 * @see org.eclipse.swt.custom.TableEditor
 *
 **/

final class InputFilterListener implements VerifyListener {

  /**
   * Editor whose dialog applies the filter.
   */
  private CellEditorThread owner;

  private final String filterType;

  /**
   * 僅需將實體的記憶體位置傳遞即可
   *
   * @param owner 創造編輯器的實體
   * @param filterType 過濾的型別
   **/
  InputFilterListener(CellEditorThread owner, String filterType) {
    this.owner = owner;
    this.filterType = filterType;
  }

  /**
   *
   * @param e 事件承載的物件
   *
   * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
   **/
  public final void verifyText(VerifyEvent e) {
    // The type code is fixed per listener. filterInput interprets it, e.g. "d" admits only digits
    // and a dot.
    final StockCountDialog s = owner.owner;
    s.filterInput(e, this.filterType);
  }
}
