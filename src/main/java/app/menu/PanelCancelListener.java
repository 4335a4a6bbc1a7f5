/*
 * Cancel handler for ExtendedConditionInputDialog: marks the shared extras as not ready in
 * DatabaseManager.queryState, then closes the dialog window.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PanelCancelListener extends SelectionAdapter {

  private ExtendedConditionInputDialog panel;

  PanelCancelListener(ExtendedConditionInputDialog panel) {
    this.panel = panel;
  }

  public final void widgetSelected(SelectionEvent se) {
    DatabaseManager.queryState.extrasReady = false;
    panel.shell.close();
  }
}
