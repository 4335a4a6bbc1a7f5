package app.grid;

import app.editor.DbUtil;
import app.picker.MessageDialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Runnable executed synchronously on the SWT display thread by {@link ProgressThread}.
 *
 * <p>Performs the following steps in order:
 * <ol>
 *   <li>Validates the currency value (required for {@code d_cust} and {@code d_supply}) using
 *       {@link app.editor.DbUtil#currencyExists(String)}.  If the value is invalid, an info dialog is shown,
 *       the window is marked dirty and the task aborts without saving.</li>
 *   <li>If {@code save=true}, calls {@link FormDb#saveEditedRows} to persist all modified rows
 *       and, on success, calls {@link DataEntryWindow#fillSelection()}.</li>
 *   <li>Disposes all editor widgets held in {@link DataEntryWindow#textCells} and
 *       {@link DataEntryWindow#comboCells}.</li>
 *   <li>Calls {@link DataEntryWindow#setEditMode(boolean)} with {@code true}.</li>
 *   <li>Reloads the field rows and packs the columns of both tables.</li>
 *   <li>If the save failed, shows an error dialog.</li>
 *   <li>Disposes the progress bar and closes the progress dialog shell.</li>
 * </ol>
 * </p>
 */
final class SaveTask implements Runnable {

	private ProgressThread worker;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean saveFirst;

	/**
	 * @param worker      the calling {@link ProgressThread}
	 * @param progressBar the progress bar to update
	 * @param shell       the progress dialog shell to close when done
	 * @param save        if {@code true}, perform the save step; if {@code false}, only exit edit mode
	 */
	SaveTask(ProgressThread worker, ProgressBar progressBar, Shell shell, boolean save) {
		this.worker = worker;
		this.progressBar = progressBar;
		this.shell = shell;
		saveFirst = save;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {
		// If the bar is already disposed, only the shell is closed; touching a disposed widget
		// would throw.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}
		progressBar.setSelection(0);
		DataEntryWindow window = worker.owner;
		boolean save = saveFirst;
		// Only these two document types check a currency, read from column 2 of cell row 13 or 14
		// respectively.
		if (window.docType.equals("d_cust") || window.docType.equals("d_supply")) {
			int i1 = window.docType.equals("d_cust") ? 13 : 14;
			
			String currency;
			if (!DbUtil.currencyExists(currency = window.textCells[i1][2].getText())) {
				MessageDialogs.showInfo(window.mainShell, "幣別沒有設定 : " + currency, true);
				// Keeps the window dirty and returns focus to the currency cell so it can be
				// corrected before saving again.
				window.dirty = true;
				window.textCells[i1][2].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}
		}
		progressBar.setSelection(10);
		// Dirty is cleared before saving, so it stays cleared even if the save below fails.
		window.dirty = false;
		boolean saved = false;
		
		if (save) {
			progressBar.setSelection(30);
			saved = FormDb.saveEditedRows(window.conn, window.docType, window.fieldDefs, window.selection, window.textCells);
			progressBar.setSelection(50);
			if (saved) {
				// The selection is refilled only after a successful save.
				window.fillSelection();
			}
		}
		progressBar.setSelection(60);
		// comboCells is indexed with textCells' dimensions, so it must be at least as large in
		// both directions; null slots are skipped.
		for (int i2 = 0; i2 < window.textCells.length; i2++) {
			for (int k = 0; k < window.textCells[i2].length; k++) {
				if (window.textCells[i2][k] != null) {
					window.textCells[i2][k].dispose();
				}
				if (window.comboCells[i2][k] != null) {
					window.comboCells[i2][k].dispose();
				}
			}
		}
		progressBar.setSelection(80);
		// Editors are disposed before edit mode is switched and the field rows are reloaded from
		// the database.
		window.setEditMode(true);
		window.fieldRows = FormDb.queryFilteredValues(window.conn, window.docType, window.fieldDefs, window.selection);
		window.packColumns(window.fieldTable);
		window.packColumns(window.mainTable);
		progressBar.setSelection(100);
		// The error is shown only when a save was tried and failed; leaving without saving never
		// shows it.
		if (save && !saved) {
			MessageBox messagebox;
			(messagebox = new MessageBox(window.mainShell, SWT.ICON_ERROR | SWT.OK)).setText("");
			messagebox.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			messagebox.open();
		}
		this.progressBar.setSelection(100);
		this.progressBar.dispose();
		shell.close();
	}
}
