/*
 * Reacts to a choice in a cell's drop-down: it copies the chosen code into both the combo and the
 * hidden text field for that cell, validates it with the column rules, and on success moves focus
 * to the next field.
 */
package app.db.form;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 下拉式清單編輯事件處理物件
final class ComboSelectListener extends SelectionAdapter {

	private TableEditorLoader parent; // 表格顯示物件

	// 宣告成員物件
	private final int row;
	private final int column;
	private final String name;
	private final String type;
	private final int limit;
	private final boolean flag;
	private final String pattern;
	private final String options;
	private final boolean check;
	private final String tag;

	// 建構子
	ComboSelectListener(TableEditorLoader parent, int row, int column,
			String lblName, String lblType, int maxSize, boolean noCapital,
			String inputMask, String inputTags, boolean headCat, String headerName) {
		this.parent = parent;
		this.row = row;
		this.column = column;
		this.name = lblName;
		this.type = lblType;
		this.limit = maxSize;
		this.flag = noCapital;
		this.pattern = inputMask;
		this.options = inputTags;
		this.check = headCat;
		this.tag = headerName;
	}

	// 選取事件處理
	public final void widgetSelected(SelectionEvent evt) {
		// 取得下拉式清單物件
		CCombo combo = (CCombo) evt.widget;

		// 取得下拉式清單值
		String tooltip = combo.getText();

		// 包含資料連結選項物件的ID值
		if (tooltip.contains("=")) {
			// Only the part before the first "=" is kept, so "A=Apple" stores "A"; a bare "="
			// splits into an empty array, hence the length check.
			String items[] = tooltip.split("=");

			// 選項物件編碼元件存在
			if (items.length > 0) {
				parent.owner.textFields[row][column].setText(items[0]);
				parent.owner.comboFields[row][column].setText(items[0]);
			}
		}
		else { // 單一選項值
			// Without "=", the full item text is both shown and stored. Validation then gets
			// "Text" as its widget string, so the value is checked as a text field.
			parent.owner.comboFields[row][column].setText(tooltip);
			parent.owner.textFields[row][column].setText(tooltip);
		}

		// 驗証資料成功
		boolean success =
			parent.owner.validateField("Text", parent.owner.fieldTable, name,
					type, limit, flag, pattern, options, check, tag, row,
					column, parent.owner.textFields, parent.owner.comboFields);

		// 欄位資料符合規格
		if (success) {
			// 移動到下一個編輯物件
			parent.owner.focusNextField(parent.owner.textFields,
					parent.owner.comboFields, row);
		}
	}
}
