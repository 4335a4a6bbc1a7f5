/*
 * Fills rows of the editor's virtual edit table on demand. From the requested index it copies up
 * to maxRows String[] entries from editRows into consecutive table items.
 */
package app.entry2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyRowFiller implements Listener {
    
    private RecordEditor window;

    LazyRowFiller(final RecordEditor recordEditor) {
        this.window = recordEditor;
    }

    public final void handleEvent(final Event event) {
        final Widget item = event.item;
        final int start = event.index;
        // Entry i of editRows goes to item i, and the end is clipped to the table's item count, so
        // an index near the end fills only the rows that remain.
        final int end = Math.min(start + window.maxRows, window.editTable.getItemCount()); 
        for (int i = start; i < end; ++i) {
            final TableItem item2 = window.editTable.getItem(i);
            item2.setText((String[]) window.editRows.get(i));
        }
    }
}
