/*
 * Clears every checked detail row, recalculates amounts from the edit and detail texts, then
 * unchecks all rows. With no row checked it shows an error and changes nothing.
 */
package app.dataentry;

import app.table.RecordTableHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class DeleteRowListener extends SelectionAdapter {
	private DataEntryWindow editor;
	DeleteRowListener(DataEntryWindow parent) {
		editor = parent; 
	}

	// 在明細窗格中, 刪除一列
	public final void widgetSelected(SelectionEvent e) {
		// Acts only while editor.loading is true; otherwise the click is ignored.
		if (editor.loading) {
			boolean checked = false;
			// 有勾選明細列
			for (int i = 0; i < editor.detailTable.getItemCount(); i++) {
				if (editor.detailTable.getItems()[i].getChecked()) {
					DataEntryWindow.clearRow(editor.detailTexts, i);
					checked = true;
				}
			}
			// 未勾選, 不能刪除
			if (!checked) {
				MessageBox dialog = new MessageBox(editor.shell, SWT.ICON_ERROR
						| SWT.OK);
				dialog.setText("");
				dialog.setMessage("沒有勾選要刪除行號!!");
				dialog.open();
				return;
			}
			// Runs once after all rows are cleared, so the totals reflect every removed row.
			RecordTableHelper.recalculateAmounts(editor.editTexts, editor.detailTexts);
			// 取消原本勾選
			for (int i = 0; i < editor.detailTable.getItemCount();	i++) {
				editor.detailTable.getItems()[i].setChecked(false);
			}
		}
	}
}
