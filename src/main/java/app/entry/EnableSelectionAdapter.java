/*
 * On selection, calls the owner's showProgress with true; DisableSelectionAdapter is the matching
 * call with false.
 */
package app.entry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EnableSelectionAdapter
  extends SelectionAdapter
{
  private ProductEntryWindow owner;

  EnableSelectionAdapter(ProductEntryWindow owner)
  {
    this.owner = owner;
  }
  
  public final void widgetSelected(SelectionEvent selectionEvent)
  {
    this.owner.showProgress(true);
  }
}
