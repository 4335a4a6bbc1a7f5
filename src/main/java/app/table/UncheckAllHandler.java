package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, calls showProgress(false) on the owning EntryWindow, the counterpart of
 * CheckAllHandler.
 */
final class UncheckAllHandler extends SelectionAdapter {

	private EntryWindow window;

	UncheckAllHandler(EntryWindow window) {
		super();

		this.window = window;
	}

	public final void widgetSelected(SelectionEvent event) {
		window.showProgress(false);
	}
}
