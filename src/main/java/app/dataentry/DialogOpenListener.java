/*
 * Opens the multi-select dialog for a value cell when its Text is double-clicked. The dialog
 * receives the shell, the field's quick code and the shared editTexts grid, so it can write into
 * the cell at row and column.
 */
package app.dataentry;

import app.table2.MultiSelectDialog;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/** 對話盒開啟調適器 */
final class DialogOpenListener implements MouseListener {

	DialogOpenListener(EditorBuilder editorBuilder, String quickCode, int row, int column) {
		this.owner = editorBuilder;
		this.quickCode = quickCode;
		this.row = row;
		this.column = column;
	}

	private EditorBuilder owner;
	private final String quickCode;
	private final int row;
	private final int column;

	public final void mouseDown(MouseEvent e) {
	}

	public final void mouseUp(MouseEvent e) {
	}

	/**
	 * The dialog runs on its own thread, so focusNext executes right away without waiting for the
	 * user's choice.
	 */
	public final void mouseDoubleClick(MouseEvent e) {
		new Thread(new MultiSelectDialog(owner.owner.shell, quickCode, owner.owner.editTexts, row, column)).start();
		owner.owner.focusNext(owner.owner.editTexts,owner.owner.editCombos,row,column);
	}
}
