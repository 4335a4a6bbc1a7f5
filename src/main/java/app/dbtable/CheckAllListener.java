/*
 * On selection, puts a check mark on every item in the owner's table.
 */
package app.dbtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CheckAllListener extends SelectionAdapter
{

	CheckAllListener(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		// The loop bound is the live item count, and getItems() is fetched again on each pass.
		for (int i = 0; i < owner.table.getItemCount(); i++)
			owner.table.getItems()[i].setChecked(true);
    }

	private TableEditWindow owner;
}
