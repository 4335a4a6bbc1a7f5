/*
 * Runs the toolbar action named by the clicked item's label: recompute page size, page up or down,
 * jump to the first or last row, insert through a condition dialog, delete checked rows, or close.
 * Flagged toolbars are disabled while it runs and re-enabled afterwards, except on close. Paging
 * keeps the owner's topIndex, the table's top row and its selection equal. Insert and delete
 * reload rows and redraw the table on success.
 */
package app.common;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.menu.ConditionInputDialog;

final class ToolbarListener extends SelectionAdapter {
	private OperatorTableWindow owner;
	/**
	 * These are parallel arrays: a non-empty toolBarFlags[i] marks toolBars[i] to be disabled
	 * while an action runs. The flags array must be at least as long as the bars array.
	 */
	private final ToolBar[] toolBars;
	private final String[] toolBarFlags;
	private final ToolItem item;
	private final String title;

	ToolbarListener(OperatorTableWindow window, ToolBar[] bars, String[] flags, ToolItem toolItem, String titleText) {
		this.owner = window;
		this.toolBars = bars;
		this.toolBarFlags = flags;
		this.item = toolItem;
		this.title = titleText;
	}

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < this.toolBars.length; i++) {
			if (this.toolBarFlags[i].length() > 0) {
				this.toolBars[i].setEnabled(false);
			}
		}
		if (this.item.getText().equals("整理")) {
			this.owner.updatePageSize(this.owner.table);
		} else if (this.item.getText().equals("上頁")) {
			int topIndex = this.owner.table.getTopIndex();
			// Page up moves by pageSize - 1 rows so one row stays shared. A top of 30 with
			// pageSize 20 gives 11, and any result at or below 0 becomes 0.
			this.owner.topIndex = topIndex - this.owner.pageSize + 1;
			if (this.owner.topIndex <= 0) {
				this.owner.topIndex = 0;
			}
			this.owner.table.setTopIndex(this.owner.topIndex);
			this.owner.table.setSelection(this.owner.topIndex);
		} else if (this.item.getText().equals("下頁")) {
			int topIndex = this.owner.table.getTopIndex();
			// Page down from a top of 30 with pageSize 20 gives 49, clamped to the last item index
			// when that is past the end.
			this.owner.topIndex = topIndex + this.owner.pageSize - 1;
			if (this.owner.topIndex >= this.owner.table.getItemCount()) {
				this.owner.topIndex = this.owner.table.getItemCount() - 1;
			}
			this.owner.table.setTopIndex(this.owner.topIndex);
			this.owner.table.setSelection(this.owner.topIndex);
		} else if (this.item.getText().equals("最前端")) {
			this.owner.topIndex = 0;
			this.owner.table.setTopIndex(this.owner.topIndex);
			this.owner.table.setSelection(this.owner.topIndex);
		} else if (this.item.getText().equals("最末端")) {
			// An empty table keeps the index at 0 instead of -1.
			if (this.owner.table.getItemCount() - 1 < 0) {
				this.owner.topIndex = 0;
			} else {
				this.owner.topIndex = this.owner.table.getItemCount() - 1;
			}
			this.owner.table.setTopIndex(this.owner.topIndex);
			this.owner.table.setSelection(this.owner.topIndex);
		} else if (this.item.getText().equals("新增")) {
			Vector conditions = new Vector();
			for (int i = 0; i < this.owner.fields.size(); i++) {
				// Each condition carries field slots 2, 4, 6 and 0, in that order, for the input
				// dialog.
				conditions.addElement(new String[]{((String[]) this.owner.fields.get(i))[2], ((String[]) this.owner.fields.get(i))[4], ((String[]) this.owner.fields.get(i))[6], ((String[]) this.owner.fields.get(i))[0]});
			}
			// queryState is cleared so that the readiness check right after the dialog thread
			// starts sees only this dialog's values.
			DatabaseManager.queryState.clearRows();
			new Thread(new ConditionInputDialog(this.owner.shell, this.owner.tableName, conditions)).start();
			if (DatabaseManager.queryState.isRowsReady()) {
				Vector values = DatabaseManager.queryState.getRows();
				boolean flag = true;
				for (int i = 0; i < values.size(); i++) {
					// A single empty value rejects the whole insert as incomplete.
					if (((String) values.get(i)).length() == 0) {
						flag = false;
						break;
					}
				}
				if (flag) {
					if (this.owner.insertRow(values)) {
						this.owner.rows = this.owner.loadRows();
						this.owner.refreshTable();
						// After the reload, the first item whose field columns (slot 8) all equal
						// the entered values in field order becomes the top row and selection.
						for (int i = 0; i < this.owner.table.getItemCount(); i++) {
							int matchCount = 0;
							for (int j = 0; j < this.owner.fields.size(); j++) {
								int column = Integer.valueOf(((String[]) this.owner.fields.get(j))[8]).intValue();
								if (this.owner.table.getItems()[i].getText(column).equals(values.get(j))) {
									matchCount++;
								}
							}
							if (matchCount == this.owner.fields.size()) {
								this.owner.topIndex = i;
								this.owner.table.setTopIndex(this.owner.topIndex);
								this.owner.table.setSelection(this.owner.topIndex);
								break;
							}
						}
					} else {
						MessageBox msgBox = new MessageBox(this.owner.shell, SWT.OK | SWT.ICON_ERROR);
						msgBox.setText("提示訊息");
						msgBox.setMessage("新增失敗\n");
						msgBox.open();
					}
				} else {
					MessageBox msgBox = new MessageBox(this.owner.shell, SWT.OK | SWT.ICON_ERROR);
					msgBox.setText("提示訊息");
					msgBox.setMessage("輸入資料不完整\n");
					msgBox.open();
				}
			}
		} else if (this.item.getText().equals("刪除")) {
			if (this.owner.table.getItemCount() > 0) {
				Vector deleteRows = new Vector();
				for (int i = 0; i < this.owner.table.getItemCount(); i++) {
					// Each checked item yields one String[] of its field columns in fields order,
					// used for both the delete and the log.
					if (this.owner.table.getItems()[i].getChecked()) {
						String[] row = new String[this.owner.fields.size()];
						for (int j = 0; j < this.owner.fields.size(); j++) {
							int column = Integer.valueOf(((String[]) this.owner.fields.get(j))[8]).intValue();
							row[j] = this.owner.table.getItems()[i].getText(column);
						}
						deleteRows.addElement(row);
					}
				}
				if (deleteRows.size() > 0) {
					LoginDialog loginDialog = new LoginDialog(this.owner.shell, true);
					new Thread(loginDialog).start();
					AppSettings config = DatabaseManager.config;
					// Deletion goes ahead only if a station address is set once the login dialog
					// thread starts. Otherwise it ends with no message.
					if (config.selectedStationAddress.length() > 0) {
						MessageBox confirmBox = new MessageBox(this.owner.shell, SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
						confirmBox.setText("");
						confirmBox.setMessage(new StringBuilder("是否刪除所勾選的資料?\n\n 共 ").append(deleteRows.size()).append(" 筆\n").toString());
						int result = confirmBox.open();
						if (result == SWT.YES) {
							boolean success = this.owner.deleteRows(deleteRows);
							// Success shows an information box, and failure shows an OK error box.
							MessageBox resultBox = new MessageBox(this.owner.shell, success ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR);
							resultBox.setText("");
							resultBox.setMessage(new StringBuilder("刪除結果 : ").append(success ? "成功" : "失敗").toString());
							resultBox.open();
							if (success) {
								// The log starts with the title, then adds name=value for every
								// field of every deleted row, taking the name from slot 2. Two
								// rows of two fields give four pairs.
								String logMessage = new StringBuilder(String.valueOf(this.title)).append(" 刪除").toString();
								for (int i = 0; i < deleteRows.size(); i++) {
									for (int j = 0; j < ((String[]) deleteRows.get(i)).length; j++) {
										String fieldName = ((String[]) this.owner.fields.get(j))[2];
										logMessage = new StringBuilder(String.valueOf(logMessage)).append(" ")
												.append(fieldName).append("=")
												.append(((String[]) deleteRows.get(i))[j])
												.toString();
									}
								}
								SqlUtil.writeLog(logMessage);
								this.owner.rows = this.owner.loadRows();
								this.owner.refreshTable();
							}
						}
					}
				} else {
					MessageBox msgBox = new MessageBox(this.owner.shell, SWT.OK | SWT.ICON_ERROR);
					msgBox.setText("");
					msgBox.setMessage("沒有符合勾選的資料!!");
					msgBox.open();
				}
			}
		} else if (this.item.getText().equals("離開")) {
			this.owner.shell.close();
			// Returning here skips re-enabling the toolbars.
			return;
		}
		// Re-enables the same bars that were disabled at the start.
		for (int i = 0; i < this.toolBars.length; i++) {
			if (this.toolBarFlags[i].length() > 0) {
				this.toolBars[i].setEnabled(true);
			}
		}
	}
}
