package app.grid;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles the checked state of every row in the main table of {@link DataEntryWindow}.
 */
final class InvertSelectionAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    InvertSelectionAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
            // Each row's check state is flipped on its own, so checked rows become unchecked and
            // the rest checked; an empty table does nothing.
            owner.mainTable.getItems()[i].setChecked(!owner.mainTable.getItems()[i].getChecked());
        }
    }
}
