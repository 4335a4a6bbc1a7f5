/*
 * Keeps the edit group caption in step with the cell being typed in: each text change shows an Esc
 * save hint, the length limit and the current value, then marks the owner as edited.
 */
package app.db.form;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// 文字編輯事件處理物件
final class CellModifyListener implements ModifyListener {

	private TableEditorLoader parent; // 表格顯示物件

	// 宣告成員物件
	private final int limit;
	private final int row;
	private final int column;

	// 建構子
	CellModifyListener(TableEditorLoader parent, int maxSize, int row,
			int column) {
		this.parent = parent;
		this.limit = maxSize;
		this.row = row;
		this.column = column;
	}

	// 儲存格更新
	public final void modifyText(ModifyEvent evt) {
		// 表格成員項目物件類型
		String type = evt.widget.toString();
		if (type.contains("Text")) {
			// With limit 15 and text "AB", the caption reads the hint, then "15", then "AB",
			// joined by "|"; combo cells use "||" instead.
			parent.owner.editGroup.setText(new StringBuilder()
			    .append("按<Esc>存檔並結束編輯|字串長度限制")
			    .append(limit)
			    .append("|")
			    .append(parent.owner.textFields[row][column].getText())
			    .toString());
		}
		else if (type.contains("CCombo")) {
			parent.owner.editGroup.setText(new StringBuilder()
					.append("按<Esc>存檔並結束編輯||字串長度限制")
					.append(limit)
					.append("||")
					.append(parent.owner.comboFields[row][column].getText())
					.toString());
		}

		// 開始編輯事件
		parent.owner.editing = true;
	}
}
