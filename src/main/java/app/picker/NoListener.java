/*
 * Records a "no" answer in MessageDialogs and closes its shared dialog shell, so confirm returns
 * false.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoListener extends SelectionAdapter {
  public final void widgetSelected(SelectionEvent selectionevent) {
    MessageDialogs.setConfirmed(false);
    MessageDialogs.dialogShell.close();
  }
}
