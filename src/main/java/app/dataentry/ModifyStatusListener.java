/*
 * Rewrites the edit group's caption on every text change with the save-on-Esc hint, the cell's
 * length limit and its current content, and marks the window as modified.
 */
package app.dataentry;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** 資料變更狀態調適器 */
final class ModifyStatusListener implements ModifyListener {

	ModifyStatusListener(EditorBuilder editorBuilder,int cellSize, int i, int j) {
		this.owner = editorBuilder;
		this.cellSize = cellSize;
		this.i = i;
		this.j = j;
	}

	private EditorBuilder owner;
	private final int cellSize;
	private final int i;
	private final int j;

	public final void modifyText(ModifyEvent e) {
		String source = e.widget.toString();
		// The widget kind is taken from its toString text; a Text caption uses a single bar as
		// separator and a combo caption uses a double bar.
		if (source.contains("Text")) {
			owner.owner.editGroup.setText("按<Esc>存檔並結束編輯"+"|"+"字串長度限制"+cellSize+"|"+owner.owner.editTexts[i][j].getText());
		} else if (source.contains("CCombo")) {
			owner.owner.editGroup.setText("按<Esc>存檔並結束編輯"+"||"+"字串長度限制"+cellSize+"||"+owner.owner.editCombos[i][j].getText());
		}
		// Any change sets the flag, including text written by other handlers such as the combo and
		// lookup listeners.
		owner.owner.modified = true;
	}
}
