/*
 * On every change to a cell's text, writes the cell's length limit and its current text into the
 * owner's edit group title and sets the owner's editing flag, which CellFocusListener later passes
 * to showProgress.
 */
package app.table;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class CellModifyListener implements ModifyListener {
	private final CellEditorSetupThread t;
	private final int maxLen;
	private final int row;
	private final int col;
	
	CellModifyListener(CellEditorSetupThread t, int maxLen, int row, int col) {
		this.t = t;
		this.maxLen = maxLen;
		this.row = row;
		this.col = col;
	}
	
	public final void modifyText(ModifyEvent e) {
		final String objectType = e.widget.toString();
		if(objectType.contains("Text")) {
			t.owner.editGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + maxLen + "|" + t.owner.editTexts[row][col].getText());
		} else if(objectType.contains("CCombo")) {
			t.owner.editGroup.setText("按<Esc>存檔並結束編輯||字串長度限制" + maxLen + "||" + t.owner.editCombos[row][col].getText());
		}
		t.owner.editing = true;
	}
}
