/*
 * Sets the check box of each item in the owner's table. Rows already checked stay checked, and an
 * empty table does nothing.
 */
package app.ui.dataform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 「全選」: checks every row
final class SelectAllListener extends SelectionAdapter {
    private DataFormWindow owner;

    SelectAllListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent event) {
        for (TableItem item : this.owner.table.getItems()) {
            item.setChecked(true);
        }
    }
}
