/*
 * Runs the save-or-leave step of record editing while moving a progress bar from 0 to 100. With
 * validation on, it checks the customer product and BOM package entries through DbUtil, writes the
 * form to the database and copies the saved values into the selected record table row. If a check
 * fails, it refocuses the bad field and stops with the editor still dirty. After a save, it
 * disposes every edit widget, switches the edit mode, reloads the field rows and repacks both
 * tables, then closes the dialog shell.
 */
package app.db.form;

import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveTask implements Runnable {
    private FlagSortThread dialog;

    private final ProgressBar progressBar;

    private final Shell shell;
    private final boolean validate;

    SaveTask (FlagSortThread dialog, ProgressBar progressBar, Shell shell, boolean validate) {

        this.dialog = dialog;
        this.progressBar = progressBar;
        this.shell = shell;
        this.validate = validate;
    }

    @Override
    public final void run() {

        // A progress bar that is already disposed means the dialog is gone, so the shell is closed
        // and neither the save nor the teardown runs.
        if (progressBar.isDisposed()) {
            shell.close();
            return;
        }

        progressBar.setSelection(0);

        RecordEditorWindow m1 = dialog.owner;
        boolean validate = this.validate;
        ProgressBar p1 = progressBar;

        // 存檔是否成功
        boolean b0 = false;

        p1.setSelection(10);

        // This flag is cleared before validation and set back to true on either failed check, so
        // the editor is left clean only when the save path continues.
        m1.dirty = false;

        if (validate) {
            String custName     = m1.textFields[0][2].getText();
            String productCls   = m1.textFields[1][2].getText();
            String productType  = m1.textFields[2][2].getText();
            String bomPackage   = m1.textFields[4][2].getText();

            // 驗證客戶產品是否存在

            if (!DbUtil.checkCustProductExists(m1.shell, custName, productCls, productType)) {

                m1.dirty = true;

                m1.textFields[2][2].setFocus();

                p1.setSelection(100);

                p1.dispose();

                shell.close();

                return;
            }

            // 驗證BOM估價表是否存在

            if (!DbUtil.checkBomPackExists(m1.shell, bomPackage)) {

                m1.dirty = true;

                m1.textFields[4][2].setFocus();

                p1.setSelection(100);

                p1.dispose();

                shell.close();

                return;
            }

            p1.setSelection(30);
            b0 = RecordDb.updateRecordFromForm(
                    m1.conn,
                    m1.configKey,
                    m1.columnInfo,
                    m1.matchFields,
                    m1.textFields
            );

            p1.setSelection(50);

            if (b0)
                if (m1.recordTable.getItemCount() != 0) {
                    // Only field rows whose index appears in view are mirrored, and they are taken
                    // in field table order. counter is the next record table column to write in
                    // the row at selectedRow.
                    int[] view = PriceTables.rowSpans(m1.configKey);

                    for (int counter = 0, r = 0; r < m1.fieldTable.getItemCount(); r++) {
                        String accessKey = m1.textFields[r][2].getText();
                        String note = m1.textFields[r][3].getText();

                        for (int h = 0; h < view.length; h++) {
                            if (r != view[h])
                                continue;

                            m1.recordTable.getItem(m1.selectedRow).setText(
                                    counter,
                                    accessKey
                            );

                            counter++;

                            // A non-empty entry 13 gives the field a second record table column
                            // for its note text. Example: with view {0, 2} and only row 2 having
                            // entry 13, row 0's value goes to column 0, row 2's value to column 1
                            // and row 2's note to column 2.
                            if (((String[]) m1.columnInfo.get(r))[13].length() > 0) {
                                m1.recordTable.getItem(m1.selectedRow).setText(
                                        counter,
                                        note
                                );

                                counter++;
                            }

                            break;
                        }
                    }
                }
        }

        p1.setSelection(60);
        // This teardown runs with or without validation, so a call with validate false removes the
        // edit widgets without writing anything. Null cells are skipped.
        for (int r = 0; r < m1.textFields.length; r++) {
            for (int c = 0; c < m1.textFields[r].length; c++) {
                if (m1.textFields[r][c] != null)
                    m1.textFields[r][c].dispose();

                if (m1.comboFields[r][c] != null)
                    m1.comboFields[r][c].dispose();
            }
        }

        p1.setSelection(80);
        m1.setEditMode(true);

        m1.fieldRows = RecordDb.loadRecordValues(
                m1.conn,
                m1.configKey,
                m1.columnInfo,
                m1.matchFields
        );

        m1.packColumns(m1.fieldTable);
        m1.packColumns(m1.recordTable);

        p1.setSelection(100);

        // The error box appears only after a validated save whose update returned false. With
        // validate false, b0 also stays false, but no message is shown.
        if (validate && !b0) {
            MessageBox msg = new MessageBox(m1.shell, SWT.ICON_ERROR | SWT.OK);
            msg.setText("");
            msg.setMessage(
                    "存檔失敗" +
                            "\n\n可能唯一鍵值重複!!\n\n" +
                            "或\n\n數值欄位長度或小位數錯誤\n"
            );
            msg.open();
        }

        progressBar.setSelection(100);

        progressBar.dispose();

        shell.close();
    }
}
