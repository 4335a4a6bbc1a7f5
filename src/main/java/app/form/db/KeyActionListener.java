/*
 * When editLocked is clear and the event detail is SWT.CHECK, meaning a check box was toggled, it
 * runs the save and required-field checks. If they pass and the main table has rows, it starts an
 * ItemRefreshTask and a GridBuilderThread with no target cell and leaves edit mode.
 */
package app.form.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class KeyActionListener implements Listener {
   private OrderEditWindow owner;

   KeyActionListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      if (!this.owner.editLocked) {
         if (event.detail == SWT.CHECK && this.owner.canSave()) {
            if (FormDbUtil.checkRequiredFields(this.owner.shell, this.owner.reportType, this.owner.columnDefs, this.owner.detailTable) && this.owner.mainTable.getItemCount() > 0) {
               (new Thread(new ItemRefreshTask(this.owner, -1, -1))).start();
               (new Thread(new GridBuilderThread(this.owner, -1, -1))).start();
               this.owner.setEditMode(false);
            }
         }

      }
   }
}
