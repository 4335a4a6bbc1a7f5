/*
 * Lets the user look up a record by index fields. It starts a SearchDialog on a separate thread
 * and then reads the shared DatabaseManager.queryState. If that state is confirmed, the selected
 * index fields are stored on the editor and the first matching record becomes the editor's key,
 * after which the main table and the field table are refilled.
 */
package app.db.form;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchAdapter extends SelectionAdapter {
    private RecordEditorWindow editor;

    SearchAdapter (RecordEditorWindow editor) {

        this.editor = editor;
    }

    @Override
    public final void widgetSelected (SelectionEvent event) {

        RecordEditorWindow m1 = editor;

        new Thread(new SearchDialog(
                m1.shell,
                m1.configKey,
                m1.indexFields
        )).start();

        if (DatabaseManager.queryState.isConfirmed()) {

            m1.indexFields = DatabaseManager.queryState.getSelected();


            Vector<String> matchingRecord = RecordDb.fetchFirstMatch(
                    m1.conn,
                    m1.configKey,
                    m1.columnInfo,
                    m1.indexFields
            );

            // An empty result keeps the previous matchFields and tables and only shows a message
            // box. indexFields has already been replaced in either case.
            if (matchingRecord.size() > 0) {
                m1.matchFields = matchingRecord;

                m1.fillMainTable();

                m1.fieldRows = RecordDb.loadRecordValues(
                        m1.conn,
                        m1.configKey,
                        m1.columnInfo,
                        m1.matchFields
                );

                m1.fillFieldTable();
            } else {
                MessageBox msg = new MessageBox(m1.shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("查無符合資料!!\n");
                msg.open();
            }
        }
    }
}
