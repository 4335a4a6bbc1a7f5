package app.editor2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.form.DbQueries;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Call buttons of the editor: "編號複製" copies the shown record to another
 * customer product number, the others open the window of that title for the
 * shown product.
 */
final class GradientPaintListener extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	/**
	 * button title.
	 */
	private final String title;

	GradientPaintListener(RecordEditor editor, String title) {
		this.editor = editor;
		this.title = title;
	}

	/**
	 * The button title selects the action; only the exact text "編號複製" copies.
	 */
	public final void widgetSelected(SelectionEvent e) {
		if (title.equals("編號複製")) {
			// Both source values come from column 2 of the detail table, found by column name.
			final String custId = RecordDao.cellTextByName(editor.columnInfo, "cust_id", editor.detailTable, 2);
			final String prdCustId = RecordDao.cellTextByName(editor.columnInfo, "prd_cust_id", editor.detailTable, 2);
			final Vector keys = DbQueries.copyRecordsToTarget(editor.mainShell, editor.conn, editor.configName,
					editor.columnInfo, "cust_id", "prd_cust_id", "prd_id", custId, prdCustId);
			// An empty key vector leaves both tables showing the previous record. selectedKeys
			// must be set before fetchRecord reads it.
			if (keys.size() > 0) {
				editor.selectedKeys = keys;
				editor.rows = RecordDao.loadWithProgress(editor.conn, editor.configName, editor.columnInfo, editor.keyClause);
				editor.fillMainTable();
				editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
				editor.fillDetailTable();
			}
		} else {
			final String prdId = RecordDao.cellTextByName(editor.columnInfo, "prd_id", editor.detailTable, 2);
			// The product id is set just around printReport and reset to an empty string
			// afterwards, so it applies to this report only.
			DatabaseManager.configHolder.setProductId(prdId);
			ReportDispatcher.printReport(editor.mainShell, "", title);
			DatabaseManager.configHolder.setProductId("");
		}
	}
}
