/*
 * Shows the progress display by calling showProgress(true) when selected, but only while
 * editor.loading is true.
 */
package app.dataentry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EditOnSelectListener extends SelectionAdapter {
	private DataEntryWindow editor;
	EditOnSelectListener(DataEntryWindow parent) { 
		editor = parent;
	}
	
	public final void widgetSelected(SelectionEvent e) {
		if (editor.loading)
			editor.showProgress(true);
	}
}
