/*
 * Hides the progress display by calling showProgress(false) when selected, but only while
 * editor.loading is true.
 */
package app.dataentry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EditOffSelectListener extends SelectionAdapter {
	private DataEntryWindow editor;
	EditOffSelectListener(DataEntryWindow parent) {
		editor = parent; 
	}

	public final void widgetSelected(SelectionEvent e) {
		if (editor.loading)
			editor.showProgress(false);
	}
}
