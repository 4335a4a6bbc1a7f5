/*
 * Supplies the text of one record-table row from owner.rows when the virtual table asks for item
 * event.index.
 */
package app.db.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ResultRowFiller implements Listener {

    private RecordEditorWindow owner;

    ResultRowFiller(RecordEditorWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        int start = event.index;
        int limit = Math
                .min(start + owner.pageSize, owner.recordTable.getItemCount());
        // Text is set only when rows is non-empty and start < limit. That holds only when start is
        // below the item count and pageSize is positive.
        if (owner.rows.size() > 0) {
            if (start < limit) {
                item.setText(owner.rows.get(start));
            }
        }
    }
}
