package app.ui.dataform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 「存檔結束」: save the edited row and end the edit
final class SaveClickListener extends SelectionAdapter {
    private DataFormWindow owner;

    SaveClickListener(DataFormWindow owner) {
        this.owner = owner;
    }

    /**
     * Same save as Esc in an editor field, but the current field is not checked first.
     */
    public final void widgetSelected(SelectionEvent event) {
        this.owner.showProgress(true);
    }
}
