/*
 * Closes the shared dialog shell when its button is pressed, ending the wait loop in
 * MessageDialogs.showInfo.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseListener2 extends SelectionAdapter {
  public final void widgetSelected(SelectionEvent selectionevent) {
    MessageDialogs.dialogShell.close();
  }
}
