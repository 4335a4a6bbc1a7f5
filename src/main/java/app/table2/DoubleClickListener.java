/*
 * Opens the multi-select dialog for a field's keyword when its Text is double-clicked; press and
 * release events do nothing.
 */
package app.table2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Handles mouse double-click events for multi-select lookup dialogs.
 */
final class DoubleClickListener implements MouseListener {
	private TableBuilder parent;
	private final String keyword;
	private final int row;
	private final int column;

	DoubleClickListener(TableBuilder parent, String keyword, int row, int column) {
		this.parent = parent;
		this.keyword = keyword;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void mouseDown(MouseEvent arg0) {
	}

	@Override
	public final void mouseUp(MouseEvent arg0) {
	}

	@Override
	public final void mouseDoubleClick(MouseEvent arg0) {
		// The dialog runs on its own thread, so focus moves to the next field at once instead of
		// waiting for a choice.
		Thread thread = new Thread(new MultiSelectDialog(parent.form.shell, keyword, parent.form.fieldTexts, row, column));
		thread.start();
		parent.form.focusNext(parent.form.fieldTexts, parent.form.fieldCombos, row, column);

	}

}
