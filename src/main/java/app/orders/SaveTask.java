/*
 * Runs on the UI thread through SaveThread to finish editing the selected row. It either saves the
 * text-field values to the database and copies them into the row, or writes pendingRows back into
 * the row. It then disposes the inline editors and re-enables the groups. It calls
 * setEditMode(true), repacks the columns, reports a failed save and closes the progress shell. The
 * progress bar is advanced in fixed steps along the way.
 */
package app.orders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveTask implements Runnable {
	private SaveThread thread;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean save;

	SaveTask(SaveThread thread, ProgressBar progressBar,
			Shell shell, boolean save) {
		this.thread = thread;
		this.progressBar = progressBar;
		this.shell = shell;
		this.save = save;
	}

	public final void run() {
		// If the bar is already disposed, only the shell is closed; no row, editor or group is
		// touched.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}

		progressBar.setSelection(0);

		OrderForm owner = thread.owner;

		boolean saveTemporary = save;

		ProgressBar progressBar = this.progressBar;

		boolean saveSuccess = false;
		
		progressBar.setSelection(10);

		// Clears the owner's closing flag, which SelectionTracker and TableClickListener check
		// before they handle any event.
		owner.closing = false;

		progressBar.setSelection(30);

		if (saveTemporary) {
			saveSuccess = TableDataHelper.saveEditedRow(owner.conn,
					owner.formName, 
					owner.records, 
					owner.selectedKeys,
					owner.textFields);

			// Editor text reaches the table row at selectedIndex only after a successful save;
			// columns with no text field keep their text.
			if (saveSuccess) {
				for (int tfIdx = 0; tfIdx < owner.table.getColumnCount(); tfIdx++) {
					if (owner.textFields[tfIdx] != null) {
						owner.table.getItems()[owner.selectedIndex]
								.setText(tfIdx, owner.textFields[tfIdx].getText());
					}
				}
			}

			progressBar.setSelection(50);
		} else {
			// Without a save, entry i of pendingRows is written to column i of the selected row.
			for (int tblCol = 0; tblCol < owner.pendingRows.size(); tblCol++) {
				owner.table.getItems()[owner.selectedIndex]
						.setText(tblCol, (String) owner.pendingRows
								.get(tblCol));
			}

			progressBar.setSelection(50);
		}

		progressBar.setSelection(70);

		// comboFields is indexed up to the length of textFields, so it must be at least as long.
		for (int tblCol = 0; tblCol < owner.textFields.length; tblCol++) {
			if (owner.textFields[tblCol] != null) {
				owner.textFields[tblCol].dispose();
			}

			if (owner.comboFields[tblCol] != null) {
				owner.comboFields[tblCol].dispose();
			}
		}

		for (int tblCol = 0; tblCol < owner.groups.length; tblCol++) {
			if (owner.groups[tblCol] != null) {
				owner.groups[tblCol].setEnabled(true);
			}
		}

		progressBar.setSelection(80);

		owner.setEditMode(true);
		owner.packColumns(owner.table);

		progressBar.setSelection(100);

		// The error box appears only when a save was tried and failed, and by then the editors are
		// already disposed.
		if ((saveTemporary) && (!saveSuccess)) {
			MessageBox messagebox = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
			messagebox.setText("");
			messagebox
					.setMessage("存檔失敗\n\n可能唯一鍵值重複\n\n或\n\n數值欄位長度或小位數錯誤\n");

			messagebox.open();
		}

		progressBar.setSelection(100);

		progressBar.dispose();

		shell.close();
	}

}
