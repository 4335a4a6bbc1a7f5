/*
 * On selection, calls the owner window's showProgress with true. ModeOffListener makes the same
 * call with false.
 */
package app.dbtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ModeOnListener extends SelectionAdapter
{

	ModeOnListener(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		owner.showProgress(true);
    }

	private TableEditWindow owner;
}
