/*
 * Opens an SWT window for editing one master record together with its detail rows. The constructor
 * loads column definitions and rows through RecordDao, builds a master list, a four-column field
 * editor, a detail list and a toolbar, fills all three tables, and runs the event loop until the
 * window closes. Listener objects are built with this editor and drive it through package-level
 * fields and methods such as the fill methods, focusNext, validateField and setEditMode. The Text
 * and CCombo grids address cells as [row][column], the same way as the tables they cover.
 * Validating a field writes the result back into the table, may fill other cells from lookups, and
 * always ends by recalculating totals.
 */
package app.entry2;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.FtpProgressDialog;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.grid.FormDb;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 套表式資料輸入編輯：建立主檔表格、編輯表格、明細表格及工具列.
 * [函數]
 * 1. fillMasterTable() 填充主檔表格
 * 2. fillEditTable() 填充編輯表格
 * 3. fillDetailTable() 填充明細表格
 */

public final class RecordEditor extends Thread implements Runnable {
  Shell shell;
  Display display;
  private Cursor cursor;
  private Group headerGroup, detailGroup, toolGroup;
  Group editGroup;
  Table masterTable, editTable, detailTable;
  /**
   * One String[] per master row, set by the load in the constructor; fillMasterTable turns each
   * array into the cell texts of one master table item.
   */
  Vector masterRows;
  /**
   * One String[] per edit-table row; fillEditTable reads the column definition at the same index,
   * so this list and columnDefs must stay index-aligned.
   */
  Vector editRows;
  /**
   * One String[] per detail row, loaded for the currently selected master row and shown by
   * fillDetailTable.
   */
  Vector detailRows;
  /**
   * Each entry is a String[] describing one column; fillEditTable reads positions 0, 3 and 9 to
   * 12, and fillSelectedValues reads position 13 for the rows it copies.
   */
  Vector columnDefs, detailColumnDefs;
  Connection conn;
  int pageSize = 10;
  int maxRows = 20;
  int labelWidth = 12;
  /**
   * Holds the condition string that RecordDao.buildRangeCondition builds from the field values in
   * the constructor; it is then passed to the master row load.
   */
  String sortKey = "";
  /**
   * Starts as SWT.UP; here it is read only while the master headers are built, to word their sort
   * tooltips.
   */
  int dir = SWT.UP;
  /**
   * Index of the master row whose values fill the edit table; fillMasterTable moves it to the
   * first row matching selectionData, and fillSelectedValues writes back into this row.
   */
  int selectedRow = 0;
  String tableName, detailTableName;
  /**
   * Values of the selected master row; they pick the edit and detail rows, and fillMasterTable
   * uses them to find that row again after a refill.
   */
  Vector selectionData = new Vector();
  Vector fieldValues;
  Vector keyIndexes;
  private Button saveButton, cancelButton, insertButton, deleteButton, assembleButton;
  private Button selectAllButton, deselectAllButton, invertButton, rangeButton, searchButton;
  /**
   * Stays null when the table has no call names, which is why every loop over it first checks for
   * null.
   */
  private Button[] callButtons;
  /**
   * One ToolBar per tool item, so setEditMode can enable or disable each tool on its own.
   */
  private ToolBar[] toolBars;
  /**
   * Passed to showProgress when Escape ends editing on a field that validates.
   */
  boolean saveFlag = false;
  boolean editing = false;
  private String prompt;
  /**
   * Editor widgets indexed [row][column] like the table cells they cover; a cell may be null. In
   * the edit grid, column 2 is the set value and column 3 the mapped value.
   */
  Text[][] editTexts, detailTexts;
  CCombo[][] editCombos, detailCombos;

  /**
   * 構造函式：讀取主檔/明細檔設定與資料並開啟編輯視窗.
   */
  public RecordEditor(Shell source, String title, Connection conn, String tbName,
      String subTbName, boolean call, boolean verify, double q, double r, double s,
      boolean reCalc, int showMode) {
    final Shell parentShell = source;
    Random rd = new Random();
    // A random value from 1 to 3 picks the background images: 2, for example, gives "Tree2" for
    // the upper groups and "Stone2" for the detail group. The toolbar group always uses "Tree4".
    int treeCode = (1 + rd.nextInt(3));

    this.conn = conn;
    this.tableName = tbName;
    this.detailTableName = subTbName;
    // 由於本函數需為不定群組，故各欄位名稱皆於各表單獨定義.
    String[] master1Headers = FormDb.formHeaders(tableName);
    String[] detail1Headers = FormDb.formHeaders(detailTableName);

    // 依表單建立各呼叫式鈕名稱

    // 單號呼叫鈕定義 *******************************************************************************
    String tbName1 = tableName;
    // Names for the call buttons. Each of the two address tables gets one name; any other table
    // gets none, and callButtons is left null.
    Vector callList = new Vector();
    if (tbName1.equals("d_cust_addr")) {
      callList.addElement("客戶編號");
    } else if (tbName1.equals("d_supply_addr")) {
      callList.addElement("廠商編號");
    }
    if (callList.size() == 0) {
      this.callButtons = null;
    } else {
      // Only the array is sized here; the buttons themselves are created once the header group
      // exists.
      this.callButtons = new Button[callList.size()];
    }

    String tName = tableName;
    if (tName.equals("d_cust_addr")) {
    } else if (tName.equals("d_supply_addr")) {
    }
    int[] sp = new int[1];

    // 設定主檔專用條件
    Vector linkInfo = new Vector();
    // Each entry is {column, value, value} taken from the shared config, fixing the address type
    // and owner id; mergeRowDefaults folds them into fieldValues. startsWith is used, so longer
    // table names with the same prefix also match.
    if (tName.startsWith("d_cust_addr")) {
      String type = DatabaseManager.configHolder.getAddressType();
      String custId = DatabaseManager.configHolder.getCustomerId();
      linkInfo.addElement(new String[] {"type", type, type});
      linkInfo.addElement(new String[] {"cust_id", custId, custId});
    } else if (tName.startsWith("d_supply_addr")) {
      String type = DatabaseManager.configHolder.getAddressType();
      String supplyId = DatabaseManager.configHolder.getSupplierId();
      linkInfo.addElement(new String[] {"type", type, type});
      linkInfo.addElement(new String[] {"supply_id", supplyId, supplyId});
    }

    // 載入主檔/明細檔資料設定
    this.columnDefs = RecordDao.readColumnMetadata(this.conn, this.tableName, master1Headers);
    // When the first read returns no columns, one more identical read is tried before giving up.
    if (this.columnDefs.size() == 0) {
      this.columnDefs = RecordDao.readColumnMetadata(this.conn, this.tableName, master1Headers);
    }
    this.detailColumnDefs =
        RecordDao.readColumnMetadata(this.conn, this.detailTableName, detail1Headers);
    if (this.detailColumnDefs.size() == 0) {
      this.detailColumnDefs =
          RecordDao.readColumnMetadata(this.conn, this.detailTableName, detail1Headers);
    }
    // Returns before any window is built when either table has no column definitions; the parent
    // shell's re-enable at the end of the constructor is then not reached.
    if (this.columnDefs.size() == 0 || this.detailColumnDefs.size() == 0) {
      return;
    }

    prompt = "※修改資料直接點選欄位" + "※";
    // 初始化資料
    this.fieldValues = RecordDao.mergeRowDefaults(this.columnDefs, linkInfo);
    this.sortKey = RecordDao.buildRangeCondition(this.tableName, this.fieldValues);
    // 主檔台 : 預設第一筆主、明細檔
    this.keyIndexes = RecordDao.selectRowsByIndex(this.columnDefs, sp);
    this.masterRows =
        RecordDao.runLoadWithProgress(this.conn, this.tableName, this.columnDefs, this.sortKey);
    // Row 0 is the first selection; fillMasterTable may later move selectedRow to the first row
    // that matches selectionData.
    this.selectedRow = 0;
    this.selectionData = RecordDao.getRowValues(this.columnDefs, this.masterRows, this.selectedRow);
    this.editRows = RecordDao.findRecordValues(this.conn, this.tableName, this.columnDefs, this.selectionData);
    this.detailRows =
        RecordDao.queryKeyedRows(this.conn, this.detailTableName, this.detailColumnDefs,
            this.columnDefs, this.selectionData);

    // 畫面設定及各項作業 *********************************************************************
    try {
      this.display = Display.getDefault();
      this.shell =
          new Shell(parentShell, SWT.CLOSE | SWT.MIN | SWT.BORDER);
      this.cursor = new Cursor(display, SWT.CURSOR_HAND);
      Monitor[] monitors = display.getMonitors();
      // The window takes the full width and 90% of the height of the first monitor. On a 1920x1080
      // monitor at 0,0 it is 1920 by 972.
      int ShellWidth = (int) Math.round(monitors[0].getBounds().width * 1.00);
      int ShellHeight = (int) Math.round(monitors[0].getBounds().height * 0.90);
      shell.setLayout(new GridLayout(1, false));
      shell.setSize(ShellWidth, ShellHeight); // Sets the shell`s position and size.
      // Centres the window on the first monitor, clamping the offset at zero. With the numbers
      // above, x = 0 and y = (1080 - 972) / 2 = 54.
      int xPos =
          monitors[0].getBounds().x
              + Math.max(0, (monitors[0].getBounds().width - ShellWidth) / 2);
      int yPos =
          monitors[0].getBounds().y
              + Math.max(0, (monitors[0].getBounds().height - ShellHeight) / 2);
      shell.setBounds(xPos, yPos, ShellWidth, ShellHeight);
      shell.setBackground(new Color(display, new RGB(255, 0, 0)));
      shell.setText(title);

      // The FillLayout is replaced at once by a two-column grid. The header and edit groups share
      // the top row, and the detail and tool groups each span both columns below them.
      Composite compKeep = new Composite(shell, SWT.NONE);
      compKeep.setLayout(new FillLayout(SWT.HORIZONTAL));
      compKeep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      GridLayout gridLayoutKeep = new GridLayout();
      gridLayoutKeep.numColumns = 2; // 可分為1...N欄 >>建立表頭 ***************

      compKeep.setLayout(gridLayoutKeep);
      compKeep.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + treeCode));

      headerGroup = new Group(compKeep, SWT.NONE);
      headerGroup.setLayout(new GridLayout(5, false));
      headerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      headerGroup.setText("");
      headerGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + treeCode));

      // CHECK gives each master row a checkbox for the select-all, deselect and invert buttons;
      // the row contents are still created directly by fillMasterTable.
      masterTable = new Table(headerGroup, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.BORDER
          | SWT.FULL_SELECTION | SWT.VIRTUAL);
      GridData gridData3 = new GridData(GridData.FILL_BOTH);
      masterTable.setLayoutData(gridData3);
      masterTable.setBackground(new Color(display, new RGB(255, 255, 208)));
      masterTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

      // Replaces the layout data set above so the table spans all five columns of the header grid;
      // the buttons then flow into the rows below it, five per row.
      masterTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

      // Each entry is {label, type}. Integer and numeric types are right-aligned, tested with
      // startsWith on the type.
      Vector tableList = RecordDao.buildSelectedPrintRows(tableName, columnDefs);
      TableColumn[] tbColumns = new TableColumn[tableList.size()];
      for (int i = 0; i < tbColumns.length; i++) {
        String label = ((String[]) tableList.get(i))[0];
        String type = ((String[]) tableList.get(i))[1];
        tbColumns[i] =
            new TableColumn(masterTable, (type.startsWith("int") || type.startsWith("num")) ? SWT.RIGHT
                : SWT.LEFT);
        tbColumns[i].setResizable(true);
        tbColumns[i].setText(label);
        // The master columns share 46% of the window width, e.g. 1920 * 0.46 / 8 columns = 110
        // pixels each; packColumns later resizes them to their content.
        tbColumns[i].setWidth((int) (ShellWidth * 0.46 / tbColumns.length));
        final int fI = i;
        SortAction ls =
            new SortAction(this, fI);
        // Headers containing "|" get no sort listener and no tooltip. The tooltip says forward or
        // reverse according to dir at the moment it is built.
        if (!tbColumns[fI].getText().contains("|")) {
          tbColumns[fI].setToolTipText(((dir == SWT.UP) ? "順向" : "逆向") + "排序");
          tbColumns[fI].addListener(SWT.Selection, ls);
        }
      }
      masterTable.setSortColumn(tbColumns[0]);
      masterTable.setSortDirection(SWT.UP);
      masterTable.setFont(DatabaseManager.fontRegistry.getFont(10));
      masterTable.setHeaderVisible(true);
      masterTable.setLinesVisible(true);

      // The data, measure and selection handlers all receive this editor so they can read its rows
      // and refill its tables.
      masterTable.addListener(SWT.SetData, new LazyGridItemListener(this));
      masterTable.addListener(SWT.MeasureItem,
          new EditorHost(this));
      masterTable.addListener(SWT.Selection,
          new TableSelectionHandler(this));
      // 查詢鈕 ****

      selectAllButton = new Button(headerGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
      selectAllButton.setText("全選");
      selectAllButton.setCursor(cursor);
      selectAllButton.addSelectionListener(new SelectAllListener(this));

      deselectAllButton = new Button(headerGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
      deselectAllButton.setText("全不選");
      deselectAllButton.setCursor(cursor);
      deselectAllButton.addSelectionListener(new DeselectAllListener(this));

      invertButton = new Button(headerGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
      invertButton.setText("反向選");
      invertButton.setCursor(cursor);
      invertButton.addSelectionListener(new InvertSelectListener(this));

      rangeButton = new Button(headerGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
      rangeButton.setText("範圍");
      rangeButton.setCursor(cursor);
      rangeButton.addSelectionListener(new RangeSelectListener(this));

      searchButton = new Button(headerGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
      searchButton.setText("搜尋");
      searchButton.setCursor(cursor);
      searchButton.addSelectionListener(new SearchListener(this));

      // 單號呼叫鈕 ****
      if (callButtons != null) {
        for (int i = 0; i < callButtons.length; i++) {
          String menuName = (String) callList.get(i);
          callButtons[i] = new Button(headerGroup, SWT.BORDER | SWT.CENTER | SWT.PUSH);
          callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
          callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
          callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
          callButtons[i].setText(menuName);
          callButtons[i].setCursor(cursor);
          callButtons[i].addSelectionListener(new MenuActionListener(this, menuName));
        }
      }

      // >>建立編輯群組 ***************
      editGroup = new Group(compKeep, SWT.NONE);
      editGroup.setLayout(new GridLayout(5, false));
      editGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      editGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
      editGroup.setText(prompt);
      editGroup.setEnabled(true);
      editGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + treeCode));

      editTable = new Table(editGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER
          | SWT.FULL_SELECTION | SWT.VIRTUAL);
      GridData gridData3B = new GridData(GridData.FILL_BOTH);
      editTable.setLayoutData(gridData3B);
      editTable.setCursor(cursor);
      editTable.setBackground(new Color(display, new RGB(255, 255, 208)));
      editTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

      // Spans all five columns, so the five edit buttons below share one row.
      editTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
      // Four fixed columns: a marker, the field name, the set value and the mapped value. These
      // are the column indexes 0 to 3 that fillEditTable, fillSelectedValues and checkBeforeSave
      // rely on.
      String[] captions = {" ", "欄位名稱※", "設定值", "對應值※"};
      TableColumn[] editColumns = new TableColumn[4];
      for (int i = 0; i < captions.length; i++) {
        editColumns[i] = new TableColumn(editTable, (i == 0) ? SWT.CENTER : SWT.LEFT);
        editColumns[i].setText(captions[i]);
        // The four edit columns share 54% of the window width, e.g. 1920 * 0.54 / 4 = 259 pixels,
        // before packing.
        editColumns[i].setWidth((int) (ShellWidth * 0.54 / captions.length));
        editColumns[i].setResizable(true);
      }
      editTable.setFont(DatabaseManager.fontRegistry.getFont(11));
      editTable.setHeaderVisible(true);
      editTable.setLinesVisible(true);

      editTable.addListener(SWT.SetData, new LazyRowFiller(this));
      editTable.addListener(SWT.MouseDown, new TableClickHandler(this,
          0, false));
      editTable.addListener(SWT.MeasureItem, new MeasureItemHandler(this));
      // The item count matches the number of edit rows.
      editTable.setItemCount(this.editRows.size());

      // One tooltip listener handles dispose, mouse move and hover, and it is given the hide
      // listener so it can close tips it opens.
      TipHideListener tipHideListener = new TipHideListener(this);
      TooltipListener toolTipListener = new TooltipListener(this, tipHideListener);
      editTable.addListener(SWT.Dispose, toolTipListener);
      editTable.addListener(SWT.MouseMove, toolTipListener);
      editTable.addListener(SWT.MouseHover, toolTipListener);

      // 存檔鈕 ****
      saveButton = new Button(editGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
      saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
      saveButton.setText("存檔結束");
      saveButton.setCursor(cursor);
      // The editing buttons start disabled; setEditMode(false) enables them and setEditMode(true)
      // disables them again.
      saveButton.setEnabled(false);
      RefreshListener selectionListener = new RefreshListener(this);
      saveButton.addSelectionListener(selectionListener);
      // 取消鈕 ****
      cancelButton = new Button(editGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      cancelButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
      cancelButton.setText("不存檔結束");
      cancelButton.setCursor(cursor);
      cancelButton.setEnabled(false);
      ToggleModeListener cancelListener = new ToggleModeListener(this);
      cancelButton.addSelectionListener(cancelListener);
      // 插入鈕 ****
      insertButton = new Button(editGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
      insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      insertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
      insertButton.setText("插入");
      insertButton.setCursor(cursor);
      insertButton.setEnabled(false);
      insertButton.addSelectionListener(new InsertRowListener(this));
      // 刪除鈕 ****
      deleteButton = new Button(editGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      deleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
      deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
      deleteButton.setText("刪除");
      deleteButton.setCursor(cursor);
      deleteButton.setEnabled(false);
      deleteButton.addSelectionListener(new DeleteRowListener(this));
      // 套餐引用鈕 ****
      assembleButton = new Button(editGroup, SWT.BORDER | SWT.LEFT | SWT.PUSH);
      assembleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
      assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      assembleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Assemble"));
      assembleButton.setText("引用套餐");
      assembleButton.setCursor(cursor);
      assembleButton.setEnabled(false);
      FillFromSourceListener assembleListener = new FillFromSourceListener(this);
      assembleButton.addSelectionListener(assembleListener);

      // The assemble button is shown, with a different caption, only for the d_cust_recomm table;
      // for every other table it is hidden.
      if (tableName.equals("d_cust_recomm")) {
        assembleButton.setVisible(true);
        assembleButton.setText("引用車檢項目");
      } else {
        assembleButton.setVisible(false);
      }

      // 建立明細群組 ***************
      detailGroup = new Group(compKeep, SWT.NONE);
      detailGroup.setLayout(new GridLayout(1, false));
      // The detail group spans both columns of the outer grid, under the header and edit groups.
      detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      detailGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
      detailGroup.setText("");
      detailGroup.setEnabled(true);
      detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + treeCode));

      detailTable = new Table(detailGroup, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.BORDER
          | SWT.FULL_SELECTION | SWT.VIRTUAL);
      GridData gridData3C = new GridData(GridData.FILL_BOTH);
      detailTable.setLayoutData(gridData3C);
      detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
      detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

      detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      // Unlike the master columns, types are matched with contains, and "float" also right-aligns.
      Vector detailTableList = RecordDao.buildDisplayRows(detailColumnDefs);
      TableColumn[] detailTableColumns = new TableColumn[detailTableList.size()];
      for (int i = 0; i < detailTableColumns.length; i++) {
        String label = ((String[]) detailTableList.get(i))[0];
        String type = ((String[]) detailTableList.get(i))[1];
        detailTableColumns[i] =
            new TableColumn(detailTable, (type.contains("int") || type.contains("num") || type
                .contains("float")) ? SWT.RIGHT
                : SWT.LEFT);
        detailTableColumns[i].setResizable(true);
        // The "※" and "㊣" markers are removed from the header text and shown as icons instead. "※"
        // is tested first, so a label carrying both keeps the "㊣" character in its text and gets
        // the "M_x" icon.
        if (label.contains("※")) {
          label = label.replace("※", "");
          detailTableColumns[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
        } else if (label.contains("㊣")) {
          label = label.replace("㊣", "");
          detailTableColumns[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
        }
        detailTableColumns[i].setText(label);
        detailTableColumns[i].setWidth((int) (ShellWidth * 0.54 / detailTableColumns.length));
      }

      detailTable.setFont(DatabaseManager.fontRegistry.getFont(9));
      detailTable.setHeaderVisible(true);
      detailTable.setLinesVisible(true);

      detailTable.addListener(SWT.SetData, new LazyDetailItemListener(this));
      detailTable.addListener(SWT.MeasureItem, new RowHeightListener(this));
      detailTable.addListener(SWT.Selection, new KeyQueryListener(this));
      detailTable.addListener(SWT.MouseDown, new CellClickListener(this,
          0, false));

      // 建立表尾-工具列群組 ***************
      String[] toolNames = {"整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開"};
      Image[] toolImages =
          {DatabaseManager.imageRegistry.getImageByName("Reflush"), DatabaseManager.imageRegistry.getImageByName("Page_up"),
              DatabaseManager.imageRegistry.getImageByName("Page_down"), DatabaseManager.imageRegistry.getImageByName("Page_top"),
              DatabaseManager.imageRegistry.getImageByName("Page_bott"), DatabaseManager.imageRegistry.getImageByName("Plus"),
              DatabaseManager.imageRegistry.getImageByName("Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"),
              DatabaseManager.imageRegistry.getImageByName("Quit")};
      toolGroup = new Group(compKeep, SWT.NONE);
      toolGroup.setLayout(new GridLayout(1, false));
      toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
      GridLayout gridLayoutTool = new GridLayout();
      // One grid column per tool keeps all nine tool bars on a single row at the bottom.
      gridLayoutTool.numColumns = toolNames.length;
      toolGroup.setLayout(gridLayoutTool);
      toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));

      toolBars = new ToolBar[toolNames.length];
      for (int i = 0; i < toolBars.length; i++) {
        toolBars[i] = new ToolBar(toolGroup, SWT.FLAT);
        toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
        toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
        toolBars[i].setBackground(new Color(display, new RGB(128, 255, 0)));
        toolBars[i].setCursor(cursor);
        final ToolItem item = new ToolItem(toolBars[i], SWT.PUSH);
        item.setText(toolNames[i]);
        item.setImage(toolImages[i]);
        ToolbarActionListener tl =
            new ToolbarActionListener(this, item, title);
        item.addSelectionListener(tl);
      }

      shell.addListener(SWT.Traverse, new TraverseSuppressListener(this));
      // The shell is opened before the tables are filled, and the three fills run only after every
      // widget they touch exists.
      shell.open(); // Opens the shell.
      fillMasterTable();
      fillEditTable();
      fillDetailTable();

      // 事件監聽
      // *************************************************************************************
      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception e) {
      // Any exception while building or running the window is printed with the class and method
      // name, and then the parent is re-enabled.
      System.err.println(SqlUtil.getClassName() + "."
          + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
    }
    parentShell.setEnabled(true);
  }

  /*************************************************************************************************
   * 依資料表與編輯表調整欄位大小
   * 
   * @param table
   */
  final void packColumns(Table table) {
    // Sizes every column of the given table to fit its header and current cells, replacing the
    // proportional widths set at build time.
    for (TableColumn column : table.getColumns()) {
      column.pack();
    }
  }

  /*************************************************************************************************
   * 填充主檔表格
   */
  // -----------------------------------------------------------------------------------------------
  final void fillMasterTable() {
    // Rebuilds the master list from masterRows with redraw turned off, then restores the selection
    // and the total count in the header group title.
    TableItem rw = null;
    masterTable.removeAll();
    masterTable.setRedraw(false);
    boolean rowLocated = false;
    for (int i = 0; i < masterRows.size(); i++) {
      rw = new TableItem(masterTable, SWT.NONE);
      rw.setText((String[]) this.masterRows.get(i));
      // Only the first row that matches selectionData is taken; later matches are ignored once
      // rowLocated is set.
      if (!rowLocated && selectionData.size() > 0) {
        if (RecordDao.rowMatchesTable(columnDefs, selectionData, masterTable, i)) {
          selectedRow = i;
          rowLocated = true;
        }
      }
      for (int j = 0; j < masterTable.getColumnCount(); j++) {
        // Columns whose header contains "金額" get red text in every row.
        if (masterTable.getColumn(j).getText().contains("金額")) {
          rw.setForeground(j, new Color(this.display, new RGB(255, 0, 0)));
        }
        String jpgFile = rw.getText(j);
        // A cell ending in ".jpg", in any letter case, is loaded as a 54x66 image and its text is
        // cleared. When the image cannot be loaded the cell is left blank.
        if (jpgFile.toLowerCase().endsWith(".jpg")) {
          Image image = SqlUtil.loadImage(rw.getText(j), 54, 66);
          if (image != null) {
            rw.setImage(j, image);
          }
          rw.setText(j, "");
        }
      }
    }
    masterTable.setRedraw(true);
    // Scrolls to the selected row and selects it, whether it was just found or kept from before.
    masterTable.setTopIndex(selectedRow);
    masterTable.setSelection(selectedRow);
    // When no row matched, the row at the previous selectedRow index is read back through
    // RecordDao.
    if (!rowLocated) {
      RecordDao.readTableRow(columnDefs, masterTable, selectedRow);
    }
    headerGroup.setText("總筆數 " + masterTable.getItemCount());
    packColumns(masterTable);
  }

  /*************************************************************************************************
   * 填充編輯表格
   */
  // -----------------------------------------------------------------------------------------------
  final void fillEditTable() {
    // Rebuilds the edit table: one item per editRows entry, coloured and marked from the column
    // definition at the same index.
    TableItem rw = null;
    editTable.removeAll();
    editTable.setRedraw(false);
    for (int i = 0; i < editRows.size(); i++) {
      rw = new TableItem(editTable, SWT.NONE);
      rw.setText((String[]) editRows.get(i));
      // Relies on columnDefs having an entry for every index in editRows, and each entry having at
      // least 13 elements.
      Vector tb1 = columnDefs;
      Color red = new Color(Display.getDefault(), new RGB(0, 255, 128));
      Color red1 = new Color(Display.getDefault(), new RGB(255, 0, 0));
      Color red2 = new Color(Display.getDefault(), new RGB(128, 0, 64));
      Color red3 = new Color(Display.getDefault(), new RGB(0, 0, 255));
      String value = ((String[]) tb1.get(i))[0]; // 目前資料
      String clas = ((String[]) tb1.get(i))[3]; // 欄位型態
      String clas1 = ((String[]) tb1.get(i))[9]; // =該欄主/明細鍵/限編輯/限制區間
      boolean req = ((String[]) tb1.get(i))[10].toLowerCase().equals("y"); // 必填
      String lookupSpec = ((String[]) tb1.get(i))[11];
      String checkTable = ((String[]) tb1.get(i))[12]; // 合法值對應
      // Fixed colours for every row: a blue marker, a green background under the name, and dark
      // purple mapped values. The value column turns red for int or num types, and the name turns
      // red when the field is required.
      rw.setForeground(0, red3); // 第一欄B
      rw.setBackground(1, red); // 第二欄G
      rw.setForeground(3, red2); // 第四欄V

      if (clas.contains("int") || clas.contains("num")) {
        rw.setForeground(2, red1); // 第三欄R
      }
      if (req) {
        rw.setForeground(1, red1); // 第二欄R
      }

      // 第一欄加入標記
      if (clas1.equals("x")) {
        // Each row gets at most one marker, in this order: key column "x", then a preset value,
        // then a lookup spec, then a check table. A key column with a preset value therefore still
        // shows ★.
        rw.setText(0, "★"); // 主鍵
      } else if (value.length() > 0) {
        rw.setText(0, "⊙"); // 給定值
      } else if (lookupSpec.length() > 0) {
        rw.setText(0, "∥"); // 限編輯欄位
      } else if (checkTable.length() > 0) {
        rw.setText(0, "⊕"); // 合法值對應
      }
    }
    editTable.setRedraw(true);
    packColumns(editTable);
  }

  /*************************************************************************************************
   * 填充明細表格
   */
  // -----------------------------------------------------------------------------------------------
  final void fillDetailTable() {
    // Rebuilds the detail list from detailRows. Quantity, unit price and amount columns are
    // coloured by an exact header match, not the contains test the master table uses.
    TableItem rw = null;
    detailTable.removeAll();
    detailTable.setRedraw(false);
    for (int i = 0; i < detailRows.size(); i++) {
      rw = new TableItem(detailTable, SWT.NONE);
      rw.setText((String[]) detailRows.get(i));
      for (int j = 0; j < detailTable.getColumnCount(); j++) {
        if (detailTable.getColumn(j).getText().equals("數量")) {
          rw.setForeground(j, new Color(display, new RGB(0, 0, 255)));
        } else if (detailTable.getColumn(j).getText().equals("單價")) {
          rw.setForeground(j, new Color(display, new RGB(128, 0, 128)));
        } else if (detailTable.getColumn(j).getText().equals("金額")) {
          rw.setForeground(j, new Color(display, new RGB(255, 0, 0)));
        }
      }
    }
    detailTable.setRedraw(true);
    packColumns(detailTable);
  }



  /*************************************************************************************************
   * 焦點移至上欄
   * 
   * @param dataTexts
   * @param dataCombos
   * @param row
   * @param column
   **/
  private void focusPrevious(Text[][] dataTexts, CCombo[][] dataCombos, int row, int column) {
    // Reference equality tells the grids apart: the edit grid moves upward through column 2,
    // taking the first editable Text or any non-null combo. It returns even if nothing is found
    // above.
    if (dataTexts == editTexts) {
      for (int i = row - 1; i >= 0; i--) { // 處理編輯表格
        if (dataTexts[i][2] != null && dataTexts[i][2].getEditable()) { // 處理合法編輯欄位
          dataTexts[i][2].setFocus();
          return;
        }
        if (dataCombos[i][2] != null) { // 處理合法編輯欄位
          dataCombos[i][2].setFocus();
          return;
        }
      }
      return;
    } else {
      // In the detail grid, the search first walks left in the same row, testing the Text before
      // the combo in each cell.
      for (int i = column - 1; i >= 0; i--) { // 處理明細表格
        if (dataTexts[row][i] != null && dataTexts[row][i].getEditable()) { // 處理合法編輯欄位
          dataTexts[row][i].setFocus();
          return;
        }
        if (dataCombos[row][i] != null) { // 處理合法編輯欄位
          dataCombos[row][i].setFocus();
          return;
        }
      }

      // When nothing is found to the left, the previous row is searched from its first column, so
      // focus lands on that row's leftmost editable cell.
      if (--row >= 0) {
        for (int i = 0; i < dataTexts[row].length; i++) { // 處理上一列
          if (dataTexts[row][i] != null && dataTexts[row][i].getEditable()) { // 處理合法編輯欄位
            dataTexts[row][i].setFocus();
            return;
          }
          if (dataCombos[row][i] != null) { // 處理合法編輯欄位
            dataCombos[row][i].setFocus();
            return;
          }
        }
      }
    }
    // 明細表格搜尋完無法觸及，則由編輯表格從後搜尋對應編輯欄位
    for (int i = editTexts.length - 1; i >= 0; i--) {
      if (editTexts[i][2].getEditable()) { // 處理合法編輯欄位
        editTexts[i][2].setFocus();
        break;
      }
    }
  }

  /*************************************************************************************************
   * 焦點移至下欄
   * 
   * @param dataTexts
   * @param dataCombos
   * @param row
   * @param column
   **/
  final void focusNext(Text[][] dataTexts, CCombo[][] dataCombos, int row, int column) {
    // The edit grid moves downward through column 2. After its last editable row, focus passes to
    // the first row of the detail grid.
    if (dataTexts == editTexts) {
      for (int i = row + 1; i < dataTexts.length; i++) { // 處理編輯表格
        if (dataTexts[i][2] != null && dataTexts[i][2].getEditable()) { // 處理合法編輯欄位
          dataTexts[i][2].setFocus();
          return;
        }
        if (dataCombos[i][2] != null) { // 處理合法編輯欄位
          dataCombos[i][2].setFocus();
          return;
        }
      }
      // Detail column 0 is skipped when entering the detail grid. detailCombos is expected to
      // exist whenever detailTexts does.
      if (detailTexts != null) {
        for (int i = 1; i < detailTexts[0].length; i++) { // 處理明細表格
          if (detailTexts[0][i] != null && detailTexts[0][i].getEditable()) { // 處理合法編輯欄位
            detailTexts[0][i].setFocus();
            return;
          }
          if (detailCombos[0][i] != null) { // 處理合法編輯欄位
            detailCombos[0][i].setFocus();
            return;
          }
        }
      }
      // The edit branch returns here, so only the detail branch can fall through to the save
      // window at the end.
      return;
    } else {
      // In the detail grid, the search walks right in the same row, then moves to the next row
      // starting from its first column.
      for (int i = column + 1; i < dataTexts[row].length; i++) { // 處理明細表格
        if (dataTexts[row][i] != null && dataTexts[row][i].getEditable()) { // 處理合法編輯欄位
          dataTexts[row][i].setFocus();
          return;
        }
        if (dataCombos[row][i] != null) { // 處理合法編輯欄位
          dataCombos[row][i].setFocus();
          return;
        }
      }
      // When the last row has no later field, control falls through and showProgress(true) opens
      // the save window.
      if (++row < dataTexts.length) {
        for (int i = 0; i < dataTexts[row].length; i++) { // 處理下一列
          if (dataTexts[row][i] != null && dataTexts[row][i].getEditable()) { // 處理合法編輯欄位
            dataTexts[row][i].setFocus();
            return;
          }
          if (dataCombos[row][i] != null) { // 處理合法編輯欄位
            dataCombos[row][i].setFocus();
            return;
          }
        }
      }
    }
    // 已經無後續欄位，則告知存檔
    this.showProgress(true);
  }

  /**
   * 列表編輯處理
   * 
   * @param event
   * @param cellTable
   * @param colName
   * @param clas
   * @param digits
   * @param limitY
   * @param checkTable
   * @param lookupB
   * @param mustY
   * @param lv
   * @param lw
   * @param ln
   * @param dataText
   * @param dataCombo
   */
  @SuppressWarnings("unused")
  final void handleFocusEvent(Event event, Table cellTable,
      String colName, String clas, int digits,
      boolean limitY, String checkTable, String lookupB, boolean mustY,
      String lv, int lw, int ln, Text[][] dataText,
      CCombo[][] dataCombo) {
    // Return or Escape first validates the field; lw and ln are the row and column, and lv is
    // passed on as the length rule.
    if ((event.type == SWT.Traverse && (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ESCAPE))) {
      String objName = event.widget.toString();
      boolean flag1 = validateField(objName, cellTable, colName, clas, digits, limitY,
          checkTable, lookupB, mustY, lv, lw, ln, dataText, dataCombo);
      if (flag1) {
        // A valid field ends editing on Escape by opening the save window with saveFlag; on Return
        // it moves focus to the next field.
        if (event.detail == SWT.TRAVERSE_ESCAPE) { // 回歸表面編輯前檢查
          this.showProgress(saveFlag);
        } else {
          this.focusNext(dataText, dataCombo, lw, ln);
        }
      } else {
        // An invalid field keeps focus. The widget's toString, which starts with its class name,
        // decides whether the Text or the combo cell is focused again.
        if (objName.contains("Text") && dataText[lw][ln] != null) {
          dataText[lw][ln].setFocus();
        } else if (dataCombo[lw][ln] != null) {
          dataCombo[lw][ln].setFocus();
        }
      }
    } else if (event.type == SWT.FocusOut) {
      // Leaving a field marks it yellow.
      String objName = event.widget.toString();
      if (objName.contains("Text")) {
        if (dataText[lw][ln] != null) {
          dataText[lw][ln].setBackground(new Color(display, new RGB(255, 255, 0)));
        }
      } else if (objName.contains("CCombo")) {
        if (dataCombo[lw][ln] != null) {
          dataCombo[lw][ln].setBackground(new Color(display, new RGB(255, 255, 0)));
        }
      }
    } else if (event.type == SWT.FocusIn) { // CCombo, Text,
      // Entering an editable Text puts the caret at the end, colours it orange and selects all of
      // its text. A read-only Text turns green and passes focus on.
      String objName = event.widget.toString();
      if (objName.contains("Text")) {
        if (dataText[lw][ln] != null && dataText[lw][ln].getEditable()) { // 目前為可編輯欄位
          dataText[lw][ln].setSelection(dataText[lw][ln].getText().length());
          dataText[lw][ln].setBackground(new Color(display, new RGB(255, 128, 0)));
          dataText[lw][ln].selectAll();
        } else {
          dataText[lw][ln].setBackground(new Color(display, new RGB(0, 255, 128)));
          this.focusNext(dataText, dataCombo, lw, ln);
        }
      } else if (objName.contains("CCombo")) {
        if (dataCombo[lw][ln] == null) {
          dataCombo[lw][ln].setBackground(new Color(display, new RGB(0, 255, 128)));
          this.focusNext(dataText, dataCombo, lw, ln);
        } else {
          // Combos get the same orange focus colour as editable Text fields.
          dataCombo[lw][ln].setBackground(new Color(display, new RGB(255, 128, 0)));
        }
      }
    }
  }


  /**
   * 遮罩處理。
   * 依其值 u=轉大寫;l=轉小寫;i=正整數;d=正實數;I=整數;D=實數;t=時間;T=日期及時間;s=數字及底線;c=數字及斜線
   * 
   * @param event
   * @param text
   **/
  static void applyInputMask(VerifyEvent event, String text) {
    // Acts only when exactly one character is typed and a mask is set, so pastes of several
    // characters and deletions pass unchanged. The filters test each character alone, so "1.2.3"
    // still passes mask "d" and "5-" passes "I".
    if (event.text.length() == 1 && text.length() > 0) {
      if (text.equals("u")) {
        event.text = event.text.toUpperCase(); // 輸入字轉大寫
      } else if (text.equals("l")) {
        event.text = event.text.toLowerCase(); // 輸入字轉小寫
      } else if (text.equals("i")) { // 過濾 : 正整數
        String check = "0123456789"; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("d")) { // 正實數
        String check = "0123456789."; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("I")) { // 過濾 : 正及負整數
        String check = "-0123456789"; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("D")) { // 正及負實數
        String check = "-0123456789."; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("t")) { // 時間
        String check = "0123456789:"; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("T")) { // 日期/時間
        String check = "0123456789:/ "; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("s")) { // 數字及底線
        String check = "0123456789_"; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      } else if (text.equals("c")) { // 數字及斜線
        String check = "0123456789/"; // 偵測合法字
        if (check.indexOf(event.text) < 0) {
          event.doit = false;
        }
      }
    }
  }

  /**
   * 按鍵處理 : F1 選定欄位、F2 片語、上下鍵移動焦點
   * 
   * @param event
   * @param cellTable
   * @param colName
   * @param clas
   * @param digits
   * @param lv
   * @param limitY
   * @param checkTable
   * @param lookupB
   * @param lookupRule
   * @param mustY
   * @param lw
   * @param row
   * @param column
   * @param dataText
   * @param dataCombo
   * @see void applyInputMask(VerifyEvent event, String colName)
   * 
   **/
  @SuppressWarnings("unused")
  final void handleKeyEvent(KeyEvent event, Table cellTable,
      String colName, String clas, int digits,
      String lv, boolean limitY, String checkTable, String lookupB,
      String lookupRule, boolean mustY, String lw, int row,
      int column, Text[][] dataText, CCombo[][] dataCombo) {
    // F1 opens the picker named by lv or, failing that, the multi-select dialog for checkTable; F2
    // opens the phrase picker. The arrow keys validate the field and then move focus.
    String objName = event.widget.toString();
    if (event.keyCode == SWT.F1 || event.keyCode == SWT.F1) {
      if (objName.contains("Text") && lv.length() > 0) {
        Text txtB = ((Text) (Object) event.widget);
        openPicker(dataText, lv, txtB.getText(), row, column); // F1 : 選定欄位
        String s = dataText[row][column].getText();
        dataText[row][column].setText(s);
        // Here lookupB is passed as validateField's check table, lookupRule as its lookup rule and
        // lw as its length rule. The validation result is ignored, and focus always moves on.
        boolean flag3 = validateField(objName, cellTable, colName, clas, digits, limitY,
            lookupB, lookupRule, mustY, lw, row, column, dataText, dataCombo);
        this.focusNext(dataText, dataCombo, row, column);
      } else if (objName.contains("Text") && checkTable.length() > 0) {
        // The dialog runs on its own thread; the cell is refreshed from the Text right after the
        // thread starts.
        new Thread(new MultiSelectDialog(shell, checkTable, dataText, row, column))
            .start();
        this.refreshCell(cellTable, row, column, dataText);
        this.focusNext(dataText, dataCombo, row, column);
      }
    } else if ((event.keyCode == SWT.F2 || event.keyCode == SWT.F2) && objName.contains("Text")) {
      Text txtB = ((Text) (Object) event.widget);
      openPicker(dataText, "phrase", txtB.getText(), row, column); // F2 : 片語
      String s = dataText[row][column].getText();
      dataText[row][column].setText(s);
      boolean flag3 = validateField(objName, cellTable, colName, clas, digits, limitY,
          lookupB, lookupRule, mustY, lw, row, column, dataText, dataCombo);
      this.focusNext(dataText, dataCombo, row, column);
    } else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP
        || event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
      boolean flag3 = validateField(objName, cellTable, colName, clas, digits, limitY,
          lookupB, lookupRule, mustY, lw, row, column, dataText, dataCombo);
      if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) { // 上移
        this.focusPrevious(dataText, dataCombo, row, column);
      } else if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) { // 下移
        // In the detail grid, Down goes straight to the same column of the next row when one
        // exists. Otherwise focusNext picks the next field.
        if (dataText == detailTexts && row + 1 < dataText.length) {
          dataText[row + 1][column].setFocus();
        } else {
          this.focusNext(dataText, dataCombo, row, column);
        }
      }
    }
  }

  /**
   * 選定欄位/合法編輯處理
   * 
   * @param objName
   * @param cellTable
   * @param colName
   * @param clas
   * @param digits
   * @param limitY
   * @param checkTable
   * @param lookupRule
   * @param mustY
   * @param lengthRule
   * @param row
   * @param column
   * @param dataText
   * @param dataCombo
   * @return
   * @see void applyInputMask(VerifyEvent event, String colName)
   */
  final boolean validateField(String objName, Table cellTable,
      String colName, String clas, int digits,
      boolean limitY, String checkTable, String lookupRule, boolean mustY,
      String lengthRule, int row, int column, Text[][] dataText,
      CCombo[][] dataCombo) {
    // Runs the checks in order: length split, value validation, currency format, check-table
    // lookup, linked lookup and required value. Any failure makes the result false, but the later
    // steps still run.
    boolean returnB = true;
    // (1) 超過長度則截斷，多餘部分移至指定欄位
    if (objName.contains("Text") && lengthRule.length() > 0) {
      // The length rule is "max,count,target", split on commas or "@". With "10,5,4" and the 15
      // characters "ABCDEFGHIJKLMNO", column 4 receives "KLMNO" unless it already holds 5
      // characters, and the field keeps "ABCDEFGHIJ".
      String[] sp = lengthRule.replace(",", "@").split("@");
      String s = dataText[row][column].getText();
      if (sp.length == 3) {
        int fnMin = Integer.valueOf(sp[0]);
        int fnN = Integer.valueOf(sp[1]);
        int fnA = Integer.valueOf(sp[2]);
        // 自動流向下個欄位
        if (fnA >= 0 && s.length() == fnMin + fnN && dataText[row][fnA].getText().length() != fnN) {
          dataText[row][fnA].setText(s.substring(fnMin));
        }
        if (s.length() > fnMin) {
          dataText[row][column].setText(s.substring(0, fnMin));
        }
      }
    }
    // (3) 字面值檢核修正
    String s = "";
    if (objName.contains("Text")) {
      s = dataText[row][column].getText();
      // A value that fails RecordDao.validateFieldValue is blanked here and later written back as
      // empty.
      if (RecordDao.validateFieldValue(shell, colName, s, true, limitY)) { // 正確
      } else {
        s = "";
        returnB = false;
      }
    } else { // Combo
      s = dataCombo[row][column].getText();
      if (RecordDao.validateFieldValue(shell, colName, s, true, limitY)) { // 正確
      } else {
        s = "";
        returnB = false;
      }
      // For a combo, the checked text is written back to the combo and to its table cell, and that
      // column is packed.
      dataCombo[row][column].setText(s);
      if (dataCombo[row][column] != null) {
        TableItem rw = cellTable.getItems()[row];
        rw.setText(column, dataCombo[row][column].getText());
        TableColumn tcolumn = cellTable.getColumn(column);
        tcolumn.pack();
      }
    }
    // The Text at the same cell is set and copied into the table for both widget kinds, so that
    // Text must exist here.
    dataText[row][column].setText(s);
    this.refreshCell(cellTable, row, column, dataText);
    // Types without "var" are reformatted by DbUtil.formatCurrency with the given digits after the
    // value is stored.
    if (!clas.contains("var")) { // 非字串欄位則依位數格式化
      String s1 = dataText[row][column].getText();
      s1 = DbUtil.formatCurrency(s1, digits);
      dataText[row][column].setText(s1);
    }

    // Column + 1 receives the description for a known code, is cleared when the value is empty,
    // and an unknown code raises an error box; such fields need a neighbouring column.
    if (checkTable.length() > 0) { // 以對應表取對應資料或警告
      if (s.length() > 0) {
        String sD = RecordDao.queryScalar(conn, checkTable, s);
        if (sD == null) {
          MessageBox messageBox =
              new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
          messageBox.setText("");
          messageBox.setMessage("無此編號 : " + s + "\n\n");
          messageBox.open();
          returnB = false;
        } else {
          dataText[row][column + 1].setText(sD);
          if (sD.length() > 0) {
            this.refreshCell(cellTable, row, column + 1, dataText);
          }
        }
      } else {
        dataText[row][column + 1].setText("");
      }
    }
    if (lookupRule.length() != 0 && s.length() != 0) { // 要帶出且有本值
      // The lookup rule is
      // "table,keyColumn,valueColumn,target[,second][,extraColumn][,extraTarget]", separated by
      // commas or "@". For example, "item,item_no,price,5" with value "A01" reads price for
      // item_no A01 into column 5.
      String[] sp = lookupRule.replace(",", "@").split("@");
      if (sp.length >= 4) { // 至少有目標表、基本欄位、帶出欄位及帶與欄位
        String sr = sp[0]; // 目標資料表
        String ta = sp[1]; // 基本欄位
        String you = sp[2]; // 帶出本值欄位
        int ln3 = Integer.valueOf(sp[3]); // 直接帶與本值欄位
        int ln2 = -1;
        String where = "";
        int ln4 = -1;
        // A numeric fifth part is a second target for the looked-up value; anything else is taken
        // as an extra column to select. A sixth part overrides that extra column.
        if (sp.length >= 5) {
          if (DbUtil.isDigits(sp[4])) {
            ln2 = Integer.valueOf(sp[4]); // 帶與本值欄位(可缺欄<0)
          } else {
            where = sp[4];
          }
        }
        if (sp.length >= 6) {
          where = sp[5]; // 額外帶出欄位
        }
        if (sp.length >= 7) {
          ln4 = Integer.valueOf(sp[6]); // 額外設定值欄位
        }
        PreparedStatement stmtB = null;
        try {
          String outB = ""; // 帶出本值
          String outC = ""; // 連動指定欄位
          // Only the key value is bound as a parameter; the table and column names from the rule
          // are joined into the SQL text. Only the first result row is read.
          stmtB =
              conn.prepareStatement("select " + you
                  + ((where.length() > 0) ? ("," + where) : "")
                  + " from " + sr + " where " + ta + "=?");
          stmtB.setString(1, s);
          ResultSet rsB = stmtB.executeQuery();
          if (rsB.next()) {
            outB = rsB.getString(1);
            if (where.length() > 0) {
              outC = rsB.getString(2);
            }
          }
          rsB.close();
          // Targets are filled only when they are empty or hold a numeric zero, so an entered
          // value is never overwritten; nothing is filled when the lookup finds no row.
          if (outB.length() > 0 && ln3 >= 0) {
            //
            // 確定目標欄位無值才自動填入;如原為數字0則自動更新
            //
            if (dataText[row][ln3].getText().length() == 0
                || (DbUtil.isDigits(dataText[row][ln3].getText()) && Double
                    .valueOf(dataText[row][ln3].getText()) == 0)) {
              dataText[row][ln3].setText(outB);
            }
            if (ln2 >= 0 && // 確保直接帶與本欄值
                (dataText[row][ln2].getText().length() == 0 || (Double
                    .valueOf(dataText[row][ln2].getText()) == 0))) {
              dataText[row][ln2].setText(outB);
            }
          }
          // The extra column's value goes to its target column under the same empty-or-zero rule.
          if (outC.length() > 0 && ln4 >= 0 && // 確保直接帶與本欄值
              (dataText[row][ln4].getText().length() == 0 || (DbUtil
                  .isDigits(dataText[row][ln4].getText()) && Double
                  .valueOf(dataText[row][ln4].getText()) == 0))) {
            dataText[row][ln4].setText(outC);
          }
        } catch (Exception sx) {
          // Lookup errors are printed and swallowed, and the validation result is left unchanged.
          System.err.println(SqlUtil.getClassName() + "."
              + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + sx);
        } finally {
          // The statement is closed whether the query succeeded or not; errors from closing are
          // ignored.
          try {
            stmtB.close();
          } catch (Exception ex) {
          }
        }
      }
    }
    // The required-value check uses s after validation, so a value blanked above as invalid also
    // triggers this message.
    if (mustY && s.length() == 0) {
      MessageBox messageBox =
          new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
      messageBox.setText("");
      messageBox.setMessage("此欄位必須要有資料!!\n\n");
      messageBox.open();
      returnB = false;
    }
    // 重新計算主檔
    FormDb.recalcTotals(tableName, detailTableName, columnDefs,
        detailColumnDefs, editTexts, detailTexts);
    // Totals were recalculated by FormDb just above, whatever the result of the checks.
    return returnB;
  }

  /** 
   * 以編輯欄位內容更新表格儲存格並調整欄寬
   * 
   **/
  final void refreshCell(Table cellTable, int row, int column,
      Text[][] dataText) {
    // Copies the Text content into the matching table cell and packs that column; a null Text
    // leaves the cell unchanged.
    if (dataText[row][column] != null) {
      TableItem rw = cellTable.getItems()[row];
      rw.setText(column, dataText[row][column].getText());
      TableColumn tcolumn = cellTable.getColumn(column);
      tcolumn.pack();
    }
  }

  /**
   * 開啟快速選擇或其他選擇窗
   * 
   **/
  final void openPicker(Text[][] dataText, String lv, String s,
      int row, int ln) {
    // 選日/月
    if (lv.equals("date") || lv.equals("date_time")
        || lv.equals("time") || lv.equals("shift")
        || lv.equals("month") || lv.equals("month_tw")) {
      // The date picker is placed relative to the editor window. For bounds 0,0 1920x972, half the
      // height is 486, so x = (1920 - 486) / 2 = 717 and y = (972 - 486) / 2 = 243.
      int xPos =
          shell.getBounds().x
              + Math.max(0, (shell.getBounds().width - shell.getBounds().height / 2) / 2);
      int yPos =
          shell.getBounds().y
              + Math.max(0, (shell.getBounds().height - shell.getBounds().height / 2) / 2);
      Thread itemThread =
          new Thread(new DateTimePickerDialog(shell, xPos, yPos, lv,
              s));
      itemThread.start();
      // The choice is read from the shared query state: the literal "null" clears the field, a
      // non-empty value replaces it, and an empty one leaves it.
      s = DatabaseManager.queryState.getValue();
      if (s.equals("null")) { // 刪除
        dataText[row][ln].setText("");
      } else if (s.length() > 0) {
        dataText[row][ln].setText(s);
      }
      dataText[row][ln].setFocus();
    } else if (lv.contains("webfile")) {
      // The file dialog starts in the configured work directory and shows all files.
      FileDialog fileDialog = new FileDialog(shell, SWT.SINGLE);
      fileDialog.setText("選擇檔案");
      fileDialog.setFilterPath(DatabaseManager.config.getWorkDir());
      String[] terms = {"*.*"};
      fileDialog.setFilterExtensions(terms);
      String selected = fileDialog.open();
      if (selected != null) {
        String[] fileNames = fileDialog.getFileNames();
        String first = "";
        // Builds full paths for the upload by adding a separator only when the filter path lacks
        // one. first ends up as the last selected name.
        for (int i = 0, n = fileNames.length; i < n; i++) {
          String path = fileDialog.getFilterPath();
          first = fileNames[i];
          if (path.charAt(path.length() - 1) != File.separatorChar) {
            path = path + File.separatorChar;
          }
          fileNames[i] = path + fileNames[i];
        }
        if (first.length() > 0) { // 有選定檔
          // The field stores only the file name, with "/" replaced by "-".
          dataText[row][ln].setText(first.replace("/", "-"));
          dataText[row][ln].setFocus();
          MessageBox messageBox =
              new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
          messageBox.setText("");
          messageBox.setMessage("是否要將檔案傳至網路主機 ?\n");
          int answer = messageBox.open();
          boolean overwrite = false;
          // 64 is the value of SWT.YES. The overwrite question is asked only after the user agrees
          // to upload.
          if (answer == 64) {
            messageBox =
                new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            messageBox.setText("");
            messageBox.setMessage("原有檔是否覆蓋 ?\n");
            answer = messageBox.open();
            overwrite = (answer == 64);
            String host = DatabaseManager.config.getFtpHost();
            String user = "supervisor";
            String pwd = DatabaseManager.config.getFtpPassword();
            String targetDir = "products";
            // The target directory defaults to "products"; an lv such as "webfile,images" uploads
            // to "images" instead.
            if (lv.contains(",")) {
              targetDir = lv.replace(",", "@").split("@")[1];
            }
            // A result of 0 counts as success; any other value is reported as a failure.
            int result = FtpProgressDialog.uploadWithProgress(shell, host, user, pwd, fileNames, targetDir,
                overwrite);
            messageBox =
                new MessageBox(shell, (result == 0) ? SWT.ICON_INFORMATION
                    : SWT.OK | SWT.ICON_ERROR);
            messageBox.setText("");
            messageBox.setMessage("傳送結果 : " + ((result == 0) ? "成功" : "失敗")
                + "\n");
            messageBox.open();
          }
        }
      }
      // 其他選擇
    } else if (lv.length() > 0) {
      int row1 = row;
      // A "(-1)" suffix prefixes the previous row's value to the search text. lv "model(-1)" on
      // row 3 with text "x" and "ABC" above becomes lv "model" and s "ABC@@x".
      if (lv.contains("(-1)")) {
        lv = lv.replace("(-1)", "");
        if (row1 - 1 >= 0) {
          s = dataText[row1 - 1][ln].getText() + "@@" + s;
        }
      }
      Thread itemThread =
          new Thread(new QuickSelectWindow(shell, lv, s));
      itemThread.start();
      // Only the first result is used, with the same "null" and empty rules as the date picker;
      // focus returns to the field either way.
      Vector dataV = DatabaseManager.queryState.getResults();
      if (dataV.size() > 0) {
        s = (String) dataV.get(0);
        if (s.equals("null")) { // 刪除
          dataText[row1][ln].setText("");
        } else if (s.length() > 0) {
          dataText[row1][ln].setText(s);
        }
      }
      dataText[row1][ln].setFocus();
    }
  }

  /**
   * 插入一列：以下各列下移並清空本列
   * 
   **/
  static void insertRow(Text[][] dataText, int row) {
    // TO DO 需推展至其他資料表
    for (int r = dataText.length - 2; r >= row; r--) {
      // Shifts rows from the given row downward by one, from the bottom up so no row is
      // overwritten before it is copied. The last row's old content is lost. With 5 rows and
      // insertion at 2, row 3 goes to 4, row 2 to 3, and row 2 is cleared.
      for (int c = 1; c < dataText[r].length; c++) {
        String s = dataText[r][c].getText();
        dataText[r + 1][c].setText(s);
      }
    }
    // Column 0 is neither moved nor cleared; every cell from column 1 on must be a Text.
    for (int c = 1; c < dataText[row].length; c++) {
      dataText[row][c].setText("");
    }
    // Focus goes to the first data column of the emptied row.
    dataText[row][1].setFocus();
  }

  /**
   * 清除一列
   * 
   **/
  static void clearRow(Text[][] dataText, int row) {
    // TO DO 需推展至其他資料表
    for (int c = 1; c < dataText[row].length; c++) {
      // Blanks every column from 1 on; column 0 keeps its text.
      dataText[row][c].setText("");
    }
  }


  /*************************************************************************************************
   * 填充選定值
   */
  // -----------------------------------------------------------------------------------------------
  final void fillSelectedValues() {
    // Copies edited values into the selected master row. Edit rows listed by FormDb.formIndexes
    // fill consecutive master columns, in edit-row order.
    if (masterTable.getItemCount() == 0) { // 無表頭資料不能編輯
      return;
    }
    int[] indexes = FormDb.formIndexes(tableName);
    int j = 0;
    for (int i = 0; i < editTable.getItemCount(); i++) { // 把編輯台設定值填入主檔選定列
      String value = editTexts[i][2].getText();
      String value1 = editTexts[i][3].getText(); // 合法值
      for (int k = 0; k < indexes.length; k++) { // 主檔設定值
        if (i == indexes[k]) {
          masterTable.getItem(selectedRow).setText(j, value);
          j++;
          // A non-empty position 13 adds the mapped value as an extra master column. With indexes
          // {0,2,5} and only row 2 flagged, master columns 0 to 3 get row 0, row 2's value, row
          // 2's mapped value and row 5.
          if (((String[]) columnDefs.get(i))[13].length() > 0) {
            masterTable.getItem(selectedRow).setText(j, value1);
            j++;
          }
          break;
        }
      }
    }
  }

  /*************************************************************************************************
   * 進度條
   */
  // -----------------------------------------------------------------------------------------------
  final void showProgress(boolean order) {
    try {
      // Shows a small window with a running bar while SaveThread works with the given order flag,
      // and blocks the caller in its own event loop until that window is disposed.
      final Display display = Display.getDefault();
      final Shell shell1 = new Shell(SWT.BORDER);
      Monitor[] muY = display.getMonitors();
      shell1.setSize(300, 60);
      // Centres the 300x60 window on the first monitor; on 1920x1080 it sits at 810,510.
      shell1.setBounds(muY[0].getBounds().x
          + Math.max(0, (muY[0].getBounds().width - 300) / 2),
          muY[0].getBounds().y
              + Math.max(0, (muY[0].getBounds().height - 60) / 2),
          300, 60);
      shell1.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
      final ProgressBar bar1 = new ProgressBar(shell1, SWT.HORIZONTAL | SWT.INDETERMINATE);
      bar1.setMinimum(0);
      bar1.setMaximum(100);
      bar1.setSelection(0);
      bar1.setBounds(6, 6, 280, 46);
      // SaveThread receives this editor, the display, the bar, the window and the order flag.
      SaveThread thread =
          new SaveThread(this, display,
              bar1, shell1, order);
      thread.start();
      shell1.setActive();
      // Events keep being dispatched while waiting, so the editor window still repaints during the
      // save.
      shell1.open();
      // SWT event loop
      while (!shell1.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception ex) {
      // Any failure while showing the window simply ends the call without a message.
      return;
    }
  }

  /*************************************************************************************************
   * 設定編輯與查詢模式
   * 
   * @param edit
   */
  // -----------------------------------------------------------------------------------------------
  final void setEditMode(boolean edit) {
    // TODO 加入快速選單
    if (!edit) {
      // false switches to editing: the header, toolbar, query and call controls are disabled, the
      // five edit buttons are enabled, and the edit group title tells the user to press Esc to
      // finish.
      headerGroup.setEnabled(false);
      toolGroup.setEnabled(false);
      saveButton.setEnabled(true);
      cancelButton.setEnabled(true);
      insertButton.setEnabled(true);
      deleteButton.setEnabled(true);
      assembleButton.setEnabled(true);
      selectAllButton.setEnabled(false);
      deselectAllButton.setEnabled(false);
      invertButton.setEnabled(false);
      rangeButton.setEnabled(false);
      searchButton.setEnabled(false);
      if (callButtons != null) {
        for (int i = 0; i < callButtons.length; i++) {
          callButtons[i].setEnabled(false);
        }
      }
      for (int i = 0; i < toolBars.length; i++) {
        toolBars[i].setEnabled(false);
      }
      editGroup.setText("按<Esc>結束編輯");
    } else {
      // true returns to browsing by reversing every one of those settings and restoring the
      // original prompt.
      headerGroup.setEnabled(true);
      toolGroup.setEnabled(true);
      saveButton.setEnabled(false);
      cancelButton.setEnabled(false);
      insertButton.setEnabled(false);
      deleteButton.setEnabled(false);
      assembleButton.setEnabled(false);
      selectAllButton.setEnabled(true);
      deselectAllButton.setEnabled(true);
      invertButton.setEnabled(true);
      rangeButton.setEnabled(true);
      searchButton.setEnabled(true);
      if (callButtons != null) {
        for (int i = 0; i < callButtons.length; i++) {
          callButtons[i].setEnabled(true);
        }
      }
      for (int i = 0; i < toolBars.length; i++) {
        toolBars[i].setEnabled(true);
      }
      editGroup.setText(prompt);
    }
  }

  // -----------------------------------------------------------------------------------------------
  /**
   * 檢驗日期與作廢
   * 
   */
  final boolean checkBeforeSave() { // 檢核日期與作廢
    // A non-empty void time in the value column stops the save with an error message.
    String abortTime = RecordDao.getCellByColumn(columnDefs, "void_time", editTable, 2);
    if (abortTime.length() > 0) { // 本單已作廢
      MessageBox messageBox =
          new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
      messageBox.setText("");
      messageBox.setMessage("本單已作廢\n\n");
      messageBox.open();
      return false;
    }
    // 日期檢查
    String s = RecordDao.getCellByColumn(columnDefs, "date", editTable, 2);
    // The date in the value column must pass the configured date limit check before saving can go
    // ahead.
    if (!DatabaseManager.configHolder.checkDateLimit(shell, s)) {
      return false;
    }
    return true;
  }

  // -----------------------------------------------------------------------------------------------

}
