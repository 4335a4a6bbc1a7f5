/*
 * Each edit of a detail cell sets the owner's detail group title to a fixed prefix, the length
 * limit, a bar and the current value, and sets isEditing.
 */
package app.form.db;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Shows the length limit and the value being typed in the group title
final class CellModifyListener implements ModifyListener {

	private GridBuilderThread grid;

	private final int limit;
	private final int row;
	private final int column;

	CellModifyListener(GridBuilderThread grid, int limit, int row, int column) {
		this.grid = grid;
		this.limit = limit;
		this.row = row;
		this.column = column;
	}

	public final void modifyText(ModifyEvent event) {
		// Widget.toString begins with the class name, so a CCombo reads the combo grid and other
		// widgets read the text grid.
		String value = event.widget.toString().contains("CCombo")
				? grid.owner.detailCombos[row][column].getText()
				: grid.owner.detailTexts[row][column].getText();
		grid.owner.detailGroup.setText("\u6309<Esc>\u7d50\u675f\u7de8\u8f2f|\u5b57\u4e32\u9577\u5ea6\u9650\u5236" + limit + "|" + value);
		grid.owner.isEditing = true;
	}
}
