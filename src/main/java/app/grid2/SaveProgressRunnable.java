/*
 * Runs on the UI thread to save the form's edited rows, optionally after validating them, while
 * stepping the progress bar from 0 to 100. It then disposes the cell editors, reloads the detail
 * and lower tables from the database and closes the progress shell. When validate is false,
 * nothing is checked or written, but the editors are still disposed and the tables still reloaded.
 * The form is reached through the owning thread's form field, so that field must be set before
 * this runs.
 */
package app.grid2;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SaveProgressRunnable implements Runnable {
	private ProgressUpdateThread thread;
	private final boolean validate;
	private final ProgressBar progressBar;
	private final Shell shell;

	SaveProgressRunnable(ProgressUpdateThread thread, ProgressBar bar, Shell shell, boolean validate) {
		this.thread = thread;
		this.progressBar = bar;
		this.shell = shell;
		this.validate = validate;
	}

	@Override
	public final void run() {
		// A disposed bar means the progress shell is already being torn down, so the shell is
		// closed and no saving or reloading happens.
		if (this.progressBar.isDisposed()) {
			this.shell.close();
			return;
		}

		this.progressBar.setSelection(0);
		OrderEntryWindow form = this.thread.form;
		if (this.validate) {
			Shell window = form.window;
			Vector columns = form.masterColumns;
			Text[][] texts = form.detailTexts;
			boolean valid = true;

			// Walks the detail rows in step with masterColumns and reads the third Text of each
			// row. The first required field judged empty shows an error that names the column and
			// stops the loop.
			for (int index = 0; index < texts.length; index++) {
				String text = texts[index][2].getText();
				String columnName = ((String[]) columns.get(index))[2];
				String columnType = ((String[]) columns.get(index))[3];
				// column 10 marks a field that must be filled in
				boolean required = ((String[]) columns.get(index))[10].toLowerCase().equals("y");
				if (!required) {
					continue;
				}
				// Required int, num and float fields fail when their text does not parse or is
				// zero, so "0" or "0.0" fail and "12" passes. Other types fail only on empty text.
				if (columnType.contains("int")) {
					if (!isNonZero(text, true)) {
						valid = false;
					}
				} else if (columnType.contains("num")) {
					if (!isNonZero(text, false)) {
						valid = false;
					}
				} else if (columnType.contains("float")) {
					if (!isNonZero(text, false)) {
						valid = false;
					}
				} else if (text.length() == 0) {
					valid = false;
				}

				if (!valid) {
					MessageBox box;
					(box = new MessageBox(window, SWT.OK | SWT.ICON_ERROR)).setText("");
					box.setMessage("欄位名稱 : " + columnName + " 無資料!!");
					box.open();
					break;
				}
			}

			// After a failed check nothing is written to the database, and the editors and tables
			// are left as they are.
			if (!valid) {
				this.progressBar.setSelection(100);
				this.progressBar.dispose();
				this.shell.close();
				return;
			}
		}
		this.progressBar.setSelection(10);
		form.modified = false;
		boolean saved = false;
		if (this.validate) {
			this.progressBar.setSelection(30);
			boolean updated = RecordSql.updateEditedRows(form.conn, form.formName, form.masterColumns, form.selectedKeys, form.detailTexts);
			if (updated) {
				form.syncSelectedRows();
			}

			this.progressBar.setSelection(50);
			// saved is true only when both the detail update and the sequenced lower save succeed.
			// The lower save still runs even when the update has failed.
			saved = RecordSql.saveSequencedRows(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys, form.lowerTexts) && updated;
			this.progressBar.setSelection(70);
		}

		this.progressBar.setSelection(80);
		// Disposes every non-null Text and Combo editor over the detail and lower grids. The combo
		// arrays are indexed with the text arrays' bounds, so each must be at least as large as
		// its text array.
		for (int row = 0; row < form.detailTexts.length; row++) {
			for (int column = 0; column < form.detailTexts[row].length; column++) {
				if (form.detailTexts[row][column] != null) {
					form.detailTexts[row][column].dispose();
				}
				if (form.detailCombos[row][column] != null) {
					form.detailCombos[row][column].dispose();
				}
			}
		}

		for (int row = 0; row < form.lowerTexts.length; row++) {
			for (int column = 0; column < form.lowerTexts[row].length; column++) {
				if (form.lowerTexts[row][column] != null) {
					form.lowerTexts[row][column].dispose();
				}
				if (form.lowerCombos[row][column] != null) {
					form.lowerCombos[row][column].dispose();
				}
			}
		}

		this.progressBar.setSelection(90);

		form.setEditMode(true);
		for (int index = 0; index < form.lowerTable.getItemCount(); index++) {
			form.lowerTable.getItems()[index].setChecked(false);
		}
		// Refetches both row sets with the current selectedKeys so the tables show the stored
		// values rather than the disposed editors' text.
		form.detailRows = RecordSql.fetchByKeys(form.conn, form.formName, form.masterColumns, form.selectedKeys);
		form.fillDetailTable();
		form.lowerRows = RecordSql.fetchSequenced(form.conn, form.lowerFormName, form.lowerColumns, form.masterColumns, form.selectedKeys);
		form.fillLowerTable();
		form.packColumns(form.detailTable);
		form.packColumns(form.masterTable);

		if (this.validate && !saved) {
			MessageBox box;
			(box = new MessageBox(form.window, SWT.OK | SWT.ICON_ERROR)).setText("");
			box.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			box.open();
		}

		this.progressBar.setSelection(100);
		this.progressBar.dispose();
		this.shell.close();
	}

	/**
	 * Returns false both for zero and for text that does not parse. Double.valueOf ignores
	 * surrounding whitespace but Integer.valueOf does not, so " 7 " fails the int check and passes
	 * the float check.
	 */
	private static boolean isNonZero(String text, boolean integer) {
		try {
			return integer ? Integer.valueOf(text).intValue() != 0 : Double.valueOf(text).doubleValue() != 0.0D;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
