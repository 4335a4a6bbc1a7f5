/*
 * Forwards each key press in one detail-table cell to the form's handleCellKey, together with that
 * cell's column metadata and its row and column. The metadata is fixed per cell at construction.
 * The detail table and the detail text and combo grids are read from the form when the key is
 * pressed, so a grid rebuilt after this listener was made is still the one passed.
 */
package app.editor3;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// F1/F2 pickers and arrow-key moves of a header field
final class CellKeyListener extends KeyAdapter {
  private GridBuilderThread grid;
  private final String columnName;
  private final String columnType;
  private final int length;
  private final String selectMethod;
  private final boolean required;
  private final String multiSelectMethod;
  private final String lookupSource;
  private final String lookupTarget;
  private final boolean unique;
  private final String precision;
  private final int row;
  private final int column;

  CellKeyListener(GridBuilderThread grid, String columnName, String columnType, int length, String selectMethod,
      boolean required, String multiSelectMethod, String lookupSource, String lookupTarget, boolean unique,
      String precision, int row, int column) {
    this.grid = grid;
    this.columnName = columnName;
    this.columnType = columnType;
    this.length = length;
    this.selectMethod = selectMethod;
    this.required = required;
    this.multiSelectMethod = multiSelectMethod;
    this.lookupSource = lookupSource;
    this.lookupTarget = lookupTarget;
    this.unique = unique;
    this.precision = precision;
    this.row = row;
    this.column = column;
  }

  /**
   * All key handling lives in the form; this listener only supplies the cell's fixed settings.
   */
  public final void keyPressed(KeyEvent event) {
    this.grid.form.handleCellKey(event, this.grid.form.detailTable, this.columnName, this.columnType, this.length,
        this.selectMethod, this.required, this.multiSelectMethod, this.lookupSource, this.lookupTarget, this.unique,
        this.precision, this.row, this.column, this.grid.form.detailTexts, this.grid.form.detailCombos);
  }
}
