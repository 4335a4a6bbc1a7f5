/*
 * Acts only in modified state. It finds the first checked lower-table row, shifts the text rows
 * down from that index through OrderEntryWindow.shiftRowsDown, and unchecks every row. With no row
 * checked it shows an error box.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

final class InsertRowListener extends SelectionAdapter {
	private OrderEntryWindow owner;
	InsertRowListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void widgetSelected(SelectionEvent event) {
        if (owner.modified) {
            int idx = -1;
            for (int i = 0; i < owner.lowerTable.getItemCount(); i++) {
                if (owner.lowerTable.getItems()[i].getChecked()) {
                    idx = i;
                    // Only the first checked row counts. For example, with rows 2 and 5 checked,
                    // the shift starts at index 2, and both rows are unchecked afterwards.
                    break;
                }
            }
            if (idx >= 0) {
            	OrderEntryWindow.shiftRowsDown(owner.lowerTexts, idx);
                for (int i = 0; i < owner.lowerTable.getItemCount(); i++) {
                    TableItem item = owner.lowerTable.getItems()[i];
                    item.setChecked(false);
                }
            } else {
                MessageBox msgBox = new MessageBox(owner.window, SWT.ICON_ERROR | SWT.OK);
                msgBox.setText("");
                msgBox.setMessage("沒有勾選要插入行號!!");
                msgBox.open();
            }
        }
    }
}
