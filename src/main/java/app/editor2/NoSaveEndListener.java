/*
 * Selection listener that calls showProgressWindow with false. The save button, ProgressTask,
 * makes the same call with true.
 */
package app.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "不存檔結束": ends editing without saving.
 */
final class NoSaveEndListener extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;

	NoSaveEndListener(RecordEditor editor) {
		this.editor = editor;
	}

	public final void widgetSelected(SelectionEvent e) {
		editor.showProgressWindow(false);
	}
}
