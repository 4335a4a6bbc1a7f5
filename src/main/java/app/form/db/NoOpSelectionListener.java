/*
 * Selection listener that ignores both its owner and every selection event it receives.
 */
package app.form.db;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionListener extends SelectionAdapter {
   NoOpSelectionListener(OrderEditWindow owner) {
   }

   public final void widgetSelected(SelectionEvent event) {
   }
}
