/*
 * Reacts to a choice in a read-only combo cell of the edit table by copying the chosen value into
 * both the combo and the hidden Text at the same cell, then running the window's cell validation.
 * All field rules passed along are fixed when EditorBuilder creates the listener, and focus moves
 * to the next cell only when validation passes.
 */
package app.dataentry;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 組合框作業調適器 */
final class ComboSelectionListener extends SelectionAdapter {

	ComboSelectionListener(EditorBuilder editorBuilder, int row,int column,String field,String field2,int size,boolean nullable,String dataType,String defaultValue,boolean bool,String checklist) {
		this.owner = editorBuilder;
		this.i = row;
		this.j = column;
		this.field = field;
		this.field2 = field2;
		this.size = size;
		this.nullable = nullable;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
		this.bool = bool;
		this.checklist = checklist;
	}

	private EditorBuilder owner;
	private final int i;
	private final int j;
	private final String field;
	private final String field2;
	private final int size;
	private final boolean nullable;
	private final String dataType;
	private final String defaultValue;
	private final boolean bool;
	private final String checklist;

	public final void widgetSelected(SelectionEvent e) {
		String s = ((CCombo)e.widget).getText();
		// Items may read "code=label", and only the code is kept; for example, "A=Active" stores
		// "A".
		if (s.contains("=")) {
			String[] array = s.split("=");
			// A choice of just "=" splits to an empty array, so nothing is written in that case.
			if (array.length>0) {
				owner.owner.editTexts[i][j].setText(array[0]);
				owner.owner.editCombos[i][j].setText(array[0]);
			}
		} else {
			owner.owner.editCombos[i][j].setText(s);
			owner.owner.editTexts[i][j].setText(s);
		}
		// Validation uses the row and column captured at construction; if it fails, focus stays on
		// this cell.
		if (owner.owner.validateCell("Text", owner.owner.editTable, this.field, this.field2, this.size, this.nullable, this.dataType, this.defaultValue, this.bool, this.checklist, i, j, owner.owner.editTexts, owner.owner.editCombos)) {
			owner.owner.focusNext(owner.owner.editTexts,owner.owner.editCombos,i,j);
		}
	}

}
