/*
 * Clears every checked detail row in edit mode. Each checked row's index goes to clearRow on
 * detailTexts, then totals are recomputed once and every check mark is removed. With nothing
 * checked, it shows an error box and returns without changing anything.
 */
package app.editor4;

import app.bom.SalesRecordStore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class DeleteRowAdapter extends SelectionAdapter {
	private RecordEditor owner;
	DeleteRowAdapter(RecordEditor owner) { this.owner = owner; }
	
	public final void widgetSelected(SelectionEvent event) {
		if (owner.editMode) {
			boolean flag;
			flag = false;
			for (int j = 0; j < owner.detailTable.getItemCount(); j++)
				if (owner.detailTable.getItems()[j].getChecked()) {
					RecordEditor.clearRow(owner.detailTexts, j);
					flag = true;
				} 
			if (!flag) {
				MessageBox msg = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
				msg.setText("");
				msg.setMessage("沒有勾選要刪除行號!!");
				msg.open();
				return;
			} 
			// Totals are recalculated once after all clears, so rows 1 and 4 checked still give a
			// single recalculation.
			SalesRecordStore.recalcTotals(owner.editTexts, owner.detailTexts);
			for (int i = 0; i < owner.detailTable.getItemCount(); i++)
				owner.detailTable.getItems()[i].setChecked(false);
		} 
	}
}
