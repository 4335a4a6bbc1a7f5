/*
 * Closes the owning dialog's shell when the cancel button is selected, which ends the dialog's
 * event loop without writing any choice back.
 */
package app.entry3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelSelectionListener extends SelectionAdapter
{
	private MultiSelectDialog owner;

	CancelSelectionListener(MultiSelectDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent paramSelectionEvent)
    {
      this.owner.shell.close();
    }
}
