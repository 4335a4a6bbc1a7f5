package app.entry2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Text;

/**
 * Opens the detail lines of the selected master record for editing: a Text (a CCombo for fields
 * with a list of values) in every cell of the detail table; the sequence column and the looked-up
 * texts are shown, not edited. The cursor goes to (row, col), none with -1. Built in the
 * constructor on the UI thread; the master fields are opened by {@link RefreshTask}.
 */
final class FetchDataTask extends Thread implements Runnable {

    RecordEditor form;

    FetchDataTask(RecordEditor form, int row, int col) {
        this.form = form;
        form.editing = true;
        int rows = form.detailTable.getItemCount();
        int columns = form.detailTable.getColumnCount();
        form.detailTexts = new Text[rows][columns];
        form.detailCombos = new CCombo[rows][columns];
        int seq = RecordDao.indexOfColumn(form.detailColumnDefs, "seq");
        for (int i = 0; i < rows; i++) {
            int j = 0;
            for (int d = Math.max(seq, 0); d < form.detailColumnDefs.size() && j < columns; d++) {
                String[] def = (String[]) form.detailColumnDefs.get(d);
                RefreshTask.openCell(form, form.detailTable, form.detailTexts, form.detailCombos, def, i, j,
                        j > 0 && !def[9].toLowerCase().equals("x"));
                j++;
                if (def[13].length() > 0 && j < columns) {
                    RefreshTask.openCell(form, form.detailTable, form.detailTexts, form.detailCombos, null, i, j, false);
                    j++;
                }
            }
        }
        if (row >= 0 && row < rows && col >= 0 && col < columns) {
            if (form.detailTexts[row][col] != null && form.detailTexts[row][col].getEditable()) {
                form.detailTexts[row][col].setFocus();
            } else if (form.detailCombos[row][col] != null) {
                form.detailCombos[row][col].setFocus();
            } else {
                form.focusNext(form.detailTexts, form.detailCombos, row, col);
            }
        }
    }
}
