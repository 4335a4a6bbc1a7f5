/*
 * Handles a choice in a column-2 combo. It copies the chosen code into both the combo and the
 * hidden Text of the same cell. It then validates the cell through the owner's validateEditor with
 * the spec captured at construction, and moves focus to the next cell only when that passes.
 */
package app.grid2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ComboSelectionAdapter extends SelectionAdapter {
	private CellBuilder builder;
	private final int row;
	private final int col;
	private final String fieldName;
	private final String fieldType;
	/**
	 * Holds the decimal-digit count that CellBuilder passes in.
	 */
	private final int length;
	private final boolean required;
	private final String ruleFirst;
	private final String ruleSecond;
	private final boolean checkFlag;
	private final String ruleText;

	ComboSelectionAdapter(CellBuilder cellBuilder, int rowIndex, int colIndex, String name, String type, int len,
			boolean req, String first, String second, boolean check, String text) {
		builder = cellBuilder;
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
	public final void widgetSelected(SelectionEvent event) {
		boolean valid = true;
		CCombo comboBox = (CCombo) event.widget;
		String selectedText = comboBox.getText(); // 從列表中選取的文字

		// For an item "A=Apple" both widgets get "A"; an item without "=" is copied whole.
		if (selectedText.contains("=")) {
			String[] tokens = selectedText.split("=");
			if (tokens.length > 0) {
				builder.owner.detailTexts[row][col].setText(tokens[0]);
				builder.owner.detailCombos[row][col].setText(tokens[0]);
			}
		} else {
			builder.owner.detailCombos[row][col].setText(selectedText);
			builder.owner.detailTexts[row][col].setText(selectedText);
		}

		valid = builder.owner.validateEditor("Text", builder.owner.detailTable, // 明細表
				fieldName, // 欄位名
				fieldType, // 欄位型態
				length, // 小數位數
				required, // 必須欄位(Y/N)
				ruleFirst,
				ruleSecond,
				checkFlag,
				ruleText,
				row, col, builder.owner.detailTexts, builder.owner.detailCombos);

		// A failed check leaves focus on this cell.
		if (valid) {
			builder.owner.focusNext(builder.owner.detailTexts, builder.owner.detailCombos, row, col);
		}
	}
}
