/*
 * On selection, calls the owner's showProgress with false; EnableSelectionAdapter is the matching
 * call with true.
 */
package app.entry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DisableSelectionAdapter
  extends SelectionAdapter
{
  private ProductEntryWindow owner;

  DisableSelectionAdapter(ProductEntryWindow owner)
  {
    this.owner = owner;
  }
  
  public final void widgetSelected(SelectionEvent selectionEvent)
  {
    this.owner.showProgress(false);
  }
}
