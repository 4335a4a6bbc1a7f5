/*
 * While the form is editing, appends rows picked in a dialog to the free rows of the detail grid,
 * then recomputes totals. The table name decides which dialog runs and how the picked columns are
 * mapped; any other table name does nothing. Each branch starts its dialog on a new thread. It
 * then reads the picked rows from the shared DatabaseManager.queryState, but only if that state
 * reports them ready.
 */
package app.entry2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.grid.FormDb;
import app.menu.MenuComboDialog;
import app.menu.CheckItemPicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class FillFromSourceListener extends SelectionAdapter {

  private RecordEditor form;

  FillFromSourceListener(RecordEditor form) {
    this.form = form;
  }

  public final void widgetSelected(SelectionEvent e) {
    if (form.editing) {
      if (form.tableName.equals("d_prd_out")) {
        Thread aThread = new Thread(new MenuComboDialog(form.shell));
        aThread.start();
        if (DatabaseManager.queryState.isDetailsReady()) {
          Vector<String[]> outRows =
                            DatabaseManager.queryState.getDetails();
          if (outRows.size() > 0) {
            // start counts every row with a non-empty column 1, so it marks the first blank row
            // only when the filled rows sit together at the top.
            int start = 0;
            for (int i = 0; i < form.detailTexts.length; i++) {
              if (form.detailTexts[i][1].getText().length() > 0) {
                start++;
              }
            }
            // Example: with 3 filled rows, 5 picked rows and 10 detail rows, rows 3 to 7 are
            // filled; at i = 7, 7 - 3 + 1 = 5 reaches the size and the loop breaks. Picked rows
            // beyond the last detail row are dropped.
            for (int i = start; i < form.detailTexts.length; i++) {
              String[] rr = outRows.get(i - start);
              form.detailTexts[i][1].setText(rr[0]);
              form.detailTexts[i][2].setText(rr[1]);
              form.detailTexts[i][3].setText(rr[2]);
              form.detailTexts[i][4].setText(rr[3]);
              // Columns 4 and 5 both receive rr[3].
              form.detailTexts[i][5].setText(rr[3]);
              form.detailTexts[i][6].setText(rr[4]);
              if (i - start + 1 >= outRows.size()) {
                break;
              }
            }
            // re-calculate totals
            FormDb.recalcTotals(
                              form.tableName, form.detailTableName,
                              form.columnDefs, form.detailColumnDefs,
                              form.editTexts,
                              form.detailTexts);
          }
        }
      } else if (form.tableName.equals("d_cust_recomm")) {
        Thread aThread = new Thread(new CheckItemPicker(form.shell));
        aThread.start();
        if (DatabaseManager.queryState.isCodesReady()) {
          Vector<String[]> recommendRows =
                            DatabaseManager.queryState.getCodes();
          if (recommendRows.size() > 0) {
            int start = 0;
            for (int i = 0; i < form.detailTexts.length; i++) {
              if (form.detailTexts[i][1].getText().length() > 0) {
                start++;
              }
            }
            for (int i = start; i < form.detailTexts.length; i++) {
              // Same append rule as the other branch, with only four columns taken from each
              // picked row.
              String[] rr = recommendRows.get(i - start);
              form.detailTexts[i][1].setText(rr[0]);
              form.detailTexts[i][2].setText(rr[1]);
              // Column 3 is set to 1 for every appended row.
              form.detailTexts[i][3].setText("" + 1);
              form.detailTexts[i][4].setText(rr[2]);
              if (i - start + 1 >= recommendRows.size()) {
                break;
              }
            }
            // re-calculate totals
            FormDb.recalcTotals(
                              form.tableName, form.detailTableName,
                              form.columnDefs, form.detailColumnDefs,
                              form.editTexts,
                              form.detailTexts);
          }
        }
      }

    }

  }
}
