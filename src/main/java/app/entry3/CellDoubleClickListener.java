/*
 * Opens the multi-select list when a text cell that has a list query is double-clicked. The
 * MultiSelectDialog runs on its own thread for this row and column, and focus then moves to the
 * next field after this row.
 */
package app.entry3;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * 資料載入, 呼叫欄位資料選單
 */
final class CellDoubleClickListener implements MouseListener
{
	/**
	 * The owner's settings supply the window, the text grid passed to the dialog, and the focus
	 * helper.
	 */
	private TableFillerThread owner;
	private final String listSpec;
	private final int row;
	private final int column;

	CellDoubleClickListener(TableFillerThread owner, String listSpec, int row, int column)
	{
		this.owner = owner;
		this.listSpec = listSpec;
		this.row = row;
		this.column = column;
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
		// 呼叫複選單
		new Thread(new MultiSelectDialog(this.owner.settings.window,
			this.listSpec, this.owner.settings.textFields, row, column)).start();
		// 清單順跳至下一個位置
		this.owner.settings.focusNext(this.owner.settings.textFields,
			this.owner.settings.comboFields, this.row);
	}

}
