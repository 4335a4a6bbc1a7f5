/*
 * Calls owner.showProgressDialog(true) on selection, but only while owner.loaded is true;
 * UncheckAllAdapter does the same with false.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CheckAllAdapter extends SelectionAdapter {
    private DataEntryWindow owner;

    CheckAllAdapter(final DataEntryWindow owner2) {
        owner = owner2;
    }

    public final void widgetSelected(final SelectionEvent e) {
        if (owner.loaded) {
            owner.showProgressDialog(true);
        }
    }
}
