/*
 * Handles a report button on the data entry window. One label builds a voucher PDF and opens it,
 * after offering the voucher id from the edit table in a condition dialog. Any other label passes
 * the selected supplier id to ReportDispatcher under that label.
 */
package app.dataentry;

import java.io.File;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.common.ReportWriter;
import app.menu.ConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ReportButtonListener extends SelectionAdapter {
	private DataEntryWindow owner;
	private final String label;
		
	ReportButtonListener(DataEntryWindow owner, String label) {
		this.owner = owner;
		this.label = label;
	}
		
	public final void widgetSelected(SelectionEvent e) {
		if (label.equals("付款單")) {
			String voucherId = RecordStore.getCellText(owner.fieldDefs, "prd_in_id", owner.editTable, 2);
			DatabaseManager.queryState.clearRows();
			Vector subTitles = new Vector();
			subTitles.addElement(new String[] {"進貨編號", "12", "", "", voucherId});
			new Thread(new ConditionInputDialog(owner.shell, "", subTitles, "")).start();
			// When the dialog rows are ready, exactly one value replaces the id, and any other
			// count empties it, which ends the handler. Otherwise the table value is kept.
			if (DatabaseManager.queryState.isRowsReady()) {
				Vector args = DatabaseManager.queryState.getRows();
				voucherId = "";
				if (args.size() == 1) {
					voucherId = (String) args.get(0);
				}
			}
			if (voucherId.length() == 0) return;
			String reportFileName = DatabaseManager.config.getReportDir() + "T-002.pdf";
			ReceiptReport.buildReport(reportFileName, voucherId);
			if ((new File(reportFileName)).getAbsoluteFile().exists()) {
				ReportWriter.openFile(reportFileName);
			} else {
				MessageBox mb = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("無法產生報表\n\n查無資料");
				mb.open();
			}
		} else { 
			String prdId = RecordStore.getCellText(owner.fieldDefs, "supply_id", owner.editTable, 2);
			// The id is held in configHolder only while printReport runs, then reset to the empty
			// string.
			DatabaseManager.configHolder.setSupplierId(prdId);
			ReportDispatcher.printReport(owner.shell, "", label);
			DatabaseManager.configHolder.setSupplierId("");
		}
	}
		
}
