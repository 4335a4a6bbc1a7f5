/*
 * Forwards key presses in one detail-table editor cell to the owner window's handleEditorKey. It
 * passes the cell's stored field settings, select method and dialog name, plus its row and column.
 * Key releases are ignored.
 */
package app.grid2;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/* 欄位按鍵 (F1 選單, F2 片語, 方向鍵) : 交由 OrderEntryWindow.handleEditorKey 處理 */
final class FieldKeyListener implements KeyListener {
	/**
	 * The owner's detailTable, detailTexts and detailCombos are reached through here on every key
	 * press rather than captured.
	 */
	private CellBuilder builder;
	private final String fieldName;
	private final String fieldType;
	private final int length;
	private final String selectMethod;
	private final boolean required;
	private final String dialogName;
	private final String ruleFirst;
	private final String ruleSecond;
	private final boolean checkFlag;
	private final String ruleText;
	private final int row;
	private final int col;

	FieldKeyListener(CellBuilder cellBuilder, String name, String type, int len, String select, boolean req,
			String dialog, String first, String second, boolean check, String text, int rowIndex, int colIndex) {
		builder = cellBuilder;
		fieldName = name;
		fieldType = type;
		length = len;
		selectMethod = select;
		required = req;
		dialogName = dialog;
		ruleFirst = first;
		ruleSecond = second;
		checkFlag = check;
		ruleText = text;
		row = rowIndex;
		col = colIndex;
	}

	/**
	 * Only presses are forwarded, so each key is handled once, on the press.
	 */
	@Override
	public final void keyPressed(KeyEvent event) {
		builder.owner.handleEditorKey(event, builder.owner.detailTable, fieldName, fieldType, length, selectMethod,
				required, dialogName, ruleFirst, ruleSecond, checkFlag, ruleText, row, col, builder.owner.detailTexts,
				builder.owner.detailCombos);
	}

	@Override
	public final void keyReleased(KeyEvent event) {
	}
}
