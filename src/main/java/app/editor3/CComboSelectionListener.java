package app.editor3;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the chosen combo value into the hidden Text of the same cell, then validates that cell.
 */
final class CComboSelectionListener extends SelectionAdapter
{
  private GridBuilderThread grid;
  private final int row;
  private final int column;
  private final String columnName;
  private final String columnType;
  private final int length;
  private final boolean required;
  private final String lookupSource;
  private final String lookupTarget;
  private final boolean unique;
  private final String precision;

  CComboSelectionListener(GridBuilderThread grid, int row, int column, String columnName, String columnType, int length, boolean required, String lookupSource, String lookupTarget, boolean unique, String precision)
  {
    this.grid = grid;
    this.row = row;
    this.column = column;
    this.columnName = columnName;
    this.columnType = columnType;
    this.length = length;
    this.required = required;
    this.lookupSource = lookupSource;
    this.lookupTarget = lookupTarget;
    this.unique = unique;
    this.precision = precision;
  }
  public final void widgetSelected(SelectionEvent event) {
    String text;
    CCombo combo;
    // For an item like "A=Apple", only "A" is stored. Text that is only "=" splits to an empty
    // array, so neither widget is changed.
    if ((text = (combo = (CCombo)event.widget).getText()).contains("=")) {
      String[] parts;
      if ((parts = text.split("=")).length > 0) {
        this.grid.form.detailTexts[this.row][this.column].setText(parts[0]);
        this.grid.form.detailCombos[this.row][this.column].setText(parts[0]);
      }
    } else {
      // Values without "=" are copied to both widgets unchanged.
      this.grid.form.detailCombos[this.row][this.column].setText(text);
      this.grid.form.detailTexts[this.row][this.column].setText(text);
    }
    boolean valid;
    // Focus moves to the next cell only when validation passes.
    if (valid = this.grid.form.validateCell("Text", this.grid.form.detailTable, this.columnName, this.columnType, this.length, this.required, this.lookupSource, this.lookupTarget, this.unique, this.precision, this.row, this.column, this.grid.form.detailTexts, this.grid.form.detailCombos))
      this.grid.form.focusNext(this.grid.form.detailTexts, this.grid.form.detailCombos, this.row, this.column);
  }
}
