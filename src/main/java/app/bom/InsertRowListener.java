/*
 * While owner.busy is set, inserts a detail row at the position of the first checked summary-table
 * item and then unchecks all items. With no item checked it shows an error box.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class InsertRowListener extends SelectionAdapter {
	private RecordEditor owner;
	
	InsertRowListener(RecordEditor owner) {
		this.owner = owner;
	}
	
	@Override
    public final void widgetSelected(final SelectionEvent event) {
		if (owner.busy) {
			int checkedIndex = -1;
			for (int i = 0; i < owner.summaryTable.getItemCount(); ++i) {
				if (owner.summaryTable.getItems()[i].getChecked()) {
					checkedIndex = i;
					// Only the first checked item counts, so any further checked items are
					// ignored.
					break;
				}
			}
			if (checkedIndex < 0) {
				final MessageBox box = new MessageBox(owner.window, SWT.ICON_ERROR | SWT.OK);
				box.setText("");
				box.setMessage("沒有勾選要插入行號!!");
				box.open();
			}
			else {
				// The summary index is passed directly as the detail-row position.
				RecordEditor.insertRow(owner.detailTexts, checkedIndex);
				for (int i = 0; i < owner.summaryTable.getItemCount(); ++i) {
					owner.summaryTable.getItems()[i].setChecked(false);
				}
			}
		}
    }
}
