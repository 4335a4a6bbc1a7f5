/*
 * Saves a record editor's header and detail rows in the background, moving a progress bar and
 * closing the bar's shell when done. In insert mode it checks required header columns, then the
 * date, order, invoice length and currency, then writes the header and the detail grid rows
 * through RecordQuery. A failed check sets the owner's editMode back to true, focuses the bad
 * field where one is named, and leaves the labelled block. On the save path it disposes every edit
 * and detail widget, re-enters edit mode, reloads both tables from the database and clears
 * lastInvNo.
 */
package app.editor4;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.bom.SalesRecordStore;
import app.editor.DbUtil;
import app.picker.MessageDialogs;

/**
 * Background save task.
 */
final class SaveTask implements Runnable {
    /**
     * Controller whose owner field supplies all editor state that run reads and changes.
     */
    private ProgressThread context;
    private final ProgressBar progress;
    private final Shell shell;
    /**
     * When false, the checks and database writes are skipped, but widgets are still disposed and
     * tables reloaded.
     */
    private final boolean insertMode;

    SaveTask(ProgressThread controller, ProgressBar progress, Shell shell, boolean insertMode) {
        this.context = controller;
        this.progress = progress;
        this.shell = shell;
        this.insertMode = insertMode;
    }

    @Override
    public final void run() {
        // SWT widgets throw once disposed, so with the bar gone only the shell is closed.
        if (progress.isDisposed()) {
            shell.close();
            return;
        }

        progress.setSelection(0);
        RecordEditor owner = context.owner;
        boolean inserting = insertMode;

        boolean valid = true;
        if (inserting) {
            Shell parent = owner.shell;
            Vector cols = owner.columnDefs;
            Text[][] texts = owner.editTexts;
            for (int k = 0; k < texts.length; k++) {
                String v = texts[k][2].getText();
                // Row k of editTexts matches column definition k: index 2 holds the header, 3 the
                // type and 10 the required flag, and column 2 of the text row holds the value.
                String hdr = ((String[]) cols.get(k))[2];
                String typ = ((String[]) cols.get(k))[3];
                boolean required = ((String[]) cols.get(k))[10].toLowerCase().equals("y");
                if (!required) continue;
                // Types match by substring, so "bigint" takes this branch; numeric columns treat
                // zero as missing, so "0" fails like an empty field.
                if (typ.contains("int")) {
                    if (v.length() == 0 || Integer.valueOf(v) == 0) {
                        valid = false;
                    }
                } else if (typ.contains("num")) {
                    if (v.length() == 0 || Double.valueOf(v) == 0) {
                        valid = false;
                    }
                } else if (typ.contains("float")) {
                    if (v.length() == 0 || Double.valueOf(v) == 0) {
                        valid = false;
                    }
                } else {
                    if (v.length() == 0) {
                    	valid = false;
                    }
                }
                // Checked after each column so the box names the first empty one; break keeps
                // valid false, which skips the whole save block.
                if (!valid) {
                    MessageBox mm = new MessageBox(parent, SWT.ICON_ERROR|SWT.OK);
                    mm.setText("");
                    mm.setMessage("欄位名稱 : " + hdr + " 無資料!!");
                    mm.open();
                    break;
                }
            }
        }
        // a failed check skips the save but still closes the progress window
        save:
        if (valid) {
        	progress.setSelection(10);

            // Cleared during the save; each failed check below sets it back to true so the user
            // can correct the field.
            owner.editMode = false;
        	boolean hody_ok = false;

        	if (inserting) {
        		// Totals are recomputed from the header and detail fields before any check or
        		// write.
        		SalesRecordStore.recalcTotals(owner.editTexts, owner.detailTexts);

        		// verify date format
        		String date_texts = owner.editTexts[2][2].getText();
        		if (!DbUtil.isValidDate(date_texts)) {
        			MessageDialogs.showInfo(owner.shell, "日期格式錯誤  : " + date_texts, true);
        			owner.editMode = true;
        			owner.editTexts[2][2].setFocus();
        			break save;
        		}

        		// verify order
        		String codeno   = owner.editTexts[4][2].getText();
        		String codeno2  = owner.editTexts[5][2].getText();
        		String prefix   = owner.editTexts[10][2].getText();
        		if (!OrderCheck.verifyOrder(owner.shell, codeno, prefix, owner.detailTexts)) {
        			owner.editMode = true;
        			owner.detailTexts[0][1].setFocus();
        			break save;
        		}

        		// check invoice length
        		if (!codeno2.equals(owner.lastInvNo)) {
        			if (!OrderCheck.checkInvNoLength(owner.shell, codeno2)){
        				owner.editMode = true;
        				owner.editTexts[5][2].setFocus();
        				break save;
        			}
        		}

        		// check currency
        		String currency = owner.editTexts[11][2].getText();
        		if (!OrderCheck.currencyExists(currency)) {
        			MessageDialogs.showInfo(owner.shell, "幣別沒有設定 : " + currency, true);
        			owner.editMode = true;
        			owner.editTexts[11][2].setFocus();
        			break save;
        		}

        		progress.setSelection(30);
        		// The header is written first; if it fails, the detail rows are never written.
        		if (RecordQuery.updateFromTexts(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys, owner.editTexts)) {
        			owner.fillSelectedRow();
        		} else {
        			MessageDialogs.showInfo(owner.shell, "存檔失敗", true);
        			owner.editMode = true;
        			break save;
        		}

        		progress.setSelection(50);
        		// The detail result is not acted on here; its failure is shown only after the
        		// tables reload.
        		hody_ok = RecordQuery.saveGridRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys, owner.detailTexts);
        		progress.setSelection(70);

        	}
        	progress.setSelection(80);

            // editCombos and detailCombos are indexed with the text arrays' bounds, so each must
            // be at least that large.
            for (int x=0; x<owner.editTexts.length; x++) {
                for (int y=0; y<owner.editTexts[x].length; y++) {
                    if (owner.editTexts[x][y] != null) {
                        owner.editTexts[x][y].dispose();
                    }
                    if (owner.editCombos[x][y] != null) {
                        owner.editCombos[x][y].dispose();
                    }
                }
            }
            for (int x=0; x<owner.detailTexts.length; x++) {
                for (int y=0; y<owner.detailTexts[x].length; y++) {
                    if (owner.detailTexts[x][y] != null) {
                        owner.detailTexts[x][y].dispose();
                    }
                    if (owner.detailCombos[x][y] != null) {
                        owner.detailCombos[x][y].dispose();
                    }
                }
            }

            progress.setSelection(90);
            // Edit mode is re-entered only after the old widgets are disposed.
            owner.setEditMode(true);

            for (int ii=0; ii<owner.detailTable.getItemCount(); ii++) {
                owner.detailTable.getItems()[ii].setChecked(false);
            }

            // Both tables are refilled from the database, so they show stored values rather than
            // what was typed.
            owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
            owner.refreshEditTable();

            owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
            owner.refreshDetailTable();
            owner.packTableColumns(owner.editTable);
            owner.packTableColumns(owner.mainTable);

    		// Shown after the reload, so the user sees the stored rows alongside the failure
    		// message.
    		if (inserting && !hody_ok) {
    			MessageBox mm = new MessageBox(owner.shell, SWT.ICON_ERROR|SWT.OK);
    			mm.setText("");
    			String msg = "存檔失敗\n\n" +
    			"可能唯一鍵值重複!!\n\n" +
    			"或\n\n" +
    			"數值欄位長度或小位數錯誤\n";
                mm.setMessage(msg);
    			mm.open();
    		}
        	// Cleared so the next pass length-checks any invoice number.
        	owner.lastInvNo = "";

        }

        // Reached after a successful save or any failed check, so the progress window always
        // closes unless an exception escapes.
        progress.setSelection(100);
        progress.dispose();
        shell.close();
	}

}
