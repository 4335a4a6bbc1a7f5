/*
 * Reacts to a table item's checkbox toggle (detail SWT.CHECK) by starting an ItemRefreshTask and a
 * GridBuilderThread, both with -1, -1, and then leaving editing mode. It is ignored while
 * dialog.loaded is true, and it needs canSave, valid required fields and a non-empty main table.
 * Validation runs before the main-table check.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SearchTriggerListener implements Listener {

    private RecordEditor dialog;

    SearchTriggerListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleEvent(Event event) {
        if (dialog.loaded) {
            return;
        }

        if (event.detail == SWT.CHECK) {
            if (!dialog.canSave()) {
                return;
            }

            // check for required field before triggering
            boolean inputValid = RecordUtil.validateFieldRequired(dialog.shell, dialog.recordType,
                    dialog.columnDefs, dialog.detailTable);

            if (inputValid) {
                if (dialog.mainTable.getItemCount() > 0) {
                    new Thread(new ItemRefreshTask(dialog, -1, -1)).start();
                    new Thread(new GridBuilderThread(dialog, -1, -1)).start();
                    dialog.setEditing(false);
                }
            }
        }
    }
}
