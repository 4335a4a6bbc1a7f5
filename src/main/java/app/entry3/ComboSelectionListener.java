/*
 * Copies a choice from a read-only drop-down into both the combo and its hidden twin text field,
 * then commits it and advances focus. An item of the form code=label keeps only the part before
 * the first "=", so choosing "A=Active" stores "A". An item without "=" is stored whole.
 * commitField is passed the literal widget name "Text" rather than the combo's own name. Focus
 * moves on only when commitField returns true.
 */
package app.entry3;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 下拉式清單內容選取或變更事件監聽器
 */
final class ComboSelectionListener extends SelectionAdapter
{
	/**
	 * The owner's settings hold the text and combo grids that row and column index.
	 */
	private TableFillerThread owner;
	private final int row;
	private final int column;
	private final String fieldName;
	private final String fieldType;
	private final int maxLength;
	private final boolean required;
	private final String itemCodes;
	private final String itemLabels;
	private final boolean multiValued;
	private final String rawSpec;

	ComboSelectionListener(TableFillerThread owner, int row, int column, String fieldName,
			String fieldType, int maxLength, boolean required, String itemCodes,
			String itemLabels, boolean multiValued, String rawSpec)
	{
		super();
		this.owner = owner;
		this.row = row;
		this.column = column;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.maxLength = maxLength;
		this.required = required;
		this.itemCodes = itemCodes;
		this.itemLabels = itemLabels;
		this.multiValued = multiValued;
		this.rawSpec = rawSpec;
	}

	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		// 取得下拉式選單元素
		CCombo combo = (CCombo) e.widget;
		String itemValue = combo.getText();
		if(itemValue.contains("="))
		{
			// 取得代碼
			String[] keyValue = itemValue.split("=");
			// An item that is only "=" splits into an empty array. In that case this check leaves
			// both fields unchanged, but the commit below still runs.
			if(keyValue.length > 0)
			{
				// 指向代碼值
				this.owner.settings.textFields[row][column].setText(keyValue[0]);
				this.owner.settings.comboFields[row][column].setText(keyValue[0]);
			}
		}
		else
		{
			this.owner.settings.comboFields[row][column].setText(itemValue);
			this.owner.settings.textFields[row][column].setText(itemValue);
		}
		// 儲存欄位內容
		if(this.owner.settings.commitField("Text",
			this.owner.settings.detailTable, this.fieldName, this.fieldType, this.maxLength,
			this.required, this.itemCodes, this.itemLabels, this.multiValued, this.rawSpec,
			this.row, this.column, this.owner.settings.textFields, this.owner.settings.comboFields))
			// 清單順跳至下一個位置
			this.owner.settings.focusNext(this.owner.settings.textFields,
				this.owner.settings.comboFields, this.row);
	}
}
