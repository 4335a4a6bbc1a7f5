/*
 * Closes the owning IdInputDialog's shell when selected, which ends the event loop that dialog's
 * constructor runs.
 */
package app.common;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener2 extends SelectionAdapter {

  private IdInputDialog owner;

  CancelListener2(IdInputDialog dialog) {
    owner = dialog;
  }

  public final void widgetSelected(SelectionEvent event) {
    owner.dialog.close();
  }
}
