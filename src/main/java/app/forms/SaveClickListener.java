package app.forms;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 存檔結束: saves the row being edited and leaves edit mode. */
final class SaveClickListener extends SelectionAdapter {
    private DataEntryWindow panel;

    SaveClickListener(final DataEntryWindow panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        this.panel.showProgress(true);
    }
}
