/*
 * Flips the check box of each row in the editor's record table on selection, so checked rows
 * become unchecked and unchecked rows become checked. An empty table leaves nothing to do.
 */
package app.db.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionAdapter extends SelectionAdapter {
    private RecordEditorWindow editor;

    InvertSelectionAdapter (RecordEditorWindow editor) {

        this.editor = editor;
    }

    @Override
    public final void widgetSelected (SelectionEvent event) {

        RecordEditorWindow m1 = editor;

        for (int r = 0; r < m1.recordTable.getItemCount(); r++)
            m1.recordTable.getItems()[r].setChecked(
                    !m1.recordTable.getItems()[r].getChecked()
            );
    }
}
