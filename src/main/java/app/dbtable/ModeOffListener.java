/*
 * On selection, calls the owner window's showProgress with false. ModeOnListener makes the same
 * call with true.
 */
package app.dbtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ModeOffListener extends SelectionAdapter
{

	ModeOffListener(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e)
	{
		owner.showProgress(false);
    }

	private TableEditWindow owner;
}
