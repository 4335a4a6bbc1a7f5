/*
 * Handles the up and down arrow keys in one editable Text cell of the owner's cell grid,
 * identified by the row and column fixed at construction. Either key first passes the cell to the
 * owner's updateCell, then moves focus. Up searches leftward in the same row, then the row above
 * from its first column. Down delegates to the owner's focusNextCell. Other keys and key releases
 * do nothing.
 */
package app.report.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

final class GridKeyHandler implements KeyListener {
    private CellEditorThread panel;
    private final int row;
    private final int column;

    GridKeyHandler(CellEditorThread listener, int row, int column) {
        this.panel = listener;
        this.row = row;
        this.column = column;
    }

    public final void keyPressed(KeyEvent event) {
        StockCountDialog dialog = this.panel.owner;
        Table table = this.panel.owner.table;
        int row = this.row;
        int column = this.column;
        Text[][] cells = this.panel.owner.cells;

        final String cellName = event.widget.toString();
        // Both the ARROW_ and plain UP/DOWN constants are tested, and updateCell runs for either
        // direction before focus moves.
        if ((event.keyCode == SWT.ARROW_UP) || (event.keyCode == SWT.UP) || (event.keyCode == SWT.ARROW_DOWN) || (event.keyCode == SWT.DOWN)) {
            dialog.updateCell(cellName, table, row, column, cells);
            if ((event.keyCode == SWT.ARROW_UP) || (event.keyCode == SWT.UP)) {
                // move focus to the previous editable cell, wrapping to the row before
                for (int i = column - 1; i >= 0; i--) {
                    // Null entries are grid positions with no Text cell and are skipped along with
                    // read-only cells.
                    if ((cells[row][i] != null) && (cells[row][i].getEditable())) {
                        cells[row][i].setFocus();
                        return;
                    }
                }
                // With no editable cell to the left, the search falls back to the previous row
                // from its first column. For example, from row 2 column 0 focus lands on the first
                // editable cell of row 1, and from row 0 focus stays put.
                row--;
                if (row < 0) {
                    return;
                }
                for (int i = 0; i < cells[row].length; i++)
                    if ((cells[row][i] != null) && (cells[row][i].getEditable())) {
                        cells[row][i].setFocus();
                        return;
                    }
            } else if ((event.keyCode == SWT.ARROW_DOWN) || (event.keyCode == SWT.DOWN)) {
                dialog.focusNextCell(cells, row, column);
            }
        }
    }

    public final void keyReleased(KeyEvent event) {
    }
}
