package app.grid;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Leaves edit mode of the {@link DataEntryWindow} without saving by calling
 * {@link DataEntryWindow#showProgressDialog(boolean)} with {@code false}.
 */
final class SelectOffAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    SelectOffAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        // false skips the save step in SaveTask, so edits are not written while the editors are
        // still disposed and the tables reloaded.
        owner.showProgressDialog(false);
    }
}
