/*
 * Selection listener that closes the dialogShell of the HealthCardDialog it was built with.
 */
package app.common;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 關閉健保卡視窗
final class CloseButtonListener extends SelectionAdapter {
	private HealthCardDialog owner;

	CloseButtonListener(HealthCardDialog dialog) {
		owner = dialog;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.dialogShell.close();
	}
}
