package app.grid;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Unmarks every row in the main table of {@link DataEntryWindow}.
 */
final class DeselectAllAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    DeselectAllAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        // Every row is unchecked, including rows not yet painted; an empty table skips the loop
        // entirely.
        for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
            owner.mainTable.getItems()[i].setChecked(false);
        }
    }
}
