/*
 * Echoes the current content of the edited detail cell into the detail group's title, along with
 * the field's length limit, every time the text changes.
 */
package app.grid2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/* 欄位內容變更 : 在訂單欄位群組標題顯示長度限制與目前內容 */
final class FieldModifyListener implements ModifyListener {
	private CellBuilder builder;
	private final int maxLength;
	private final int row;
	private final int col;

	FieldModifyListener(CellBuilder cellBuilder, int maxLength, int rowIndex, int colIndex) {
		builder = cellBuilder;
		this.maxLength = maxLength;
		row = rowIndex;
		col = colIndex;
	}

	@Override
	public final void modifyText(ModifyEvent event) {
		// Combo cells read from detailCombos and use double bars as separators, while text cells
		// read from detailTexts and use single bars; a limit of 10 with content AB ends in
		// |字串長度限制10|AB.
		if (event.widget instanceof CCombo) {
			builder.owner.detailGroup.setText("按<Esc>存檔並結束編輯||字串長度限制" + maxLength + "||"
					+ builder.owner.detailCombos[row][col].getText());
		} else {
			builder.owner.detailGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + maxLength + "|"
					+ builder.owner.detailTexts[row][col].getText());
		}
	}
}
