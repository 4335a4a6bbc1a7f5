/*
 * On every text change in a cell Text or CCombo, rewrites the detail group caption with the Esc
 * hint, the text limit and the cell's current text. It also sets the window's editing flag, which
 * CellEventListener passes to showProgress.
 */
package app.entry;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class CellModifyListener implements ModifyListener {

	private CellInitializer cellInitializer;

	private final int textLimit;

	private final int rowIndex;
	private final int columnIndex;

	CellModifyListener(CellInitializer cellInitializer, int textLimit, int rowIndex, int columnIndex) {

		this.cellInitializer = cellInitializer;
		this.textLimit = textLimit;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
	}

	public final void modifyText(ModifyEvent e) {

		String owner = e.widget.toString();

		if (owner.contains("Text")) {

			// A limit of 13 and text AB give 按<Esc>存檔並結束編輯|字串長度限制13|AB; a combo uses || as
			// separator.
			cellInitializer.editor.detailGroup
					.setText("按<Esc>存檔並結束編輯" + "|" + "字串長度限制" + textLimit + "|"
							+ cellInitializer.editor.cellTexts[rowIndex][columnIndex].getText());

		} else if (owner.contains("CCombo")) {

			cellInitializer.editor.detailGroup.setText("按<Esc>存檔並結束編輯" + "||" + "字串長度限制" + textLimit
					+ "||" + cellInitializer.editor.cellCombos[rowIndex][columnIndex].getText());
		}

		cellInitializer.editor.editing = true;
	}

}
