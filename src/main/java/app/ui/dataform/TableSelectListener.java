package app.ui.dataform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// SWT.Selection on the table (not the check box): remembers the selected row
final class TableSelectListener implements Listener {
    private DataFormWindow owner;

    TableSelectListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event event) {
        if (this.owner.editing)
            return;
        if (event.detail != SWT.CHECK && this.owner.table.getSelectionCount() > 0) {
            this.owner.focusRow = this.owner.table.getSelectionIndex();
        }
    }
}
