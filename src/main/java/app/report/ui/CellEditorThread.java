/*
 * Overlays every cell of the owner dialog's table with an SWT Text editor, all built in the
 * constructor. It flags the owner as editing and publishes the editor grid as owner.cells. Column
 * 0 gets a read-only label; other columns get editable fields with input filtering, key handling
 * and focus listeners. It then focuses the requested cell, or asks the owner to pick the next one.
 */
package app.report.ui;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditorThread extends Thread implements Runnable {

  StockCountDialog owner;

  /* ========================================================================== */
  /**
   * 僅僅需要指定被新增編輯器的對象以及修改的目標對象即可
   *
   * @param owner 被新增編輯器的對象
   * @param row 修改對象的行索引值
   * @param col 修改對象的列索引值
   **/
  public CellEditorThread(final StockCountDialog owner, final int row, final int col) {

    super();

    this.owner = owner;
    // The owner's editing flag is set before any editor exists, so the owner sees editing as true
    // while the grid is still being built.
    this.owner.editing = true;

    // 定義一個用於設定編輯器相關屬性的物件
    TableEditor e;
    Text[][] cells;
    TableItem item;
    boolean focused = false;

    // The grid is sized from the table's row and column counts at this moment. Sharing the same
    // array with the owner lets focusNextCell and the listeners index the same editors.
    cells = new Text[this.owner.table.getItemCount()][this.owner.table.getColumnCount()];
    owner.cells = cells;

    int i, j, len1, len2, limit=0;

    // 定義監聽器
    Listener editCloser;
    String filterType = "d";
    VerifyListener inputFilter = null;
    KeyListener directKey;

    len1 = cells.length;

    for (i=0; i<len1; i++) {
      final int ii = i;

      item = owner.table.getItem(i);

      len2 = cells[i].length;
      for (j=0; j<len2; j++) {

        final int jj = j;

        // 每行每列都開啟一個編輯器
        e = new TableEditor(owner.table);

        // Column 1 accepts up to 12 characters and every other column 1; for example, cell (3,1)
        // gets limit 12 and cell (3,2) gets 1.
        limit = (j == 1 ? 12 : 1);

        if (j == 0) {
          cells[i][j] = new Text(owner.table, SWT.CENTER);
          cells[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
          cells[i][j].setText(item.getText(j));
          cells[i][j].setBackground(new Color(owner.display, new RGB(  0, 255, 128)));
          cells[i][j].setForeground(new Color(owner.display, new RGB(  0,   0, 255)));
          // Read-only column-0 editors fail the getEditable check below, so they get no listeners
          // and can never take the initial focus.
          cells[i][j].setEditable(false);

          // 將編輯器放置到表格中
          e.horizontalAlignment = SWT.LEFT;
          e.grabHorizontal = true;
          e.setEditor(cells[i][j], item, j);
        }
        else {
          cells[i][j] = new Text(owner.table, SWT.RIGHT | SWT.BORDER);
          cells[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
          cells[i][j].setText(item.getText(j));
          cells[i][j].setTextLimit(limit);
          cells[i][j].setBackground(new Color(owner.display, new RGB(255, 255,   0)));

          // 將編輯器放置到表格中
          e.horizontalAlignment = SWT.LEFT;
          e.grabHorizontal = true;
          e.setEditor(cells[i][j], item, j);
        }

        // 前者用於處理文字域中焦點在進入與離開的事件,後一個是用於過濾輸入
        editCloser = new CellEditListener(this, ii, jj);
        inputFilter = new InputFilterListener(this, filterType);

        directKey = new GridKeyHandler(this, ii, jj);


        // 若傳遞的編輯物件不等於空，且物件可編輯
        // 則加入相對應的監聽器器
        if (cells[i][j] != null && cells[i][j].getEditable()) {
          cells[i][j].addVerifyListener(inputFilter);
          cells[i][j].addKeyListener(directKey);

          cells[i][j].addListener(SWT.FocusIn, editCloser);
          cells[i][j].addListener(SWT.FocusOut, editCloser);
          cells[i][j].addListener(SWT.Traverse, editCloser);
        }

        // Focus is set only when the requested cell exists and is editable, so a request for
        // column 0 leaves focused false.
        if (i == row && j == col && cells[i][j] != null && cells[i][j].getEditable())  {
          // 設置鍵盤的焦點供使用者輸入
          cells[i][j].setFocus();

          // 在完成焦點設置後，將用於判斷的變數的值設為真
          focused = true;
        }
      }
    }

    // A negative row or column skips focusing entirely; otherwise an unfocused request, such as
    // column 0, is passed to focusNextCell.
    if (row >= 0 && col >= 0) {
      if (!focused) owner.focusNextCell(cells, row, col);
    }
  }
  /* ========================================================================== */
}
