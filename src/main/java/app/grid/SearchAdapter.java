package app.grid;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Launches a {@link SearchDialog} in a background thread to collect search criteria.
 * If the search is confirmed, delegates to {@link FormDb#queryBySearch} and reloads
 * the main table, field table, and report rows.  If no records match, a message
 * box is shown.
 */
final class SearchAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    SearchAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        (new Thread(new SearchDialog(owner.mainShell, owner.docType, owner.searchFields))).start();
        // Acts only on a confirmed search in the shared query state; otherwise the window keeps
        // its current rows.
        if (DatabaseManager.queryState.isConfirmed()) {
            // Stored so the next SearchDialog opens with these criteria.
            owner.searchFields = DatabaseManager.queryState.getSelected();
            Vector vector;
            if ((vector = FormDb.queryBySearch(owner.conn,
                    owner.docType, owner.fieldDefs,
                    owner.searchFields)).size() > 0) {
                // The selection takes the search result only when it has rows; an empty result
                // leaves all tables unchanged and shows a message instead.
                owner.selection = vector;
                owner.refreshMainTable();
                owner.fieldRows = FormDb.queryFilteredValues(owner.conn,
                        owner.docType, owner.fieldDefs,
                        owner.selection);
                owner.refreshFieldTable();
                owner.resultRows = ReportTable.queryRows(
                        owner.conn, owner.docType,
                        owner.selection, owner.detailGroup);
                ReportTable.fillTable(owner.resultRows);
            } else {
                MessageBox messagebox;
                (messagebox = new MessageBox(owner.mainShell, SWT.ICON_ERROR | SWT.OK)).setText("提示訊息");
                messagebox.setMessage("查無符合資料!!\n");
                messagebox.open();
            }
        }
    }
}
