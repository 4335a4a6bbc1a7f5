/*
 * In edit mode, finds the first checked detail row and passes its index to shiftRowsDown on
 * detailTexts, then unchecks every row. With no row checked, it shows an error box and returns.
 */
package app.editor4;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class InsertRowAdapter extends SelectionAdapter {
	private RecordEditor owner;
	
	InsertRowAdapter(RecordEditor owner) { this.owner = owner; }
	
	public final void widgetSelected(SelectionEvent event) {
		if (owner.editMode) {
			int row = -1;
			// Only the first checked row counts: rows 2 and 5 checked give row 2.
			for (int i = 0; i < owner.detailTable.getItemCount(); i++) {
				if (owner.detailTable.getItems()[i].getChecked()) {
					row = i;
					break;
				} 
			} 
			if (row < 0) {
				MessageBox msg = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
				msg.setText("");
				msg.setMessage("沒有勾選要插入行號!!");
				msg.open();
				return;
			} 
			RecordEditor.shiftRowsDown(owner.detailTexts, row);
			for (int j = 0; j < owner.detailTable.getItemCount(); j++)
				owner.detailTable.getItems()[j].setChecked(false);
		} 
	}
}
