/*
 * On selection, calls showProgress(true) on the owning EntryWindow; UncheckAllHandler does the
 * same with false.
 */
package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CheckAllHandler extends SelectionAdapter {

	private EntryWindow window;

	CheckAllHandler(EntryWindow window) {
		super();

		this.window = window;
	}

	public final void widgetSelected(SelectionEvent event) {
		window.showProgress(true);
	}
}
