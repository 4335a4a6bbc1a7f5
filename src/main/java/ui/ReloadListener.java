package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the selected record: disposes all grid cell widgets, rebuilds
 * the detail texts, reloads the detail and summary rows from the
 * database, refreshes the summary table, and leaves edit mode.
 */
final class ReloadListener extends SelectionAdapter {
     private DataEntryWindow form;

     ReloadListener(DataEntryWindow form) {
         super();
         this.form = form;
     }

     public final void widgetSelected(SelectionEvent e) {
         // Grid cell widgets are disposed before the detail texts are rebuilt. Null slots are
         // skipped, since not every cell holds a widget.
         for (int i = 0; i < this.form.gridTexts.length; i++) {
             for (int j = 0; j < this.form.gridTexts[i].length; j++) {
                 if (this.form.gridTexts[i][j] != null) {
                     this.form.gridTexts[i][j].dispose();
                 }
             }
         }
         this.form.refreshDetailTexts();
         this.form.detailRows = RecordStore.fetchRecord(this.form.conn, this.form.formCode, this.form.columnDefs, this.form.selectedRow);
         // refreshSummary runs only after detailRows and summaryRows are both replaced, so the
         // table shows the reloaded data. Edit mode is left last.
         this.form.summaryRows = RecordStore.loadDetailRows(this.form.conn, this.form.reportType, this.form.summaryColumnDefs, this.form.columnDefs, this.form.selectedRow);
         this.form.refreshSummary();
         this.form.setEditMode(false);
     }
}
