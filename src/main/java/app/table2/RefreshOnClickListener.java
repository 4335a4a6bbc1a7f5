/*
 * Reacts to checkbox clicks in a table. When the window is not loaded, is editable, is accepted by
 * RecordStore.checkEditable and the main table has records, it starts a LoadTask and a
 * TableBuilder, both with -1, -1, and calls setEditMode(false).
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RefreshOnClickListener implements Listener {
    private DataEntryWindow owner;

    RefreshOnClickListener(final DataEntryWindow owner2) {
        owner = owner2;
    }

    public final void handleEvent(final Event event) {
        // Check clicks are ignored while owner.loaded is true.
        if (owner.loaded) {
            return;
        }
        if (event.detail == SWT.CHECK) {
            if (!owner.isEditable()) {
                return;
            }
            final boolean accepted = RecordStore.checkEditable(owner.shell, owner.formId, owner.columnInfo, owner.fieldTable);
            // checkEditable runs before the row count is tested, so it is called even when the
            // main table is empty.
            if ((accepted) && (owner.mainTable.getItemCount() > 0)) {
                final Thread thread2 = new Thread(new LoadTask(owner, -1, -1));
                thread2.start();

                final Thread thread3 = new Thread(new TableBuilder(owner, -1, -1));
                thread3.start();

                owner.setEditMode(false);
            }
        }
    }
}
