package app.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** SWT.Selection on the table: remembers the selected row and its key values (not while a row is being edited). */
final class TableSelectListener implements Listener {
    private DataEntryWindow panel;

    TableSelectListener(final DataEntryWindow panel) {
        this.panel = panel;
    }

    public final void handleEvent(Event event) {
        if (this.panel.loaded)
            return;
        if (event.detail != SWT.CHECK && this.panel.table.getSelectionCount() > 0) {
            this.panel.selectedRow = this.panel.table.getSelectionIndex();
            this.panel.selectedKeys = RecordStore.getRowValues(this.panel.fieldDefs, this.panel.table, this.panel.selectedRow);
        }
    }
}
