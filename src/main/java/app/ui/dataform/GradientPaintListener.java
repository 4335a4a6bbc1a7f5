/*
 * Flips each row's check box in the owner's table, so checked rows become unchecked and the rest
 * become checked.
 */
package app.ui.dataform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 「反向選」: inverts the check of every row
final class GradientPaintListener extends SelectionAdapter {
    private DataFormWindow owner;

    GradientPaintListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent event) {
        for (TableItem item : this.owner.table.getItems()) {
            // Each item's own state is read first, so pressing twice restores the original checks.
            item.setChecked(!item.getChecked());
        }
    }
}
