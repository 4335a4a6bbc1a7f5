/*
 * Handles Enter, Esc, focus-in and focus-out for one cell of the grid that TableFillerThread
 * builds. It tells a Text from a CCombo by checking whether the widget's toString contains "Text"
 * or "CCombo". On Enter or Esc the cell is committed through settings.commitField with the field
 * rules captured here. A successful commit either ends editing or moves focus on, and a failed one
 * puts focus back on this cell. Focus changes recolour the cell: orange while being edited, yellow
 * once left, and green for a read-only cell, which is then skipped.
 */
package app.entry3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 文字與下拉式選單元件事件處理
 */
final class CellEventListener implements Listener
{
	/**
	 * Every handler reaches the text and combo grids, the table and the display through
	 * owner.settings, so those grids must already be filled at [row][column] before events arrive.
	 */
	private TableFillerThread owner;
	private final String fieldName;
	private final String fieldType;
	private final int maxLength;
	private final boolean required;
	private final String itemCodes;
	private final String itemLabels;
	private final boolean multiValued;
	private final String rawSpec;
	/**
	 * These are the cell's grid coordinates. The row also decides whether Enter is on the last
	 * field and should end editing instead of moving on.
	 */
	private final int row;
	private final int column;

	CellEventListener(TableFillerThread owner, String fieldName, String fieldType,
			int maxLength, boolean required, String itemCodes,
			String itemLabels, boolean multiValued, String rawSpec, int row, int column)
	{
		this.owner = owner;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.maxLength = maxLength;
		this.required = required;
		this.itemCodes = itemCodes;
		this.itemLabels = itemLabels;
		this.multiValued = multiValued;
		this.rawSpec = rawSpec;
		this.row = row;
		this.column = column;
	}

	public final void handleEvent(Event event)
	{
		// Only the Return and Escape traversals are handled. Any other traversal, such as Tab,
		// matches none of the branches and does nothing here.
		if(event.type == SWT.Traverse && (event.detail == SWT.TRAVERSE_RETURN ||
           						          event.detail == SWT.TRAVERSE_ESCAPE))
		{
			// 儲存欄位內容
			String widgetName = event.widget.toString();
			// commitField gets the widget's toString so it can tell a Text from a CCombo. A false
			// result sends focus back to the same cell instead of moving on.
			if(this.owner.settings.commitField(
				widgetName, this.owner.settings.detailTable, this.fieldName,
				this.fieldType, this.maxLength, this.required, this.itemCodes, this.itemLabels,
				this.multiValued, this.rawSpec, this.row, this.column,
				this.owner.settings.textFields, this.owner.settings.comboFields))
			{
				// 按Esc結束編輯
				if(event.detail == SWT.TRAVERSE_ESCAPE)
					this.owner.settings.showProgress(this.owner.settings.editing);
				else if(event.detail == SWT.TRAVERSE_RETURN &&
                    // 最後一個欄位,提交儲存
					(this.row == this.owner.settings.textFields.length - 1 ||
					 this.row == this.owner.settings.comboFields.length - 1))
				  this.owner.settings.showProgress(this.owner.settings.editing);
				else
					// 清單順跳至下一個位置
					this.owner.settings.focusNext(this.owner.settings.textFields,
							this.owner.settings.comboFields, this.row);
			}
			else
			{
				// 游標重置
				if(widgetName.contains("Text") && this.owner.settings.textFields[row][column] != null)
					// 字串元件移至前次焦點選取
					this.owner.settings.textFields[row][column].setFocus();
				else
					if(this.owner.settings.comboFields[row][column] != null)
						this.owner.settings.comboFields[row][column].setFocus();
			}
		}
		else if(event.type == SWT.FocusOut)
		{
			// Leaving a cell resets it to the yellow editable colour, replacing the orange set on
			// focus-in.
			String widget = event.widget.toString();
			if(widget.contains("Text"))
			{
				// 亮起黃色欄位
				if(this.owner.settings.textFields[row][column] != null)
					this.owner.settings.textFields[row][column].setBackground(
							new Color(this.owner.settings.display, new RGB(255, 255, 0)));
			}
			else if(widget.contains("CCombo"))
				// 亮起黃色欄位
				if(this.owner.settings.comboFields[row][column] != null)
					this.owner.settings.comboFields[row][column].setBackground(new Color(
							this.owner.settings.display, new RGB(255, 255, 0)));
		}
		else
			if(event.type == SWT.FocusIn)
			{
                // An editable text cell is prepared for typing: the caret goes to the end, the
                // cell turns orange, and selectAll highlights the whole text so typing replaces
                // it. A read-only text cell turns green and focus jumps to the next field.
                String widgetItem = event.widget.toString();
				if(widgetItem.contains("Text"))
					// 取得焦點時標示編輯中欄位
                    if(this.owner.settings.textFields[row][column] != null && 
					   this.owner.settings.textFields[row][column].getEditable())
					{
						// 簡稱欄位空白時，預設取上一列欄位內容的前四個字
						if(this.owner.settings.detailTable == this.owner.settings.detailTable &&
						   this.fieldName.endsWith("_sname") && 
						   this.owner.settings.textFields[row][column].getText().length() == 0)
						{
							// A blank field whose name ends in "_sname" copies up to four
							// characters from the cell one row above in the same column. For
							// example, "Taipei City" gives "Taip", "AB" gives "AB", and an empty
							// source leaves the field blank.
							String fullName = this.owner.settings.textFields[row - 1][column].getText();
						    int nameLength = fullName.length();
						    if(nameLength >= 4)
							    this.owner.settings.textFields[row][column].setText(fullName.substring(0, 4));
						    else if(nameLength > 0)
							    this.owner.settings.textFields[row][column].setText(fullName.substring(0, nameLength));
					    }
						// 移至資料行尾端
						this.owner.settings.textFields[row][column].setSelection(
								this.owner.settings.textFields[row][column].getText().length());
						// 改變顏色
						this.owner.settings.textFields[row][column].setBackground(new Color(
								this.owner.settings.display, new RGB(255, 128, 0)));
						// 反白選取
						this.owner.settings.textFields[row][column].selectAll();
					}
					else
					{
						// 資料行底色為綠色
						this.owner.settings.textFields[row][column].setBackground(new Color(
								this.owner.settings.display, new RGB(0, 255, 128)));
						// 焦點移至順序的下一欄位
						this.owner.settings.focusNext(this.owner.settings.textFields,
								this.owner.settings.comboFields, this.row);
					}
				else if(widgetItem.contains("CCombo"))
				{
					if(this.owner.settings.comboFields[row][column] == null)
					{
						// 資料行底色為綠色
						this.owner.settings.comboFields[row][column].setBackground(new Color(
								this.owner.settings.display, new RGB(0, 255, 128)));
						// 將焦點移至順序的下一欄位
						this.owner.settings.focusNext(this.owner.settings.textFields,
								this.owner.settings.comboFields, this.row);
					}
					else
						// 改變顏色
						this.owner.settings.comboFields[row][column].setBackground(
								new Color(this.owner.settings.display, new RGB(255, 128, 0)));
				}
			}
	}
}
