/*
 * Finishes an in-place cell edit opened by CellClickListener. Focus loss or Escape discards the
 * editor without saving. Return writes the text into the item, encrypting columns 3 and 4 with the
 * row key, then packs the column and has the owner window save and reload the rows.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.editor.DbUtil;

final class CellEditListener implements Listener {
	private CellClickListener owner;
	private final Text textField;
	private final int column;
	private final String id;
	private final TableItem item;
	private final int row;
	private final String originalText;

	CellEditListener(CellClickListener listener, Text text, int columnIndex, String keyId, TableItem tableItem, int rowIndex, String oldText) {
		this.owner = listener;
		this.textField = text;
		this.column = columnIndex;
		this.id = keyId;
		this.item = tableItem;
		this.row = rowIndex;
		this.originalText = oldText;
	}

	public final void handleEvent(Event event) {
		if (event.type == SWT.FocusOut || (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_ESCAPE)) {
			this.textField.dispose();
			// Clearing doit stops the Escape traversal from moving focus on.
			event.doit = false;
			return;
		} else if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {
			// The text must be read before dispose, as a disposed Text can no longer be queried.
			String text = this.textField.getText();
			this.textField.dispose();
			if (this.column >= 3 && this.column <= 4) {
				try {
					// If encryption throws, the typed text is saved as it is.
					text = DbUtil.encryptAes(this.id, text, false);
				} catch (Exception e) {
					// ignored
				}
			}
			this.item.setText(this.column, text);
			this.owner.owner.table.getColumn(this.column).pack();
			int saveResult = this.owner.owner.saveRow(this.row);
			if (saveResult == 1) {
				this.owner.owner.rows = this.owner.owner.loadRows();
				this.owner.owner.refreshTable();
				return;
			}
			// On failure the pre-edit text comes back. A result of -1 reads as a database access
			// error, and anything else as a duplicate key.
			this.owner.owner.table.getItem(this.row).setText(this.column, this.originalText);
			MessageBox msgBox = new MessageBox(this.owner.owner.shell, SWT.OK | SWT.ICON_ERROR);
			msgBox.setText("提示訊息");
			msgBox.setMessage(new StringBuilder("存檔失敗\n\n").append(saveResult == -1 ? "存取資料庫有誤" : "唯一鍵值重覆").append("\n").toString());
			msgBox.open();
			return;
		} else if (event.type == SWT.FocusIn) {
			this.textField.setSelection(this.textField.getText().length());
			return;
		}
		return;
	}
}
