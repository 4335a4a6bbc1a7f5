/*
 * Closes the MultiSelectDialog shell without writing to the target cell. That ends the dialog's
 * event loop, which then re-enables the parent.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelButtonListener extends SelectionAdapter
{
  private MultiSelectDialog owner;

  CancelButtonListener(MultiSelectDialog owner)
  {
    this.owner = owner;
  }

  public final void widgetSelected(SelectionEvent e) {
    this.owner.shell.close();
  }
}
