/*
 * Hands every verify event for one cell to EntryWindow.filterInput together with that cell's
 * lineCode, so the owner decides how typed input is filtered.
 */
package app.table;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class CellVerifyListener implements VerifyListener {
	private final CellEditorSetupThread t;
	private final String lineCode;
	
	CellVerifyListener(CellEditorSetupThread t, final String lineCode) {
		this.t = t;
		this.lineCode = lineCode;
	}
	
	public final void verifyText(VerifyEvent e) {
		final EntryWindow entryWindow = t.owner;
		entryWindow.filterInput(e, lineCode);
	}
}
