/*
 * Selection handler that calls showProgressDialog(true) while owner.busy is set; otherwise it does
 * nothing.
 */
package app.bom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EnableEditListener extends SelectionAdapter {
	private RecordEditor owner;
	
	EnableEditListener(RecordEditor owner) {
		this.owner = owner;
	}
	
	@Override
    public final void widgetSelected(final SelectionEvent event) {
		if (owner.busy) owner.showProgressDialog(true);
    }
}
