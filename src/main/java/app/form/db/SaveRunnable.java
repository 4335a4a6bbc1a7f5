/*
 * Saves the order form and then rebuilds it on the UI thread, where SaveThread hands it to
 * syncExec. When save is true, required detail fields are checked first, then InvoiceService
 * validates the order rows and the invoice number, then FormDbUtil writes the form values and grid
 * rows. Whenever the run gets past those checks, it disposes every detail and summary widget,
 * reloads both data sets from the database and refills the tables. The progress bar shows each
 * step. On any failed check it jumps to 100, is disposed and the dialog shell closes at once.
 */
package app.form.db;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SaveRunnable implements Runnable {
	private SaveThread thread;
	private final ProgressBar progressBar;
	private final Shell shell;
	/**
	 * When false, all checks and writes are skipped and the run only rebuilds the form from the
	 * database.
	 */
	private final boolean save;

	SaveRunnable(SaveThread saveThread, ProgressBar progressBar, Shell shell, boolean save) {
		this.thread = saveThread;
		this.progressBar = progressBar;
		this.shell = shell;
		this.save = save;
	}

	public final void run() {
		// Once the bar is gone the dialog has nothing to show, so only the shell is closed and the
		// form stays untouched.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}

		progressBar.setSelection(0);

		OrderEditWindow owner = thread.owner;
		boolean save = this.save;
		boolean validate = this.save;

		if (validate) {
			Shell ownerShell = owner.shell;
			Vector ownerColumns = owner.columnDefs;
			Text[][] ownerTexts = owner.detailTexts;
			Vector columns = ownerColumns;
			Shell messageParent = ownerShell;
			Text[][] texts = ownerTexts;
			boolean allFilled = true;

			// required columns must not be empty (or zero for numeric types)
			for (int i1 = 0; i1 < texts.length; i1++) {
				// Column 2 of each detail row holds the entered value. Detail row i1 is matched
				// with columnDefs entry i1, so columnDefs needs at least as many entries as there
				// are detail rows.
				String value = texts[i1][2].getText();

				String columnName = ((String[]) columns.get(i1))[2];
				String columnType = ((String[]) columns.get(i1))[3];

				boolean required = false;
				// Entry 10 of a column definition marks the column as required when it reads "y"
				// or "Y".
				if (((String[]) columns.get(i1))[10].toLowerCase().equals("y")) {
					required = true;
				}

				if (required) {
					// The order of the checks matters: a type such as "point" also contains "int"
					// and takes the integer branch. Non-numeric text in a numeric column makes
					// valueOf throw NumberFormatException, and this method does not catch it.
					if (columnType.contains("int")) {
						if ((value.length() == 0) || (Integer.valueOf(value).intValue() == 0)) {
							allFilled = false;
						}
					} else if (columnType.contains("num")) {
						if ((value.length() == 0) || (Double.valueOf(value).doubleValue() == 0.0D)) {
							allFilled = false;
						}
					} else if (columnType.contains("float")) {
						if ((value.length() == 0) || (Double.valueOf(value).doubleValue() == 0.0D)) {
							allFilled = false;
						}
					} else if (value.length() == 0) allFilled = false;
					
					// The loop stops at the first empty required column, so only one message is
					// shown, naming that column.
					if (!allFilled) {
						MessageBox messageBox;
						(messageBox = new MessageBox(messageParent, SWT.ICON_ERROR | SWT.OK)).setText("");
						messageBox.setMessage("欄位名稱 : " + columnName + " 無資料!!");
						messageBox.open();
	
						break;
					}
				}

			}

			if (!allFilled) {
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}
		}

		progressBar.setSelection(10);

		// Cleared before saving and set back to true by each failed check below, together with
		// focus on the field that failed.
		owner.editLocked = false;

		boolean gridSaved = false;
		if (save) {
			// Detail rows 4, 5 and 10 supply the values that the two InvoiceService checks
			// receive.
			String orderDate = owner.detailTexts[4][2].getText();
			String invNo     = owner.detailTexts[5][2].getText();
			String MKTCD     = owner.detailTexts[10][2].getText();

			if (!InvoiceService.validateOrderRows(owner.shell, orderDate, MKTCD, owner.summaryTexts)) {
				owner.editLocked = true;
				owner.summaryTexts[0][1].setFocus();
				
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
				return;
			}

			// The invoice number is checked only when it differs from statusText. statusText is
			// cleared to "" at the end of every completed run.
			if (!invNo.equals(owner.statusText))
				if (!InvoiceService.checkInvNoAvailable(owner.shell, invNo)) {
					owner.editLocked = true;
					owner.detailTexts[5][2].setFocus();
					
					progressBar.setSelection(100);
					progressBar.dispose();
					shell.close();
					return;
				}

			progressBar.setSelection(30);
			// The detail is copied to the main table only when the form save reports success. Grid
			// rows are saved either way.
			if (FormDbUtil.saveFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys, owner.detailTexts))
				owner.copyDetailToMain();

			progressBar.setSelection(50);
			gridSaved = FormDbUtil.saveGridRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys, owner.summaryTexts);

			progressBar.setSelection(70);
		}

		this.progressBar.setSelection(80);

		// detailTexts, detailCombos 釋放
		for (int i2 = 0; i2 < owner.detailTexts.length; i2++) {
			for (int i3 = 0; i3 < owner.detailTexts[i2].length; i3++) {
				if (owner.detailTexts[i2][i3] != null) {
					owner.detailTexts[i2][i3].dispose();
				}
				if (owner.detailCombos[i2][i3] != null) {
					owner.detailCombos[i2][i3].dispose();
				}
			}

		}

		// summaryCombos, summaryTexts 釋放
		for (int i3 = 0; i3 < owner.summaryTexts.length; i3++) {
			for (int i1 = 0; i1 < owner.summaryTexts[i3].length; i1++) {
				if (owner.summaryTexts[i3][i1] != null) {
					owner.summaryTexts[i3][i1].dispose();
				}
				if (owner.summaryCombos[i3][i1] != null) {
					owner.summaryCombos[i3][i1].dispose();
				}
			}
		}

		progressBar.setSelection(90);

		owner.setEditMode(true);

		for (int i6 = 0; i6 < owner.summaryTable.getItemCount(); i6++) {
			owner.summaryTable.getItems()[i6].setChecked(false);
		}

		// Reloads with the current highlightKeys, so the refreshed tables show the same record
		// that was just saved.
		owner.detailRows = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
		owner.fillDetailTable();
		owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
		owner.fillSummaryTable();

		owner.packColumns(owner.detailTable);
		owner.packColumns(owner.mainTable);
		// The failure message comes after the reload, so the tables on screen already show what
		// the database actually holds.
		if ((save) && (!gridSaved)) {
			MessageBox failureBox;
			(failureBox = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
			failureBox.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			failureBox.open();
		}

		owner.statusText = "";
		
		this.progressBar.setSelection(100);
		this.progressBar.dispose();

		this.shell.close();
	}
}
