/*
 * Fills in row text for the virtual multi-select table when SWT asks for it. Starting at the
 * requested index, it copies up to visibleRows String[] entries from the dialog's items into
 * consecutive rows.
 */
package app.entry2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyItemFiller implements Listener {
    private MultiSelectDialog dialog;

    LazyItemFiller(final MultiSelectDialog dialog){
        this.dialog = dialog;
    }

    public final void handleEvent(final Event event) {
        final Widget item = event.item;
        final int start = event.index;
        // The end is clipped to the item count: index 25 with visibleRows 10 and 30 items fills
        // rows 25 to 29.
        final int end = Math.min(start + dialog.visibleRows, dialog.table.getItemCount()); 
        for (int i = start; i < end; ++i) {
            final TableItem item2 = dialog.table.getItem(i);
            item2.setText((String[]) dialog.items.get(i));
        }
    }
}
