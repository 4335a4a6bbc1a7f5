/*
 * Accepts selection events and does nothing with them; the dialog passed to the constructor is not
 * kept.
 */
package app.editor3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionListener extends SelectionAdapter {

    NoOpSelectionListener(RecordEditor dialog) {
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
    }
}
