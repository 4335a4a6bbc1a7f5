/*
 * Cancels Escape traversal on the dialog shell. Detail 2 (SWT's TRAVERSE_ESCAPE) is reset to none
 * and doit cleared, so Escape does not close the window.
 */
package app.entry3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SuppressDefaultListener implements Listener
{
	SuppressDefaultListener(MultiSelectDialog multiSelectDialog) {
	}

	@Override
	public final void handleEvent(Event paramEvent)
    {
      switch (paramEvent.detail) {
      case 2:
        paramEvent.detail = 0;
        paramEvent.doit = false;
        break;
      }
    }
}
