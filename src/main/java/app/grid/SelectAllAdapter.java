package app.grid;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Marks every row in the main table of {@link DataEntryWindow} as checked.
 */
final class SelectAllAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    SelectAllAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
            // Checks every row regardless of its current state, visible or not; an empty table is
            // left untouched.
            owner.mainTable.getItems()[i].setChecked(true);
        }
    }
}
