/*
 * Handles focus and Enter/Escape traversal for one editor cell of the record edit table. The
 * loader registers one instance per cell for FocusIn, FocusOut and Traverse, and handleEvent
 * branches on the event type. Traversal runs the owner's validateField with this cell's field
 * rules, then ends editing, moves focus on, or keeps focus here. Focus changes recolour the
 * widget: orange while focused and yellow after it is left.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

// 文字編輯事件處理物件
final class CellEventHandler implements Listener {

	/**
	 * The owner window is reached through the loader; its textFields and comboFields arrays hold
	 * every cell's widgets, indexed [row][column].
	 */
	private TableEditorLoader parent; // 表格顯示物件

	// 宣告成員物件
	private final String name;
	private final String type;
	private final int limit;
	private final boolean flag;
	private final String pattern;
	private final String options;
	private final boolean check;
	private final String tag;
	private final int row;
	private final int column;

	// 建構子
	CellEventHandler(TableEditorLoader parent, String lblName, String lblType,
			int maxSize, boolean noCapital, String inputMask, String inputTags,
			boolean headCat, String headerName, int row, int column) {
		this.parent = parent;
		this.name = lblName;
		this.type = lblType;
		this.limit = maxSize;
		this.flag = noCapital;
		this.pattern = inputMask;
		this.options = inputTags;
		this.check = headCat;
		this.tag = headerName;
		this.row = row;
		this.column = column;
	}

	// 事件動作
	public final void handleEvent(Event evt) {
		RecordEditorWindow owner = parent.owner;
		Table fieldTable = owner.fieldTable;

		String lblName = name;
		String lblType = type;
		int maxSize = limit;
		boolean noCapital = flag;
		String inputMask = pattern;
		String inputTags = options;
		boolean headCat = check;
		String headerName = tag;
		int row = this.row;
		int column = this.column;

		Text[][] textFields = owner.textFields;
		CCombo[][] comboFields = owner.comboFields;

		// 離開編輯物件動作
		if (evt.type == SWT.Traverse && (evt.detail == SWT.TRAVERSE_RETURN
				|| evt.detail == SWT.TRAVERSE_ESCAPE)) {
			// The widget's string form decides its kind: one containing "Text" counts as a text
			// field, otherwise a combo. On failed validation that same widget gets focus back.
			String object = evt.widget.toString();

			// 驗證欄位資料
			boolean success =
				owner.validateField(object, fieldTable, lblName, lblType,
						maxSize, noCapital, inputMask, inputTags, headCat,
						headerName, row, column, textFields, comboFields);

			// 欄位資料符合規格
			if (success) {
				// 按下 Esc 鍵
				if (evt.detail == SWT.TRAVERSE_ESCAPE) {
					// Escape with valid data hands over to showProgress with owner.editing, which
					// CellModifyListener sets on any text change.
					owner.showProgress(owner.editing);
				}
				// 是否為最後一個項目
				else if (evt.detail == SWT.TRAVERSE_RETURN
						&& ((row == textFields.length - 1) || row == comboFields.length - 1)) {
					// Enter on the last row also finishes because there is no next field; both
					// arrays are allocated with one slot per table item.
					owner.showProgress(owner.editing);
				}
				else {
					// 移動到下一個編輯物件
					owner.focusNextField(textFields, comboFields, row);
				}
			}
			else {
				// 焦點留在目前編輯項目
				if (object.contains("Text") && textFields[row][column] != null)
					textFields[row][column].setFocus();
				else if (comboFields[row][column] != null)
					comboFields[row][column].setFocus();
			}
		}
		else if (evt.type == SWT.FocusOut) {
			// 設定編輯表格狀態
			String object = evt.widget.toString();
			// Leaving a cell restores the yellow (255,255,0) background that the loader gives
			// editable cells.
			if (object.contains("Text")) {
				if (textFields[row][column] != null)
					textFields[row][column]
							.setBackground(new Color(owner.display, new RGB(
									255, 255, 0)));
			}
			else if (object.contains("CCombo")) {
				if (comboFields[row][column] != null)
					comboFields[row][column]
							.setBackground(new Color(owner.display, new RGB(
									255, 255, 0)));
			}
		}
		else if (evt.type == SWT.FocusIn) {
			// An editable text cell is readied for typing with an orange background and its text
			// selected; a read-only one turns green and passes focus on.
			String object = evt.widget.toString();

			// 輸入文字編輯方塊
			if (object.contains("Text")) {
				if (textFields[row][column] != null && textFields[row][column].getEditable()) {
					// 名稱欄位為空時帶入上一列前四個字
					if (fieldTable == owner.fieldTable
							&& lblName.endsWith("_sname")
							&& textFields[row][column].getText().length() == 0) {
						// An empty field whose name ends in "_sname" is seeded from the same
						// column one row up, cut to four characters: "ABCDEF" gives "ABCD", "AB"
						// gives "AB", and an empty value leaves it blank.
						String datejo = textFields[row - 1][column].getText();
						int length = datejo.length();
						if (length >= 4)
							textFields[row][column].setText(datejo
									.substring(0, 4));
						else if (length > 0)
							textFields[row][column].setText(datejo.substring(
									0, length));
					}

					// 設定選取區域
					textFields[row][column].setSelection(textFields[row][column]
							.getText().length());

					// 設定編輯表格狀態
					textFields[row][column]
							.setBackground(new Color(owner.display, new RGB(
									255, 128, 0)));

					// 選取欄位內容
					textFields[row][column].selectAll();
				}
				else {
					// 設定編輯表格狀態
					textFields[row][column]
							.setBackground(new Color(owner.display, new RGB(0,
									255, 128)));

					// 移動到下一個可編輯項目
					owner.focusNextField(textFields, comboFields, row);
				}
			}
			else if (object.contains("CCombo")) {
				// 下拉式清單
				if (comboFields[row][column] == null) {
					// 設定編輯表格狀態
					comboFields[row][column]
							.setBackground(new Color(owner.display, new RGB(0,
									255, 128)));

					// 移動到下一個可編輯項目
					owner.focusNextField(textFields, comboFields, row);
				}
				else {
					// A focused combo turns the same orange as a focused text field.
					comboFields[row][column]
							.setBackground(new Color(owner.display, new RGB(
									255, 128, 0)));
				}
			}
		}
	}

}
