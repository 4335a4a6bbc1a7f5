package app.grid;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * SWT {@link Listener} on the main data table of {@link DataEntryWindow}.
 *
 * <p>When a row is selected, this listener:
 * <ol>
 *   <li>Builds {@link DataEntryWindow#selection} from the row's visible column values.</li>
 *   <li>Records {@link DataEntryWindow#selectedIndex}.</li>
 *   <li>Calls {@link FormDb#queryFilteredValues} to load the field detail for the selected row.</li>
 *   <li>Refreshes the field table.</li>
 *   <li>Refreshes the report rows via {@link ReportTable#fillTable}.</li>
 * </ol>
 * Events with {@code detail==SWT.CHECK} (a check box toggle) are ignored.</p>
 */
final class TableSelectionListener implements Listener {

    private DataEntryWindow owner;

    TableSelectionListener(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        // Ticking a check box also fires this event; returning here keeps the field and report
        // tables from reloading.
        if (event.detail == SWT.CHECK) {
            return;
        }
        TableItem[] tableitem1;
        if ((tableitem1 = owner.mainTable.getSelection())
                .length > 0) {
            Vector vector = FormDb
                    .visibleColumns(owner.fieldDefs);
            // A fresh Vector, so values from the previously selected row never linger.
            owner.selection = new Vector();
            for (int j = 0; j < vector.size(); j++) {
                // Only the first selected item is read; element 4 of each visible column
                // definition is its table column index and must parse as an int.
                owner.selection.add(tableitem1[0].getText(
                        Integer.valueOf(((String[]) vector.get(j))[4])
                                .intValue()));
            }

            owner.selectedIndex = owner.mainTable.getSelectionIndex();
            owner.fieldRows = FormDb
                    .queryFilteredValues(owner.conn, owner.docType,
                            owner.fieldDefs, owner.selection);
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn,
                    owner.docType, owner.selection,
                    owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        }
    }
}
