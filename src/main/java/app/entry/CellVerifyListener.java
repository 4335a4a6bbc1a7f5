/*
 * Sends every verify event of a cell to ProductEntryWindow.applyInputMask together with trigger2,
 * the definition's index-6 value that CellInitializer passes in.
 */
package app.entry;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class CellVerifyListener implements VerifyListener {

	private CellInitializer cellInitializer;
	private final String trigger2;

	CellVerifyListener(CellInitializer cellInitializer, String trigger2) {
		
		this.cellInitializer = cellInitializer;
		this.trigger2 = trigger2;
		
	}

	public final void verifyText(VerifyEvent event) {

		ProductEntryWindow.applyInputMask(event, trigger2);

	}
	
}
