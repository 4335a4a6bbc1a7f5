/*
 * Key handler attached to one editable grid cell at a fixed row and column. On up or down keys it
 * first passes the cell to BomDemandDialog.updateCellText, then moves focus. Up is resolved here
 * by scanning the dialog's cellTexts array, and down is handed to focusNextCell. Other keys and
 * all key releases do nothing.
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

final class GridKeyNavigator implements KeyListener
{
  private CellEditorBuilder owner;
  private final int row;
  private final int column;

  GridKeyNavigator(CellEditorBuilder owner, int row, int column)
  {
    this.owner = owner;
    this.row = row;
    this.column = column;
  }

  public final void keyPressed(KeyEvent k)
  {
    BomDemandDialog n = this.owner.dialog;
    Table t = this.owner.dialog.table;
    int r = this.row;
    int c = this.column;
    Text[][] texts = this.owner.dialog.cellTexts;
    int crx = c;
    int rrx = r;
    Table tx = t;
    KeyEvent k1 = k;
    BomDemandDialog n1 = n;

    String cn = k1.widget.toString();
    if ((k1.keyCode == SWT.ARROW_UP) || (k1.keyCode == SWT.UP) || (k1.keyCode == SWT.ARROW_DOWN) || (k1.keyCode == SWT.DOWN))
    {
      // Called before focus moves, with the pressed widget's string, the table, this cell's
      // position and the whole grid.
      n1.updateCellText(cn, tx, rrx, crx, texts);

      // Arrow up: focus the previous editable cell, falling back to the first editable cell of the row above
      if ((k1.keyCode == SWT.ARROW_UP) || (k1.keyCode == SWT.UP))
      {
        int col = crx;
        int row = rrx;
        Text[][] cells = texts;
        // Scanning starts one column left of the current cell and skips null slots and read-only
        // cells. From [2][3], with [2][2] read-only and [2][1] editable, focus lands on [2][1].
        col--;

        while (col >= 0) {
          if ((cells[row][col] != null) && (cells[row][col].getEditable())) break;
          col--;
        }

        if (col >= 0) { cells[row][col].setFocus(); return; }
        // No editable cell lies to the left, so the row above is searched from column 0. On row 0,
        // row becomes -1 and the key has no effect.
        row--;

        if (row >= 0)
        {
          for (col = 0; col < cells[row].length; col++) {
            if ((cells[row][col] == null) || (!cells[row][col].getEditable())) continue; cells[row][col].setFocus(); return;
          }
        }
      }
      else if ((k1.keyCode == SWT.ARROW_DOWN) || (k1.keyCode == SWT.DOWN))
      {
        n1.focusNextCell(texts, rrx, crx);
      }
    }
  }
  public final void keyReleased(KeyEvent k) {
  }
}
