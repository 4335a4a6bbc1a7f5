/*
 * Forwards focus and traversal events of one detail-table editor cell to the owner window's
 * handleEditorEvent, along with that cell's field settings and its row and column.
 */
package app.grid2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/* 欄位焦點與確認鍵 (FocusIn / FocusOut / Traverse) : 交由 OrderEntryWindow.handleEditorEvent 處理 */
final class FieldFocusListener implements Listener {
	/**
	 * The owner's detailTable and editor arrays are read through here at event time rather than
	 * stored, so whatever arrays are in place when the event fires are used.
	 */
	private CellBuilder builder;
	private final String fieldName;
	private final String fieldType;
	private final int length;
	private final boolean required;
	private final String ruleFirst;
	private final String ruleSecond;
	private final boolean checkFlag;
	private final String ruleText;
	/**
	 * Position of this cell in the detailTexts and detailCombos grids.
	 */
	private final int row;
	private final int col;

	FieldFocusListener(CellBuilder cellBuilder, String name, String type, int len, boolean req, String first,
			String second, boolean check, String text, int rowIndex, int colIndex) {
		builder = cellBuilder;
		fieldName = name;
		fieldType = type;
		length = len;
		required = req;
		ruleFirst = first;
		ruleSecond = second;
		checkFlag = check;
		ruleText = text;
		row = rowIndex;
		col = colIndex;
	}

	@Override
	public final void handleEvent(Event event) {
		builder.owner.handleEditorEvent(event, builder.owner.detailTable, fieldName, fieldType, length, required,
				ruleFirst, ruleSecond, checkFlag, ruleText, row, col, builder.owner.detailTexts,
				builder.owner.detailCombos);
	}
}
