/*
 * Ticks the checkbox of every item in the window's table; this handler only checks items and never
 * unchecks them.
 */
package app.forms;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class SelectAllListener extends SelectionAdapter { 
    private DataEntryWindow panel;

    SelectAllListener(final DataEntryWindow panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        // The item array is fetched again for each index; with an empty table the loop body never
        // runs.
        for (int i = 0; i < this.panel.table.getItemCount(); ++i) {
            TableItem item = this.panel.table.getItems()[i];
            item.setChecked(true);
        }
    }
}
