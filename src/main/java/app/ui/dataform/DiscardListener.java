/*
 * Button handler that ends the edit through the owner's showProgress, with false as its only
 * argument.
 */
package app.ui.dataform;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 「不存檔結束」: end the edit without saving
final class DiscardListener extends SelectionAdapter {
    private DataFormWindow owner;

    DiscardListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent event) {
        this.owner.showProgress(false);
    }
}
