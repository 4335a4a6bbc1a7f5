/*
 * Runs a record-editor menu command chosen by its label. The "套餐複製" entry copies the records keyed
 * by the assem_id shown in the edit table; if anything was copied, the copies become the selection
 * and the master, edit and detail tables are reloaded. Any other label is passed as a report name
 * and printed for the edit table's cust_id.
 */
package app.entry2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class MenuActionListener extends SelectionAdapter {
    
    private RecordEditor window;
    private final String menuName;
    
    MenuActionListener(final RecordEditor recordEditor, final String selected) {
        this.window = recordEditor;
        this.menuName = selected;
    }

    public final void widgetSelected(final SelectionEvent event) {
        // 1：套餐複製
        if (menuName.equals("套餐複製")) {
            String assemId = RecordDao.getCellByColumn(window.columnDefs, "assem_id", window.editTable, 2);
            Vector target = RecordDao.copyRecordsToTarget(window.shell, window.conn, window.tableName, window.detailTableName, 
                window.columnDefs, window.detailColumnDefs, "assem_id", assemId);  // 資料表內容複製
            // An empty result means nothing was copied, and in that case all three tables are left
            // as they are.
            if (target.size() > 0) {
                // The edit and detail queries below look up rows from selectionData, so it must
                // hold the copies before they run.
                window.selectionData = target;
                // Master rows are reloaded with the current sortKey, so the refilled table keeps
                // its order.
                window.masterRows = RecordDao.runLoadWithProgress(window.conn, window.tableName, window.columnDefs, window.sortKey);
                window.fillMasterTable();
                window.editRows = RecordDao.findRecordValues(window.conn, window.tableName, window.columnDefs, window.selectionData);
                window.fillEditTable();
                window.detailRows = RecordDao.queryKeyedRows(window.conn, window.detailTableName, window.detailColumnDefs, 
                    window.columnDefs, window.selectionData);
                window.fillDetailTable();
            }
        } else {
            // 2：報表列印
            String custId = RecordDao.getCellByColumn(window.columnDefs, "cust_id", window.editTable, 2);
            // The customer id is put into the shared config only around the print call and reset
            // to empty afterwards, so a later report does not carry it over.
            DatabaseManager.configHolder.setCustomerId(custId);
            ReportDispatcher.printReport(window.shell, "", menuName);
            DatabaseManager.configHolder.setCustomerId("");
        }
        
    }

}
