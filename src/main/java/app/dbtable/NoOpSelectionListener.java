/*
 * Selection listener that takes the owner window but does nothing when selected.
 */
package app.dbtable;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionListener extends SelectionAdapter
{

	NoOpSelectionListener(TableEditWindow tableeditwindow)
	{
		super();
	}

	public final void widgetSelected(SelectionEvent selectionevent)
	{
	}
}
