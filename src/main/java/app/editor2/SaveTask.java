/*
 * Saves the values typed into the editor's field widgets on the display thread while a progress
 * bar moves through fixed steps from 0 to 100. If validation is requested, the first three field
 * texts are checked through DbUtil, the record is written through RecordDao, and on success the
 * edited values are copied into the selected main-table row. Without that flag nothing is written.
 * Unless validation fails, the task then disposes the field widgets, resets edit mode, reloads the
 * detail record, repacks both tables and closes the progress shell. The editor is reached through
 * the owning SaveProgressThread.
 */
package app.editor2;

import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveTask implements Runnable {
	
	/**
	 * ingredient instance field: bar representation.
	 */
	private final ProgressBar progressBar;
	/**
	 * ingredient instance field: shell.
	 */
	private final Shell shell;
	/**
	 * ingredient instance field: validate first or not.
	 */
	private final boolean validateFirst;
	
	/**
	 * thread that started this task.
	 */
	private SaveProgressThread owner;
	
	SaveTask(final SaveProgressThread owner,final ProgressBar progressBar,final Shell shell,final boolean validateFirst) {
		this.owner=owner;
		this.progressBar = progressBar;
		this.shell = shell;
		this.validateFirst = validateFirst;
	}

	@Override
	public final void run() {
		// If the bar has already been disposed, only the shell is closed, and nothing is saved or
		// reloaded.
		if (this.progressBar.isDisposed()) {
			this.shell.close();
			return;
		}

		this.progressBar.setSelection(0);
		boolean inserted=false;
		final RecordEditor editor = owner.editor;
		
		final boolean validateFirst = this.validateFirst;
		final ProgressBar progressBar = this.progressBar;
		
		progressBar.setSelection(10);
		
		// closed stays false during the save; it is set back to true only when validation fails.
		editor.closed = false;

		// validate the first fields, then save the edited values.
		if (validateFirst) {
			final int yearvidx = 0;
			// Column 2 of each fieldTexts row holds the editable value; rows 0, 1 and 2 are passed
			// to the check as year, month and record.
			final String year = editor.fieldTexts[yearvidx][2].getText();
			final int monthvidx = 1;
			final String month = editor.fieldTexts[monthvidx][2]
					.getText();
			final int recordvidx = 2;
			final String record = editor.fieldTexts[recordvidx][2]
					.getText();

			// stop here when the validation fails.
			if (DbUtil.checkCustProductExists(editor.mainShell,year, month, record) == false) {
				// When the check fails, the record field gets focus again, the bar is disposed and
				// the shell is closed; the field widgets are kept and nothing is reloaded.
				editor.closed = true;
				editor.fieldTexts[recordvidx][2].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			progressBar.setSelection(30);
			
			// inserted records whether the write succeeded; if it is false, the main table is left
			// alone and the error box is shown at the end.
			inserted = RecordDao.saveFromTexts(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys, editor.fieldTexts);
			progressBar.setSelection(50);

			if (inserted) {
				// copy the edited values into the selected main table row
				if (editor.mainTable.getItemCount() != 0) {
					final int[] indexes = QcTableHelper.getColumnIndexes(editor.configName);

					// idx counts main-table columns separately from field rows, because a listed
					// field may fill one column or two.
					int idx = 0;
					for (int i = 0; i < editor.detailTable.getItemCount(); i++) {
						final String newValue = editor.fieldTexts[i][2].getText();
						final String newValue2 = editor.fieldTexts[i][3].getText();
						int colidx = -1;

						// Only fields whose row index appears in indexes have a main-table column;
						// every other field is skipped.
						for (int ii = 0; ii < indexes.length; ii++) {
							if (i == indexes[ii]) {
								colidx = i;
								break;
							}
						}
						if (colidx == -1) {
							continue;
						}

						editor.mainTable.getItem(editor.selectedRow)
								.setText(idx, newValue);
						idx++;

						final String[] cfg = (String[]) editor.columnInfo.get(i);
						// A non-empty cfg[13] means the field also shows its fieldTexts column 3
						// value in the next main-table column. For example, if fields 0 and 2 are
						// listed and only field 0 has cfg[13] set, field 0 fills columns 0 and 1
						// and field 2 fills column 2.
						final boolean hasSecondValue = cfg[13].length() > 0;

						if (hasSecondValue) {
							editor.mainTable.getItem(editor.selectedRow).setText(idx,
									newValue2);
							idx++;
						}

					} // for
				} // if
			}
		} // if

		progressBar.setSelection(60);
		
		// dispose the edit widgets.
		for (int i = 0; i < editor.fieldTexts.length; i++) {
			for (int j = 0; j < editor.fieldTexts[i].length; j++) {
				// Slots without a widget are null and are skipped; fieldCombos is walked with the
				// fieldTexts bounds, so each of its rows must be at least as long.
				if (editor.fieldTexts[i][j] != null)
					editor.fieldTexts[i][j].dispose();
				if (editor.fieldCombos[i][j] != null)
					editor.fieldCombos[i][j].dispose();
			}
		}

		progressBar.setSelection(80);
		
		// After the edit widgets are gone, edit mode is reset and the detail record for
		// selectedKeys is fetched again before both tables are repacked.
		editor.setEditMode(true);
		editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
		editor.packColumns(editor.detailTable);
		editor.packColumns(editor.mainTable);

		progressBar.setSelection(100);
		
		// tell user that saving failed by a message box.
		if (validateFirst) {
			// The error box appears only when a validated save failed to write the record.
			if (inserted == false) {
				final MessageBox msgBox = new MessageBox(editor.mainShell,
						SWT.OK | SWT.ICON_ERROR);
				msgBox.setText("");
				msgBox.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
				msgBox.open();
			}
		}

		progressBar.setSelection(100);
		// The bar is disposed before the shell is closed.
		progressBar.dispose();

		shell.close();
	}
}
