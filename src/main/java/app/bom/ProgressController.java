/*
 * Runs on its own thread but does all of its work inside display.syncExec, so every widget call
 * happens on the display thread while the progress window is open. The bar steps from 10 to 100
 * through these stages: an optional save through SalesRecordStore, disposal of the field and line
 * editors, the switch back through setEditMode(true), and a reload of the fields and lines from
 * the database. An error box follows when saving failed, and then the bar is disposed and the
 * shell closed.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Ends the edit mode of the BOM window on the display thread while its progress
 * window is open: with save, the fields (editTable) and the lines (summaryTable)
 * are written first; then the editors are disposed and the record is shown again.
 */
final class ProgressController extends Thread {
	RecordEditor owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean save;

	ProgressController(RecordEditor owner, Display display, ProgressBar progressBar, Shell shell, boolean save) {
		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.save = save;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				finishEditing();
			}
		});
	}

	private void finishEditing() {
		// If the bar is already gone, the window is only closed: nothing is saved, disposed or
		// reloaded.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}
		progressBar.setSelection(10);
		owner.busy = false;
		boolean updated = false, saved = false;
		if (save) {
			progressBar.setSelection(30);
			updated = SalesRecordStore.updateRow(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes, owner.editTexts);
			// fillRowValues runs only when the field update succeeded, but the lines are saved
			// either way.
			if (updated) owner.fillRowValues();
			progressBar.setSelection(50);
			saved = SalesRecordStore.saveDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs, owner.columnDefs,
					owner.keyIndexes, owner.detailTexts);
		}
		progressBar.setSelection(70);

		disposeEditors(owner.editTexts, owner.editCombos);
		disposeEditors(owner.detailTexts, owner.detailCombos);
		progressBar.setSelection(80);

		owner.setEditMode(true);
		owner.pendingSave = false;
		// Every line's check mark is cleared before the record is read back, so the reload starts
		// with nothing checked.
		for (int i = 0; i < owner.summaryTable.getItemCount(); i++) {
			owner.summaryTable.getItems()[i].setChecked(false);
		}
		owner.editRows = SalesRecordStore.queryFieldValues(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes);
		owner.reloadEditTable();
		owner.summaryRows = SalesRecordStore.queryDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs,
				owner.columnDefs, owner.keyIndexes);
		owner.reloadSummaryTable();
		owner.packColumns(owner.rowTable);
		progressBar.setSelection(100);

		// The box appears when either the field update or the line save returned false. Without
		// save, no box is shown.
		if (save && !(updated && saved)) {
			final MessageBox box = new MessageBox(owner.window, SWT.OK | SWT.ICON_ERROR);
			box.setText("");
			box.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			box.open();
		}
		progressBar.dispose();
		shell.close();
	}

	private static void disposeEditors(org.eclipse.swt.widgets.Text[][] texts, org.eclipse.swt.custom.CCombo[][] combos) {
		// A null text grid is skipped entirely. The combo grid may be null and is walked with the
		// text grid's dimensions, and each non-null cell of either grid is disposed.
		if (texts == null) return;
		for (int i = 0; i < texts.length; i++) {
			for (int j = 0; j < texts[i].length; j++) {
				if (texts[i][j] != null) texts[i][j].dispose();
				if (combos != null && combos[i][j] != null) combos[i][j].dispose();
			}
		}
	}
}
