/*
 * Walks the owner's table items and clears each check box. Rows, selection and focusRow are not
 * touched, and an empty table does nothing.
 */
package app.ui.dataform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 「全不選」: unchecks every row
final class DeselectAllListener extends SelectionAdapter {
    private DataFormWindow owner;

    DeselectAllListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent event) {
        for (TableItem item : this.owner.table.getItems()) {
            item.setChecked(false);
        }
    }
}
