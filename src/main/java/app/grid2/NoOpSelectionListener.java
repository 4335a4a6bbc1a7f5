/*
 * A selection listener that does nothing when selected; the owner given to the constructor is not
 * kept.
 */
package app.grid2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionListener extends SelectionAdapter {
	NoOpSelectionListener(OrderEntryWindow owner) {
	}
    public final void widgetSelected(SelectionEvent e) {
    	// Selection is ignored.
    	return;
    }
}
