/*
 * Saves the record editor's form while driving a progress bar in a separate shell, and touches SWT
 * widgets, so it must run on the display thread. With validation on, it checks required detail
 * fields and the summary rows, and on the first failure it fills the bar, disposes it and closes
 * the shell. Otherwise it updates the main record and saves the summary rows. In either mode it
 * then disposes the editor's input widgets, reloads both tables from the database and closes the
 * progress shell.
 */
package app.editor3;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SaveTask implements Runnable {
	
	private ProgressBarUpdateThread owner;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean validate;

	SaveTask(final ProgressBarUpdateThread owner, final ProgressBar progressBar, final Shell shell, final boolean validate) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.shell = shell;
		this.validate = validate;
	}

	public final void run() {
		// If the progress bar is already gone, only the shell is closed; nothing is checked, saved
		// or reloaded.
		if (progressBar.isDisposed()) { shell.close(); return; }

		progressBar.setSelection(0);

		RecordEditor rec = owner.dialog;
		boolean checking = validate;
		ProgressBar bar = progressBar;

		if (checking) {

			Shell shl = rec.shell;
			Vector cdf = rec.columnDefs;
			Text[][] txt = rec.detailTexts;

			boolean isOk = true;

			// Row z of detailTexts pairs with column definition z. Column 2 of a row holds the
			// entered text, and definition slots 2, 3 and 10 give the label, the type text and a
			// "y" required flag. A required int, num or float field fails when it is empty or
			// parses to zero, e.g. "0" or "0.0"; any other type fails only when empty. The loop
			// stops after showing one message for the first failing field.
			for (int z = 0; z < txt.length; z++) {

				String value = txt[z][2].getText();
				String label = ((String[]) cdf.get(z))[2];
				String cnvt = ((String[]) cdf.get(z))[3];
				boolean must = ((String[]) cdf.get(z))[10].toLowerCase().equals("y");

				if (must == true) {

					if (cnvt.contains("int")) {
						if (value.length() == 0 || Integer.valueOf(value) == 0) { isOk = false; }
					}  else if (cnvt.contains("num")) {
						if (value.length() == 0 || Double.valueOf(value) == 0) { isOk = false; }
					} else if (cnvt.contains("float")) {
						if (value.length() == 0 || Double.valueOf(value) == 0) { isOk = false; }
					} else {
						if (value.length() == 0) { isOk = false;
						}
					}
					if (isOk == false) {
						MessageBox msg = new MessageBox(shl, SWT.ICON_ERROR | SWT.OK);
						msg.setText("");
						msg.setMessage("欄位名稱 : " + label + " 無資料!!");
						msg.open();
						break;
					}
				}
			}

			if (isOk == false) {
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

		}
		
		bar.setSelection(10);

		// loaded stays false during the save, and each early exit below sets it back to true and
		// returns focus to the first summary field.
		rec.loaded = false;

		boolean updated = false;
		boolean saved = false;

		if (checking) {
			String status = rec.detailTexts[4][2].getText();
			if (ReturnSlipReport.checkPurchaseItems(rec.shell, status, rec.summaryTexts)
					== false) {
				rec.loaded = true;
				rec.summaryTexts[0][1].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			// Counts summary rows whose column 3 is non-empty; eleven or more aborts the save, so
			// ten is the maximum.
			int count = 0;

			for (int i = 0; i < rec.summaryTexts.length; i++) {
				String value = rec.summaryTexts[i][3].getText();
				if (value.length() > 0) {
					count++;
				}
			}

			if (count > 10) {
				MessageBox msg = new MessageBox(rec.shell, SWT.ICON_ERROR | SWT.OK);
				msg.setText("");
				msg.setMessage("項目超過10項!!");
				msg.open();
				rec.loaded = true;
				rec.summaryTexts[0][1].setFocus();
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			bar.setSelection(30);

			updated = RecordUtil.updateRecord(rec.conn, rec.recordType,
					rec.columnDefs, rec.selectedKeys, rec.detailTexts);

			if (updated == true) {
				rec.applyCheckedRows();
			}

			bar.setSelection(50);

			// saved is true only if both calls succeed, and because updated is the right operand
			// of &&, saveRecords still runs after a failed update.
			saved = RecordUtil.saveRecords(rec.conn, rec.detailType,
					rec.headerRows, rec.columnDefs, rec.selectedKeys,
					rec.summaryTexts) && updated;

			bar.setSelection(70);

		}

		bar.setSelection(80);

		// The combo grids are indexed with the text grids' bounds, so each must be at least as
		// large as its text grid.
		for (int i = 0; i < rec.detailTexts.length; i++) {
			for (int j = 0; j < rec.detailTexts[i].length; j++) {
				if (rec.detailTexts[i][j] != null)
					rec.detailTexts[i][j].dispose();
				if (rec.detailCombos[i][j] != null)
					rec.detailCombos[i][j].dispose();
			}
		}
		for (int i = 0; i < rec.summaryTexts.length; i++) {
			for (int j = 0; j < rec.summaryTexts[i].length; j++) {
				if (rec.summaryTexts[i][j] != null)
					rec.summaryTexts[i][j].dispose();
				if (rec.summaryCombos[i][j] != null)
					rec.summaryCombos[i][j].dispose();
			}
		}

		bar.setSelection(90);

		// Reset form.

		rec.setEditing(true);

		for (int i = 0; i < rec.summaryTable.getItemCount(); i++) {

			rec.summaryTable.getItems()[i].setChecked(false);

		}

		// Both tables are refilled with the same selectedKeys, so the form shows what the database
		// now holds.
		rec.detailRows = RecordUtil.fetchRowValues(rec.conn,
				rec.recordType, rec.columnDefs, rec.selectedKeys);

		rec.fillDetailTable();

		rec.summaryRows = RecordUtil
				.queryRecordsByKeys(rec.conn, rec.detailType, rec.headerRows,
						rec.columnDefs, rec.selectedKeys);

		rec.fillSummaryTable();

		rec.packColumns(rec.detailTable);
		rec.packColumns(rec.mainTable);

		// The failure message comes after the reload, so the reloaded data is already on screen
		// behind it; without validation nothing was saved and no message is shown.
		if (checking && saved == false) {
			MessageBox msg = new MessageBox(rec.shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("");
			msg.setMessage("存檔失敗"
					+ "\n\n可能唯一鍵值重複!!"
					+ "\n\n或"
					+ "\n\n數值欄位長度或小位數錯誤"
					+ "\n");
			msg.open();
		}

		progressBar.setSelection(100);
		progressBar.dispose();

		shell.close();

	}

}
