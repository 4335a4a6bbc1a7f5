/*
 * Shows a database-backed form as a full-screen SWT window, with rows in a checkable table and
 * three groups of buttons and toolbars. The constructor first loads column definitions, visible
 * columns, numeric columns, a range filter and the row data through TableDataHelper. It then
 * builds the widgets, fills the table with refresh, and runs the event loop until the window
 * closes. The listener objects it registers get this instance and call back into refresh,
 * setEditMode, validateCell, the focus helpers and chooseValue. They share rowData, records,
 * selectedKeys, selectedIndex, mode and the textFields and comboFields arrays. validateCell checks
 * one edited cell, copies it into the table, fills related cells from lookups and then triggers a
 * recalculation.
 */
package app.orders;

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
import formula.InvoiceSettingsLoader;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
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
 * All window work happens inside the constructor, which blocks in the SWT event loop, so creating
 * an instance does not return until the shell is disposed.
 */
public final class OrderForm extends Thread implements Runnable
{
  /**
   * Main window created in the constructor; message boxes, file dialogs and picker windows opened
   * later use it as their parent.
   */
  Shell shell;
  Display display;
  /**
   * One hand cursor shared by every button and toolbar built in the constructor.
   */
  private Cursor cursor;
  /**
   * Index 0 holds the table, the two save buttons and the hint label, and its title shows the row
   * count or the edit hint; index 1 holds the helper buttons; index 2 holds the toolbar row.
   */
  Group[] groups = new Group[3];
  // 顯示資料列表格
  Table table;
  // 表格內容
  Vector rowData;
  // 欄位資料
  Vector records;
  // 目前選取列之唯一鍵值
  Vector selectedKeys = new Vector();
  // 連結資料庫
  Connection conn;
  // 可視列數
  int visibleRows = 20;
  // 範圍篩選條件
  String orderByClause = "";
  // 排序方向旗標
  int dir = SWT.UP;
  // 選取列索引
  int selectedIndex = 0;
  // 表格名稱
  String formName;
  // 編輯模式
  String mode = "";
  // 通知單資料
  Vector noticeInfo;
  // 顯示工具伴隨按鈕
  private Button saveButton, noSaveButton;
  /**
   * Hidden while editing and shown again when editing ends; see setEditMode.
   */
  private Label hintLabel;
  private Button selectAllButton, deselectAllButton, reverseButton, rangeButton, searchButton;
  /**
   * Stays null when no call names exist, and every loop over it checks for null first.
   */
  private Button[] callButtons;
  /**
   * One single-item toolbar per entry in the toolbar label array, so they can be enabled or
   * disabled one at a time.
   */
  private ToolBar[] toolBars;
  // 存檔中旗標
  boolean saving = false;
  // 即將關閉旗標
  boolean closing = false;
  // 匯入資料
  Vector pendingRows = new Vector();
  // 主鍵值容器
  Text[] textFields;
  // 選單容器
  CCombo[] comboFields;
  // 欄位型態容器
  Vector columnTypes;

  /**
   * Loads all data before any widget exists, then builds the window inside a try block. Any
   * exception while building or while running the event loop is printed to standard error, and the
   * parent shell is re-enabled in every case once the constructor finishes.
   */
  public OrderForm(Shell parent,
                   String text,
                   Connection conn,
                   String formName,
                   boolean parameter1,
                   boolean parameter2,
                   double widthRatio,
                   double heightRatio)
  {
    // nextInt(3) yields 0 to 2, so idx is 1 to 3 and picks one of the images "Stone1" to "Stone3".
    // The same idx is used for groups 0 and 1, so both share one texture.
    Random rnd = new Random();
    // 決定背景紋理
    int idx = 1 + rnd.nextInt(3);

    this.conn = conn;
    this.formName = formName;

    // 解碼編輯模式
    mode = "";
    // The mode string lists cell indexes wrapped in "@" that refresh colors, here only column 12.
    // Any non-empty mode also disables toolbar items 5 and 6.
    if(this.formName.equals("d_order_eng"))
      mode = "@12@";

    // 定義欄位標題列
    String[] titles = null;
    // Titles are only set for this one form name; for any other form, null goes to
    // loadColumnDefinitions.
    if(this.formName.equals("d_order_eng"))
    {
      titles = new String[]
      {
        "通知單號%(x)", // 0
        "製單日期%(x)", // 1
        "預交日期%(x)", // 2
        "客戶編號%(x)", // 3
        "客戶簡稱%(x)", // 4
        "訂單製令%(x)", // 5
        "客戶訂單編號%(x)", // 6
        "客戶產品編號%(x)", // 7
        "幣別%(x)", // 8
        "單價%(x)", // 9
        "金額%(x)",  // 10
        "金額合計%(x)",  // 11
        " 備註-通知單%", // 12
        "審查%(x)",  // 13
        "產品編號%(x)",  // 14
        "客戶資訊%(x)",  // 15
        "版次%(x)",  // 16
        "圖面日期%(x)",  // 17
     };
    }
    // 定義數字欄位
    int[] indexes = new int[1];
    // Marks column 1 for selectColumnsByIndex. For other forms the default array holds a single 0,
    // so column 0 is selected instead.
    if(this.formName.equals("d_order_eng"))
    {
      indexes = new int[]{ 1 };
    }
    // 特定撥打的欄位
    Vector callNames = new Vector();
    // callNames is still empty here, so callButtons is always null at this point, groups[1] gets
    // five grid columns and the call-button loop below does not run.
    if(callNames.size() == 0) callButtons = null;
    else callButtons = new Button[callNames.size()];

    // 通點提示資料
    Vector noticeData = new Vector();
    // For this form, one triple of the fixed tag "notice" and the configured notice type and value
    // is passed to filterVisibleColumns.
    if(this.formName.equals("d_order_eng"))
    {
      String type = DatabaseManager.configHolder.getNoticeType();
      String value = DatabaseManager.configHolder.getNoticeValue();
      noticeData.addElement(
        new String[]{"notice", type, value});
    }

    // 讀取欄位資料及顯示隱藏欄
    records = TableDataHelper.loadColumnDefinitions(this.conn, this.formName, titles);
    noticeInfo = TableDataHelper.filterVisibleColumns(records, noticeData);
    // 取得數字欄位
    columnTypes = TableDataHelper.selectColumnsByIndex(records, indexes);
    // 讀取篩選條件
    orderByClause = TableDataHelper.buildRangeFilter(this.formName, noticeInfo);
    // 取得資料內容
    rowData = TableDataHelper.runWithProgress(this.conn, this.formName, records, orderByClause);
 
    // 預設選擇行索引
    selectedIndex = 0;
    // Widget construction and the event loop share this try block, so a failure at any step skips
    // every later step but still reaches the parent re-enable at the end.
    try
    {
      // 顯示螢幕大小
      display = Display.getDefault();
      // 主要視窗
      shell = new Shell(parent, SWT.BORDER | SWT.MIN | SWT.MAX | SWT.CLOSE | SWT.RESIZE);
      cursor = new Cursor(display, SWT.CURSOR_HAND);
      // 顯示螢幕數
      Monitor[] monitors = display.getMonitors();
      // 螢幕寬高
      int screenWidth = Math.round(monitors[0].getBounds().width);
      // The window takes the full width and 90 percent of the height of the first monitor; for a
      // 1920x1080 monitor that is 1920x972.
      int screenHeight = (int)Math.round(monitors[0].getBounds().height * 0.9);

      // 網格系統
      GridLayout gridLayout = new GridLayout(1, false);
      shell.setLayout(gridLayout);

      // 畫面寬高
      shell.setSize(screenWidth, screenHeight);
      // 畫面起始座標
      int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - screenWidth) / 2);
      // Centers on the first monitor: with the sizes above, the x offset is (1920-1920)/2 = 0 and
      // the y offset is (1080-972)/2 = 54. Math.max keeps the offset from going negative.
      int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - screenHeight) / 2);
      shell.setBounds(x, y, screenWidth, screenHeight);
      shell.setBackground(new Color(display, new RGB(0, 0, 255)));
      shell.setText(text);

      // 主容器
      FillLayout fillLayout = new FillLayout();
      fillLayout.type = SWT.HORIZONTAL;
      fillLayout.marginHeight = 0;
      fillLayout.marginWidth = 0;
      fillLayout.spacing = 0;
      Composite composite = new Composite(shell, SWT.NONE);
      composite.setLayout(fillLayout);
      GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
      composite.setLayoutData(gridData);

      // 網格系統
      GridLayout groupGridLayout = new GridLayout();
      groupGridLayout.makeColumnsEqualWidth = true;
      groupGridLayout.verticalSpacing = 0;
      groupGridLayout.horizontalSpacing = 0;
      groupGridLayout.numColumns = 1;
      // This GridLayout replaces the FillLayout set just above, so the three groups stack in a
      // single column.
      composite.setLayout(groupGridLayout);

      // 主要範圍群組
      groups[0] = new Group(composite, SWT.NONE);
      // 網格系統
      GridLayout gridLayout1 = new GridLayout(3, false);
      // 網格資料
      GridData gridData1 = new GridData(GridData.FILL, GridData.FILL, true, true);
      // Three grid columns: the table spans all three, and the two save buttons and the hint label
      // fill the row below it.
      groups[0].setLayout(gridLayout1);
      groups[0].setLayoutData(gridData1);
      // 群組說明文字
      groups[0].setText("");
      // 畫面背景
      groups[0].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone"+idx));

      // 表格
      table = new Table(groups[0], SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK | SWT.SINGLE);
      // The table above shows a checkbox on each row for the select-all, none and invert buttons,
      // and allows one selected row. The layout data set here is replaced by the next call, which
      // spans all three columns.
      GridData gridData2 = new GridData(GridData.FILL_BOTH);
      table.setLayoutData(gridData2);
      // 網格資料
      table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
      // 表格背景
      table.setBackground(new Color(display, new RGB(255, 255, 208)));
      // 表格前景
      table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

      // 顯示資料
      // 資料列
      Vector lines = TableDataHelper.buildHeaderRows(records);
      // 表頭欄位
      TableColumn[] tableColumns = new TableColumn[lines.size()];
      // Builds one column per header row. Each row is a String array with the title at index 0 and
      // the column type at index 1.
      for(int i = 0; i < tableColumns.length; i++)
      {
        final int index = i;
        // 資料欄標題
        String title = ((String[])lines.get(i))[0];
        // 資料欄型態
        String type = ((String[])lines.get(i))[1];
        // Types starting with "int" or "num" are right-aligned; all others are left-aligned.
        tableColumns[i] = new TableColumn(table,
          (type.startsWith("int") || type.startsWith("num")) ? SWT.RIGHT : SWT.LEFT);
        tableColumns[i].setResizable(true);
        // A marker character in the title is removed from the text and shown as the "M_x" image
        // instead.
        if(title.contains("※"))
        { 
          title = title.replace("※", "");
          tableColumns[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
        }
        tableColumns[i].setText(title);
        // The starting width splits the screen evenly using integer division, for example 1920/18
        // = 106 pixels for 18 columns; packColumns later resizes each column to its content.
        tableColumns[i].setWidth(screenWidth / tableColumns.length);
        // 點選標題列產生事件
        SortContext t = new SortContext(this, index);
        // Only columns whose title has no "|" get the sort tooltip and the SortContext listener,
        // which knows the column index. The tooltip text comes from dir, which is SWT.UP at this
        // point.
        if(tableColumns[i].getText().contains("|") == false)
        {
          tableColumns[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向")+"排序");
          tableColumns[i].addListener(SWT.Selection, t);
        }
      }
      // Marks the first column as sorted ascending. With zero columns this index throws, and the
      // catch below ends construction.
      table.setSortColumn(tableColumns[0]);
      table.setSortDirection(SWT.UP);
      table.setFont(DatabaseManager.fontRegistry.getFont(12));
      table.setHeaderVisible(true);
      table.setLinesVisible(true);

      // 顯示資料
      table.addListener(SWT.SetData, new LazyItemListener(this));
      // 量測列尺寸
      table.addListener(SWT.MeasureItem, new ItemHeightListener(this));
      // 欄位點選事件
      table.addListener(SWT.Selection, new SelectionTracker(this));
      // 滑鼠按下事件
      Listener editListener = new TableClickListener(this, false);
      // The click listener is built with false and is registered only for mouse-down events on the
      // table.
      table.addListener(SWT.MouseDown, editListener);

      // The save and no-save buttons start disabled; only setEditMode(false) enables them while
      // editing.
      saveButton = new Button(groups[0], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData3 = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
      saveButton.setLayoutData(gridData3);
      saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
      saveButton.setText("存檔結束");
      saveButton.setCursor(cursor);
      saveButton.setEnabled(false);
      saveButton.addSelectionListener(new SetFlagOnAdapter(this));

      noSaveButton = new Button(groups[0], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData4 = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
      noSaveButton.setLayoutData(gridData4);
      noSaveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      noSaveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
      noSaveButton.setText("不存檔結束");
      noSaveButton.setCursor(cursor);
      noSaveButton.setEnabled(false);
      noSaveButton.addSelectionListener(new SetFlagOffAdapter(this));

      hintLabel = new Label(groups[0], SWT.NONE);
      GridData gridData5 = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
      hintLabel.setLayoutData(gridData5);
      hintLabel.setFont(DatabaseManager.fontRegistry.getFont(11));
      hintLabel.setText("※修改資料直接點選欄位"+"※");
      // The alternate read-only hint appears only when mode is exactly "@".
      if(mode.equals("@")) hintLabel.setText("※本資料不能修改※");
      hintLabel.setForeground(new Color(display, new RGB(255, 0, 0)));

      // 輔助鈕功能容器
      groups[1] = new Group(composite, SWT.NONE);
      GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
      groups[1].setLayoutData(gridData6);

      // Equal-width columns, one each for the five helper buttons plus one per call button, so all
      // buttons share a single row.
      GridLayout gridLayout6 = new GridLayout(5+(callButtons == null ? 0 : callButtons.length), true);
      groups[1].setLayout(gridLayout6);
      groups[1].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone"+idx));

      // 簡訊內容
      if(formName.equals("d_advance_sms_assem"))
      {
        // For this form name only, a help label spanning the whole row lists the placeholder codes
        // accepted in message text.
        Label help = new Label(groups[1], SWT.LEFT);
        help.setFont(DatabaseManager.fontRegistry.getFont(12));
        help.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
        help.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 5+(callButtons == null ? 0 : callButtons.length), 1));
        help.setText("簡訊內容代碼\n\n"+
                     "@car : 表示會代入客戶編號(車號) @name : 表示會代入車主或簡稱 @time : 表示會代入預約時間\n\n"+
                     "@station_name : 表示會代入公司簡稱 @station_tel : 表示會代入公司連絡電話\n");
        help.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone3"));
      }

      // 主要輔助鈕
      selectAllButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData9 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
      selectAllButton.setLayoutData(gridData9);
      selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
      selectAllButton.setText("全選");
      selectAllButton.setCursor(cursor);
      selectAllButton.addSelectionListener(new CheckAllAdapter(this));
      // 2
      deselectAllButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData7 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
      deselectAllButton.setLayoutData(gridData7);
      deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
      deselectAllButton.setText("全不選");
      deselectAllButton.setCursor(cursor);
      deselectAllButton.addSelectionListener(new UncheckAllAdapter(this));
      // 3
      reverseButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData8 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
      reverseButton.setLayoutData(gridData8);
      reverseButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      reverseButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
      reverseButton.setText("反向選");
      reverseButton.setCursor(cursor);
      reverseButton.addSelectionListener(new InvertSelectionAdapter(this));
      //  4
      rangeButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData10 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
      rangeButton.setLayoutData(gridData10);
      rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
      rangeButton.setText("顯示範圍");
      rangeButton.setCursor(cursor);
      rangeButton.addSelectionListener(new LoadAdapter(this));
      // 5
      searchButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
      GridData gridData11 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
      searchButton.setLayoutData(gridData11);
      searchButton.setFont(DatabaseManager.fontRegistry.getFont(8));
      searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
      searchButton.setText("搜尋");
      searchButton.setCursor(cursor);
      searchButton.addSelectionListener(new SearchAdapter(this));
      // 特定功能
      if(callButtons != null)
      {
        // Each call button shows its name from callNames at the same index.
        for(int i = 0; i < callButtons.length; i++)
        {
          final String name = (String)callNames.get(i);
          callButtons[i] = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.CENTER);
          GridData gridData12 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
          callButtons[i].setLayoutData(gridData12);
          callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
          callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
          callButtons[i].setText(name);
          callButtons[i].setCursor(cursor);
          callButtons[i].addSelectionListener(new NoOpSelectionAdapter(this));
        }
      }

      // 功能項目文字
      String[] labels = new String[]{"整理","上頁","下頁","前端","末端","新增","刪除","轉檔","離開"};
      // Parallel to labels: the toolbar loop uses index i into both arrays, so both must keep the
      // same order and length of nine.
      Image[] images =
      {
        // 整理
        DatabaseManager.imageRegistry.getImageByName("Reflush"),
        // 上頁
        DatabaseManager.imageRegistry.getImageByName("Page_up"),
        // 下頁
        DatabaseManager.imageRegistry.getImageByName("Page_down"),
        // 前端
        DatabaseManager.imageRegistry.getImageByName("Page_top"),
        // 末端
        DatabaseManager.imageRegistry.getImageByName("Page_bott"),
        // 新增
        DatabaseManager.imageRegistry.getImageByName("Plus"),
        // 刪除
        DatabaseManager.imageRegistry.getImageByName("Delete24"),
        // 轉檔
        DatabaseManager.imageRegistry.getImageByName("Excel"),
        // 離開
        DatabaseManager.imageRegistry.getImageByName("Quit")
      };

      // Spans two columns of the parent's one-column grid. The GridLayout set next replaces the
      // one-column layout with nine columns, one per toolbar.
      groups[2] = new Group(composite, SWT.NONE);
      groups[2].setLayout(new GridLayout(1, false));
      GridData gridData10_2 = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1);
      groups[2].setLayoutData(gridData10_2);

      GridLayout gridLayout10 = new GridLayout();
      gridLayout10.numColumns = 9;
      groups[2].setLayout(gridLayout10);
      groups[2].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
      // 功能項目
      toolBars = new ToolBar[labels.length];
      // Creates one toolbar with one push item per label. The adapter gets the window's position
      // and size, the connection, the form name and the title computed above.
      for(int i = 0; i < toolBars.length; i++)
      {
        toolBars[i] = new ToolBar(groups[2], SWT.FLAT);
        GridData gridData11_2 = new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1);
        toolBars[i].setLayoutData(gridData11_2);
        toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(10));
        toolBars[i].setBackground(new Color(display, new RGB(128, 255, 0)));
        toolBars[i].setCursor(cursor);

        ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
        toolItem.setText(labels[i]);
        toolItem.setImage(images[i]);

        if(mode.length() > 0)
        {
          // Items 5 and 6, the add and delete actions, are disabled whenever mode is non-empty.
          if(i == 5 || i == 6)
            toolItem.setEnabled(false);
        }
        // 功能動作
        toolItem.addSelectionListener(new ToolbarAdapter(this, toolItem, x, y, screenWidth, screenHeight, conn, this.formName, text));
      }

      // 主畫面鍵盤切換事件
      shell.addListener(SWT.Traverse, new CellClickGuard(this));
      // 主畫面開啟
      shell.open();
      // 資料新整理
      refresh();
      // pack shrinks the shell to its preferred size, so the next setBounds restores the centered
      // full-screen bounds. refresh runs after open, so packColumns measures a table that has
      // already been laid out.
      shell.pack();
      // 畫面起始座標
      shell.setBounds(x, y, screenWidth, screenHeight);

      // Standard SWT loop: handles queued events and sleeps when none are pending, until the
      // window is disposed.
      while(!shell.isDisposed())
        if(!display.readAndDispatch()) display.sleep();
    }
    catch(Exception exception)
    {
      // Stack trace index 1 is the frame of the method that is currently running, so the log shows
      // class name, method name and the exception.
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+
        "  : "+exception);
    }

    // Runs after both a normal close and a caught exception, so the caller's window is usable
    // again.
    parent.setEnabled(true);
  }

  // 包含目前資料欄
  final void packColumns(Table table)
  {
    for(TableColumn tableColumn : table.getColumns())
      tableColumn.pack();

    // 可視列數
    visibleRows = (table.getBounds().height-
      table.getHeaderHeight()+table.getItemHeight()-1) /
      (table.getItemHeight()+table.getGridLineWidth());
  }

  // 重新整理資料
  final void refresh()
  {
    // 移除所有列
    table.removeAll();

    // Painting is paused while all items are rebuilt and is turned back on after the loop; the two
    // calls must stay paired.
    table.setRedraw(false);

    // 列記錄比數
    int rows = rowData.size();
    boolean selected = false;

    // 新增資料列
    for(int i = 0; i < rows; i++)
    {
      // Each rowData element is a String array with one entry per column, set as the item's cell
      // texts.
      TableItem item = new TableItem(table, SWT.NONE);
      item.setText((String[])rowData.get(i));

      // 表格底色
      for(int k = 0; k < table.getColumnCount(); k++)
      {
        // With an empty mode every cell gets the green background. Otherwise only cells whose
        // index appears as "@k@" are colored: "@12@" colors column 12, but column 1 does not match
        // because "@1@" is not inside "@12@".
        if(mode.length() == 0)
          item.setBackground(k, new Color(display, new RGB(187, 255, 187)));
        else if(mode.length() > 0 && mode.contains("@"+k+"@"))
          item.setBackground(k, new Color(display, new RGB(187, 255, 187)));
      }

      // 取得預設選擇行索引
      if(selected == false && selectedKeys.size() > 0)
      {
        // Only the first row that matches the remembered key values is taken; an empty
        // selectedKeys skips the search, so the previous selectedIndex is kept.
        if(TableDataHelper.rowMatchesTable(records, selectedKeys, table, i) == true)
        {
          // When the row order changes after sorting or a new range, the selection follows the
          // same record rather than the same position.
          selectedIndex = i;
          selected = true;
        }
      }
      // 紅色的字合計
      if(item.getText(0).contains("合計") == true)
        item.setForeground(new Color(display, new RGB(255, 0, 0)));
    }

    // Scrolls the chosen row to the top and selects it, using either the matched index or the
    // previous selectedIndex.
    table.setRedraw(true);

    table.setTopIndex(selectedIndex);
    table.setSelection(selectedIndex);

    // 取得選取行索引資料
    if(selected == false) selectedKeys = TableDataHelper.readRowValues(records, table, selectedIndex);

    // 顯示資料筆數
    groups[0].setText("總筆數 "+table.getItemCount());

    // 包含目前資料欄
    packColumns(table);
  }

  // 往回找尋輸入焦點
  static void focusPrevious(Text[] txt, CCombo[] cmb, int focus)
  {
    // 往回找尋輸入焦點
    for(int i = focus-1; i >= 0; i--)
    {
      // 輸入文字欄
      if(txt[i] != null && txt[i].getEditable() == true)
      {
        // Walks backward from the field before focus, giving focus to the first editable Text or
        // else to the first non-null combo at the same index. A non-editable Text falls through to
        // its combo, and nothing changes if no field qualifies.
        txt[i].setFocus();
        break;
      }
      // 輸入選單欄
      else if(cmb[i] != null)
      {
        cmb[i].setFocus();
        break;
      }
    }
  }

  // 往下找尋輸入焦點
  final void focusNext(Text[] txt, CCombo[] cmb, int focus)
  {
    // 往下找尋輸入焦點
    for(int i = focus+1; i < txt.length; i++)
    {
      // 輸入文字欄
      if(txt[i] != null && txt[i].getEditable() == true)
      {
        // Walks forward from the field after focus, with the same Text-before-combo rule. The
        // combo array must be at least as long as the Text array. If no later field qualifies, it
        // falls through to showProgress(true), which starts the SaveThread path.
        txt[i].setFocus();
        return;
      }
      // 輸入選單欄
      else if(cmb[i] != null)
      {
        cmb[i].setFocus();
        return;
      }
    }

    // 無可輸入欄位時顯示進度畫面
    showProgress(true);
  }

  // 輸入資料遮罩
  static void applyInputMask(VerifyEvent event, String filter)
  {
    // Only single-character insertions are checked. Pastes, deletions with empty text and an empty
    // filter pass unchanged, as do unknown filter codes. "u" and "l" change case; the other codes
    // reject characters outside their allowed set by clearing event.doit.
    if(event.text.length() == 1 && filter.length() > 0)
    {
      // 全大
      if(filter.equals("u"))
        event.text = event.text.toUpperCase();
      // 全小
      else if(filter.equals("l"))
        event.text = event.text.toLowerCase();
      // 正整數
      else if(filter.equals("i"))
      {
        // Example: with filter "i", typing "-" gives indexOf -1, so doit becomes false and the key
        // is ignored; "7" is accepted.
        if("0123456789".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 正數
      else if(filter.equals("d"))
      {
        if("0123456789.".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 整數
      else if(filter.equals("I"))
      {
        if("-0123456789".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 實數
      else if(filter.equals("D"))
      {
        if("-0123456789.".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 時分
      else if(filter.equals("t"))
      {
        if("0123456789:".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 日期時間
      else if(filter.equals("T"))
      {
        // Date-time input allows digits, colon, slash and space, so "2020/01/02 10:30" can be
        // typed one character at a time.
        if("0123456789:/ ".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 證號
      else if(filter.equals("s"))
      {
        if("0123456789_".indexOf(event.text) < 0)
          event.doit = false;
      }
      // 年月
      else if(filter.equals("c"))
      {
        if("0123456789/".indexOf(event.text) < 0)
          event.doit = false;
      }
    }
  }

  // 驗證輸入資料
  final boolean validateCell(String type, Table table, String label, String field, int digits, boolean left, String buddy, String mapping, boolean notNull, String isTAGList, int rowIndex, int index, Text[] txt, CCombo[] cmb)
  {
    // 標籤編號拆分 : 長度,輔助長度,輔助欄位
    if(type.contains("Text") && isTAGList.length() > 0)
    {
      // The tag list has the form width,code,buddyIndex. Commas become "@" before splitting, so
      // "@" also works as a separator. A non-numeric part throws NumberFormatException out of this
      // method.
      String[] numbers = isTAGList.replace(",", "@").split("@");
      String value = txt[index].getText();

      // Example "8,4,5" with a 12-character value: since 12 = 8+4, txt[5] receives the last 4
      // characters if its length is not already 4. The value is then cut to its first 8
      // characters.
      if(numbers.length == 3)
      {
        int width = Integer.valueOf(numbers[0]);
        int code = Integer.valueOf(numbers[1]);
        int buddyIndex = Integer.valueOf(numbers[2]);

        // 標籤編號完整
        if(buddyIndex >= 0 && value.length() == width+code)
        {
          // 輔助欄位長度不符
          if(txt[buddyIndex].getText().length() != code)
          {
            txt[buddyIndex].setText(value.substring(width));
          }
        }

        // 截斷超出長度之資料
        if(value.length() > width)
        {
          txt[index].setText(value.substring(0, width));
        }
      }
    }

    String value;
    // validate starts true and can become false through input validation, a missing buddy code or
    // an empty required field; the method returns it at the end.
    boolean validate = true;

    // 輸入文字欄
    if(type.contains("Text"))
    {
      // A Text value that fails validateInputValue is replaced by an empty string, which later
      // also triggers the required-field check.
      value = txt[index].getText();
      validate = TableDataHelper.validateInputValue(shell,
        label, value, true, left);
      value = (validate ? value : "");
    }
    // 輸入選單欄
    else
    {
      // For combo columns the checked value is written back into the combo and straight into the
      // table row, and the column is repacked.
      value = cmb[index].getText();
      validate = TableDataHelper.validateInputValue(shell,
        label, value, true, left);
      value = (validate ? value : "");
      cmb[index].setText(value);
 
      if(cmb[index] != null)
      {
        table.getItems()[rowIndex].setText(index, cmb[index].getText());
        TableColumn tc = table.getColumn(index);
        tc.pack();
      }
    }

    // Both branches write into txt[index], so that slot must hold a Text even for combo columns.
    txt[index].setText(value);

    // Copies the Text into the table cell before the currency formatting below is applied to the
    // Text.
    syncCellText(table, rowIndex, index, txt);

    // 數字導正
    if(field.contains("var") == false)
      txt[index].setText(DbUtil.formatCurrency(txt[index].getText(), digits));

    // 是否需要影響輔助欄
    if(buddy.length() > 0)
    {
      // With a buddy source and a non-empty value, the looked-up text is written into the next
      // field, index+1. An empty value clears that field, so txt[index+1] must exist.
      if(value.length() > 0)
      {
        // A null result means no such code: an error box opens and the cell fails validation. A
        // found but empty text is stored without updating the table.
        String text = TableDataHelper.queryLookupValue(conn, buddy, value);
        if(text == null)
        {
          MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
          box.setText("");
          box.setMessage("無此編號 : "+value+"\n\n");
          box.open();
          validate = false;
        }
        else
        {
          txt[index+1].setText(text);
          if(text.length() > 0)
            syncCellText(table, rowIndex, index+1, txt);
        }
      }
      else
        txt[index+1].setText("");
    }

    // 是否需要自動查帶 : 表格,鍵值欄,結果欄,目標欄位[,第二目標欄位或額外結果欄][,額外結果欄][,額外目標欄位]
    if(mapping.length() != 0 && value.length() != 0)
    {
      // Mapping parts are table, key column, result column, target index, and optionally more. For
      // example, "t,k,r,4,7" sets a second target 7 because the fifth part is all digits, while
      // "t,k,r,4,x" treats "x" as an extra result column.
      String[] lookups = mapping.replace(",", "@").split("@");
      if(lookups.length >= 4)
      {
        String lookupTable = lookups[0];
        String keyColumn = lookups[1];
        String resultColumn = lookups[2];
        int targetIndex = Integer.valueOf(lookups[3]);
        int secondIndex = -1;
        String extraColumn = "";
        int extraIndex = -1;

        if(lookups.length >= 5)
        {
          if(DbUtil.isDigits(lookups[4]))
            secondIndex = Integer.valueOf(lookups[4]);
          else
            extraColumn = lookups[4];
        }
        // With six or more parts the sixth is always the extra column, and a seventh part gives
        // the field that receives the extra result.
        if(lookups.length >= 6)
          extraColumn = lookups[5];
        if(lookups.length >= 7)
          extraIndex = Integer.valueOf(lookups[6]);

        PreparedStatement stmt = null;
        try
        {
          // Selects the result column, plus the extra column when one is given, and binds the
          // edited value as the key parameter.
          stmt = conn.prepareStatement("select "+resultColumn+
            (extraColumn.length() > 0 ? ","+extraColumn : "")+
            " from "+lookupTable+" where "+keyColumn+"=?");
          stmt.setString(1, value);
          String result = "";
          String extraResult = "";
          ResultSet rs = stmt.executeQuery();
          // Only the first matching row is used. No match leaves both results empty, so no field
          // is filled.
          if(rs.next())
          {
            result = rs.getString(1);
            if(extraColumn.length() > 0)
              extraResult = rs.getString(2);
          }
          rs.close();

          // 帶入欄位
          if(result.length() > 0 && targetIndex >= 0)
          {
            // A target is filled only when it is empty or holds a number equal to zero, so a value
            // the user already entered is kept. For example, "0" is replaced but "12" is not.
            if(txt[targetIndex].getText().length() == 0 ||
               (DbUtil.isDigits(txt[targetIndex].getText()) &&
                Double.valueOf(txt[targetIndex].getText()).doubleValue() == 0.0))
              txt[targetIndex].setText(result);

            if(secondIndex >= 0 &&
               (txt[secondIndex].getText().length() == 0 ||
                Double.valueOf(txt[secondIndex].getText()).doubleValue() == 0.0))
              txt[secondIndex].setText(result);
          }

          // 額外帶入欄位
          if(extraResult.length() > 0 && extraIndex >= 0 &&
             (txt[extraIndex].getText().length() == 0 ||
              (DbUtil.isDigits(txt[extraIndex].getText()) &&
               Double.valueOf(txt[extraIndex].getText()).doubleValue() == 0.0)))
            txt[extraIndex].setText(extraResult);
        }
        catch(Exception exception)
        {
          // A failed query or conversion is logged and the rest of the lookup is skipped;
          // validation continues below.
          System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+
            "  : "+exception);
        }
        finally
        {
          try
          {
            // The statement is closed on every path, and errors while closing are ignored.
            stmt.close();
          }
          catch(Exception exception)
          {
          }
        }
      }
    }

    // 是否不能爲空
    if(notNull && value.length() == 0)
    {
      // Uses the value after validation, so a rejected entry in a required field also shows this
      // message.
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setText("");
      box.setMessage("此欄位必須要有資料!!\n\n");
      box.open();
      validate = false;
    }

    // Recalculation runs on every call, whether or not validation passed, using the current
    // contents of all Text fields.
    InvoiceSettingsLoader.calculateRows(formName, records, txt);

    return(validate);
  }

  // 控制文字欄位內容
  final void syncCellText(Table table, int rowIndex, int index, Text[] txt)
  {
    // A null Text slot leaves the table unchanged; otherwise the cell gets the Text's content and
    // the column is resized to fit.
    if(txt[index] != null)
    {
      table.getItems()[rowIndex].setText(index, txt[index].getText());
      TableColumn tc = table.getColumn(index);
      tc.pack();
    }
  }

  // 選擇代表值
  final void chooseValue(Text[] txt, String seedValue, String formName, int selfIndex)
  {
    // 日期時間分秒
    if(seedValue.equals("date") ||
       seedValue.equals("date_time") ||
       seedValue.equals("time") ||
       seedValue.equals("shift") ||
       seedValue.equals("month") ||
       seedValue.equals("month_tw"))
    {
      // 螢幕起始座標
      int x = shell.getBounds().x + Math.max(0, (shell.getBounds().width - shell.getBounds().height/2) / 2);
      // Centers a square whose side is half the shell height. For a 1920x972 shell, the x offset
      // is (1920-486)/2 = 717 and the y offset is (972-486)/2 = 243.
      int y = shell.getBounds().y + Math.max(0, (shell.getBounds().height - shell.getBounds().height/2) / 2);
      // After starting the picker, the result is read from the shared query state: "null" clears
      // the field, any other non-empty text fills it, and an empty result leaves it unchanged.
      Thread t = new Thread(new DateTimePickerDialog(shell, x, y, seedValue, formName));
      t.start();

      String result = DatabaseManager.queryState.getValue();
      // 不設定此欄位之值
      if(result.equals("null"))
        txt[selfIndex].setText("");
      // 有資料
      else if(result.length() > 0)
        txt[selfIndex].setText(result);
    }
    // 檔案上傳
    else if(seedValue.contains("webfile"))
    {
      // Seeds containing "webfile" pick one local file, put its short name in the field and
      // optionally upload it.
      FileDialog dlg = new FileDialog(shell, SWT.SINGLE);
      dlg.setText("選擇檔案");
      dlg.setFilterPath(DatabaseManager.config.getWorkDir());
      dlg.setFilterExtensions(new String[]{"*.*"});
      String selectedfile = dlg.open();

      // 選擇檔案完成
      if(selectedfile != null) 
      {
        // 完整檔名列
        String[] singlefiles = dlg.getFileNames();
        // 短檔名
        String singlename = "";

        // Turns each chosen name into a full path, adding a separator when the dialog's path lacks
        // a trailing one. singlename keeps the last short name.
        for(int i = 0, n = singlefiles.length; i < n; i++)
        {
          String filterPath = dlg.getFilterPath();
          singlename = singlefiles[i];
          if(filterPath.charAt(filterPath.length()-1) != File.separatorChar)
            filterPath = filterPath + File.separatorChar;
          singlefiles[i] = filterPath+singlefiles[i];
        }

        // 有檔名
        if(singlename.length() > 0)
        {
          // 填入欄位
          txt[selfIndex].setText(singlename.replace("/", "-"));
          // Any "/" in the short name is replaced by "-" before it is stored in the field.
          txt[selfIndex].setFocus();

          MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
          box.setText("");
          box.setMessage("是否要將檔案傳至網路主機 ?\n");
          int returner = box.open();

          // 選擇是否將檔案傳至主機
          if(returner == SWT.YES)
          {
            // 確定覆蓋主機相同檔案
            box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box.setText("");
            box.setMessage("原有檔是否覆蓋 ?\n");
            returner = box.open();

            // The second answer only decides whether files with the same name on the host are
            // overwritten.
            boolean overwrite = (returner == SWT.YES);
            // 網路主機資料
            String host = DatabaseManager.config.getFtpHost();
            String user = "supervisor"; 
            String pswd = DatabaseManager.config.getFtpPassword();
            String path = "products";

            // 依據上傳類型設定目錄
            if(seedValue.contains(","))
            {
              // The upload folder defaults to "products"; a seed such as "webfile,images" uses its
              // second part, "images".
              String[] name = seedValue.replace(",", "@").split("@");
              path = name[1];
            }

            // Uploads the full local paths with the configured host and password; a return value
            // of 0 is reported as success, anything else as failure.
            int ftpId = FtpProgressDialog.uploadWithProgress(shell, host, user, pswd, singlefiles, path, overwrite);

            box = new MessageBox(shell, (ftpId == 0) ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("傳送結果 : "+((ftpId == 0) ? "成功" : "失敗")+"\n");
            returner = box.open();
          }
        }
      }
    }
    else if(seedValue.length() > 0)
    {
      // Any other non-empty seed opens the quick-select window. The first element of the shared
      // results vector follows the same rules as the date picker: "null" clears, non-empty fills,
      // and an empty vector changes nothing. An empty seed does nothing.
      Thread t = new Thread(new QuickSelectWindow(shell, seedValue, formName));
      t.start();

      // 返回訊息
      Vector feedback = DatabaseManager.queryState.getResults();

      // 有回傳值
      if(feedback.size() > 0)
      {
        // 不設定此欄位之值
        if(((String)feedback.get(0)).equals("null"))
          txt[selfIndex].setText("");
        // 有資料
        else if(((String)feedback.get(0)).length() > 0)
        {
          // 填入欄位
          txt[selfIndex].setText((String)feedback.get(0));
        }
      }
    }
  }

  // 顯示進度畫面
  final void showProgress(boolean exec)
  {
    // 顯示進度畫面文字
    try
    {
      // 顯示螢幕大小
      Display display1 = Display.getDefault();
      // 主要視窗
      Shell shell1 = new Shell(SWT.BORDER);
      // 顯示螢幕數
      Monitor[] mon = display1.getMonitors();
      // 螢幕寬高
      int w = 300;
      // Builds a 300x60 window with a moving progress bar, centered on the first monitor. For
      // 1920x1080 that puts it at 810, 510.
      int h = 60;
      shell1.setSize(w, h);

      // 畫面起始座標
      int x = mon[0].getBounds().x + Math.max(0, (mon[0].getBounds().width - w) / 2);
      int y = mon[0].getBounds().y + Math.max(0, (mon[0].getBounds().height - h) / 2);
      shell1.setBounds(x, y, w, h);

      shell1.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

      // 進度條容器
      ProgressBar bar = new ProgressBar(shell1, SWT.HORIZONTAL | SWT.INDETERMINATE);
      bar.setMinimum(0);
      bar.setMaximum(100);
      bar.setSelection(0);
      // Leaves a 6-pixel margin, giving a 280x46 bar.
      bar.setBounds(6, 6, w-20, h-14);

      // 開啓進度控制緒
      SaveThread pt = new SaveThread(this, display1, bar, shell1, exec);
      // SaveThread receives the display, bar, shell and the exec flag. The loop below keeps
      // running until that small shell is disposed, and any exception here is silently dropped.
      pt.start();

      shell1.setActive();
      shell1.open();

      // 執行訊息機制
      while(!shell1.isDisposed())
        if(!display1.readAndDispatch()) display1.sleep();
    }
    catch(Exception exception)
    {
    }
  }

  // 設定編輯狀態
  final void setEditMode(boolean enabled)
  {
    // 進入編輯狀態
    if(!enabled)
    {
      // The flag is inverted from its name: false enters editing by hiding the hint, enabling save
      // and no-save, and disabling every helper button, call button and toolbar.
      hintLabel.setVisible(false);
      saveButton.setEnabled(true);
      noSaveButton.setEnabled(true);
      selectAllButton.setEnabled(false);
      deselectAllButton.setEnabled(false);
      reverseButton.setEnabled(false);
      rangeButton.setEnabled(false);
      searchButton.setEnabled(false);
      if(callButtons != null)
      {
        for(int i = 0; i < callButtons.length; i++)
          callButtons[i].setEnabled(false);
      }
      for(int i = 0; i < toolBars.length; i++)
        toolBars[i].setEnabled(false);
      // While editing, the group title shows how to leave edit mode instead of the row count.
      groups[0].setText("按<Esc>結束編輯");
    }

    // 結束編輯狀態
    else
    {
      // true ends editing and reverses every change made in the branch above.
      hintLabel.setVisible(true);
      saveButton.setEnabled(false);
      noSaveButton.setEnabled(false);
      selectAllButton.setEnabled(true);
      deselectAllButton.setEnabled(true);
      reverseButton.setEnabled(true);
      rangeButton.setEnabled(true);
      searchButton.setEnabled(true);
      if(callButtons != null)
      {
        for(int i = 0; i < callButtons.length; i++)
          callButtons[i].setEnabled(true);
      }
      for(int i = 0; i < toolBars.length; i++)
        toolBars[i].setEnabled(true);
      // Restores the row-count title that refresh also sets.
      groups[0].setText("總筆數 "+table.getItemCount());
    }
  }
}
