/*
 * Calls showProgress(true) on the editor when the refresh control is selected, but only while the
 * editor's editing flag is set; otherwise the click does nothing.
 */
package app.entry2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter {
    private RecordEditor window;
    
    RefreshListener(final RecordEditor recordEditor) { 
        this.window = recordEditor;
    }

    public final void widgetSelected(final SelectionEvent event) {
        if (window.editing)
            window.showProgress(true);
    }
}
