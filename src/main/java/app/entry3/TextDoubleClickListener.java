/*
 * Handles a double-click in a text cell. It first runs settings.runFieldAction with the field's
 * list spec and its current text. It then reads the cell back from the grid, commits it with the
 * field rules captured at construction, and moves focus to the next field. Unlike
 * ComboSelectionListener, focus moves on whatever commitField returns.
 */
package app.entry3;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

/**
 * 資料載入，呼叫顯示彈出視窗
 */
final class TextDoubleClickListener implements MouseListener
{
	/**
	 * The owner's settings hold the grids, and row and column locate the clicked cell in them.
	 */
	private TableFillerThread owner;
	private final String listSpec;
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

	TextDoubleClickListener(TableFillerThread owner, String listSpec, int row, int column,
			String fieldName, String fieldType, int maxLength, boolean required, String itemCodes,
			String itemLabels, boolean multiValued, String rawSpec)
	{
		this.owner = owner;
		this.listSpec = listSpec;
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
	public void mouseDown(MouseEvent e)
	{
	}

	@Override
	public void mouseUp(MouseEvent e)
	{
	}

	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
		// 執行指定動作
		Text text = (Text) e.widget;
		// The text is captured before the action runs and is passed to it as its input.
		String oldText = text.getText();
		this.owner.settings.runFieldAction(this.owner.settings.textFields,
			this.listSpec, oldText, this.row, this.column);
		// 欄位標示變更
		String newText = this.owner.settings.textFields[row][column].getText();
		this.owner.settings.textFields[row][column].setText(newText);
		// 儲存欄位內容
		this.owner.settings.commitField("Text",
			this.owner.settings.detailTable, this.fieldName,
			this.fieldType, this.maxLength, this.required,
			this.itemCodes, this.itemLabels, this.multiValued, this.rawSpec,
			this.row, this.column, this.owner.settings.textFields, this.owner.settings.comboFields);
		// 清單順跳至下一個位置
		this.owner.settings.focusNext(this.owner.settings.textFields,
			this.owner.settings.comboFields, this.row);
	}
}
