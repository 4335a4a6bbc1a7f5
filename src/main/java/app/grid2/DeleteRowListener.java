/*
 * Acts only in modified state. It clears the text fields of every checked lower-table row,
 * recalculates totals from detailTexts and lowerTexts, then unchecks all rows. With nothing
 * checked it shows an error box instead.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

import app.order.RecordDao;

final class DeleteRowListener extends SelectionAdapter {
	private OrderEntryWindow owner;
	DeleteRowListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void widgetSelected(SelectionEvent event) {
        if (owner.modified) {
            boolean found = false;
            // Every checked row is cleared, not just the first. For example, with rows 1 and 3
            // checked, both are cleared before the single recalculation.
            for (int i = 0; i < owner.lowerTable.getItemCount(); i++) {
                if (owner.lowerTable.getItems()[i].getChecked()) {
                	OrderEntryWindow.clearRow(owner.lowerTexts, i);
                    found = true;
                }
            }
            if (found) {
            	RecordDao.recalcTotals(owner.detailTexts, owner.lowerTexts);
                for (int i = 0; i < owner.lowerTable.getItemCount(); i++) {
                    TableItem item = owner.lowerTable.getItems()[i];
                    item.setChecked(false);
                }
            } else {
                MessageBox msgBox = new MessageBox(owner.window, SWT.ICON_ERROR | SWT.OK);
                msgBox.setText("");
                msgBox.setMessage("沒有勾選要刪除行號!!");
                msgBox.open();
            }
        }
    }
}
