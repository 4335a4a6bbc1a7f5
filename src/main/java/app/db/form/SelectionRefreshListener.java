/*
 * Reloads the field table whenever a row of the record table is selected. The key values are read
 * from the selected row at the table columns given by entry 4 of each visible column, and they are
 * then used to fetch that record's field rows.
 */
package app.db.form;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SelectionRefreshListener implements Listener {
    private RecordEditorWindow editor;

    SelectionRefreshListener (RecordEditorWindow editor) {

        this.editor = editor;
    }

    @Override
    public final void handleEvent (Event event) {

        // Ignore check box toggles; only a row selection reloads the fields
        if (event.detail == SWT.CHECK) {
            return;
        }

        //Get the selection
        TableItem[] items = editor.recordTable.getSelection();
        if (items.length > 0) {
            //Collect the key values of the selected row
            Vector<String[]> columns = RecordDb.visibleColumns(editor.columnInfo);

            // A fresh vector is built so keys from an earlier row never remain, and its order
            // follows visibleColumns. Only items[0] is read, so when several rows are selected the
            // first one wins.
            editor.matchFields = new Vector<String>();

            for (int c = 0; c < columns.size(); c++) {
                editor.matchFields.add(
                        items[0].getText(Integer.valueOf(columns.get(c)[4]))
                );
            }

            // selectedRow is the row that SaveTask later writes saved values back into.
            editor.selectedRow = editor.recordTable.getSelectionIndex();

            editor.fieldRows = RecordDb.loadRecordValues(
                    editor.conn,
                    editor.configKey,
                    editor.columnInfo,
                    editor.matchFields
            );

            editor.fillFieldTable();
        }
    }
}
