/*
 * Selection listener that does nothing; both the constructor argument and the event are ignored.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionAdapter extends SelectionAdapter {
    NoOpSelectionAdapter(final DataEntryWindow owner) {
    }

    public final void widgetSelected(final SelectionEvent e) {
    }
}
