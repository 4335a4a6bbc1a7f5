package app.grid;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the edited values of the {@link DataEntryWindow} and leaves edit mode
 * by calling {@link DataEntryWindow#showProgressDialog(boolean)} with {@code true}.
 */
final class SelectOnAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    SelectOnAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        // true makes SaveTask check the currency, write the edited rows and dispose the editors; a
        // failed save shows an error dialog.
        owner.showProgressDialog(true);
    }
}
