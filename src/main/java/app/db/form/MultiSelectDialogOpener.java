/*
 * Opens a multi-select dialog when the user double-clicks a text cell whose column has an edit
 * kind; presses and releases alone do nothing.
 */
package app.db.form;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

// 滑鼠雙擊開啟複選單
final class MultiSelectDialogOpener implements MouseListener {

	private TableEditorLoader parent; // 表格顯示物件

	// 宣告成員物件
	private final String methodName;
	private final int row;
	private final int column;

	// 建構子
	MultiSelectDialogOpener(TableEditorLoader parent, String editKind,
			int row, int column) {
		this.parent = parent;
		this.methodName = editKind;
		this.row = row;
		this.column = column;
	}

	// 事件動作
	public final void mouseDown(MouseEvent evt) {

	}

	public final void mouseUp(MouseEvent evt) {

	}

	public final void mouseDoubleClick(MouseEvent evt) {
		// 呼叫資料選取視窗
		Thread input = new Thread(new MultiSelectDialog(parent.owner.shell, methodName, parent.owner.textFields, row, column));
		// The dialog runs on its own thread with the owner's textFields and this cell's position,
		// and focus moves on at once without waiting for it.
		input.start();

		// 移動到下一個編輯物件
		parent.owner.focusNextField(parent.owner.textFields, parent.owner.comboFields, row);
	}

}
