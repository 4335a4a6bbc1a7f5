/*
 * Cancels an event whose detail is 2 by setting detail to 0 and doit to false; every other detail
 * passes unchanged.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class DetailVetoListener
  implements Listener
{
  DetailVetoListener(ProductEntryWindow owner) {}
  
  public final void handleEvent(Event event)
  {
    switch (event.detail)
    {
    case 2: 
      event.detail = 0;
      event.doit = false;
    }
  }
}
