package app.grid;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SWT.SetData on the field table of {@link DataEntryWindow}: fills the requested items
 * from the field rows of the selected record.
 */
final class MenuButtonListener implements Listener {

    private DataEntryWindow owner;

    MenuButtonListener(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        int end = Math.min(event.index + owner.rowCount, owner.fieldTable.getItemCount());
        for (int k = event.index; k < end && k < owner.fieldRows.size(); k++) {
            owner.fieldTable.getItem(k).setText((String[]) owner.fieldRows.get(k));
        }
    }
}
