/*
 * Closes the dialog's shell without saving anything. This ends the dialog's event loop, so its
 * constructor goes on to re-enable the parent shell.
 */
package app.report.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseListener extends SelectionAdapter {

  private StockCountDialog owner;

  CloseListener(StockCountDialog owner) {
    this.owner = owner;
  }

  /* ========================================================================================== */
  /**
   * {@inheritDoc}
   *
   **/
  public final void widgetSelected(SelectionEvent e) {

    owner.shell.close();
  }
}
