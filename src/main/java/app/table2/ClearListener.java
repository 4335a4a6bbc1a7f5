/*
 * Clear button handler: stores the literal string "null" as the material selection, unlike
 * Cancel's empty string, and closes the dialog.
 */
package app.table2;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearListener extends SelectionAdapter
{
	private BomDemandDialog d;
	ClearListener(BomDemandDialog dialog)
	{
		super();
		d = dialog;
	}
	public final void widgetSelected(SelectionEvent e)
	{
		DatabaseManager.configHolder.setSelectedMaterial("null");
		d.dialogShell.close();
	}
}
