package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 範圍載入視窗 確認: [10] Y/N [11] 起始值 [12] 結束值
final class RangeConfirmListener extends SelectionAdapter {
	private DataLoadTask panel;

	RangeConfirmListener(DataLoadTask panel) {
		this.panel = panel;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		QueryState querystate = DatabaseManager.queryState;
		// A fresh Vector is built each time. Each row's own array is edited in place and added, so
		// panel.rows holds the same values. Index i matches the widgets built in the same order.
		querystate.items = new Vector();
		for (int i = 0; i < panel.rows.size(); i++) {
			String as[] = (String[]) panel.rows.get(i);
			as[10] = panel.checkButtons[i].getSelection() ? "Y" : "N";
			as[11] = panel.fromTexts[i].getText();
			as[12] = panel.toTexts[i].getText();
			querystate.items.addElement(as);
		}
		// Set only after items is filled.
		querystate.itemsReady = true;
		panel.shell.close();
	}
}
