/*
 * Selection handler that calls showProgressDialog(false) while owner.busy is set; otherwise the
 * click has no effect.
 */
package app.bom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DisableEditListener extends SelectionAdapter {
	private RecordEditor owner;
	
	DisableEditListener(RecordEditor owner) {
		this.owner = owner;
	}
	
	@Override
    public final void widgetSelected(final SelectionEvent event) {
    	if (owner.busy) owner.showProgressDialog(false);
    }
}
