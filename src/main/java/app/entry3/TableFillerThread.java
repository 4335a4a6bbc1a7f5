/*
 * Builds an editing grid over detailTable entirely in the constructor. For each row it reads that
 * row's definition from settings.columnDefs. It then places a Text editor, through a TableEditor,
 * over every cell from column 2 onward, and for column 2 it can add a read-only CCombo instead.
 * The cell listeners in this package keep the object as their owner and reach the same grids
 * through its settings field. Focus goes to the requested cell, or to the next field if that cell
 * cannot take it. Finally the list, tool and selection controls are disabled and Save and Cancel
 * are enabled.
 */
package app.entry3;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 通用表格檔輸入程式畫面顯示執行緒
 */
final class TableFillerThread extends Thread implements Runnable
{
	/**
	 * Holds the shared window state: the grids, table, display, column definitions and buttons
	 * used here and by the cell listeners.
	 */
	DataEntryWindow settings;

	public TableFillerThread(DataEntryWindow s, int focusRow, int focusColumn)
	{
		this.settings = s;
		this.settings.changed = true;
		// 準備子項
		this.settings.textFields = new Text[this.settings.detailTable.getItemCount()]
				[this.settings.detailTable.getColumnCount()];
		// Both grids have one slot per table row and column. Slots in columns 0 and 1 stay null
		// because the cell loop starts at column 2. Combo slots also stay null except where a
		// drop-down is built.
		this.settings.comboFields = new CCombo[this.settings.detailTable.getItemCount()]
				[this.settings.detailTable.getColumnCount()];
		boolean focused = false;
		// 顯示子項
		for(int row = 0; row < this.settings.textFields.length; row++)
		{
			int realRow = row;
			// Each columnDefs entry is read by fixed position, using indices 0 to 16 except 2, 7
			// and 8, so every entry needs at least 17 elements. Indices 4 and 5 must parse as
			// integers, otherwise Integer.valueOf throws NumberFormatException.
			String parentName = this.settings.columnDefs.get(row)[0];
			String childName = this.settings.columnDefs.get(row)[1];
			String childValue = this.settings.columnDefs.get(row)[6];
			String childType = this.settings.columnDefs.get(row)[3];
			int childSize = Integer.valueOf((this.settings.columnDefs.get(row)[5])).intValue();
			String childAutoSerial = this.settings.columnDefs.get(row)[9];
			// Indices 10 and 15 count as true only for "y" or "Y". Any other value, an empty one
			// included, gives false.
			boolean childNoEmpty =
					this.settings.columnDefs.get(row)[10].toLowerCase().equals("y") ? true : false;
			String childComboReply = this.settings.columnDefs.get(row)[11];
			String childListQuery = this.settings.columnDefs.get(row)[12];
			String childSourceTables = this.settings.columnDefs.get(row)[13];
			String childCompareFields = this.settings.columnDefs.get(row)[14];
			boolean childMultiFlag =
					this.settings.columnDefs.get(row)[15].toLowerCase().equals("y") ? true : false;
			String childRequireFlagname = this.settings.columnDefs.get(row)[16];
			// 取得子項旗標原子的資料
			int flagCount = 0;
			// Index 16 is split on commas and "@". For example, "a,3,b" gives three parts and
			// flagCount 3, while any other part count leaves flagCount at 0. The count widens the
			// text limit, so a size of 8 plus 3 allows 11 characters.
			if(childRequireFlagname.length() > 0)
			{
				String[] flagFields = childRequireFlagname.replace(",", "@").split("@");
				if(flagFields.length == 3)
					flagCount = Integer.valueOf(flagFields[1]);
			}
			int childSize2 = Integer.valueOf(this.settings.columnDefs.get(row)[4]).intValue();
			TableItem item = this.settings.detailTable.getItem(row);
			// Only column 2 can become a combo or a list or menu field. Every later column ends up
			// as read-only text.
			for(int column = 2; column < this.settings.textFields[row].length; column++)
			{
				// 取得主檔狀態值
				String parentValue = item.getText(column);
				int realColumn = column;
				// 輸入資料行位置
				this.settings.textFields[row][column] = new Text(this.settings.detailTable, SWT.BORDER |
						(childType.contains("var") ? SWT.LEFT : SWT.RIGHT));
				this.settings.textFields[row][column].setFont(
						DatabaseManager.fontRegistry.getFont(11));
				this.settings.textFields[row][column].setText(
						item.getText(column));
				// 資料行輸入屬性
				if(childAutoSerial.toLowerCase().equals("x"))
				{
					settings.textFields[row][column].setBackground(
							new Color(this.settings.display, new RGB(0, 255, 128)));
					this.settings.textFields[row][column].setEditable(false);
				}
				else
				{
					// 限制字數
					this.settings.textFields[row][column].setTextLimit(childSize2 + flagCount);
					this.settings.textFields[row][column].setBackground(new Color(
							this.settings.display, new RGB(255, 255, 0)));
				}
				// **********************************************************欄位內容
				// 字串
				if(column == 2 && !childType.contains("var"))
					this.settings.textFields[row][column].setText(
							DbUtil.formatCurrency(parentValue, childSize));
				// **********************************************************TableItem
				// 新建Editor
				final TableEditor editor = new TableEditor(this.settings.detailTable);
				// 子項使用下拉式選單
				if(column == 2 && childComboReply.length() > 0 &&
				   !childAutoSerial.toLowerCase().equals("x"))
				{
					// The combo sits over the cell and takes the input. Its items come from index
					// 11 split on commas or "@". The text field underneath is hidden and read-only
					// but keeps the code value that later gets committed.
					this.settings.comboFields[row][column] = new CCombo(this.settings.detailTable,
							SWT.READ_ONLY);
					this.settings.comboFields[row][column].setText(parentValue);
					this.settings.comboFields[row][column].setTextLimit(childSize2 + flagCount);
					this.settings.comboFields[row][column].setFont(
							DatabaseManager.fontRegistry.getFont(12));
					String[] comboItems = childComboReply.replace(",", "@").split("@");
					this.settings.comboFields[row][column].setItems(comboItems);
					// 設定下拉式選單顏色
					this.settings.comboFields[row][column].setBackground(
							this.settings.display.getSystemColor(SWT.COLOR_YELLOW));
					this.settings.comboFields[row][column].setForeground(
							this.settings.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					// 關閉TextField輸入
					this.settings.textFields[row][column].setEditable(false);
					this.settings.textFields[row][column].setVisible(false);
					// ****************************************************下拉式選單
					// 選取預設值
					int defaultIndex = 0;
					// Selects the first item that starts with the cell's current text. If none
					// matches, defaultIndex stays 0, so the text field takes item 0's value even
					// though the combo has no selection.
					for(int cn = 0; cn < comboItems.length; cn++)
						if(this.settings.comboFields[row][column].getItem(cn).startsWith(parentValue))
						{
							this.settings.comboFields[row][column].select(cn);
							defaultIndex = cn;
							break;
						}
					String comboValue =
							this.settings.comboFields[row][column].getItem(defaultIndex);
					// As in ComboSelectionListener, only the part before the first "=" goes into
					// the text field, so "01=Yes" stores "01".
					if(comboValue.contains("="))
					{
						String[] comboKeyVale = comboValue.split("=");
						if(comboKeyVale.length > 0)
							this.settings.textFields[realRow][realColumn].setText(comboKeyVale[0]);
					}
					else
						this.settings.textFields[realRow][realColumn].setText(comboValue);
					// ****************************************************Editor
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					// 設定編輯元件
					editor.setEditor(
							this.settings.comboFields[row][column], item, column);
					// ****************************************************Items
					this.settings.comboFields[row][column].addSelectionListener(
							new ComboSelectionListener(this, realRow, realColumn, childName, childType,
							childSize, childNoEmpty, childSourceTables, childCompareFields,
							childMultiFlag, childRequireFlagname));
				}
				else if(column == 2 && childListQuery.length() > 0 &&
						!childAutoSerial.toLowerCase().equals("x"))
				{
					// A non-empty index-12 query makes column 2 an editable text field.
					// Double-clicking it opens the multi-select list through
					// CellDoubleClickListener.
					this.settings.textFields[row][column].setEditable(true);
					this.settings.textFields[row][column].setVisible(true);
					// 提示可以呼叫清單
					this.settings.textFields[row][column].setToolTipText("呼叫複選單方法 :\n\n" +
							"按F1\n" + "點擊滑鼠兩次");
					// ****************************************************Editor
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(this.settings.textFields[row][column], item, column);
					// ****************************************************清單呼叫事件
					this.settings.textFields[row][column].addMouseListener(
							new CellDoubleClickListener(this, childListQuery, realRow, realColumn));
				}
				else if(column == 2 && parentName.length() > 0 &&
						!childAutoSerial.toLowerCase().equals("x"))
				{
					// Failing that, a non-empty index-0 name makes a double-click run
					// settings.runFieldAction through TextDoubleClickListener, which then commits
					// the result.
					this.settings.textFields[row][column].setEditable(true);
					this.settings.textFields[row][column].setVisible(true);
					// 提示可以呼叫清單
					this.settings.textFields[row][column].setToolTipText("呼叫選單方法 :\n\n" +
							"按F1\n" + "點擊滑鼠兩次");
					// ****************************************************Editor
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(this.settings.textFields[row][column], item, column);
					// ****************************************************清單呼叫事件
					this.settings.textFields[row][column].addMouseListener(
							new TextDoubleClickListener(this, parentName, realRow, realColumn,
							childName, childType, childSize, childNoEmpty, childSourceTables,
							childCompareFields, childMultiFlag, childRequireFlagname));
				}
				else
				{
					// Column 2 keeps the editability set above, and every later column is locked.
					if(!(column == 2))
						// 關閉資料行編輯
						this.settings.textFields[row][column].setEditable(false);
					// ****************************************************Editor
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(this.settings.textFields[row][column], item, column);
				}
				// **********************************************************事件監聽器
				CellEventListener cellEventListener =
						new CellEventListener(this, childName, childType, childSize, childNoEmpty,
						childSourceTables, childCompareFields, childMultiFlag, childRequireFlagname,
						realRow, realColumn);
				SortStatusListener sortStatusListener =
						new SortStatusListener(this, childSize2 + flagCount, realRow, realColumn);
				VerifyTextListener verifyTextListener =
						new VerifyTextListener(this, childValue);
				KeyNavigationListener keyNavigationListener =
						new KeyNavigationListener(this, childName, childType, childSize, parentName, childNoEmpty,
						childListQuery, childSourceTables, childCompareFields, childMultiFlag, childRequireFlagname,
						realRow, realColumn);
				// Listeners are created for every cell, but only editable text fields receive
				// them. Read-only cells, including the hidden text under a combo, get no verify,
				// key, modify or focus handling, while a combo always gets all six.
				if(this.settings.textFields[row][column] != null &&
						this.settings.textFields[row][column].getEditable())
				{
					// 檢查內容
					this.settings.textFields[row][column].addVerifyListener(verifyTextListener);
					// 方向鍵事件
					this.settings.textFields[row][column].addKeyListener(keyNavigationListener);
					this.settings.textFields[row][column].addModifyListener(sortStatusListener);
					this.settings.textFields[row][column].addListener(SWT.FocusIn, cellEventListener);
					this.settings.textFields[row][column].addListener(SWT.FocusOut, cellEventListener);
					this.settings.textFields[row][column].addListener(SWT.Traverse,
							cellEventListener);
				}
				if(this.settings.comboFields[row][column] != null)
				{
					this.settings.comboFields[row][column].addListener(SWT.FocusIn, cellEventListener);
					this.settings.comboFields[row][column].addListener(SWT.FocusOut, cellEventListener);
					this.settings.comboFields[row][column].addListener(SWT.Traverse, cellEventListener);
					// 檢查內容
					this.settings.comboFields[row][column].addVerifyListener(verifyTextListener);
					// 方向鍵事件
					this.settings.comboFields[row][column].addKeyListener(keyNavigationListener);
					this.settings.comboFields[row][column].addModifyListener(sortStatusListener);
				}
				// The requested cell takes focus only if it is editable text or a combo. Otherwise
				// focused stays false and focusNext below picks the next field after focusRow.
				if(row == focusRow && column == focusColumn)
				{
					// 顯示游標
					if(this.settings.textFields[row][column] != null && 
							this.settings.textFields[row][column].getEditable())
					{
						this.settings.textFields[row][column].setFocus();
						focused = true;
					}
					else if(this.settings.comboFields[row][column] != null)
					{
						this.settings.comboFields[row][column].setFocus();
						focused = true;
					}
				}
			}
		}
		// 主檔資料行掃描完成沒有取得焦點，從下一行重試
		if(!focused)
			this.settings.focusNext(this.settings.textFields, this.settings.comboFields, focusRow);
		// 關閉主檔清單及按鈕工具列，開放儲存與取消按鈕
		this.settings.listGroup.setEnabled(false);
		this.settings.toolGroup.setEnabled(false);
		this.settings.saveButton.setEnabled(true);
		this.settings.cancelButton.setEnabled(true);
		// 關閉選取與搜尋按鈕
		this.settings.selectAllButton.setEnabled(false);
		this.settings.deselectAllButton.setEnabled(false);
		this.settings.invertSelectButton.setEnabled(false);
		this.settings.rangeButton.setEnabled(false);
		this.settings.searchButton.setEnabled(false);
		// callButtons is skipped when null, while toolBars is read without a null check.
		if(this.settings.callButtons != null)
			// 關閉呼叫按鈕
			for(int b = 0; b < this.settings.callButtons.length; b++)
				this.settings.callButtons[b].setEnabled(false);
		for(int b = 0; b < this.settings.toolBars.length; b++)
			this.settings.toolBars[b].setEnabled(false);
		// 顯示編輯狀態訊息
		this.settings.fieldGroup.setText("按<Esc>結束編輯");
	}
}
