/*
 * Confirm button handler: writes each table row as an "id=unit=qty|" entry, the format queryRows
 * reads back, stores the result as the material selection and closes the dialog.
 */
package app.table2;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmListener extends SelectionAdapter
{
	private BomDemandDialog d;
	ConfirmListener(BomDemandDialog dialog)
	{
		super();
		d = dialog;
	}
	public final void widgetSelected(SelectionEvent e)
	{
		String au03 = "";
		for(int i=0; i<d.table.getItemCount(); i++)
		{
			String matrId = d.table.getItems()[i].getText(0);
			String unit   = d.table.getItems()[i].getText(1);
			// An empty unit becomes one space, so the unit slot between the '=' signs is never
			// empty.
			if(unit.length()==0) unit = " ";
			// An empty quantity is written as 0. Otherwise the text is parsed and rounded by
			// DbUtil.roundTo with 6, and the double is written in Java's double text form.
			double qty    = d.table.getItems()[i].getText(2).length()>0 ? DbUtil.roundTo(Double.valueOf(d.table.getItems()[i].getText(2)), 6) : 0;
			au03 += matrId+"="+unit+"="+qty+"|";
		}
		DatabaseManager.configHolder.setSelectedMaterial(au03);
		d.dialogShell.close();
	}
}
