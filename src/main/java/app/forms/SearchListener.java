/*
 * Lets the user choose column filters in a search dialog. On confirmation it stores them on the
 * window and queries with them; a non-empty result becomes the selection and the table is redrawn,
 * while an empty result shows a no-data error box.
 */
package app.forms;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchListener extends SelectionAdapter
{
	private DataEntryWindow panel;
	
	SearchListener(final DataEntryWindow panel) {
		this.panel = panel;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		Thread loginThread = new Thread(new SearchDialog(this.panel.shell, this.panel.formName, this.panel.columnFlags));
		loginThread.start();
		if (DatabaseManager.queryState.isConfirmed()) {
			this.panel.columnFlags = DatabaseManager.queryState.getSelected();
			Vector queryRows = RecordStore.queryByFilters(this.panel.conn, this.panel.formName, this.panel.fieldDefs, this.panel.columnFlags);
			if (queryRows.size() > 0) {
				// Only selectedKeys changes here. loadRows then runs with the rows last loaded and
				// the new keys.
				this.panel.selectedKeys = queryRows;
				this.panel.loadRows();
			} else {
				MessageBox msgBox = new MessageBox(this.panel.shell, SWT.ICON_ERROR | SWT.OK);
				msgBox.setText("提示訊息");
				msgBox.setMessage("查無符合資料!!\n");
				msgBox.open();
			}
		}         
	}
}
