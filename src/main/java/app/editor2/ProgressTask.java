package app.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "存檔結束": saves the edited record and ends editing.
 */
final class ProgressTask extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;

	ProgressTask(RecordEditor editor) {
		this.editor = editor;
	}

	public final void widgetSelected(SelectionEvent e) {
		editor.showProgressWindow(true);
	}
}
