/*
 * On selection, calls owner.showProgress(true), but only while the window is in modified state; in
 * any other state the press is ignored.
 */
package app.grid2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EditModeOnListener extends SelectionAdapter {
	private OrderEntryWindow owner;
	EditModeOnListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void widgetSelected(SelectionEvent event) {
        if (owner.modified) {
        	owner.showProgress(true);
        }
    }
}
