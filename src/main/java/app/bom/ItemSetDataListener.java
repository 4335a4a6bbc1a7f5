/*
 * Supplies row text to the virtual table on each SetData event. It fills up to visibleRowCount
 * rows starting at event.index, taking the text from the dialog's items vector.
 */
package app.bom;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class ItemSetDataListener
        implements Listener
{
    private MultiSelectDialog dialog;

    ItemSetDataListener(MultiSelectDialog dialog0)
    {
        dialog = dialog0;
    }

    public final void handleEvent(Event event)
    {
        Widget item = event.item;
        int start = event.index;
        int endIndex = start + dialog.visibleRowCount;
        // The cap keeps getItem from reaching past the last row.
        int end = Math.min(endIndex, dialog.table.getItemCount());
        for (int i = start; i < end; i++) {
            TableItem tableItem = dialog.table.getItem(i);
            tableItem.setText((String[])dialog.items.get(i));
        }
    }
}
