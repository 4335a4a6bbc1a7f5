/*
 * Inserts a blank detail row at the first checked row by shifting the following rows down, then
 * unchecks every row. Without a checked row it shows an error.
 */
package app.dataentry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class InsertRowListener extends SelectionAdapter {
	private DataEntryWindow editor;
	
	InsertRowListener(DataEntryWindow parent) { 
		editor = parent;
	}
	
	// 在明細窗格中, 插入一列
	public final void widgetSelected(SelectionEvent e) {
		if (editor.loading) {
			int selection = -1;
			// 有勾選明細列
			for (int i = 0; i < editor.detailTable.getItemCount(); i++) {
				if (editor.detailTable.getItems()[i].getChecked()) {
					selection = i;
					// Only the first checked row counts; e.g. with rows 2 and 5 checked, the shift
					// starts at row 2.
					break;
				}
			}
			// 未勾選, 不能插入
			if (selection < 0) {
				MessageBox dialog = new MessageBox(editor.shell, SWT.ICON_ERROR
						| SWT.OK);
				dialog.setText("");
				dialog.setMessage("沒有勾選要插入行號!!");
				dialog.open();
				return;
			}
			DataEntryWindow.shiftRowsDown(editor.detailTexts, selection);
			
			// 取消原本勾選
			for (int i = 0; i < editor.detailTable.getItemCount(); i++) {
				editor.detailTable.getItems()[i].setChecked(false);
			}
		}
	}
}
