/*
 * Each time the button is selected, opens an IdInputDialog on a new thread, parented on the health
 * card dialog's shell with an empty string.
 */
package app.common;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class IdInputListener extends SelectionAdapter {
	
	private HealthCardDialog healthCardDialog;
	
	IdInputListener(HealthCardDialog healthCardDialog) {
		this.healthCardDialog = healthCardDialog;
	}

	public final void widgetSelected(SelectionEvent selectionEvent) {
		
		new Thread(new IdInputDialog(healthCardDialog.dialogShell, "")).start();
	}
}
