/*
 * Reacts only to a double-click on a column-2 Text. It starts a MultiSelectDialog on a new thread
 * with the window's Text array and this cell's position, then at once asks the window to move
 * focus past the cell.
 */
package app.grid2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

final class MultiSelectOpener implements MouseListener {
	private CellBuilder builder;
	private final String methodName;
	private final int row;
	private final int col;

	MultiSelectOpener(CellBuilder cellBuilder, String name, int rowIndex, int colIndex) {
		builder = cellBuilder;
		methodName = name;
		row = rowIndex;
		col = colIndex;
	}

	/**
	 * Single presses and releases are ignored.
	 */
	@Override
	public final void mouseDown(MouseEvent event) {
	}

	@Override
	public final void mouseUp(MouseEvent event) {
	}

	@Override
	public final void mouseDoubleClick(MouseEvent event) {
		new Thread(new MultiSelectDialog(builder.owner.window, methodName, builder.owner.detailTexts, row, col)).start();
		builder.owner.focusNext(builder.owner.detailTexts, builder.owner.detailCombos, row, col);
	}
}
