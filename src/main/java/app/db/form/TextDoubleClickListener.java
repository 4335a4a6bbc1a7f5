/*
 * Runs a field's menu method when its text cell is double-clicked, then validates the result and
 * moves focus on; presses and releases alone do nothing.
 */
package app.db.form;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

// 滑鼠雙擊開啟選單
final class TextDoubleClickListener implements MouseListener {

	private TableEditorLoader parent; // 表格顯示物件

	// 選單方法與儲存格位置
	private final String methodName;
	/**
	 * methodName comes from index 0 of the field's column description; the remaining fields are
	 * validation rules passed through to validateField unchanged.
	 */
	private final int row;
	private final int column;

	// 宣告成員物件
	private final String name;
	private final String type;
	private final int limit;
	private final boolean flag;
	private final String pattern;
	private final String options;
	private final boolean check;
	private final String tag;

	// 建構子
	TextDoubleClickListener(TableEditorLoader parent, String methodName,
			int row, int column, String lblName, String lblType, int maxSize,
			boolean noCapital, String inputMask, String inputTags,
			boolean headCat, String headerName) {
		this.parent = parent;
		this.methodName = methodName;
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

	// 事件動作
	public final void mouseDown(MouseEvent evt) {

	}

	public final void mouseUp(MouseEvent evt) {

	}

	/**
	 * runFieldAction receives the whole textFields array and this cell's position, and the value
	 * is read back from that array afterwards rather than reused from who. The validation result
	 * is not checked, so focus moves to the next field either way, unlike in ComboSelectListener.
	 */
	public final void mouseDoubleClick(MouseEvent evt) {
		// 取得文字編輯方塊
		Text text = (Text) evt.widget;

		// 取得文字編輯方塊值
		String who = text.getText();

		// 執行呼叫擷取物件動作
		parent.owner.runFieldAction(parent.owner.textFields, methodName,
				who, row, column);

		// 擷取目前編輯物件
		who = parent.owner.textFields[row][column].getText();

		// 儲存格資料顯示
		parent.owner.textFields[row][column].setText(who);

		// 驗証資料成功
		parent.owner.validateField("Text", parent.owner.fieldTable, name, type,
				limit, flag, pattern, options, check, tag, row, column,
				parent.owner.textFields, parent.owner.comboFields);

		// 移動到下一個編輯物件
		parent.owner.focusNextField(parent.owner.textFields,
				parent.owner.comboFields, row);
	}

}
