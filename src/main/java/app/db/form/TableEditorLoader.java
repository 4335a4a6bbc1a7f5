/*
 * Turns the owner's field table into an in-place editor. For each table row it reads that field's
 * column description, builds a Text (and, for drop-down fields, a CCombo) over every column from
 * index 2 on, and wires this package's cell listeners to it. All widgets go into the owner's
 * textFields and comboFields arrays, sized rows by columns, which the listeners later index by row
 * and column. After building, it focuses the requested cell or the next editable one, then puts
 * the window in edit mode by disabling browsing controls and enabling save and cancel.
 */
package app.db.form;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 文字編輯方塊函式
final class TableEditorLoader extends Thread implements Runnable {

	// 宣告成員物件
	RecordEditorWindow owner; // 記錄編輯表單

    // 初始化所需物件參數
	public TableEditorLoader(RecordEditorWindow owner, int row, int col) {
		this.owner = owner;

		// 啟動資料表格單元格編輯事件
		owner.dirty = true;

		// 初始化文字編輯方塊物件
		owner.textFields =
			new Text[owner.fieldTable.getItemCount()][owner.fieldTable
					.getColumnCount()];

		// 編輯下拉清單物件
		owner.comboFields =
			new CCombo[owner.fieldTable.getItemCount()][owner.fieldTable
					.getColumnCount()];

		// Set when the requested cell could take focus; if it stays false, focus goes to the next
		// field after the loop.
		boolean cellFlipped = false;

		// 逐列建立編輯物件
		for (int r = 0; r < owner.textFields.length; r++) {
			////////////////////////////////////////////////
			// 記錄目前列號
			final int rowIndex = r;

			// 取得欄位基本資料
			final String optional =
				((String[]) owner.columnInfo.get(r))[0];
			// Each columnInfo entry is a String array describing one field; the indices read here
			// fix its layout, and a shorter array throws ArrayIndexOutOfBoundsException.
			final String lblName =
				((String[]) owner.columnInfo.get(r))[1];
			final String lblType =
				((String[]) owner.columnInfo.get(r))[3];
			// maxSize and the base length at index 4 must be numeric text, or Integer.valueOf
			// throws NumberFormatException.
			final int maxSize = Integer.valueOf(((String[]) owner.columnInfo
					.get(r))[5]);
			final String verifier =
				((String[]) owner.columnInfo.get(r))[6];
			final String noEdit =
				((String[]) owner.columnInfo.get(r))[9];
			final boolean noCapital =
				((String[]) owner.columnInfo.get(r))[10].toLowerCase().equals(
						"y");

			// 下拉清單選項
			final String comboText =
				((String[]) owner.columnInfo.get(r))[11];

			final String editKind =
				((String[]) owner.columnInfo.get(r))[12];

			final String inputMask =
				((String[]) owner.columnInfo.get(r))[13];
			final String inputTags =
				((String[]) owner.columnInfo.get(r))[14];

			final boolean headCat =
				((String[]) owner.columnInfo.get(r))[15].toLowerCase().equals(
						"y");

			final String headerName =
				((String[]) owner.columnInfo.get(r))[16];

			// 解析附加長度
			int headSize = 0;
			// headerName may carry extra length in its middle part: commas become "@" before
			// splitting, and only an exact three-part value counts. With a base length of 10,
			// "A,5,B" makes inputLength 15, while "A,5" leaves it 10.
			if (headerName.length() > 0) {
				String items[] = headerName.replace(",", "@").split("@");
				if (items.length == 3)
					headSize = Integer.valueOf(items[1]);
			}

			// 輸入長度限制
			final int inputLength =
				headSize
						+ Integer
								.valueOf(((String[]) owner.columnInfo.get(r))[4]);

			// 取得表格列
			TableItem item = owner.fieldTable.getItem(r);

			// 逐欄建立編輯儲存格
			for (int c = 2; c < owner.textFields[r].length; c++) {
				// 指定編輯儲存格輸出值
				String itemText = item.getText(c);
				// Columns 0 and 1 get no widgets, so their array slots stay null; colIndex is a
				// final copy of c for the listeners.
				final int colIndex = c;

				// 建立輸出編輯物件
				owner.textFields[r][c] =
						new Text(owner.fieldTable,
								SWT.BORDER
										| (!lblType.contains("var") ? SWT.RIGHT
												: SWT.LEFT));

				// 指定編輯字型
				owner.textFields[r][c].setFont(DatabaseManager.fontRegistry.getFont(11));

				// 指定編輯初始內容
				owner.textFields[r][c].setText(item.getText(c));

				// 設定輸出編輯物件
				if (noEdit.toLowerCase().equals("x")) {
					// 指定編輯項目顯示模式
					owner.textFields[r][c]
							.setBackground(new Color(owner.display,
									new RGB(0, 255, 128)));

					// 不可編輯
					owner.textFields[r][c].setEditable(false);
				}
				else {
					// Editable cells are limited to inputLength characters and shown yellow; cells
					// marked "x" at index 9 are green and read-only, which also keeps every
					// listener below off them.
					owner.textFields[r][c].setTextLimit(inputLength);
					owner.textFields[r][c]
							.setBackground(new Color(owner.display,
									new RGB(255, 255, 0)));
				}

				// In column 2, types without "var" show the value through DbUtil.formatCurrency
				// with maxSize, replacing the raw text set above.
				if (c == 2 && !lblType.contains("var"))
					owner.textFields[r][c].setText(DbUtil.formatCurrency(
							itemText, maxSize));

				// 建立表格編輯物件
				TableEditor editor = new TableEditor(owner.fieldTable);

				////////////////////////////////////////////////
				// 顯示下拉清單或編輯方塊
				if (c == 2 && comboText.length() > 0 && !noEdit.toLowerCase().equals("x")) {
					// 建立下拉清單輸出編輯物件
					owner.comboFields[r][c] =
							new CCombo(owner.fieldTable, SWT.READ_ONLY);
					// Drop-down fields take precedence over the edit-kind and optional branches
					// below, and only column 2 of an editable field can become one.
					owner.comboFields[r][c].setText(itemText);
					owner.comboFields[r][c].setTextLimit(inputLength);

					// 指定選項編輯物件字型
					owner.comboFields[r][c].setFont(DatabaseManager.fontRegistry.getFont(12));

					// 設定下拉清單項目
					String items[] = comboText.replace(",", "@").split("@");
					// Items come from comboText split on commas or "@", so "A=Apple,B=Banana"
					// yields two items.
					owner.comboFields[r][c].setItems(items);

					// 指定選項編輯物件顏色
					owner.comboFields[r][c].setBackground(owner.display
							.getSystemColor(SWT.COLOR_YELLOW));
					owner.comboFields[r][c].setForeground(owner.display
							.getSystemColor(SWT.COLOR_DARK_MAGENTA));

					// 指定編輯項目顯示模式
					owner.textFields[r][c].setEditable(false);
					// The Text under the combo stays hidden and read-only but still holds the
					// cell's code, which ComboSelectListener keeps updated.
					owner.textFields[r][c].setVisible(false);

					////////////////////////////////////////////////
					// 選擇下拉清單項目
					int indexCombo = 0;

					// 選擇清單項目
					for (int i = 0; i < items.length; i++) {
						// The first item that starts with the current value is selected; if none
						// matches, nothing is selected and item 0 still supplies the code below.
						// An empty value matches item 0.
						if (owner.comboFields[r][c].getItem(i).startsWith(itemText)) {
							indexCombo = i;
							owner.comboFields[r][c].select(indexCombo);
							break;
						}
					}

					////////////////////////////////////////////////
					// 將選取項目代碼填入編輯方塊
					String choice = owner.comboFields[r][c].getItem(indexCombo);
					// The hidden text receives only the code before "=", matching what
					// ComboSelectListener stores on a later choice.
					if (choice.contains("=")) {
						String chooses[] = choice.split("=");

						// 選項物件編碼元件存在
						if (chooses.length > 0)
							owner.textFields[rowIndex][colIndex].setText(chooses[0]);
					}
					else {
						owner.textFields[rowIndex][colIndex].setText(choice);
					}

					// 設定表格編輯物件對齊方式
					editor.horizontalAlignment = SWT.LEFT;

					// 設定表格編輯物件與表格項目比例
					editor.grabHorizontal = true;
					editor.setEditor(owner.comboFields[r][c], item, c);

					// 選取下拉清單動作
					owner.comboFields[r][c].addSelectionListener(new ComboSelectListener(this, rowIndex, colIndex, lblName,
									lblType, maxSize, noCapital, inputMask, inputTags,
									headCat, headerName));
				}
				else if (c == 2 && editKind.length() > 0 && !noEdit.toLowerCase().equals("x")) {
					// 允許編輯輸出值
					owner.textFields[r][c].setEditable(true);
					// Edit-kind fields stay typable in column 2 and open MultiSelectDialogOpener
					// on double-click; the tooltip also names F1, and KeyActionHandler is given
					// editKind below.
					owner.textFields[r][c].setVisible(true);
					owner.textFields[r][c]
							.setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");

					// 設定表格編輯物件對齊方式
					editor.horizontalAlignment = SWT.LEFT;

					// 設定表格編輯物件與表格項目比例
					editor.grabHorizontal = true;
					editor.setEditor(owner.textFields[r][c], item, c);

					////////////////////////////////////////////////
					// 滑鼠雙擊呼叫複選單
					owner.textFields[r][c].addMouseListener(new MultiSelectDialogOpener(
											this, editKind, rowIndex, colIndex));

				}
				else if (c == 2 && optional.length() > 0 && !noEdit.toLowerCase().equals("x")) {
					// 允許編輯輸出值
					owner.textFields[r][c].setEditable(true);
					// Fields with a method name at index 0 instead get TextDoubleClickListener,
					// which runs that method through runFieldAction.
					owner.textFields[r][c].setVisible(true);
					owner.textFields[r][c]
							.setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");

					// 設定表格編輯物件對齊方式
					editor.horizontalAlignment = SWT.LEFT;

					// 設定表格編輯物件與表格項目比例
					editor.grabHorizontal = true;
					editor.setEditor(owner.textFields[r][c], item, c);

					////////////////////////////////////////////////
					// 滑鼠雙擊呼叫選單
					owner.textFields[r][c].addMouseListener(new TextDoubleClickListener(this, optional,
									rowIndex, colIndex, lblName, lblType,
									maxSize, noCapital, inputMask, inputTags,
									headCat, headerName));

				}
				else {
					// 禁止編輯輸出値
					if (c != 2)
						owner.textFields[r][c].setEditable(false);

					// 設定表格編輯物件屬性
					editor.horizontalAlignment = SWT.LEFT;
					// Every other cell, including column 2 when none of the above applies, gets a
					// plain Text; only columns other than 2 are forced read-only here.
					editor.grabHorizontal = true;
					editor.setEditor(owner.textFields[r][c], item, c);
				}

				// 文字編輯事件
				CellEventHandler textAction =
					new CellEventHandler(this, lblName, lblType, maxSize,
							noCapital, inputMask, inputTags, headCat, headerName, rowIndex, colIndex);

				// 儲存格更新
				CellModifyListener cellChange =
					new CellModifyListener(this, inputLength, rowIndex, colIndex);

				// 字串驗證動作
				CellVerifyListener stringChecker =
					new CellVerifyListener(this, verifier);

				// 按鍵編輯事動作
				KeyActionHandler keyAction =
					new KeyActionHandler(this, lblName, lblType, maxSize,
							optional, noCapital, editKind, inputMask, inputTags, headCat,
							headerName, rowIndex, colIndex);

				// 只有可編輯物件才啟動編輯動作
				if (owner.textFields[r][c] != null && owner.textFields[r][c].getEditable()) {
					// Listeners go only on editable text fields and on combos, so read-only and
					// hidden text cells get none of them. One CellEventHandler instance serves
					// FocusIn, FocusOut and Traverse.
					owner.textFields[r][c].addVerifyListener(stringChecker);
					owner.textFields[r][c].addKeyListener(keyAction);
					owner.textFields[r][c].addModifyListener(cellChange);

					// 指定編輯項目啟動事件
					owner.textFields[r][c].addListener(SWT.FocusIn, textAction);
					owner.textFields[r][c].addListener(SWT.FocusOut, textAction);
					owner.textFields[r][c].addListener(SWT.Traverse, textAction);
				}

				// 只有下拉清單物件才啟動編輯動作
				if (owner.comboFields[r][c] != null) {
					// Combos get the same handlers; CellModifyListener receives inputLength as its
					// limit, while the others receive maxSize.
					owner.comboFields[r][c].addListener(SWT.FocusIn, textAction);
					owner.comboFields[r][c].addListener(SWT.FocusOut, textAction);
					owner.comboFields[r][c].addListener(SWT.Traverse, textAction);

					owner.comboFields[r][c].addVerifyListener(stringChecker);
					owner.comboFields[r][c].addKeyListener(keyAction);
					owner.comboFields[r][c].addModifyListener(cellChange);
				}

				// 限定在修改欄位
				if (r == row && c == col) {
					////////////////////////////////////////////////
					// 顯示下拉清單或編輯方塊
					if (owner.textFields[r][c] != null && owner.textFields[r][c].getEditable()) {
						// Focus is requested only for the constructor's row and col, after that
						// cell's listeners are attached; an editable text is preferred over a
						// combo.
						cellFlipped = true;
						owner.textFields[r][c].setFocus();
					}
					else if (owner.comboFields[r][c] != null) {
						cellFlipped = true;
						owner.comboFields[r][c].setFocus();
					}
				}
			}
		}

		// 無可供修改編輯欄位時則移至下一個編輯物件
		if (!cellFlipped)
			owner.focusNextField(owner.textFields, owner.comboFields, row);

		// 設定資料表格群組區可編輯否
		owner.tableGroup.setEnabled(false);

		// 設定工具鍵可用否
		owner.toolGroup.setEnabled(false);

		// 設定輸出鍵可用否
		owner.saveButton.setEnabled(true);
		owner.cancelButton.setEnabled(true);

		// 設定選取鍵可用否
		owner.selectAllButton.setEnabled(false);
		// Selection, range and search buttons are disabled along with the table group, so the
		// listed rows stay fixed while editing.
		owner.deselectAllButton.setEnabled(false);
		owner.reverseSelectButton.setEnabled(false);
		owner.rangeButton.setEnabled(false);
		owner.searchButton.setEnabled(false);

		// 停用程式執行鈕
		if (owner.callButtons != null) {
			// callButtons is looped only when it is non-null.
			for (int call = 0; call < owner.callButtons.length; call++)
				owner.callButtons[call].setEnabled(false);
		}

		// 停用工具列
		for (int tools = 0; tools < owner.toolBars.length; tools++)
			owner.toolBars[tools].setEnabled(false);

		// 設定編輯區提示文字
		owner.editGroup.setText("按<Esc>結束編輯");
	}
}
