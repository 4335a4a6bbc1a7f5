/*
 * Saves the order edit window's current record on the UI thread, moving a progress bar from 0 to
 * 100 as it goes. When validate is set, it checks required header fields, the customer's detail
 * products and the currency. It then fills blank sequence and notice codes in the detail rows and
 * writes the header and the details through RecordDao. Once past those checks, it disposes every
 * field and detail widget, puts the window back in edit mode and reloads the field and summary
 * tables from the database. It does that teardown and reload even when validate is false. Every
 * exit closes the progress shell.
 */
package app.order;

import java.util.Vector;

import app.editor.DbUtil;
import app.picker.MessageDialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SaveTask implements Runnable {

    /**
     * Only used to reach frame, the window whose widgets and connection are read and rewritten
     * here.
     */
    private SaveWorker worker;
    private final ProgressBar progressBar;
    private final Shell shell;
    /**
     * When false, no check is made and nothing is written; only the widget teardown and table
     * reload run.
     */
    private final boolean validate;

    SaveTask(final SaveWorker worker, final ProgressBar progressBar, final Shell shell, final boolean validate) {
        this.worker = worker;
        this.progressBar = progressBar;
        this.shell = shell;
        this.validate = validate;
    }

    @Override
    public final void run() {
        // If the bar is already gone, nothing is saved; only the progress shell is closed.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        this.progressBar.setSelection(0);
        final OrderEditWindow frame = this.worker.frame;
        final boolean validate = this.validate;
        final ProgressBar bar = this.progressBar;
        if (validate) {
            final Shell shell = frame.shell;
            final Vector columnDefs = frame.columnDefs;
            final Text[][] fieldTexts = frame.fieldTexts;
            boolean passed = true;
            String fieldName = null;
            // Row i of fieldTexts pairs with entry i of columnDefs. Text column 2 holds the
            // entered value, and definition slots 2, 3 and 10 give the field name, type and
            // required flag ("y" in any case).
            int i = 0; while (i<fieldTexts.length) {
                final String fieldData = fieldTexts[i][2].getText();
                fieldName = ((String[]) columnDefs.get(i))[2];
                final String type = ((String[]) columnDefs.get(i))[3];
                boolean required = false;
                final String requireField = ((String[]) columnDefs.get(i))[10];
                if (requireField.toLowerCase().equals("y")) {
                    required = true;
                }
                if (required==true) {
                    // Types are matched by substring and "int" is tested first. A required integer
                    // fails when empty, unparsable or zero: "12" passes, while "0" and "1.5" fail.
                    if (type.contains("int")) {
                        boolean passed2 = true;
                        if (fieldData.length()>0) {
                            try {
                                if (Integer.valueOf(fieldData).intValue()==0) {
                                    passed2 = false;
                                }
                            } catch (NumberFormatException e) {
                                passed2 = false;
                            }
                        } else {
                            passed2 = false;
                        }
                        if (passed2==false) {
                            passed = false;
                            break;
                        }
                    } else if (type.contains("num")) {
                        boolean passed2 = true;
                        try {
                            // The length test short-circuits before parsing, so an empty field
                            // fails without an exception; "0.00" and "abc" fail too.
                            if (fieldData.length()==0 || Double.valueOf(fieldData).doubleValue()==0.0) {
                                passed2 = false;
                            }
                        } catch (NumberFormatException e) {
                            passed2 = false;
                        }
                        if (passed2==false) {
                            passed = false;
                            break;
                        }
                    } else if (type.contains("float")) {
                        boolean passed2 = true;
                        try {
                            if (fieldData.length()==0 || Double.valueOf(fieldData).doubleValue()==0.0) {
                                passed2 = false;
                            }
                        } catch (NumberFormatException e) {
                            passed2 = false;
                        }
                        if (passed2==false) {
                            passed = false;
                            break;
                        }
                    } else if (fieldData.length()==0) {
                        passed = false;
                        break;
                    }
                }
                ++i;
            }
            if (passed==false) {
                final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("");
                box.setMessage("欄位名稱 : "+fieldName+" 無資料!!");
                box.open();
            }
            final boolean valid = passed;
            if (valid==false) {
                // A failed check saves nothing and leaves the widgets intact; the bar is finished
                // and the shell closed.
                this.progressBar.setSelection(100);
                this.progressBar.dispose();
                this.shell.close();
                return;
            }
        }
        final ProgressBar progressBar1 = bar;
        progressBar1.setSelection(10);
        // Cleared before the remaining checks; each early return below sets it back to true and
        // moves focus, so the user stays editing the bad value.
        frame.editing = false;
        final boolean validate1 = validate;
        final ProgressBar progressBar2 = progressBar1;
        boolean valid = false;
        if (validate1) {
            // Header rows 2, 3 and 5 are read by fixed index as proposal date, customer number and
            // currency, so reordering columnDefs moves these reads.
            final String proposalDate = frame.fieldTexts[2][2].getText();
            final String custNo = frame.fieldTexts[3][2].getText();
            String seqCode = "";
            boolean detailedProductsExist = OrderReports.checkCustProducts(frame.shell, custNo, frame.detailTexts);
            if (detailedProductsExist==false) {
                frame.editing = true; // Invoke edit mode
                frame.detailTexts[0][1].setFocus();
                progressBar2.setSelection(100);
                progressBar2.dispose();
                this.shell.close();
                return;
            }
            final String currencyNo = frame.fieldTexts[5][2].getText();
            boolean currencyExists = OrderReports.currencyExists(currencyNo);
            if (currencyExists==false) {
                MessageDialogs.showInfo(frame.shell, "幣別沒有設定 : "+currencyNo, true);
                frame.editing = true; // Invoke edit mode
                frame.fieldTexts[5][2].setFocus();
                progressBar2.setSelection(100);
                progressBar2.dispose();
                this.shell.close();
                return;
            }
            // One notice number is made per save and given to every product row whose notice
            // column is blank.
            final String noticeNo = RecordDao.generateNoticeNo(frame.conn);
            // Detail column 1 marks a used row; columns 6, 7 and 9 get the sequence code, the
            // notice number and a copy of the notice number when blank.
            for (int i = 0; i<frame.detailTexts.length; i++) {
                if (frame.detailTexts[i][1].getText().length()>0) {
                    if (frame.detailTexts[i][6].getText().length()==0) {
                        // Only the first blank code of this save comes from the database. Later
                        // ones are built here, so rows are numbered in table order.
                        if (seqCode.length()==0) {
                            seqCode = RecordDao.generateSeqCode(frame.conn, frame.detailQueryName, "made_id", proposalDate);
                        } else {
                            // Example: date "2024/03/15" gives hcno "2403". A previous code
                            // "2403007" gives seqNo 7, and the next code is "2403" plus
                            // DbUtil.padIntTo(8, 3). The date must keep at least 6 characters
                            // without slashes, and the code must be numeric after position 4.
                            final String hcno = proposalDate.replace("/", "").substring(2, 2+4);
                            final Integer seqNo = Integer.valueOf(seqCode.substring(4));
                            seqCode = hcno+DbUtil.padIntTo(((int) Integer.valueOf(seqNo.intValue()+1)), 3);
                        }
                        frame.detailTexts[i][6].setText(seqCode);
                    }
                }
                if (frame.detailTexts[i][1].getText().length()>0) {
                    if (frame.detailTexts[i][7].getText().length()==0) {
                        frame.detailTexts[i][7].setText(noticeNo);
                    }
                }
                // Runs after column 7 may have just been filled, so column 9 picks up a new notice
                // number in the same pass.
                if (frame.detailTexts[i][7].getText().length()>0) {
                    if (frame.detailTexts[i][9].getText().length()==0) {
                        frame.detailTexts[i][9].setText(frame.detailTexts[i][7].getText());
                    }
                }
            }
            progressBar2.setSelection(30);
            // The selected fields are refilled only when the header update succeeded.
            valid = RecordDao.updateRecord(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow, frame.fieldTexts);
            if (valid) {
                frame.fillSelectedFields();
            }
            progressBar2.setSelection(50);
            // The detail save is the left operand, so it always runs even after a failed header
            // update; valid ends true only if both writes succeeded.
            valid = RecordDao.saveDetailRecords(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow, frame.detailTexts) && valid;
            progressBar2.setSelection(70);
        }
        progressBar2.setSelection(80);
        // Indexed by the same i and j as the text grids, so fieldCombos and detailCombos must have
        // at least their shape.
        for (int i = 0; i<frame.fieldTexts.length; i++) {
            for (int j = 0; j<frame.fieldTexts[i].length; j++) {
                if (frame.fieldTexts[i][j]!=null) {
                    frame.fieldTexts[i][j].dispose();
                }
                if (frame.fieldCombos[i][j]!=null) {
                    frame.fieldCombos[i][j].dispose();
                }
            }
        }
        for (int i = 0; i<frame.detailTexts.length; i++) {
            for (int j = 0; j<frame.detailTexts[i].length; j++) {
                if (frame.detailTexts[i][j]!=null) {
                    frame.detailTexts[i][j].dispose();
                }
                if (frame.detailCombos[i][j]!=null) {
                    frame.detailCombos[i][j].dispose();
                }
            }
        }
        progressBar2.setSelection(90);
        frame.setEditMode(true);
        // Unchecks every summary row before the header fields and summary are reloaded for
        // currentRow.
        for (int i = 0; i<frame.summaryTable.getItemCount(); i++) {
            frame.summaryTable.getItems()[i].setChecked(false);
        }
        frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
        frame.fillFieldTable();
        frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
        frame.fillSummaryTable();
        frame.packColumns(frame.fieldTable);
        frame.packColumns(frame.mainTable);
        // The failure box comes after the reload, so the tables already show what the database
        // holds.
        if (validate==true) {
            if (valid==false) {
                final MessageBox box2 = new MessageBox(frame.shell, SWT.ICON_ERROR | SWT.OK);
                box2.setText("");
                box2.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
                box2.open();
            }
        }
        progressBar2.setSelection(100);
        progressBar2.dispose();
        this.shell.close();
    }
}
