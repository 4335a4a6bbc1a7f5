/*
 * Shows a window for entering the initial quantity of one product per stock row, reading and
 * writing a stock table whose name ends with staId. The constructor loads the rows and disables
 * the parent shell. It then builds info labels, a two-column table and cancel/save buttons, and
 * runs its own event loop until the window is disposed, after which it re-enables the parent.
 * Clicking a cell builds a grid of Text editors over the table and sets editing. The listener
 * classes share table, cells, editing and saveButton through package access, and call back into
 * focusNextCell, filterInput and updateCell. saveStock writes the rows back in one batched
 * transaction.
 */
package app.report.ui;

import app.editor.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class StockCountDialog extends Thread implements Runnable {

  Display display;
  Shell shell;
  private Cursor cursor;
  private Group infoGroup;
  private Group tableGroup;
  private Group buttonGroup;
  private Button cancelButton;
  Button saveButton;
  /**
   * Holds one {stock id, initial quantity} pair per row, filled by loadStock. RowLoadListener
   * indexes it by table item index, so it must stay in step with the table's items.
   */
  Vector<String[]> rows;
  Table table;
  int   pageSize = 10;
  /**
   * Editor grid indexed [row][column], built by CellEditorThread. It is null until the first cell
   * click, and its editors are disposed when Escape ends editing.
   */
  Text[][] cells;
  /**
   * True while an editor grid is open. TableClickListener ignores clicks while it is set, and
   * SaveListener saves only while it is set.
   */
  boolean  editing = false;

  public StockCountDialog(final Shell shell, final String staId, final String prdId, final String prdName) {

    int width  = 520;
    int height = 588;

    // 提取各倉數量資料 ----------------------------------------------------------------------------------------------------------
    rows = StockCountDialog.loadStock(staId, prdId);

    // ---------------------------------------------------------------------------------------------------------------------------
    shell.setEnabled(false);

    try {
      this.display = Display.getDefault();
      this.shell = new Shell(shell, SWT.CLOSE);

      this.cursor  = new Cursor(this.display, SWT.CURSOR_HAND);

      final Monitor[] monitors = this.display.getMonitors();
      this.shell.setLayout(new GridLayout(1, false));

      this.shell.setSize(width, height);
      // Centres the window on the first monitor. For example, a 1920x1080 monitor at the origin
      // gives x = (1920-520)/2 = 700 and y = (1080-588)/2 = 246, and Math.max keeps the offset at
      // 0 when the monitor is smaller than the window.
      int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - width) / 2);
      int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - height) / 2);
      this.shell.setBounds(x, y, width, height);

      // 設置背景色
      this.shell.setBackground(new Color(this.display, new RGB(255, 128,  64)));

      // 設置視窗的標題
      this.shell.setText("各倉數量登錄");

      // ---------------------------------------------------------------------------------------------------------------------------
      // 在該 Shell 上添加一個內容組件
      Composite comp0 = new Composite(this.shell, SWT.NONE);
      comp0.setLayoutData(new GridData(GridData.FILL_BOTH));
      comp0.setLayout(new GridLayout(1, false));

      // 設置行的總列數
      GridLayout layout = new GridLayout();
      // 設定gridlayout的欄數
      layout.numColumns = 1;
      // 添加gridlayout中
      comp0.setLayout(layout);

      this.infoGroup = new Group(comp0, SWT.NONE);
      this.infoGroup.setLayout(new GridLayout(1, false));
      this.infoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      this.infoGroup.setText("");

      this.infoGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone1"));

      // ---------------------------------------------------------------------------------------------------------------------------
      Label label = new Label(this.infoGroup, SWT.CENTER);
      label.setText(prdId);
      label.setFont(DatabaseManager.fontRegistry.getFont(12));
      label.setBackground(this.infoGroup.getBackground());
      label.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
      label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));

      // ---------------------------------------------------------------------------------------------------------------------------
      label = new Label(this.infoGroup, SWT.CENTER);
      label.setText(prdName);
      label.setFont(DatabaseManager.fontRegistry.getFont(11));
      label.setBackground(this.infoGroup.getBackground());
      label.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_RED));
      label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));

      // ---------------------------------------------------------------------------------------------------------------------------
      label = new Label(this.infoGroup, SWT.CENTER);
      label.setText("※  登錄期初數量  ※");
      label.setFont(DatabaseManager.fontRegistry.getFont(11));
      label.setBackground(this.infoGroup.getBackground());
      label.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_BLUE));
      label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));

      // ---------------------------------------------------------------------------------------------------------------------------
      this.tableGroup = new Group(comp0, SWT.NONE);
      this.tableGroup.setLayout(new GridLayout(1, false));
      this.tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      this.tableGroup.setText("");

      this.tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone1"));

      // ---------------------------------------------------------------------------------------------------------------------------
      this.table = new Table(this.tableGroup, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
      this.table.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

      GridData grid = new GridData(GridData.FILL_BOTH);
      this.table.setLayoutData(grid);

      this.table.setBackground(new Color(this.display, new RGB(255, 255, 208)));
      this.table.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));

      this.table.setCursor(this.cursor);

      // 為表格添加列信息
      String[] val = {"倉別", "期初數量"};
      int[]    wts = { 260   ,   260};

      TableColumn[] column = new TableColumn[val.length];
      for (int i=0; i<column.length; i++) {
        column[i] = new TableColumn(this.table, i==0? SWT.CENTER : SWT.RIGHT);
        column[i].setResizable(true);
        column[i].setWidth(wts[i]);
        column[i].setText(val[i]);
      }

      this.table.setFont(DatabaseManager.fontRegistry.getFont(12));

      // 設置表格的頭部屬性
      this.table.setHeaderVisible(true);
      this.table.setLinesVisible(true);

      // SetData fills virtual rows, MouseDown opens the editor grid on the clicked cell, and
      // MeasureItem sizes rows to their text.
      this.table.addListener(SWT.SetData, new RowLoadListener(this));
      this.table.addListener(SWT.MouseDown, new TableClickListener(this));
      this.table.addListener(SWT.MeasureItem, new RowHeightListener(this));

      // ---------------------------------------------------------------------------------------------------------------------------
      this.buttonGroup = new Group(comp0, SWT.NONE);
      this.buttonGroup.setLayout(new GridLayout(2, false));
      this.buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
      this.buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

      // 在按鈕組上添加按鈕
      this.cancelButton = new Button(this.buttonGroup, SWT.PUSH);
      this.cancelButton.setFont(DatabaseManager.fontRegistry.getFont(11));
      this.cancelButton.setText("取消並離開");
      this.cancelButton.setCursor(this.cursor);
      this.cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      this.cancelButton.addSelectionListener(new CloseListener(this));

      this.saveButton = new Button(this.buttonGroup, SWT.PUSH);
      this.saveButton.setFont(DatabaseManager.fontRegistry.getFont(11));
      this.saveButton.setText("確認存檔");
      this.saveButton.setCursor(this.cursor);
      this.saveButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      this.saveButton.addSelectionListener(new SaveListener(this, staId, prdId));

      // ---------------------------------------------------------------------------------------------------------------------------
      this.shell.setActive();
      this.shell.open();

      this.loadRows();

      // -----------------------------------------------------------------------------------------------------------
      while (!this.shell.isDisposed()) {
        if (!this.display.readAndDispatch()) this.display.sleep();
      }

    } catch (Exception e) {
      // Any failure while building or running the window is logged and the window is closed, so
      // the parent is still re-enabled below.
      System.err.println("" +
        SqlUtil.getClassName() + "." +
        Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
      try { this.shell.close(); } catch (Exception ee) { }
    }

    shell.setEnabled(true);
  }

  // ================================================================================================================
  private void packColumns(final Table table) {
    for (TableColumn column : table.getColumns()) {
      column.pack();
    }
  }

  private void loadRows() {
    // Clears existing items, then adds one item per loaded row with magenta stock ids and red
    // quantities. The columns are then packed to fit, replacing the initial 260-pixel widths.
    this.table.removeAll();

    TableItem item;
    for (int i=0; i<rows.size(); i++) {
      item = new TableItem(this.table, SWT.NONE);
      item.setText(rows.get(i));
      item.setForeground(0, new Color(this.display, new RGB(255,   0, 255)));
      item.setForeground(1, new Color(this.display, new RGB(255,   0,   0)));
    }
    this.packColumns(this.table);
  }

  // ================================================================================================================
  private static Vector<String[]> loadStock(final String stkDB, final String prdId) {
    Vector<String[]> rows = new Vector<String[]>();

    int prtDec = DatabaseManager.config.getDecimals();

    PreparedStatement stmt=null;
    ResultSet    resultSet=null;
    try {
      // The table name is formed from stkDB, and only the product id is bound as a parameter. Rows
      // come back ordered by stock id.
      stmt = DatabaseManager.getPosConnection().prepareStatement("SELECT * FROM d_prd_stk_" + stkDB +
        " where prd_id=?" +
        " order by stk_id");
      stmt.setString(1, prdId);

      resultSet = stmt.executeQuery();

      while (resultSet.next()) {

        // Quantities are rounded to the configured number of decimals and kept as strings for the
        // table.
        rows.add(new String[]{
          resultSet.getString("stk_id"),
          DbUtil.roundTo(resultSet.getDouble("qty_ini"), prtDec) + "",
        });
      }
      resultSet.close();
    } catch (Exception e) {
      // On any failure the rows read so far are returned, possibly none, and the dialog opens with
      // that many table rows.
      System.err.println("" +
        SqlUtil.getClassName() + "." +
        Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
    } finally {
      try { stmt.close(); } catch (Exception e) { }
    }

    return rows;
  }

  /**
   * Inserts or updates each {stock id, quantity} row for the product, and returns true only when
   * both batches ran without an exception. Every row is looked up before anything is written, so
   * two rows with the same new stock id both land in the insert batch.
   */
  static boolean saveStock(final String stkDB, final String prdId, final Vector<String[]> rows) {
    boolean ok = false;

    Connection   connect = DatabaseManager.getPosConnection();
    PreparedStatement stmt=null;
    ResultSet    resultSet=null;
    try {
      String tb1 = "d_prd_stk_" + stkDB;
      stmt = connect.prepareStatement("SELECT * FROM " + tb1 +
                                      " where stk_id=?" +
                                      " and prd_id=?");

      // The insert and update statements are generated from the table by SqlUtil; the positional
      // parameters set below must match the statements it generates.
      String sql1 = SqlUtil.buildInsertFromTable(connect, tb1);
      String sql2 = SqlUtil.buildUpdateFromTable(connect, tb1);
      PreparedStatement preStmt1 = connect.prepareStatement(sql1);
      PreparedStatement preStmt2 = connect.prepareStatement(sql2);

      String stkId;
      double qtyIni;
      double qtyModi;
      double qtyOrder;

      int decs = DatabaseManager.config.getDecimals();

      for (int i=0; i<rows.size(); i++) {
        stkId  = rows.get(i)[0];
        qtyIni = Double.valueOf(rows.get(i)[1]);
        qtyIni = DbUtil.roundTo(qtyIni, decs);

        stmt.setString(1, stkId);
        stmt.setString(2, prdId);
        resultSet = stmt.executeQuery();
        if (!resultSet.next()) {
          // A new row takes the quantity twice, in positions 3 and 5, with 0 in positions 4 and 6.
          preStmt1.setString(1, stkId);
          preStmt1.setString(2, prdId);
          preStmt1.setDouble(3, qtyIni);
          preStmt1.setDouble(4, 0);
          preStmt1.setDouble(5, qtyIni);
          preStmt1.setDouble(6, 0);

          preStmt1.addBatch();
        }
        else {
          // An existing row keeps its stored qty_modi and qty_order, and position 3 gets the new
          // quantity plus qty_modi; for example, qtyIni 5 and qty_modi 2 give 7.
          qtyModi  = resultSet.getDouble("qty_modi");
          qtyOrder = resultSet.getDouble("qty_order");

          preStmt2.setDouble(1, qtyIni);
          preStmt2.setDouble(2, qtyModi);
          preStmt2.setDouble(3, qtyIni + qtyModi);
          preStmt2.setDouble(4, qtyOrder);

          preStmt2.setString(5, stkId);
          preStmt2.setString(6, prdId);

          preStmt2.addBatch();
        }
        resultSet.close();
      }

      // Both batches run in one transaction, inserts first and then updates. Turning auto-commit
      // back on commits them under JDBC rules, and any failure rolls both back in the catch block.
      connect.setAutoCommit(false);
      // 執行批次
      preStmt1.executeBatch();
      preStmt2.executeBatch();

      connect.setAutoCommit(true);

      preStmt1.close();
      preStmt2.close();

      ok = true;

    } catch (Exception e) {
      // The rollback and auto-commit reset are attempted quietly, so ok stays false and the caller
      // shows the failure.
      try { connect.rollback(); connect.setAutoCommit(true); } catch (Exception e2) {}
      System.err.println("" +
        SqlUtil.getClassName() + "." +
        Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
    } finally {
      try { stmt.close(); } catch (Exception e) { }
    }

    return ok;
  }

  /* ************************************************************************************************************* */
  /* ************************************************************************************************************* */
  /* ************************************************************************************************************* */

  final void focusNextCell(Text[][] cells, int rowIndex, int colIndex) {

    // Searches the rest of the current row after colIndex, then only the next row from column 0,
    // for a non-null editable editor; if neither has one, the save button takes focus. With two
    // columns, starting from (3,1) the search finds nothing more in row 3, finds column 0 of row 4
    // read-only, and focuses (4,1). Starting from the last row, focus goes to the save button.
    int i = rowIndex;
    int j = colIndex + 1;

    for (; j<cells[i].length; j++) {
      if (cells[i][j] != null && cells[i][j].getEditable()) {
        cells[i][j].setFocus();
        return;
      }
    }

    i++;
    if (i < cells.length) {
      for (j=0; j<cells[i].length; j++) {
        if (cells[i][j] != null && cells[i][j].getEditable()) {
          cells[i][j].setFocus();
          return;
        }
      }
    }

    saveButton.setFocus();
  }

  /**
   * Filters a single typed character by a one-letter type code. The codes u and l change its case;
   * the other known codes reject any character outside their allowed set by clearing doit.
   * Multi-character inserts such as pastes, empty text from deletions, an empty code and unknown
   * codes all pass unchanged. With code d, typing "5" or "." is kept and "a" is rejected.
   */
  static void filterInput(VerifyEvent e, String itemType) {
    if (e.text.length() == 1 && itemType.length() > 0) {

      if (itemType.equals("u")) {
        e.text = e.text.toUpperCase();
      }
      else if (itemType.equals("l")) {
        e.text = e.text.toLowerCase();
      }
      else if (itemType.equals("i")) {
        if ("0123456789".indexOf(e.text) < 0) {
          e.doit = false;
        }
      }
      else if (itemType.equals("d")) {
        if ("0123456789.".indexOf(e.text) < 0) {
          e.doit = false;
        }
      }
      else if (itemType.equals("I")) {
        if ("-0123456789".indexOf(e.text) < 0) {
          e.doit = false;
        }
      }
      else if (itemType.equals("D")) {
        if ("-0123456789.".indexOf(e.text) < 0) {
          e.doit = false;
        }
      }
      else if (itemType.equals("t")) {
        if ("0123456789:".indexOf(e.text) < 0) {
          e.doit = false;
        }
      }
      else if (itemType.equals("T")) {
        if ("0123456789:/ ".indexOf(e.text) < 0) {  // 只限時間 或者  日期時間
          e.doit = false;
        }
      }
      else if (itemType.equals("s")) {
        if ("0123456789_".indexOf(e.text) < 0) {
          e.doit = false;
        }
      }
      else if (itemType.equals("c")) {
          if ("0123456789/".indexOf(e.text) < 0) {
            e.doit = false;
          }
      }
    }
  }

  /* ************************************************************************************************************* */
  final boolean updateCell(String cellType, Table table, int rowIndex, int colIndex, Text[][] cells) {

    // Acts only when the widget's toString contains "Text". It then copies the editor's text into
    // the matching table item and repacks that column to fit. It returns true in every case.
    if (cellType.contains("Text")) {
      if (cells[rowIndex][colIndex] != null) {
        table.getItems()[rowIndex].setText(colIndex, cells[rowIndex][colIndex].getText());

        TableColumn col0 = table.getColumn(colIndex);
        col0.pack();
      }
    }
    return true;
  }
}
