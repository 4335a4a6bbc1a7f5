/*
 * Selection listener that ignores every selection event; the editor argument is not kept.
 */
package app.editor4;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionAdapter extends SelectionAdapter {
	NoOpSelectionAdapter(RecordEditor editor) { }
	
	public final void widgetSelected(SelectionEvent event) { }
}
