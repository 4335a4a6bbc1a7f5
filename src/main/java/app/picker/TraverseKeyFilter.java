/*
 * Cancels Escape traversal on the candidate shell, leaving other traversal keys unchanged.
 */
package app.picker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TraverseKeyFilter implements Listener {
	TraverseKeyFilter(CandidateWindow window) {
	}

	public final void handleEvent(Event event) {
		// keep Escape from closing the window
		switch (event.detail) {
	  case SWT.TRAVERSE_ESCAPE:
	  		// Both detail and doit are changed, so no traversal is carried out for this key.
	  		event.detail=SWT.TRAVERSE_NONE;
	  		event.doit=false;
	  		break;
	  default:
	  		break;
	  }
	}
}
