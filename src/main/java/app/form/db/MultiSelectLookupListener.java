/*
 * When a lookup cell's text is double-clicked, starts MultiSelectDialog on a new thread with the
 * column's method string and the cell position, then moves focus to the next cell. Single clicks
 * do nothing.
 */
package app.form.db;

import app.table2.MultiSelectDialog;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

final class MultiSelectLookupListener implements MouseListener
{

	private GridBuilderThread grid;

	private final String multiSelectMethod;
	private final int row;
	private final int column;

	MultiSelectLookupListener(GridBuilderThread grid,
			String multiSelectMethod, int row, int column)
	{
		this.grid = grid;
		this.multiSelectMethod = multiSelectMethod;
		this.row = row;
		this.column = column;
	}

	public final void mouseDown(MouseEvent event)
	{
	}

	public final void mouseUp(MouseEvent event)
	{
	}

	public final void mouseDoubleClick(MouseEvent event)
	{
		new Thread(new MultiSelectDialog(grid.owner.shell, multiSelectMethod,
				grid.owner.detailTexts, row, column)).start();

		// Focus moves on right after the dialog thread starts, without waiting for the dialog to
		// finish.
		grid.owner.focusNext(grid.owner.detailTexts,
				grid.owner.detailCombos, row, column);
	}

}
