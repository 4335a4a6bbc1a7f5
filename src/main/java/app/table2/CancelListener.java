/*
 * Cancel button handler: stores an empty material selection in DatabaseManager.configHolder and
 * closes the dialog, which ends its event loop.
 */
package app.table2;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener extends SelectionAdapter
{
	private BomDemandDialog d;
	CancelListener(BomDemandDialog dialog)
	{
		super();
		d = dialog;
	}
	public final void widgetSelected(SelectionEvent e)
	{
		DatabaseManager.configHolder.setSelectedMaterial("");
		d.dialogShell.close();
	}
}
