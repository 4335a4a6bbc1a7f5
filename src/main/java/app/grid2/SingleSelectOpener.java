/*
 * On a double click in a detail text cell, runs the owner window's lookup with the cell's current
 * text. It then validates the cell as a Text editor and moves focus to the next cell. Only the
 * double click does anything; presses and releases are ignored.
 */
package app.grid2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/* 點擊兩次開啟選單 (OrderEntryWindow.runLookup), 驗證後移到下一個欄位 */
final class SingleSelectOpener implements MouseListener {
	private CellBuilder builder;
	private final String selectMethod;
	private final int row;
	private final int col;
	private final String fieldName;
	private final String fieldType;
	private final int length;
	private final boolean required;
	private final String ruleFirst;
	private final String ruleSecond;
	private final boolean checkFlag;
	private final String ruleText;

	SingleSelectOpener(CellBuilder cellBuilder, String select, int rowIndex, int colIndex, String name, String type,
			int len, boolean req, String first, String second, boolean check, String text) {
		builder = cellBuilder;
		selectMethod = select;
		row = rowIndex;
		col = colIndex;
		fieldName = name;
		fieldType = type;
		length = len;
		required = req;
		ruleFirst = first;
		ruleSecond = second;
		checkFlag = check;
		ruleText = text;
	}

	@Override
	public final void mouseDown(MouseEvent event) {
	}

	@Override
	public final void mouseUp(MouseEvent event) {
	}

	@Override
	public final void mouseDoubleClick(MouseEvent event) {
		// The text is read before the lookup, so runLookup receives the value as typed.
		String text = builder.owner.detailTexts[row][col].getText();
		builder.owner.runLookup(builder.owner.detailTexts, selectMethod, text, row, col);
		// Validation runs after the lookup, so it sees any value the lookup put into the cell.
		builder.owner.validateEditor("Text", builder.owner.detailTable, fieldName, fieldType, length, required,
				ruleFirst, ruleSecond, checkFlag, ruleText, row, col, builder.owner.detailTexts,
				builder.owner.detailCombos);
		// Focus moves on only after validation has run.
		builder.owner.focusNext(builder.owner.detailTexts, builder.owner.detailCombos, row, col);
	}
}
