/*
 * While owner.busy is set, clears each detail row whose summary-table item is checked, then
 * recalculates the form and unchecks every item. When nothing is checked it shows an error box
 * instead.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class DeleteRowListener extends SelectionAdapter {
	private RecordEditor owner;
	
	DeleteRowListener(RecordEditor owner) {
		this.owner = owner;
	}
	
	@Override
    public final void widgetSelected(final SelectionEvent event) {
		if (owner.busy) {
			boolean checked = false;
			// Summary item i maps to detail row i, so checking item 2 clears detailTexts row 2.
			for (int i = 0; i < owner.summaryTable.getItemCount(); ++i) {
				if (owner.summaryTable.getItems()[i].getChecked()) {
					RecordEditor.clearRow(owner.detailTexts, i);
					checked = true;
				}
			}
			if (!checked) {
				final MessageBox box = new MessageBox(owner.window, SWT.ICON_ERROR | SWT.OK);
				box.setText("");
				box.setMessage("沒有勾選要刪除行號!!");
				box.open();
			}
			else {
				// Recalculation runs once, after all checked rows have been cleared, not once per
				// row.
				BomUtil.recalculate(owner.formName, owner.detailFormName, owner.columnDefs, owner.detailColumnDefs, owner.editTexts, owner.detailTexts);
				for (int i = 0; i < owner.summaryTable.getItemCount(); ++i) {
					owner.summaryTable.getItems()[i].setChecked(false);
				}
			}
		}
    }
}
