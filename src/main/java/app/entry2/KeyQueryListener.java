/*
 * Handles check-box events on a table while the form is not editing. The pre-save check and the
 * required-field validation must both pass, and the master table must have rows. It then starts a
 * fetch task and a refresh task, both with -1, -1 positions, and calls setEditMode(false).
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class KeyQueryListener implements Listener {

  private RecordEditor form;

  KeyQueryListener(RecordEditor form) {
    this.form = form;
  }

  public final void handleEvent(Event e) {
    if (form.editing) {
      return;
    }
    // Other event details, such as plain selection, are ignored.
    if (e.detail == SWT.CHECK) {
      if (!form.checkBeforeSave()) {
        return;
      }
      boolean ok =
              RecordDao.validateRequiredFields(
                                form.shell,
                                form.tableName,
                                form.columnDefs,
                                form.editTable);
      if (ok) {
        if (form.masterTable.getItemCount() > 0) {
          Thread thread1 = new Thread(new FetchDataTask(form, -1,
                                     -1));
          thread1.start();
          Thread thread2 = new Thread(new RefreshTask(form, -1,
                                     -1));
          thread2.start();
          form.setEditMode(false);
        }
      }
    }
  }
}
