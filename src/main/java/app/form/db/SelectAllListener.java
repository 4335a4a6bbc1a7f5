/*
 * Passes true to the owner's showProgress when its editLocked flag is set; the click is ignored
 * otherwise.
 */
package app.form.db;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectAllListener extends SelectionAdapter {
   private OrderEditWindow owner;

   SelectAllListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void widgetSelected(SelectionEvent event) {
      if (this.owner.editLocked) {
         this.owner.showProgress(true);
      }

   }
}
