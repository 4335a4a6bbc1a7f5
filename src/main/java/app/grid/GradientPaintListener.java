package app.grid;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The call buttons of {@link DataEntryWindow} (銷貨單, 進貨單, 銀行編號, 客戶編號): open the window of
 * that title for the selected customer or supplier.
 */
final class GradientPaintListener extends SelectionAdapter {

    private DataEntryWindow owner;
    private final String action;

    GradientPaintListener(DataEntryWindow owner, String action) {
        this.owner = owner;
        this.action = action;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent event) {
        // A docType starting with "d_supply" selects the supplier id, otherwise the customer id;
        // either is read from row 0.
        boolean supplier = owner.docType.startsWith("d_supply");
        String id = FormDb.tableCellValue(owner.fieldDefs, supplier ? "supply_id" : "cust_id", owner.fieldTable, 0);
        if (supplier) {
            DatabaseManager.configHolder.setSupplierId(id);
        } else {
            DatabaseManager.configHolder.setCustomerId(id);
        }
        // The id is set only around this call and then cleared to "", so later reports do not
        // inherit it.
        ReportDispatcher.printReport(owner.mainShell, "", action);
        if (supplier) {
            DatabaseManager.configHolder.setSupplierId("");
        } else {
            DatabaseManager.configHolder.setCustomerId("");
        }
    }
}
