/*
 * Records a "yes" answer in MessageDialogs and closes its shared dialog shell, so confirm returns
 * true.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class YesListener extends SelectionAdapter {
  public final void widgetSelected(SelectionEvent selectionevent) {
    MessageDialogs.setConfirmed(true);
    MessageDialogs.dialogShell.close();
  }
}
