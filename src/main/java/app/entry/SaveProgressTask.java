/*
 * Runnable that moves a progress bar through the end of an edit session on the owner entry window.
 * If asked to validate, it saves the edited record and copies the saved values into the top
 * table's selected row. It then disposes every in-cell editor, reloads the detail values and
 * repacks both tables. If the bar is already disposed it only closes the shell.
 */
package app.entry;

import app.dbtable.TableDataUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveProgressTask implements Runnable {
	private DialogThread form;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean validate;

	SaveProgressTask(DialogThread dialog, ProgressBar bar, Shell shell, boolean validate) {
		this.form = dialog;
		this.progressBar = bar;
		this.shell = shell;
		this.validate = validate;
	}

	@Override
	public final void run() {
		// A bar disposed before this runs means nothing else is done; only the progress shell is
		// closed.
		if (this.progressBar.isDisposed()) {
			this.shell.close();
			return;
		}
		this.progressBar.setSelection(0);
		ProductEntryWindow mainWindow = this.form.owner;
		boolean validateFlag = this.validate;
		ProgressBar bar = this.progressBar;
		boolean validateNow = validateFlag;
		ProductEntryWindow entry = mainWindow;
		bar.setSelection(10);
		entry.locked = false;
		boolean saved = false;
		// The record is written only when validate is set; otherwise the editors are thrown away
		// without saving.
		if (validateNow) {
			bar.setSelection(30);
			saved = RecordManager.updateRecord(entry.conn, entry.formKey, entry.columnDefs, entry.matchedRows,
					entry.cellTexts);
			bar.setSelection(50);
			if (saved) {
				ProductEntryWindow current = entry;
				if (entry.topTable.getItemCount() != 0) {
					// Each detail row whose index is listed here fills the next top-table column
					// with its column 2 text. If definition field 13 is non-empty, the following
					// column also gets the column 3 text. Example: with selected = {1, 4} and only
					// row 4 having field 13, row 1 fills column 0 and row 4 fills columns 1 and 2.
					int[] selected = TableDataUtil.columnIndexesFor(current.formKey);
					int topIndex = 0;
					for (int idx = 0; idx < current.detailTable.getItemCount(); idx++) {
						String keyText = current.cellTexts[idx][2].getText();
						String valueText = current.cellTexts[idx][3].getText();
						for (int candidate = 0; candidate < selected.length; candidate++) {
							if (idx == selected[candidate]) {
								current.topTable.getItem(current.selectedRow).setText(topIndex, keyText);
								topIndex++;
								if (current.columnDefs.get(idx)[13].length() > 0) {
									current.topTable.getItem(current.selectedRow).setText(topIndex, valueText);
									topIndex++;
								}
								break;
							}
						}
					}
				}
			}
		}
		bar.setSelection(60);
		// The null checks are needed because only some cells were given a text or combo editor.
		for (int r = 0; r < entry.cellTexts.length; r++) {
			for (int c = 0; c < entry.cellTexts[r].length; c++) {
				if (entry.cellTexts[r][c] != null) {
					entry.cellTexts[r][c].dispose();
				}
				if (entry.cellCombos[r][c] != null) {
					entry.cellCombos[r][c].dispose();
				}
			}
		}
		bar.setSelection(80);
		ProductEntryWindow editView = entry;
		editView.setEditMode(true);
		// Detail values are fetched again before packing, so the column widths fit the reloaded
		// data.
		editView.detailRows = RecordManager.fetchRecordValues(editView.conn, editView.formKey,
				editView.columnDefs, editView.matchedRows);
		editView.packColumns(editView.detailTable);
		editView.packColumns(editView.topTable);
		bar.setSelection(100);
		// The error box appears only when a save was attempted and updateRecord returned false.
		if (validateNow && !saved) {
			MessageBox box;
			(box = new MessageBox(entry.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
			box.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			box.open();
		}
		this.progressBar.setSelection(100);
		// The bar is disposed and the shell closed last, so the dialog stays up until every step
		// has run.
		this.progressBar.dispose();
		this.shell.close();
	}
}
