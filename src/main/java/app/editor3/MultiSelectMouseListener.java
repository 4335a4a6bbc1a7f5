package app.editor3;

import app.table2.MultiSelectDialog;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Opens the multi-select dialog on a double click; single presses do nothing.
 */
final class MultiSelectMouseListener
  implements MouseListener
{
  private GridBuilderThread grid;
  private final String multiSelectMethod;
  private final int row;
  private final int column;

  MultiSelectMouseListener(GridBuilderThread grid, String multiSelectMethod, int row, int column)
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
    // The dialog runs on its own thread, so focus moves on at once, before any choice is made.
    new Thread(new MultiSelectDialog(this.grid.form.shell, this.multiSelectMethod, this.grid.form.detailTexts, this.row, this.column)).start();
    this.grid.form.focusNext(this.grid.form.detailTexts, this.grid.form.detailCombos, this.row, this.column);
  }
}
