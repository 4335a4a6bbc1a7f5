/*
 * Cancel button handler: it stores an empty selected value in MessageDialogs, then closes the
 * shared dialog shell.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 選擇視窗: 取消, 不傳回任何值
final class CancelListener extends SelectionAdapter {
  public final void widgetSelected(SelectionEvent selectionevent) {
    MessageDialogs.setSelectedValue("");
    MessageDialogs.dialogShell.close();
  }
}
