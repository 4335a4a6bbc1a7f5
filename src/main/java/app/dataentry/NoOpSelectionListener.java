/*
 * Selection listener whose handler does nothing, so attaching it adds no behavior.
 */
package app.dataentry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionListener extends SelectionAdapter {
	NoOpSelectionListener(DataEntryWindow parent) { }
	
	// 預留動作, 目前不做任何事
	public final void widgetSelected(SelectionEvent e) { }
}
