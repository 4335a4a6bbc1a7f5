/*
 * Keeps owner.focusRow in step with the table's selected index. Events are ignored while
 * owner.changed is set, and events whose detail is SWT.CHECK, which come from check-box toggles,
 * are ignored too.
 */
package app.dbtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SelectionIndexTracker implements Listener
{

	SelectionIndexTracker(TableEditWindow owner)
	{
		super();
		this.owner = owner;
	}

	public final void handleEvent(Event event)
	{
		if (owner.changed)
			return;
		if (event.detail != SWT.CHECK)
		{
			TableItem oldItems[] = owner.table.getSelection();
			// With nothing selected, the previous focusRow is kept.
			if (oldItems.length > 0)
				owner.focusRow = owner.table.getSelectionIndex();
		}
	}

	private TableEditWindow owner;
}
