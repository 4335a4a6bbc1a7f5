/*
 * Cancels Escape traversal by setting the detail to TRAVERSE_NONE and doit to false. Other
 * traversal keys pass through unchanged.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TraverseSuppressListener implements Listener {

  TraverseSuppressListener(RecordEditor form) {

  }

  public final void handleEvent(Event e) {
    switch (e.detail) {
      case SWT.TRAVERSE_ESCAPE:
        e.detail = SWT.TRAVERSE_NONE;
        e.doit = false;
        break;
    }
  }
}
