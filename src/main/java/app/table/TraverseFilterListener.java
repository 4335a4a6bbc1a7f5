/*
 * Blocks Escape traversal on the dialog shell: detail becomes TRAVERSE_NONE and doit false, so
 * Escape does not close it, while other traversals pass unchanged.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TraverseFilterListener implements Listener
 {
	TraverseFilterListener(MultiSelectDialog o) {
	}
    public final void handleEvent(Event Arg1)
     {
      switch(Arg1.detail)
       {
        case SWT.TRAVERSE_ESCAPE:
          Arg1.detail = SWT.TRAVERSE_NONE;
          Arg1.doit = false;
          break;
       }
     }
   }
