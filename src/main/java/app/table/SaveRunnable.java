/*
 * Runs on the display thread to end an edit session: when save is true it checks the customer,
 * product and date fields and stores the record, then disposes the cell editors, sets edit mode
 * back and reloads the edit grid. The progress bar moves in fixed steps and the progress shell is
 * closed on every exit. A failed check returns early with window.modified set to true and the
 * editors still open.
 */
package app.table;

import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveRunnable implements Runnable {

	private LoadThread task;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean save;

	SaveRunnable(LoadThread task, ProgressBar progressBar, Shell shell,
			boolean save) {
		this.task = task;
		this.progressBar = progressBar;
		this.shell = shell;
		this.save = save;
	}

	// 修改資料
	public final void run() {
		// If the progress bar is already gone, only the shell is closed and nothing is saved.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}

		progressBar.setSelection(0);

		EntryWindow window = task.window;

		progressBar.setSelection(10);

		// Cleared first so a full pass unlocks clicks in TableClickHandler; each failed check sets
		// it back to true.
		window.modified = false;
		boolean saved = false;

		// 檢查輸入資料後存檔
		if (save) {
			// Values come from column 2 of editor rows 0, 1, 6 and 9; rows 6 and 9 are checked
			// only when non-empty.
			String value0 = window.editTexts[0][2].getText();
			String value1 = window.editTexts[1][2].getText();
			String value6 = window.editTexts[6][2].getText();
			String value9 = window.editTexts[9][2].getText();

			if (!CustomerProductCopier.checkCustomerExists(window.shell, value0)) {
				window.modified = true;
				window.editTexts[6][2].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			if (value6.length() > 0 && !CustomerProductCopier.checkProductExists(window.shell, value6)) {
				window.modified = true;
				window.editTexts[6][2].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			if (value9.length() > 0 && !DbUtil.isValidDate(value9)) {
				MessageBox dialog = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("圖面日期格式有誤(西元年/月/日) : " + value9);
				dialog.open();

				window.modified = true;
				window.editTexts[9][2].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			progressBar.setSelection(30);

			saved = RecordTableHelper.saveEditedRecord(window.conn, window.tableName, window.columnDefs,
					window.matchRows, window.editTexts);

			progressBar.setSelection(50);

			// Only a successful save marks the selected rows and records the charge from rows 0, 1
			// and 6.
			if (saved) {
				window.markSelectedRows();
				SqlUtil.recordProdCustCharge(value0, value1, value6);
			}

			// Runs only while the label is "修改" and both pendingValue and lastValue are non-empty,
			// so a "新增" session skips it.
			if (window.modifyLabel.equals("修改") && window.pendingValue.length() > 0
					&& window.lastValue.length() > 0) {
				CustomerProductCopier.updateCustomerProductRecords(window.shell, window.pendingValue, window.lastValue,
						window.pendingKey, value0, value1, value6);
			}
		}

		progressBar.setSelection(60);

		// 釋放編輯元件
		for (int i = 0; i < window.editTexts.length; i++) {
			// editCombos is indexed with the bounds of editTexts, so both arrays must share one
			// shape; null cells hold no editor.
			for (int j = 0; j < window.editTexts[i].length; j++) {
				if (window.editTexts[i][j] != null) {
					window.editTexts[i][j].dispose();
				}
				if (window.editCombos[i][j] != null) {
					window.editCombos[i][j].dispose();
				}
			}
		}

		progressBar.setSelection(80);

		// 儲存完畢更新資料
		window.setEditMode(true);
		window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
				window.matchRows);
		window.packColumns(window.editTable);
		window.packColumns(window.listTable);

		progressBar.setSelection(100);

		// Shown after the grid is rebuilt, so a failed save still leaves the editors closed.
		if (save == true && saved == false) {
			MessageBox dialog = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
			dialog.setText("");
			dialog.setMessage("存檔失敗\n\n" + "可能唯一鍵值重複!!\n\n" + "或\n\n" + "數值欄位長度或小位數錯誤\n");

			dialog.open();
		}

		// 設置標籤
		window.modifyLabel = "修改";
		// Reset only here; the early returns above keep the label and these values for the next
		// attempt.
		window.pendingValue = "";
		window.lastValue = "";
		window.pendingKey = "";

		progressBar.setSelection(100);

		progressBar.dispose();
		shell.close();
	}
}
