/*
 * Closes the selection dialog's shell on cancel, which ends the dialog's event loop and leaves the
 * target text unchanged.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelButtonListener extends SelectionAdapter {
  private SelectionDialog owner;

  CancelButtonListener(SelectionDialog dialog) {
    this.owner = dialog;
  }

  public final void widgetSelected(SelectionEvent event) {
    this.owner.dialogShell.close();
  }
}
