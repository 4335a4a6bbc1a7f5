package app.bom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 反向選: inverts the check of every row of the BOM list (rowTable). */
final class InvertSelectListener extends SelectionAdapter {
	private RecordEditor owner;

	InvertSelectListener(RecordEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		for (int i = 0; i < owner.rowTable.getItemCount(); ++i) {
			owner.rowTable.getItems()[i].setChecked(!owner.rowTable.getItems()[i].getChecked());
		}
	}
}
