/*
 * Handles key traversal and focus changes for one editor cell, fixed by the row and column it was
 * built for, and reaches the dialog's table, editor grid and helpers through its CellEditorThread
 * owner. Return or Escape copies the cell text into the table row. Return then moves focus on, and
 * Escape tears down every editor.
 */
package app.report.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * 處理編輯框的焦點進入、離開與換格(Enter / Esc)事件 <br>
 * 並把編輯框的內容寫回表格
 **/
final class CellEditListener implements Listener {

  private CellEditorThread       owner;

  private final int              rowIndex;
  private final int              colIndex;

  /* ========================================================================== */
  /**
   * @param owner 被新增編輯器的對象
   * @param rowIndex 修改對象的行索引值
   * @param colIndex 修改對象的列索引值
   **/
  CellEditListener(
    CellEditorThread owner, 
    final int                              rowIndex, 
    final int                              colIndex
  ) {
    this.owner = owner;
    this.rowIndex = rowIndex;
    this.colIndex = colIndex;
  }

  /**
   *
   * @param e 事件所承載的物件
   *
   * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
   **/
  public final void handleEvent(Event e) {

    StockCountDialog    shell   = owner.owner;
    Table      table   = owner.owner.table;
    int        rowIndex= this.rowIndex;
    int        colIndex= this.colIndex;

    Text[][]      cells    = owner.owner.cells;

    String widget;

    switch (e.type) {
    // 按下 Enter 或 Esc 時寫回表格
    case SWT.Traverse:
      if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
        // Both Return and Escape copy the typed text into the table first, so Escape keeps the
        // edit rather than discarding it.
        shell.updateCell(e.widget.toString(), table, rowIndex, colIndex, cells);

        if (e.detail == SWT.TRAVERSE_ESCAPE) {
          // Disposes every editor in the grid. Clearing editing afterwards lets TableClickListener
          // open a new grid on the next click, and keeps SaveListener from reading these disposed
          // editors.
          for (int i=0; i<cells.length; i++) {
            for (int j=0; j<cells[i].length; j++) {
              if (cells[i][j] != null) {
                cells[i][j].dispose();
              }
            }
          }

          shell.saveButton.setFocus();

          shell.editing = false;
          break;
        }

        shell.focusNextCell(cells, rowIndex, colIndex);
      }
      break;

    // 在失去焦點後發生事件
    case SWT.FocusOut:
      if ((widget = e.widget.toString()).contains("Text") && cells[rowIndex][colIndex] != null) {
        // Yellow marks a cell that has lost focus; it is the same colour editable cells start
        // with.
        cells[rowIndex][colIndex].setBackground(new Color(shell.display, new RGB(255, 255,   0)));
      }
      break;

    // 在文字域獲取焦點後
    case SWT.FocusIn:
      if ((widget = e.widget.toString()).contains("Text")) {
        if (cells[rowIndex][colIndex] == null || !cells[rowIndex][colIndex].getEditable()) {
          cells[rowIndex][colIndex].setBackground(new Color(shell.display, new RGB(  0, 255, 128)));
          shell.focusNextCell(cells, rowIndex, colIndex);
          break;
        }
        // Moves the caret to the end and then selects the whole text, so the first key typed
        // replaces the old value; orange marks the active cell.
        cells[rowIndex][colIndex].setSelection(cells[rowIndex][colIndex].getText().length());
        cells[rowIndex][colIndex].setBackground(new Color(shell.display, new RGB(255, 128,   0)));
        cells[rowIndex][colIndex].selectAll();
      }
      break;
    }
  }
}
