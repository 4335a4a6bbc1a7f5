/*
 * Holds one cell's column settings and its row and column position. Every event it receives is
 * forwarded with them to grid.form.handleCellEvent, together with the form's detailTable,
 * detailTexts and detailCombos.
 */
package app.editor3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// Enter, focus in and focus out of a header field
final class CellEditListener implements Listener {
  private GridBuilderThread grid;
  private final String columnName;
  private final String columnType;
  private final int length;
  private final boolean required;
  private final String lookupSource;
  private final String lookupTarget;
  private final boolean unique;
  private final String precision;
  private final int row;
  private final int column;

  CellEditListener(GridBuilderThread grid, String columnName, String columnType, int length, boolean required,
      String lookupSource, String lookupTarget, boolean unique, String precision, int row, int column) {
    this.grid = grid;
    this.columnName = columnName;
    this.columnType = columnType;
    this.length = length;
    this.required = required;
    this.lookupSource = lookupSource;
    this.lookupTarget = lookupTarget;
    this.unique = unique;
    this.precision = precision;
    this.row = row;
    this.column = column;
  }

  /**
   * The table and the editor grids are read through grid.form when the event arrives, so the grids
   * current at that moment are passed, not those present at construction.
   */
  public final void handleEvent(Event event) {
    this.grid.form.handleCellEvent(event, this.grid.form.detailTable, this.columnName, this.columnType, this.length,
        this.required, this.lookupSource, this.lookupTarget, this.unique, this.precision, this.row, this.column,
        this.grid.form.detailTexts, this.grid.form.detailCombos);
  }
}
