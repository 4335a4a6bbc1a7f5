package app.editor3;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

/**
 * On double click, runs the select method lookup for the cell, then validates it and moves focus
 * on.
 */
final class TextMouseListener
  implements MouseListener
{
  private GridBuilderThread grid;
  private final String selectMethod;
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

  TextMouseListener(GridBuilderThread grid, String selectMethod, int row, int column, String columnName, String columnType, int length, boolean required, String lookupSource, String lookupTarget, boolean unique, String precision)
  {
    this.grid = grid;
    this.selectMethod = selectMethod;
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

  public final void mouseDown(MouseEvent event)
  {
  }

  public final void mouseUp(MouseEvent event)
  {
  }

  public final void mouseDoubleClick(MouseEvent event) {
    Text textWidget;
    String text = (textWidget = (Text)event.widget).getText();
    // lookupCell may write into detailTexts, so the cell is read back from the array, not from the
    // event widget's earlier text.
    this.grid.form.lookupCell(this.grid.form.detailTexts, this.selectMethod, text, this.row, this.column);
    String cellText = this.grid.form.detailTexts[this.row][this.column].getText();
    this.grid.form.detailTexts[this.row][this.column].setText(cellText);
    this.grid.form.validateCell("Text", this.grid.form.detailTable, this.columnName, this.columnType, this.length, this.required, this.lookupSource, this.lookupTarget, this.unique, this.precision, this.row, this.column, this.grid.form.detailTexts, this.grid.form.detailCombos);
    // Unlike the combo listener, focus moves on whether or not validation passes.
    this.grid.form.focusNext(this.grid.form.detailTexts, this.grid.form.detailCombos, this.row, this.column);
  }
}
