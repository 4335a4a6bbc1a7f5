/*
 * On selection, clears the check mark on every item in the owner's table. CheckAllListener does
 * the opposite.
 */
package app.dbtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UncheckAllListener extends SelectionAdapter
{

	UncheckAllListener(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		int i = 0;
		for( ; i < owner.table.getItemCount(); i++)
			owner.table.getItems()[i].setChecked(false);
    }

	private TableEditWindow owner;
}
