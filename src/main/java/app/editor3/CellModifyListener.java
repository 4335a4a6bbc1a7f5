/*
 * Each change to a detail cell puts the length limit and the current value into the bottom group's
 * title and sets the form's editing flag.
 */
package app.editor3;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Shows the length limit and the value being typed in the group title
final class CellModifyListener implements ModifyListener {
  private GridBuilderThread grid;
  private final int limit;
  private final int row;
  private final int column;

  CellModifyListener(GridBuilderThread grid, int limit, int row, int column) {
    this.grid = grid;
    this.limit = limit;
    this.row = row;
    this.column = column;
  }

  public final void modifyText(ModifyEvent event) {
    // Widget.toString begins with the class name, so a CCombo cell reads the combo grid and any
    // other widget reads the text grid.
    String value = event.widget.toString().contains("CCombo")
        ? this.grid.form.detailCombos[this.row][this.column].getText()
        : this.grid.form.detailTexts[this.row][this.column].getText();
    this.grid.form.bottomGroup.setText("按<Esc>結束編輯|字串長度限制" + this.limit + "|" + value);
    this.grid.form.editing = true;
  }
}
