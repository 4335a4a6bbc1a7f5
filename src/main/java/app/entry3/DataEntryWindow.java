/*
 * Builds and runs an SWT window for maintaining the rows of one database table. The constructor
 * loads column definitions, list rows and the current record through DataAccess. It then builds a
 * checkable, sortable record list on the left, a field/value detail table on the right, and a
 * toolbar below, and runs its own event loop until the window closes. refreshList and
 * refreshDetail rebuild the two tables from rows and detailRows, keeping selectedRow in step with
 * selectedRows. setEditMode, commitField and the focus helpers work with the listener classes
 * through shared fields such as textFields, comboFields, editing and changed. focusNext starts a
 * save through showProgress once no editable field is left.
 */
package app.entry3;

import app.table.GridRules;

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
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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
 * <p>Title: DataEntryWindow</p>
 *
 * <p>Description: SWT 樣式的資料維護視窗</p>
 */
public final class DataEntryWindow extends Thread implements Runnable {

  //顯示元件
  Shell window;
  Display display;
  /**
   * Hand cursor created once and shared by every button, the toolbars and the detail table.
   */
  private Cursor cursor;
  Group listGroup, fieldGroup, toolGroup;
  Table recordTable, detailTable;

  //資料庫操作介面
  Vector rows = new Vector();
  /**
   * One String[] per field of the current record, each shown as one detail table row. Its size
   * also sets detailTable's item count.
   */
  Vector detailRows;
  /**
   * One String[] per table column. setDeailImage reads element 0 as the field name, 3 as the type,
   * 9 as the key flag, 10 as not-null, 11 as the lookup and 12 as the relation.
   */
  Vector<String[]> columnDefs;
  Connection conn;
  /**
   * Default of 20 holds only until updatePageSize measures the laid-out table.
   */
  int listPageSize = 20;
  int detailPageSize = 20;

  //資料庫操作變數
  String sortKey = "";
  /**
   * Starting sort direction. It also picks the "順" or "逆" wording of every column header tooltip.
   */
  int dir = SWT.UP;
  /**
   * Index in rows of the record shown in the detail table. refreshList moves it to the first row
   * whose values match selectedRows.
   */
  int selectedRow = 0;
  String tableName;
  /**
   * Values of the selected record, taken from rows at selectedRow. refreshList compares them
   * against each list row to find the record again after a reload.
   */
  Vector selectedRows = new Vector();
  Vector listColumns;
  Vector visibleColumns;

  Button saveButton, cancelButton;
  Button selectAllButton, deselectAllButton, invertSelectButton;
  Button rangeButton, searchButton;
  Button callButtons[];
  ToolBar toolBars[];
  /**
   * Both flags start false, so the window opens in browse mode.
   */
  boolean editing = false; //是否編輯中
  boolean changed = false; //是否異動中
  private String prompt = "";

  /**
   * Editor grid indexed [row][column], where column 2 holds the value. The focus helpers and
   * commitField treat a null cell as having no text editor.
   */
  Text textFields[][];
  /**
   * Combo editors, indexed the same way as textFields. The focus helpers fall back to a combo when
   * a row's text field is missing or read-only.
   */
  CCombo comboFields[][];

    //不論是操作列表或內容列表,只要任意取用,整頁資料均跟著連動更新
  public DataEntryWindow(Shell shell, String title, Connection conn, String tableName, boolean callable, boolean toolable, double left, double top, double heigthRatio, int pageSize) {
    // trunk is 1, 2 or 3, so the panel, list group and field group all share one of the "Tree1" to
    // "Tree3" backgrounds. The toolbar group always uses "Tree4".
    Random random = new Random();
    int trunk = random.nextInt(3)+1;

    this.conn = conn;
    this.tableName = tableName;

    //資料編輯自訂輔助
    String[] args = null;
    // For the two employee tables, args holds one "label%flags" descriptor per column, in column
    // order, and is passed to readColumnDefs. Every other table passes null.
    if(this.tableName.equals("m_employee_l") || this.tableName.equals("m_employee_q")) {
      args = new String[20];
      args[0] = "公司代碼%(x)(u)(r)#station#";
      args[1] = "身份證號%(x)(u)(r)"; //(u)=轉大寫
      args[2] = "姓名%(r)";
      args[3] = "性別%|男,女|";
      args[4] = "生日%#date#";
      args[5] = "電話%";
      args[6] = "手機號碼%(i)";
      args[7] = "學經歷%";
      args[8] = "連絡地址%";
      args[9] = "戶籍地址%";
      args[10] = "職稱%#job_title#";
      args[11] = "上班日期%#date#";
      args[12] = "離職日期%#date#";
      args[13] = "銀行帳號%(u)";
      args[14] = "註記%";
      args[15] = "加保日期%#date#";
      args[16] = "登錄工時班次%(i)| ,0=皆有,1=第一班,2=第二班,3=第三班,4=第四班|";
      args[17] = "打卡模組%(i)| ,1=第一組,2=第二組,3=第三組,4=第四組,5=第五組,6=第六組|";
      args[18] = "操作系統等級%(u)| ,A=高階,B=中階,C=低階";
      args[19] = "職務編號%(u)(r)";
    }

    //按鈕數量
    int nBuilers = 0;
    // Extra action buttons exist only for m_employee_l and m_employee_q, one button each. Any
    // other table leaves callButtons null, and every later use checks for null first.
    Vector buttonNames = new Vector();
    if(this.tableName.equals("m_employee_l")) {
      buttonNames.addElement("轉離職");
    }
    else if(this.tableName.equals("m_employee_q")) {
      buttonNames.addElement("轉在職");
    }
    nBuilers = buttonNames.size();
    if(nBuilers == 0) callButtons = null;
    else callButtons = new Button[buttonNames.size()];

    //讀取搜尋及清單範圍欄位宣告
    int[] listColumnIndexes = {0};
    // The list shows only column 0 unless the table is one of the employee tables, which show
    // columns 0, 1 and 2.
    if(this.tableName.equals("m_employee_l") || this.tableName.equals("m_employee_q")) {
      listColumnIndexes = new int[]{0,1,2};
    }

    //搜尋輔助 : 預設值取站別配置
    Vector conditions = null;
    // startsWith lets any table name beginning with "m_employee_l" qualify, while the other name
    // must match exactly. The station id from configuration is replaced by the company code
    // whenever the code is non-empty.
    if(this.tableName.startsWith("m_employee_l") || this.tableName.equals("m_employee_q")) {
      conditions = new Vector();
      String station = DatabaseManager.config.getCurrentStationId();
      if(DatabaseManager.salaryLoader.getCompanyCode().length() > 0) {
        station = DatabaseManager.salaryLoader.getCompanyCode();
      }
      // The station value is stored twice in the condition entry, after the column name.
      conditions.addElement(new String[]{"station_id", station, station});
    }

    //依據系統配置製作主鍵查詢條件
    columnDefs = DataAccess.readColumnDefs(this.conn, this.tableName, args);

    // The group title switches between this prompt and the Esc hint in setEditMode.
    this.prompt = "※修改資料直接點選欄位※";

    //取得搜尋及清單範圍欄位值
    listColumns = DataAccess.mergeDisplayFlags(columnDefs, conditions);
    visibleColumns = DataAccess.pickColumns(columnDefs,listColumnIndexes);

    //取得載入條件
    sortKey = DataAccess.buildRangeFilter(this.tableName, listColumns);
    //依據清單配置值載入資料
    rows = DataAccess.runWithProgress(this.conn, this.tableName, columnDefs, sortKey);

    //將內容轉換成表格欄位方式處理
    this.selectedRow = 0;
    // selectedRow is 0 here, so the detail table starts on the first loaded row.
    selectedRows = DataAccess.rowValuesAt(columnDefs, rows, selectedRow);

    // Loads the full field values of the selected record. Its size later sets detailTable's item
    // count.
    detailRows = DataAccess.loadRecordValues(this.conn, this.tableName, this.columnDefs, selectedRows);

    // Widget construction and the event loop share this try. Any exception is logged below, and
    // the parent shell is still re-enabled afterwards.
    try{
      //取得顯示設備
      display = Display.getDefault(); //螢幕管理

      //顯示主視窗
      window = new Shell(shell, SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
      cursor = new Cursor(display, SWT.CURSOR_HAND);

      //佈署物件
      int fontSize = 25;
      int sx, x1;
      Monitor[] monitors = display.getMonitors();
      window.setLayout(new GridLayout(1, false));
      // The window is as wide as the first monitor and 90% as tall. For example, 1920x1080 gives
      // sx=1920 and x1=972, so the centering offsets are 0 horizontally and (1080-972)/2=54
      // vertically.
      sx = (int)Math.round((double)monitors[0].getBounds().width); //螢幕寬度
      x1 = (int)Math.round((double)monitors[0].getBounds().height * 0.9); //螢幕高度 9 成
      window.setSize(sx, x1);
      window.setBounds(monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-sx)/2), //置中螢幕
          monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-x1)/2),
          sx, x1);
      window.setBackground(new Color(display, new RGB(0, 64, 0)));
      window.setText(title);

      //清單頁面
      Composite panel = new Composite(window, SWT.NONE);
      FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
      panel.setLayout(fillLayout);
      panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      // Two grid columns put listGroup and fieldGroup side by side, and toolGroup spans both
      // beneath them.
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 2;
      panel.setLayout(gridLayout);
      panel.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+trunk));
  
          //頁面元件-1
      listGroup = new Group(panel, SWT.NONE);
      listGroup.setLayout(new GridLayout(4, false));
      listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      listGroup.setText("");
      listGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+trunk));

          //頁面元件-2
      recordTable = new Table(listGroup, SWT.VIRTUAL|SWT.FULL_SELECTION|SWT.BORDER|SWT.H_SCROLL|SWT.CHECK|SWT.SINGLE);
      {
        GridData gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL);
        recordTable.setLayoutData(gridData);
      }
      recordTable.setBackground(new Color(display, new RGB(255, 255, 208)));
      recordTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      // This layout data replaces the one set just above. The table spans all four columns of
      // listGroup, so the buttons wrap onto the rows below it.
      recordTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

      //欄位資料表
      Vector columns = DataAccess.collectVisibleRows(tableName, this.columnDefs);
      // Numeric columns (types starting with "int" or "num") are right-aligned. All list columns
      // share 30% of the screen width; for example, sx=1920 with 3 columns gives 192 px each.
      final TableColumn[] tableColumns = new TableColumn[columns.size()];
      for(int i=0; i<tableColumns.length; i++) {
        int j = i;
        String label = ((String[]) columns.get(i))[0];
        String type = ((String[]) columns.get(i))[1];
        tableColumns[i] = new TableColumn(recordTable, (type.startsWith("int") || type.startsWith("num"))?SWT.RIGHT:SWT.LEFT);
        tableColumns[i].setResizable(true);
        tableColumns[i].setText(label);
        tableColumns[i].setWidth((int)((sx)*0.3/(double)tableColumns.length));
        // Each listener gets its own column index j, so a header click sorts by that column.
        final SortProgressListener sortListener = new SortProgressListener(this, j);
        //初始排序 : tableColumns[0]
        if(!tableColumns[i].getText().contains("|")) { //排除補充說明
          tableColumns[i].setToolTipText((this.dir==SWT.UP?"順":"逆")+"向排序"); //滑鼠動作說明
          tableColumns[i].addListener(SWT.Selection, sortListener); //點擊欄位事件
        }
      }
      // Requires at least one visible column. With none, indexing element 0 throws, and the catch
      // below ends construction.
      recordTable.setSortColumn(tableColumns[0]);
      recordTable.setSortDirection(this.dir);
      // fontSize/2 is integer division, so the list font size is 12.
      recordTable.setFont(DatabaseManager.fontRegistry.getFont(fontSize/2));
      recordTable.setHeaderVisible(true); //表頭
      recordTable.setLinesVisible(true); //線條
      recordTable.addListener(SWT.SetData, new PageTextFiller(this)); //分頁資料處理(視窗運行自動檢查)
      recordTable.addListener(SWT.MeasureItem , new RowHeightAdjuster(this)); //表格高度
      // Selecting a list row is handled outside this class, through the listener built on this
      // window.
      recordTable.addListener(SWT.Selection, new SelectionChangeListener(this)); //點選資料事件
       
          //頁面按鈕-1
      selectAllButton = new Button(listGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
      selectAllButton.setText("全選");
      selectAllButton.setCursor(cursor);
      selectAllButton.addSelectionListener(new CheckAllListener(this));
      deselectAllButton = new Button(listGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
      deselectAllButton.setText("全不選");
      deselectAllButton.setCursor(cursor);
      deselectAllButton.addSelectionListener(new UncheckAllListener(this));
      invertSelectButton = new Button(listGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      invertSelectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      invertSelectButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      invertSelectButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
      invertSelectButton.setText("反向選");
      invertSelectButton.setCursor(cursor);
      invertSelectButton.addSelectionListener(new ToggleCheckListener(this));
      rangeButton = new Button(listGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
      rangeButton.setText("範圍");
      rangeButton.setCursor(cursor);
      rangeButton.addSelectionListener(new ReadSelectionListener(this));
      searchButton = new Button(listGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
      searchButton.setText("搜尋");
      searchButton.setCursor(cursor);
      searchButton.addSelectionListener(new QuerySelectionListener(this));

      //頁面按鈕-2 : 依資料表決定顯示幾個
      if(callButtons != null) {
        for(int i=0; i<callButtons.length; i++) {
          // The button label is also handed to ConfirmActionListener as the action to confirm.
          final String opt = (String) buttonNames.get(i);
          callButtons[i] = new Button(listGroup, SWT.PUSH|SWT.BORDER|SWT.CENTER);
          callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
          callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
          callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
          callButtons[i].setText(opt);
          callButtons[i].setCursor(cursor);
          callButtons[i].addSelectionListener(new ConfirmActionListener(this, opt));
        }
      }
      
          //主從頁面
      fieldGroup = new Group(panel, SWT.NONE);
      fieldGroup.setLayout(new GridLayout(2, false));
      fieldGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      fieldGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
      fieldGroup.setText(this.prompt);
      fieldGroup.setEnabled(true);
      fieldGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+trunk));
      
          //編輯頁面元件-1
      detailTable = new Table(fieldGroup, SWT.VIRTUAL|SWT.FULL_SELECTION|SWT.BORDER|SWT.H_SCROLL|SWT.SINGLE);
      {
        GridData gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL);
        detailTable.setLayoutData(gridData);
      }
      detailTable.setCursor(cursor);
      detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
      detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      // Four columns: marker, field name, set value and mapped value. Each is 70% of the screen
      // width divided by 4, e.g. 1920 gives 336 px.
      final TableColumn[] tableColumsns = new TableColumn[4];
      String[] tableTitle = new String[]{" ", "欄位名稱※", "設定值", "對應值※"};
      for(int i=0; i<tableColumsns.length; i++) {
        tableColumsns[i] = new TableColumn(detailTable, i==0?SWT.CENTER:SWT.LEFT);
        tableColumsns[i].setText(tableTitle[i]);
        tableColumsns[i].setWidth((int)((sx)*0.7/(double)4));
        tableColumsns[i].setResizable(true);
      }
      detailTable.setFont(DatabaseManager.fontRegistry.getFont(11));
      detailTable.setHeaderVisible(true); //表頭
      detailTable.setLinesVisible(true); //線條
      detailTable.addListener(SWT.SetData, new ItemTextFiller(this)); //分頁資料處理(檢查後自動執行)
      detailTable.addListener(SWT.MouseDown,  new TableClickListener(this, false));
      detailTable.addListener(SWT.MeasureItem , new ItemHeightListener(this)); //表格高度
      // Item count follows detailRows; refreshDetail later fills the items directly.
      detailTable.setItemCount(this.detailRows.size());
          
      // The same closer instance is shared with the tooltip listener so hover tips can be
      // dismissed together.
      TipCloseListener closer = new TipCloseListener(this);
      TooltipListener tipTool = new TooltipListener(this, closer);
      detailTable.addListener(SWT.Dispose, tipTool);
      detailTable.addListener(SWT.MouseMove, tipTool);
      detailTable.addListener(SWT.MouseHover, tipTool);
          
          //編輯頁面按鈕-1
      this.saveButton = new Button(fieldGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      this.saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
      this.saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      this.saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
      this.saveButton.setText("存檔結束");
      this.saveButton.setCursor(cursor);
      this.saveButton.setEnabled(false);
      this.saveButton.addSelectionListener(new RefreshAllListener(this));
      cancelButton = new Button(fieldGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
      cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      cancelButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
      cancelButton.setText("不存檔結束");
      cancelButton.setCursor(cursor);
      cancelButton.setEnabled(false);
      cancelButton.addSelectionListener(new RefreshPageListener(this));

          //頁面工具列
      String[] toolItemText = new String[]{"整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開"};
      Image[] toolItemImage = new Image[]{
          DatabaseManager.imageRegistry.getImageByName("Reflush"), DatabaseManager.imageRegistry.getImageByName("Page_up"), DatabaseManager.imageRegistry.getImageByName("Page_down"),
          DatabaseManager.imageRegistry.getImageByName("Page_top"), DatabaseManager.imageRegistry.getImageByName("Page_bott"),
          DatabaseManager.imageRegistry.getImageByName("Plus"),  DatabaseManager.imageRegistry.getImageByName("Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"),
          DatabaseManager.imageRegistry.getImageByName("Quit")
      };
      toolGroup = new Group(panel, SWT.NONE);
      toolGroup.setLayout(new GridLayout(1, false));
      toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
      gridLayout = new GridLayout();
      gridLayout.numColumns = 9;
      toolGroup.setLayout(gridLayout);
      toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
      toolBars = new ToolBar[9];
      for(int i=0; i<toolBars.length; i++) {
        toolBars[i] = new ToolBar(toolGroup, SWT.FLAT);
        toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
        toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(fontSize/2));
        toolBars[i].setBackground(new Color(display, new RGB(128, 255, 0)));
        toolBars[i].setCursor(cursor);
        ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
        toolItem.setText(toolItemText[i]);
        toolItem.setImage(toolItemImage[i]);
        // Every tool item receives the same centered bounds and title as the main window, plus its
        // own ToolItem.
        toolItem.addSelectionListener(new ToolbarButtonListener(this, toolItem, monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-sx)/2), monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-x1)/2), sx, x1, title));
      }
    
      // Keyboard traversal on the window goes through CellEditVetoListener.
      window.addListener(SWT.Traverse, new CellEditVetoListener(this));
      window.open();
          
      // Tables are filled after open. pack then shrinks the window to its preferred size, so
      // setBounds restores the centered screen-sized bounds.
      refreshList(); //顯示第一個欄位內容
      refreshDetail();
      window.pack();
      window.setBounds(monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-sx)/2),
          monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-x1)/2),
          sx, x1);

      // The constructor does not return until the window is disposed.
      while (!window.isDisposed()) {
        if (!display.readAndDispatch()) display.sleep();
      }
    }
    catch(Exception e) {
      // The log line names the class and the current method, followed by the exception.
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
    }
      
    // Runs after the window closes or after construction fails.
    shell.setEnabled(true);
  }

  /**
   * 根據內容適中欄寬並計算每頁筆數
   */
  final void updatePageSize(Table table) {
    // Columns are packed to their content before the row count per page is measured.
    for(TableColumn column : table.getColumns()) column.pack();
    // Rounds up: (height - header + itemHeight - 1) / (itemHeight + gridLine). For example, height
    // 500, header 25, item 20 and grid 1 give 494/21 = 23 rows. Any table other than recordTable
    // updates detailPageSize.
    if(table == this.recordTable) this.listPageSize = (table.getBounds().height-table.getHeaderHeight()+table.getItemHeight()-1)/(table.getItemHeight()+table.getGridLineWidth());
    else this.detailPageSize = (table.getBounds().height-table.getHeaderHeight()+table.getItemHeight()-1)/(table.getItemHeight()+table.getGridLineWidth());
  }

  /**
   * 更新分頁資料
   */
  final void refreshList() {
    recordTable.removeAll();
    TableItem item;
    boolean isFound = false;
    // Redraw stays off while every row is rebuilt and is switched back on afterwards.
    recordTable.setRedraw(false);
    for(int i=0; i<rows.size(); i++) {
      item = new TableItem(recordTable, SWT.NONE);
      item.setText((String[])rows.get(i));
      for(int j=0; j<recordTable.getColumnCount(); j++) {
        // Cells of 24 or more characters are cut to their first 24.
        if(item.getText(j).length() >= 24) item.setText(j, item.getText(j).substring(0, 24));
        // A cell whose text ends in ".jpg" also shows a 20x20 image loaded from that text.
        if(item.getText(j).toLowerCase().endsWith(".jpg")) item.setImage(SqlUtil.loadImage(item.getText(j), 20, 20));
      }
      //首次找到與選取資料一致的顯示位置
      if(!isFound && this.selectedRows.size() > 0 && 
          DataAccess.rowMatchesTable(columnDefs, selectedRows, recordTable, i)) {
        this.selectedRow = i;
        isFound = true;
      }
    }
    recordTable.setRedraw(true);
    // Scrolls to the chosen row and selects it.
    recordTable.setTopIndex(this.selectedRow);
    recordTable.setSelection(this.selectedRow);
    if(!isFound) DataAccess.tableRowValues(this.columnDefs, this.recordTable, this.selectedRow);
    //重置頁面
    this.listGroup.setText("總筆數 "+recordTable.getItemCount());
    updatePageSize(recordTable);
  }

  /**
   * 更新首筆內容
   */
  final void refreshDetail() {
    // Items are created directly from detailRows, one per field, in columnDefs order.
    detailTable.removeAll();
    TableItem item;
    detailTable.setRedraw(false);
    for(int i=0; i<this.detailRows.size(); i++) {
      item = new TableItem(detailTable, SWT.NONE);
      item.setText((String[])detailRows.get(i));       
      // The detail row index is also the columnDefs index, so both vectors must keep the same
      // order.
      setDeailImage(this.columnDefs, i, item);
    }
    detailTable.setRedraw(true);
    updatePageSize(detailTable);
  }

  /**
   * Colors the cells of one detail row and sets its marker. The marker column is blue, field names
   * sit on green, mapped values are brown, and numeric values and required field names are red.
   */
  private void setDeailImage(Vector columnDefs, int i, TableItem item) {
    //加工明細表
    Color green = new Color(Display.getDefault(), new RGB(0, 255, 128));
    Color red = new Color(Display.getDefault(), new RGB(255, 0, 0));
    Color brown = new Color(Display.getDefault(), new RGB(128, 0, 64));
    Color blue = new Color(Display.getDefault(), new RGB(0, 0, 255));
    String fld = ((String[]) columnDefs.get(i))[0];
    String type = ((String[]) columnDefs.get(i))[3];
    // The key flag, not-null flag, lookup and relation come from elements 9 to 12, so every
    // definition needs at least 13 elements.
    String pk = ((String[]) columnDefs.get(i))[9]; //確認主鍵
    boolean not_null = ((String[]) columnDefs.get(i))[10].toLowerCase().equals("y"); //是否必須有值
    String fk = ((String[]) columnDefs.get(i))[11];
    String relation = ((String[]) columnDefs.get(i))[12];
    //設定顏色
    item.setForeground(0, blue);
    item.setBackground(1, green);
    item.setForeground(3, brown);
    //標示修改欄位值
    if(type.contains("int") || type.contains("num")) item.setForeground(2, red);
    if(not_null) item.setForeground(1, red);
    //顯示主鍵(鑑別主鍵)
    if(pk.equals("x")) item.setText(0, "★");
    else if(fld.length() > 0) item.setText(0, "⊙");
    else if(fk.length() > 0) item.setText(0, "∥");
    else if(relation.length() > 0) item.setText(0, "⊕");
  }

  /**
   * Walks back from row i-1 and focuses the first row that has an editable text editor or a combo
   * in column 2. A read-only text field falls through to that row's combo. With no such row, focus
   * stays put.
   */
  static void focusPrevious(Text[][] fields, CCombo[][] comboBoxes, int i) {
    for(int j=i-1; j>=0; j--) {
      if(fields[j][2] != null && fields[j][2].getEditable()) {
        fields[j][2].setFocus();
        break;
      }
      else if(comboBoxes[j][2] != null) {
        comboBoxes[j][2].setFocus();
        break;
      }
    }
  }

  /**
   * Same search as focusPrevious, but forward up to fields.length, so comboBoxes must have at
   * least as many rows. Running past the last editable row starts a save through
   * showProgress(true).
   */
  final void focusNext(Text[][] fields, CCombo[][] comboBoxes, int i) {
    for(int j=i+1; j<fields.length; j++) {
      if(fields[j][2] != null && fields[j][2].getEditable()) {
        fields[j][2].setFocus();
        return;
      }
      else if(comboBoxes[j][2] != null) {
        comboBoxes[j][2].setFocus();
        return;
      }
    }

    //已無下一個可編輯欄位 : 存檔
    showProgress(true);
  }

  /**
   * 依據配置遮罩資料
   * 
   * @param event
   * @param mask 遮罩
   */
  static void applyInputMask(VerifyEvent event, String mask) {
    // Only single-character inserts are checked. Pastes, deletions (empty text) and unknown mask
    // letters pass unchanged. For example, with mask "i", typing "a" is refused and "-" is refused
    // too, while mask "I" accepts "-".
    if(event.text.length() == 1 && mask.length() > 0) {
      if(mask.equals("u")) event.text = event.text.toUpperCase(); //大寫
      else if(mask.equals("l")) event.text = event.text.toLowerCase(); //小寫
      else if(mask.equals("i")) { //整數
        if("0123456789".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("d")) { //浮點數
        if("0123456789.".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("I")) { //整數+負號
        if("-0123456789".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("D")) { //浮點數+負號
        if("-0123456789.".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("t")) { //00:00
        if("0123456789:".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("T")) { //yyyy/MM/dd 00:00
        if("0123456789:/ ".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("s")) { //數字及"_"
        if("0123456789_".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
      else if(mask.equals("c")) { //日期格式(yyyy/MM/dd, 限定數字)
        if("0123456789/".indexOf(event.text) < 0) {
          event.doit = false;
          return;
        }
      }
    }
  }

  /**
   * 欄位屬性與查詢值驗證
   * 
   * @param fld 欄位名稱
   * @param msg 是否提出警告訊息
   * @return 是否通過檢查
   */
  final boolean commitField(String source, Table table, String fld, String type, int digit, boolean msg, String fk, String p, boolean not_null, String mask, int i, int j, Text[][] fields, CCombo[][] comboBoxes) {
    // A mask of three comma-separated numbers splits the typed text. For "3,4,5", the value
    // "ABC1234" (length 3+4) puts "1234" into column 5 unless that cell already holds 4
    // characters, and this cell keeps "ABC". Single-letter masks split into one part and skip this
    // step.
    if(source.contains("Text") && mask.length() > 0) {
      String[] masks = mask.replace(",", "@").split("@");
      String value = fields[i][j].getText();
      if(masks.length == 3) {
        int updCol = Integer.valueOf(masks[0]);
        int updLen = Integer.valueOf(masks[1]);
        int updPos = Integer.valueOf(masks[2]);
        if(updPos >= 0 && value.length() == (updCol+updLen) && fields[i][updPos].getText().length() != updLen) {
          fields[i][updPos].setText(value.substring(updCol));
        }
        if(value.length() > updCol) fields[i][j].setText(value.substring(0, updCol));
      }
    }
    boolean pass = true;
    String var;
    // The source name decides whether the value is read from the text editor or the combo.
    if(source.contains("Text")) {
      var = fields[i][j].getText();
      pass = DataAccess.validateField(window, fld, var, true, msg);
      // A value that fails validation is cleared and still written back, so the cell ends up
      // empty.
      if(!pass) var = "";
    }
    else {
      var = comboBoxes[i][j].getText();
      pass = DataAccess.validateField(window, fld, var, true, msg);
      if(!pass) var = "";
      // The combo text is written back and mirrored into the table cell, and the column is
      // repacked.
      comboBoxes[i][j].setText(var);
      if(comboBoxes[i][j] != null) {
        table.getItems()[i].setText(j, comboBoxes[i][j].getText());
        TableColumn column = table.getColumn(j);
        column.pack();
      }
    }
    //更新資料表數值
    fields[i][j].setText(var);
    // The table cell gets the value before the currency formatting below, which changes only the
    // text field.
    refreshCell(table, i, j, fields);
    //自動轉換顯示方式
    if(!type.contains("var")) {
      String s = DbUtil.formatCurrency(fields[i][j].getText(), digit);
      fields[i][j].setText(s);
    }

    //效驗編號有效性(通常只有一個)
    if(fk.length() > 0) {
      if(var.length() > 0) {
        String cname = DataAccess.lookupValue(this.conn, fk, var);
        if(cname == null) {
          MessageBox msgBox= new MessageBox(window, SWT.ICON_ERROR|SWT.OK);
          msgBox.setText("");
          msgBox.setMessage("無此編號 : "+var+"\n\n");
          msgBox.open();
          pass = false;
        }
        else {
          fields[i][j+1].setText(cname);
          if(cname.length() > 0) refreshCell(table, i, j+1, fields);
        }
      }
      else {
        fields[i][j+1].setText("");
      }
    }
    //自動填值
    fillTextField(this.conn, p, var, fields);
    //效驗必要欄位存在
    if(not_null && var.length() == 0) {
      MessageBox msgBox= new MessageBox(window, SWT.ICON_ERROR|SWT.OK);
      msgBox.setText("");
      msgBox.setMessage("此欄位必須要有資料!!\n\n");
      msgBox.open();
      pass = false;
    }
    //計算 Summary
    GridRules.recalcTotals(this.tableName, this.columnDefs, fields);

    // False means validation, the lookup or the required check failed.
    return pass;
  }

  /**
   * 依據設定查詢關聯資料表並帶入其他欄位
   * 
   * @param conn
   * @param p 設定 : 資料表,鍵欄位,取值欄位,目標列[,目標列2 或 取值欄位2][,取值欄位2][,取值欄位2 目標列]
   * @param value 鍵值
   * @param fields
   */
  private static void fillTextField(Connection conn, String p, String value, Text[][] fields) {
    if(p.length() == 0 || value.length() == 0) return;
    // Needs at least four parts. "item,item_no,price,5" queries "select price from item where
    // item_no=?" and fills row 5, column 2. With "item,item_no,price,5,6,name,7", row 6 also gets
    // price, and row 7 gets name.
    String[] ps = p.replace(",", "@").split("@");
    if(ps.length < 4) return;
    String table = ps[0];
    String keyCol = ps[1];
    String valueCol = ps[2];
    int target = Integer.valueOf(ps[3]);
    int target2 = -1;
    String valueCol2 = "";
    int target3 = -1;
    if(ps.length >= 5) {
      // A numeric fifth part is a second target for the first value. Otherwise it names a second
      // value column, and a sixth part overrides that name.
      if(DbUtil.isNumeric(ps[4])) target2 = Integer.valueOf(ps[4]);
      else valueCol2 = ps[4];
    }
    if(ps.length >= 6) valueCol2 = ps[5];
    if(ps.length >= 7) target3 = Integer.valueOf(ps[6]);
    PreparedStatement statement = null;
    try {
      // Only the key value is bound as a parameter; the table and column names come from p.
      statement = conn.prepareStatement("select "+valueCol+(valueCol2.length() > 0 ? ","+valueCol2 : "")+" from "+table+" where "+keyCol+"=?");
      statement.setString(1, value);
      String found = "";
      String found2 = "";
      ResultSet rs = statement.executeQuery();
      // Only the first matching row is used. With no match, found stays empty and no field
      // changes.
      if(rs.next()) {
        found = rs.getString(1);
        if(valueCol2.length() > 0) found2 = rs.getString(2);
      }
      rs.close();
      // A target is overwritten only when it is empty or holds a numeric zero, so values already
      // entered are kept.
      if(found.length() > 0 && target >= 0) {
        if(fields[target][2].getText().length() == 0 || DbUtil.isNumeric(fields[target][2].getText())
            && Double.valueOf(fields[target][2].getText()).doubleValue() == 0.0) {
          fields[target][2].setText(found);
        }
        if(target2 >= 0 && (fields[target2][2].getText().length() == 0
            || Double.valueOf(fields[target2][2].getText()).doubleValue() == 0.0)) {
          fields[target2][2].setText(found);
        }
      }
      if(found2.length() > 0 && target3 >= 0 && (fields[target3][2].getText().length() == 0
          || DbUtil.isNumeric(fields[target3][2].getText())
          && Double.valueOf(fields[target3][2].getText()).doubleValue() == 0.0)) {
        fields[target3][2].setText(found2);
      }
    }
    catch(Exception e) {
      // Query errors are only logged, and the fields keep their previous text.
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
    }
    finally {
      try {
        // The statement is closed whether or not the query succeeded, and any error from close is
        // ignored.
        statement.close();
      }
      catch(Exception e) {}
    }
  }

  /**
   * 同步資料表與顯示表
   * 
   * @param table
   * @param i
   * @param fields
   */
  final void refreshCell(Table table, int i, int j, Text[][] fields) {
    // Cells without a text editor are skipped. Otherwise the editor text is copied into the table
    // item and the column is repacked to fit.
    if(fields[i][j] != null) {
      table.getItems()[i].setText(j, fields[i][j].getText());
      TableColumn column = table.getColumn(j);
      column.pack();
    }
  }

  /**
   * 執行欄位配置內容
   * 
   * @param fields
   * @param action
   * @param args
   * @param i
   * @param j
   */
  final void runFieldAction(Text[][] fields, String action, String args, int i, int j) {
    // Picker actions open a dialog sized by half the window height. For example, a 1600x900 window
    // at 0,0 gives x0=(1600-450)/2=575 and y0=(900-450)/2=225. The result is read from
    // DatabaseManager.queryState: "null" clears the field, an empty value leaves it as is.
    if(action.equals("date") || action.equals("date_time") || action.equals("time") || action.equals("shift") || action.equals("month") || action.equals("month_tw")) {
      int x0, y0;
      x0 = window.getBounds().x+Math.max(0, (window.getBounds().width-window.getBounds().height/2)/2);
      y0 = window.getBounds().y+Math.max(0, (window.getBounds().height-window.getBounds().height/2)/2);
      new Thread(new DateTimePickerDialog(window, x0, y0, action, args)).start();
      String value = DatabaseManager.queryState.getValue();
      if(value.equals("null")) fields[i][j].setText("");
      else if(value.length() > 0) fields[i][j].setText(value);
      fields[i][j].setFocus();
    }
    else if(action.contains("webfile")) {
      FileDialog dialog = new FileDialog(window, SWT.SINGLE);
      dialog.setText("選擇檔案");
      dialog.setFilterPath(DatabaseManager.config.getWorkDir());
      dialog.setFilterExtensions(new String[] { "*.*" });
      String fnExt = dialog.open();
      if(fnExt != null) {
        String[] fns = dialog.getFileNames();
        String name = "";
        for(int k=0,n=fns.length; k<n; k++) {
          String fpath = dialog.getFilterPath();
          name = fns[k];
          if(fpath.charAt(fpath.length()-1) != File.separatorChar) fpath += File.separatorChar;
          fns[k] = fpath+fns[k];
        }
        if(name.length() > 0) {
          fields[i][j].setText(name.replace("/", "-"));
          fields[i][j].setFocus();
          MessageBox msgBox= new MessageBox(window, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
          msgBox.setText("");
          msgBox.setMessage("是否要將檔案傳至網路主機 ?\n");
          int value = msgBox.open();
          // Uploading is asked for first, then overwriting. The host and password come from
          // configuration.
          if(value == SWT.YES) {
            msgBox= new MessageBox(window, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
            msgBox.setText("");
            msgBox.setMessage("原有檔是否覆蓋 ?\n");
            value = msgBox.open();
            boolean overwrite = value == SWT.YES;
            String user = DatabaseManager.config.getFtpHost(); //入口網域
            String account = "supervisor";
            String password = DatabaseManager.config.getFtpPassword();
            String dir = "products"; //目標路徑
            // The target directory defaults to "products". An action such as "webfile,images"
            // uploads to "images" instead.
            if(action.contains(",")) dir = action.replace(",", "@").split("@")[1];
            int result = FtpProgressDialog.uploadWithProgress(window, user, account, password, fns, dir, overwrite);
            // A result of 0 is reported as success; any other value as failure.
            msgBox= new MessageBox(this.window, result==0?SWT.ICON_INFORMATION:SWT.ICON_ERROR|SWT.OK);
            msgBox.setText("");
            msgBox.setMessage("傳送結果 : "+(result==0?"成功":"失敗")+"\n");
            result = msgBox.open();
          }
        }
      }
    }
    else if(action.length() > 0) {
      // "(-1)" is removed from the action, and the same column of the previous row is prepended to
      // args. For example, row 3 with "A01" above and args "x" gives "A01@@x". Row 0 adds nothing.
      if(action.contains("(-1)")) {
        action = action.replace("(-1)", "");
        if(i-1 >= 0) args = fields[i-1][j].getText()+"@@"+args; //上一行內容
      }
      new Thread(new QuickSelectWindow(this.window, action, args)).start();
      Vector result = DatabaseManager.queryState.getResults();
      // Only the first returned value is used; "null" clears the field.
      if(result.size() > 0) {
        String val = (String) result.get(0);
        if(val.equals("null")) fields[i][j].setText("");
        else if(val.length() > 0) fields[i][j].setText(val);
      }
      fields[i][j].setFocus();
    }
  }
  
  /**
   * 程序執行提示
   * 
   * @param save 是否存檔
   */
  final void showProgress(boolean save) {
    try {
      final Display display = Display.getDefault(); //螢幕管理
      // Borderless 300x60 shell centered on the first monitor. For example, 1920x1080 places it at
      // 810,510.
      final Shell shell = new Shell(SWT.BORDER);
      final Monitor[] monitors = display.getMonitors();
      shell.setSize(300, 60);
      shell.setBounds(monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-300)/2), 
          monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-60)/2),
          300, 60);

      shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
      final ProgressBar progressBar = new ProgressBar(shell ,SWT.HORIZONTAL|SWT.INDETERMINATE);
      progressBar.setMinimum(0);      //最小值
      progressBar.setMaximum(100);   //最大值
      progressBar.setSelection(0);   //初始值為0
      progressBar.setBounds(6, 6, 280, 46);
   
      // ReloadThread receives the save flag together with the shell and progress bar. The loop
      // below runs until that shell is disposed, which this method does not do itself.
      new ReloadThread(this, display, progressBar, shell, save).start();
      
      shell.setActive();
      shell.open();
      
      //Event loop
       while (!shell.isDisposed()){
         if (!display.readAndDispatch()) display.sleep();
       }
    }
    catch(Exception e) {}
  }

  /**
   * 更換更新模式
   */
  final void setEditMode(boolean modifyAble) {
    // false enters editing: the list, toolbar, selection, search and call buttons are disabled,
    // save and cancel are enabled, and the Esc hint is shown. true reverses every change and
    // restores the prompt.
    if(!modifyAble) {
      this.listGroup.setEnabled(false);
      this.toolGroup.setEnabled(false);
      this.saveButton.setEnabled(true);
      this.cancelButton.setEnabled(true);
      this.selectAllButton.setEnabled(false);
      this.deselectAllButton.setEnabled(false);
      this.invertSelectButton.setEnabled(false);
      this.rangeButton.setEnabled(false);
      this.searchButton.setEnabled(false);
      if(this.callButtons != null) {
        for(int i=0; i<this.callButtons.length; i++) this.callButtons[i].setEnabled(false);
      }
      for(int i=0; i<this.toolBars.length; i++) this.toolBars[i].setEnabled(false);
      
      this.fieldGroup.setText("按<Esc>結束編輯");
    }
    else {
      this.listGroup.setEnabled(true);
      this.toolGroup.setEnabled(true);
      this.saveButton.setEnabled(false);
      this.cancelButton.setEnabled(false);
      this.selectAllButton.setEnabled(true);
      this.deselectAllButton.setEnabled(true);
      this.invertSelectButton.setEnabled(true);
      this.rangeButton.setEnabled(true);
      this.searchButton.setEnabled(true);
      if(this.callButtons != null) {
        for(int i=0; i<this.callButtons.length; i++) this.callButtons[i].setEnabled(true);
      }
      for(int i=0; i<this.toolBars.length; i++) this.toolBars[i].setEnabled(true);
      
      this.fieldGroup.setText(this.prompt);
    }
  }
}
