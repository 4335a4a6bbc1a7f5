/*
 * Closes the dialog's shell on selection, which ends the dialog's event loop without writing any
 * selection back.
 */
package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseButtonListener extends SelectionAdapter
 {
	private MultiSelectDialog dialog;
	
	CloseButtonListener(MultiSelectDialog o) {
		this.dialog = o;
	}
    public final void widgetSelected(SelectionEvent Arg1)
     {
      dialog.shell.close();
     }
  }
