package app.forms;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 不存檔結束: restores the row being edited and leaves edit mode. */
final class DiscardListener extends SelectionAdapter {
    private DataEntryWindow panel;

    DiscardListener(final DataEntryWindow panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        this.panel.showProgress(false);
    }
}
