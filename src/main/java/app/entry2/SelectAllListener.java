/*
 * Checks each item of the form's master table when the control is selected; checked items stay
 * checked and an empty table is left unchanged.
 */
package app.entry2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/** 全選: every row of the master table checked. */
final class SelectAllListener extends SelectionAdapter {

    private RecordEditor form;

    SelectAllListener(RecordEditor form) {
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        for (int i = 0; i < form.masterTable.getItemCount(); i++) {
            TableItem item = form.masterTable.getItems()[i];
            item.setChecked(true);
        }
    }
}
