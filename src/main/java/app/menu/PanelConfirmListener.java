/*
 * Confirm handler for ExtendedConditionInputDialog: checks that each required field has text, then
 * copies each field's text into its row and publishes the rows as the shared extras.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class PanelConfirmListener extends SelectionAdapter {

  private ExtendedConditionInputDialog panel;
  /**
   * Row definitions parallel to panel.textFields: element 2 is the label, element 7 the required
   * flag, and element 9 receives the entered value.
   */
  private final Vector rows;

  PanelConfirmListener(ExtendedConditionInputDialog panel, Vector rows) {
    this.panel = panel;
    this.rows = rows;
  }

  public final void widgetSelected(SelectionEvent se) {
    boolean input = true;
    String errmsg = "";
    for (int i = 0; i < rows.size(); i++) {
      String[] attr = (String[]) rows.get(i);
      // Set before the test and kept by the break, so the message names the first empty required
      // field.
      errmsg = attr[2];
      boolean mustInput = (attr[7].toLowerCase().equals("y")) ? true : false;
      if (mustInput) {
        if (panel.textFields[i].getText().length() == 0) {
          input = false;
          break;
        }
      }
    }
    if (!input) {
      MessageBox msgbox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
      msgbox.setText("提示訊息");
      msgbox.setMessage(errmsg + " : 輸入資料不完整\n");
      msgbox.open();
      return;
    }

    DatabaseManager.queryState.extras = new Vector();
    for (int i = 0; i < rows.size(); i++) {
      String[] attr = (String[]) rows.get(i);
      // The row arrays are changed in place, so the caller's rows also hold the entered values.
      attr[9] = panel.textFields[i].getText();
      DatabaseManager.queryState.extras.addElement(attr);
    }
    DatabaseManager.queryState.extrasReady = true;
    panel.shell.close();
  }
}
