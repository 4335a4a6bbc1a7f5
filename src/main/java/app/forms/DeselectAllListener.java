/*
 * Unchecks every row of the panel's table on selection, checked or not; with no rows nothing
 * happens.
 */
package app.forms;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 全不選: unchecks every row. */
final class DeselectAllListener extends SelectionAdapter {
    private DataEntryWindow panel;

    DeselectAllListener(final DataEntryWindow panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        // getItemCount bounds the loop, so each index is valid for getItems.
        for (int i = 0; i < this.panel.table.getItemCount(); ++i) {
            this.panel.table.getItems()[i].setChecked(false);
        }
    }
}
