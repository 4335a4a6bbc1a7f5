/*
 * On selection, reverses the check mark of each item in the owner's table.
 */
package app.dbtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionListener extends SelectionAdapter
{

	InvertSelectionListener(TableEditWindow owner)
	{
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		int i = 0;
		// Each pass reads and writes the same index, so one row's new state never depends on
		// another row's.
		for( ; i < owner.table.getItemCount(); i++)
			owner.table.getItems()[i]
			           .setChecked( !owner.table.getItems()[i].getChecked() );
    }

	private TableEditWindow owner;
}
