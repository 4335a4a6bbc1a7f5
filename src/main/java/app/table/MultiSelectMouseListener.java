/*
 * Mouse handler for a multi-select cell. A double-click starts a MultiSelectDialog on a new
 * thread, passing the shell, list source, editor grid and cell position. It then asks the owner to
 * move focus on from this row. Single presses and releases do nothing.
 */
package app.table;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

final class MultiSelectMouseListener implements MouseListener {
	private CellEditorSetupThread owner;
	private final String listSource;
	private final int row;
	private final int column;

	MultiSelectMouseListener(CellEditorSetupThread owner, String listSource, int row, int column) {
		this.owner = owner;
		this.listSource = listSource;
		this.row = row;
		this.column = column;
	}

	public final void mouseDown(MouseEvent event) {
		// no-op
	}

	public final void mouseUp(MouseEvent event) {
		// no-op
	}

	public final void mouseDoubleClick(MouseEvent event) {
		new Thread(new MultiSelectDialog(this.owner.owner.shell, this.listSource, this.owner.owner.editTexts, this.row,
				this.column)).start();
		this.owner.owner.focusNext(this.owner.owner.editTexts, this.owner.owner.editCombos, this.row);
	}
}
