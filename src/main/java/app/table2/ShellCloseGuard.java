package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Traverse listener on the dialog shell; other traversal kinds pass through unchanged.
 */
final class ShellCloseGuard
  implements Listener
{
  ShellCloseGuard(MultiSelectDialog owner)
  {
  }

  public final void handleEvent(Event e)
  {
    // Block the Escape traversal so the dialog closes only through its buttons
    switch (e.detail)
    {
    case 2:
      e.detail = 0;
      e.doit = false;
    }
  }
}
