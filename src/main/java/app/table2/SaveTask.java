/*
 * Saves the data-entry window's form while a progress bar in its own shell shows the progress.
 * When saving, it first checks the required header fields, then the detail dates, the item count
 * for each order type, the product ids and the currency. It then writes the header and grid edits
 * through RecordStore. Whether or not it saved, it disposes the editing widgets, reloads both
 * tables from the database and repacks their columns. Every exit path ends by closing the progress
 * shell.
 */
package app.table2;

import java.util.Vector;

import app.editor.DbUtil;
import app.picker.MessageDialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The run method reaches the DataEntryWindow through owner.owner, and saveRequested decides
 * between validate-save-reload and a plain reload.
 */
final class SaveTask implements Runnable {
	private ProgressThread owner;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean saveRequested;

	SaveTask(ProgressThread thread, ProgressBar bar, Shell shell, boolean save) {
		owner = thread;
		progressBar = bar;
		this.shell = shell;
		saveRequested = save;
	}

	@Override
	public final void run() {
		// If the bar is already disposed, the only action is to close the shell.
		if (this.progressBar.isDisposed()) {
			shell.close();
			return;
		}

		this.progressBar.setSelection(0);

		DataEntryWindow window = owner.owner;
		boolean save = saveRequested;
		ProgressBar bar = progressBar;

		boolean valid;
		if (save) {
			Shell windowShell = window.shell;
			Vector columns = window.columnInfo;
			Text[][] fieldTexts = window.fieldTexts;

			valid = true;

			for (int i = 0; i < fieldTexts.length; i++) {
				String text = fieldTexts[i][2].getText();
				String fieldName = ((String[]) columns.get(i))[2];
				String fieldType = ((String[]) columns.get(i))[3];
				// Each column entry is a String[] where index 2 is the field name, 3 is the type
				// and 10 is the required flag, compared case-insensitively with "y".
				boolean required = ((String[]) columns.get(i))[10].toLowerCase().equals("y");

				if (!required) {
					continue;
				}

				// Types match by substring, so "bigint" takes this branch. A required numeric
				// field fails when it is empty or parses to zero; for example "0.0" fails under
				// num or float.
				if (fieldType.contains("int")) {
					if (text.length() > 0) {
						int number = Integer.valueOf(text);
						if (number == 0) {
							valid = false;
						}
					} else {
						valid = false;
					}
				} else if (fieldType.contains("num")) {
					if (text.length() > 0) {
						double number = Double.valueOf(text);
						if (number == 0) {
							valid = false;
						}
					} else {
						valid = false;
					}
				} else if (fieldType.contains("float")) {
					if (text.length() > 0) {
						double number = Double.valueOf(text);
						if (number == 0) {
							valid = false;
						}
					} else {
						valid = false;
					}
				} else {
					if (text.length() == 0) {
						valid = false;
					}
				}

				// Stopping at the first failing field means only one message box is shown.
				if (!valid) {
					MessageBox messageBox = new MessageBox(windowShell, SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("");
					messageBox.setMessage("欄位名稱 : " + fieldName + " 無資料!!");
					messageBox.open();
					break;
				}
			}
		} else {
			valid = true;
		}

		if (!valid) {
			this.progressBar.setSelection(100);
			this.progressBar.dispose();
			shell.close();
			return;
		}

		bar.setSelection(10);
		// loaded stays false while saving, and each early exit below sets it back to true before
		// returning.
		window.loaded = false;

		if (save) {
			int count = 0;
			boolean invalidDate = false;

			// Counts the detail rows whose item text (column 2) is nonempty. It flags a date in
			// column 1 only if it has exactly ten characters and DbUtil rejects it; dates of other
			// lengths are not checked here.
			for (int i = 0; i < window.detailTexts.length; i++) {
				String delayDate = window.detailTexts[i][1].getText(); // 預進日期
				String itemText = window.detailTexts[i][2].getText();

				if (itemText.length() > 0) {
					count++;
				}

				if (delayDate.length() == 10 && !DbUtil.isValidDate(delayDate)) {
					invalidDate = true;
				}
			}

			if (invalidDate) {
				MessageBox messageBox = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("");
				messageBox.setMessage("預進日期格式錯誤!!");
				messageBox.open();
				window.loaded = true;
				window.detailTexts[0][1].setFocus();
				this.progressBar.setSelection(100);
				this.progressBar.dispose();
				shell.close();
				return;
			}

			// Header row 4 holds the order type, which caps the counted items at 8 for one type
			// and 5 for the other.
			String orderType = window.fieldTexts[4][2].getText();
			if (orderType.equals("中文採購單") && count > 8) {
				MessageBox messageBox = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("");
				messageBox.setMessage("中文採購單 : 項目超過8項!!");
				messageBox.open();
				window.loaded = true;
				window.detailTexts[0][1].setFocus();
				this.progressBar.setSelection(100);
				this.progressBar.dispose();
				shell.close();
				return;
			}

			if (orderType.equals("外加工單") && count > 5) {
				MessageBox messageBox = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("");
				messageBox.setMessage("外加工單 : 項目超過5項!!");
				messageBox.open();
				window.loaded = true;
				window.detailTexts[0][1].setFocus();
				this.progressBar.setSelection(100);
				this.progressBar.dispose();
				shell.close();
				return;
			}

			// This failure gets no message box here; validateProductIds is given the window shell.
			if (!PurchaseOrderPrinter.validateProductIds(window.shell, window.detailTexts)) {
				window.loaded = true;
				window.detailTexts[0][1].setFocus();
				this.progressBar.setSelection(100);
				this.progressBar.dispose();
				shell.close();
				return;
			}

			String currencyName = window.fieldTexts[5][2].getText();
			if (!PurchaseOrderPrinter.currencyExists(currencyName)) {
				MessageDialogs.showInfo(window.shell, "幣別沒有設定 : " + currencyName, true);
				window.loaded = true;
				window.fieldTexts[5][2].setFocus();
				this.progressBar.setSelection(100);
				this.progressBar.dispose();
				shell.close();
				return;
			}

			bar.setSelection(30);

			// The main table row is copied only after the header edits are saved. valid ends true
			// only when both the header save and the grid save succeed.
			boolean textEditsSaved = RecordStore.saveTextEdits(window.conn, window.formId, window.columnInfo,
					window.currentRow, window.fieldTexts);
			if (textEditsSaved) {
				window.copyRowToMainTable();
			}

			bar.setSelection(50);

			valid = RecordStore.saveGridEdits(window.conn, window.detailFormId, window.detailColumnInfo,
					window.columnInfo, window.currentRow, window.detailTexts) && textEditsSaved;

			bar.setSelection(70);
		}

		bar.setSelection(80);

		// The text and combo arrays are indexed in parallel, so both are disposed for each cell
		// that has one.
		for (int i = 0; i < window.fieldTexts.length; i++) {
			for (int j = 0; j < window.fieldTexts[i].length; j++) {
				if (window.fieldTexts[i][j] != null) {
					window.fieldTexts[i][j].dispose();
				}
				if (window.fieldCombos[i][j] != null) {
					window.fieldCombos[i][j].dispose();
				}
			}
		}

		for (int i = 0; i < window.detailTexts.length; i++) {
			for (int j = 0; j < window.detailTexts[i].length; j++) {
				if (window.detailTexts[i][j] != null) {
					window.detailTexts[i][j].dispose();
				}
				if (window.detailCombos[i][j] != null) {
					window.detailCombos[i][j].dispose();
				}
			}
		}

		bar.setSelection(90);

		window.setEditMode(true);

		// Clears every check mark in the detail table before it is refilled.
		for (int i = 0; i < window.detailTable.getItemCount(); i++) {
			window.detailTable.getItems()[i].setChecked(false);
		}

		// Reloads the header record and the sequenced detail rows for currentRow, so the tables
		// show stored values rather than edited text.
		window.fieldRows = RecordStore.loadRecord(window.conn, window.formId, window.columnInfo, window.currentRow);
		window.fillFieldTable();

		window.detailRows = RecordStore.loadSequencedRows(window.conn, window.detailFormId, window.detailColumnInfo,
				window.columnInfo, window.currentRow);
		window.fillDetailTable();

		window.packColumns(window.fieldTable);
		window.packColumns(window.mainTable);

		// The failure message comes after the reload, so the tables already show what was actually
		// stored.
		if (save && !valid) {
			MessageBox messageBox = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			messageBox.open();
		}

		this.progressBar.setSelection(100);
		this.progressBar.dispose();
		shell.close();
	}
}
