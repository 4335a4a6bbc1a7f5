/*
 * Reloads the editor's record and field tables under a new sort order when its control is
 * selected. It starts a DataLoadTask on a separate thread, passing the shell, the config key and
 * the current sort fields, and then reads the shared DatabaseManager.queryState. Only when that
 * state reports items ready does it rebuild the ordering clause, rerun the query, key the field
 * table on the first returned row and redraw both tables.
 */
package app.db.form;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LoadDataAdapter extends SelectionAdapter {
    private RecordEditorWindow editor;

    LoadDataAdapter (RecordEditorWindow editor) {

        this.editor = editor;
    }

    @Override
    public final void widgetSelected (SelectionEvent event) {

        RecordEditorWindow m1 = editor;

        new Thread(new DataLoadTask(
                m1.shell,
                m1.configKey,
                m1.sortFields
        )).start();

        // When items are not ready, nothing on the editor changes, so the old sort fields, rows
        // and tables stay in place.
        if (DatabaseManager.queryState.isItemsReady()) {

            /*
             ************************************************************************
             * Retrieve the sort field values
             */
            m1.sortFields = DatabaseManager.queryState.getItems();

            /*
             ************************************************************************
             * Reload the records fields
             */
            m1.orderBy = RecordDb.buildWhereClause(
                    m1.configKey,
                    m1.sortFields
            );

            m1.rows = RecordDb.runWithProgressDialog(
                    m1.conn,
                    m1.configKey,
                    m1.columnInfo,
                    m1.orderBy
            );

            // Each step feeds the next one. The ordering clause drives rows, row 0 of rows gives
            // the key values, and those keys select the field rows drawn below.
            m1.matchFields = RecordDb.rowValuesAt(
                    m1.columnInfo,
                    m1.rows,
                    0
            );

            m1.fieldRows = RecordDb.loadRecordValues(
                    m1.conn,
                    m1.configKey,
                    m1.columnInfo,
                    m1.matchFields
            );

            /*
             ************************************************************************
             * 重設表格欄位內容
             */
            m1.fillMainTable();
            m1.fillFieldTable();
        }
    }
}
