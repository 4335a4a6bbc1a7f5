/*
 * On selection, calls owner.showProgress(false), but only while the window is in modified state;
 * otherwise the press does nothing.
 */
package app.grid2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EditModeOffListener extends SelectionAdapter {
	private OrderEntryWindow owner;
	EditModeOffListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void widgetSelected(SelectionEvent event) {
        if (owner.modified) {
            owner.showProgress(false);
        }
    }
}
