/*
 * Runs a blocking SWT window for browsing and editing one query's records. The window has three
 * panes: a checkable record list on top, the chosen record's fields as name/value rows below it,
 * and that record's detail rows across the bottom. The constructor loads column definitions and
 * data through RecordDao, builds every widget, fills the three tables and then runs the event loop
 * until the shell closes. Listener objects receive this instance and read its package fields. Cell
 * editors held in the Text and CCombo grids route keys and focus through onCellEvent and
 * onCellKey, which validate with validateCell, open pickers with runLookup and move focus with
 * focusNext and focusPrevious.
 */
package app.order;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.entry.RecordManager;
import app.grid2.MultiSelectDialog;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.report.ui.ConfigHolder;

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
 * Extends Thread, yet all work happens in the constructor, so creating the object already shows
 * the window and returns only after it is closed.
 */
public final class OrderEditWindow extends Thread implements Runnable {
   Shell shell;
   Display display;
   private Cursor cursor;
   private Group topGroup;
   Group bottomGroup;
   private Group detailGroup;
   private Group toolGroup;
   /**
    * Checkable record list with one item per entry of mainRows, rebuilt by fillMainTable.
    */
   Table mainTable;
   /**
    * Name/value grid for the selected record; row i is drawn from columnDefs entry i, which
    * fillFieldTable relies on when it reads the definition for each row.
    */
   Table fieldTable;
   /**
    * Detail rows of the selected record, filled from summaryRows, with columns built from
    * detailDefs.
    */
   Table summaryTable;
   /**
    * Each element is a String[] of cell texts for one item; the same holds for fieldRows and
    * summaryRows.
    */
   Vector mainRows;
   Vector fieldRows;
   Vector summaryRows;
   /**
    * Definition rows of the main query, each a String[]. fillFieldTable reads indexes 0, 3 and 9
    * to 12, and fillSelectedFields reads index 13 for key fields, so definitions need that many
    * entries where those paths run.
    */
   Vector columnDefs;
   Vector detailDefs;
   Connection conn;
   Connection connection; // the same connection, read under this name by CommandSelectListener
   int gapSmall;
   int gapMedium;
   int gapLarge;
   /**
    * Starts empty, but the constructor stores the filter clause built from keyFields here, and
    * that clause is what queryWithProgress receives.
    */
   String sortKey;
   /**
    * Starts at 128, the same value the main table gets as its sort direction, so each sort tooltip
    * shows its first label.
    */
   int dir;
   /**
    * Index of the main table row that fieldRows and summaryRows describe. The constructor starts
    * it at the last row, and fillMainTable moves it to the first row matching currentRow.
    */
   int selectedRow;
   String queryName;
   String detailQueryName;
   /**
    * Values of the selected record read through the definitions; while it is empty, fillMainTable
    * skips matching.
    */
   Vector currentRow;
   /**
    * Definition rows kept after filterEnabledRows applied the station and customer defaults.
    */
   Vector keyFields;
   Vector rowIndexes;
   private Button saveButton;
   private Button discardButton;
   private Button insertButton;
   private Button deleteButton;
   private Button assembleButton;
   private Button selectAllButton;
   private Button selectNoneButton;
   private Button invertSelectionButton;
   private Button rangeButton;
   private Button searchButton;
   /**
    * Null when the query has no extra actions, so every loop over it checks for null first.
    */
   private Button[] actionButtons;
   /**
    * One single-item toolbar per tool title, kept so setEditMode can switch all of them.
    */
   private ToolBar[] toolBars;
   boolean changed;
   boolean editing;
   /**
    * Header text of bottomGroup while browsing; setEditMode puts it back when editing ends.
    */
   private String prompt;
   /**
    * Editors of the field table as [row][column]: column 2 holds the editable value and column 3
    * the mapped value read by fillSelectedFields.
    */
   Text[][] fieldTexts;
   CCombo[][] fieldCombos;
   /**
    * Editors of the detail rows as [row][column]. Column 0 is never touched by insertRow or
    * clearRow, nor by the step from the header into the first detail row.
    */
   Text[][] detailTexts;
   CCombo[][] detailCombos;

   public OrderEditWindow(
      Shell parent,
      String title,
      Connection conn,
      String queryName,
      String detailQueryName,
      boolean firstFlag,
      boolean secondFlag,
      double firstValue,
      double secondValue,
      double thirdValue,
      boolean thirdFlag,
      int mode
   ) {
      this.gapSmall = 10;
      this.gapMedium = 20;
      this.gapLarge = 12;
      this.sortKey = "";
      this.dir = 128;
      this.selectedRow = 0;
      this.currentRow = new Vector();
      this.editing = false;
      Random random;
      // Picks 1, 2 or 3. The same number selects the Tree background of the panes and the Stone
      // background of the detail pane, so one window uses one matching set.
      int imageIndex = (random = new Random()).nextInt(3) + 1;
      this.conn = conn;
      this.connection = conn;
      this.queryName = queryName;
      this.detailQueryName = detailQueryName;
      // Column specs for both queries come from RecordManager and are passed on to loadColumnDefs.
      String[] columnSpecs = RecordManager.getColumnSpecs(this.queryName);
      String[] detailSpecs = RecordManager.getColumnSpecs(this.detailQueryName);
      String name = this.queryName;
      Vector actionNames = new Vector();
      // Only d_order gets extra action buttons; each label is also the command name handed to
      // CommandSelectListener.
      if (name.equals("d_order")) {
         actionNames.addElement("客戶編號");
         actionNames.addElement("客戶產品編號");
         actionNames.addElement("客戶產品|品管");
         actionNames.addElement("客戶產品|包裝");
         actionNames.addElement("訂單製令快搜");
         actionNames.addElement("預交日期快搜");
         actionNames.addElement("訂貨通知單");
         actionNames.addElement("檢查製令重複");
         actionNames.addElement("訂單複製");
         actionNames.addElement("預定出貨準備表");
      }

      // An empty name list leaves actionButtons null rather than a zero-length array.
      if (actionNames.size() == 0) {
         this.actionButtons = null;
      } else {
         this.actionButtons = new Button[actionNames.size()];
      }

      if (this.queryName.equals("d_order")) {
      }

      int[] selectedColumns = new int[]{0};
      name = this.queryName;
      Vector defaultValues = new Vector();
      // startsWith, unlike the equals tests above, also matches longer query names that begin with
      // d_order. Each default is {column, value, value}. The station comes from the query station
      // when one is set, else from the current station.
      if (name.startsWith("d_order")) {
         String stationId = DatabaseManager.config.getCurrentStationId();
         if (DatabaseManager.config.getQueryStationId().length() > 0) {
            stationId = DatabaseManager.config.getQueryStationId();
         }

         String custId = DatabaseManager.config.getCustomerId();
         defaultValues.addElement(new String[]{"station_id", stationId, stationId});
         defaultValues.addElement(new String[]{"cust_id", custId, custId});
      }

      // A definition load that comes back empty is retried once; if it is still empty, the whole
      // window is skipped.
      this.columnDefs = RecordDao.loadColumnDefs(this.conn, this.queryName, columnSpecs);
      if (this.columnDefs.size() == 0) {
         this.columnDefs = RecordDao.loadColumnDefs(this.conn, this.queryName, columnSpecs);
      }

      this.detailDefs = RecordDao.loadColumnDefs(this.conn, this.detailQueryName, detailSpecs);
      if (this.detailDefs.size() == 0) {
         this.detailDefs = RecordDao.loadColumnDefs(this.conn, this.detailQueryName, detailSpecs);
      }

      // With either definition list empty, nothing is built and no loop runs. The parent is also
      // not re-enabled by this constructor.
      if (this.columnDefs.size() != 0 && this.detailDefs.size() != 0) {
         this.prompt = new StringBuilder("※修改資料直接點選欄位").append("※").toString();
         // These loads must run in this order. The defaults filter the definitions, which give the
         // filter clause. The clause drives the main query, and the selected main row drives both
         // the field query and the detail query.
         this.keyFields = RecordDao.filterEnabledRows(this.columnDefs, defaultValues);
         this.sortKey = RecordDao.buildFilterClause(this.queryName, this.keyFields);
         this.rowIndexes = RecordDao.selectColumns(this.columnDefs, selectedColumns);
         this.mainRows = RecordDao.queryWithProgress(this.conn, this.queryName, this.columnDefs, this.sortKey);
         // Starts on the last row, e.g. 25 rows give index 24; an empty result keeps 0.
         this.selectedRow = this.mainRows.size() > 0 ? this.mainRows.size() - 1 : 0;
         this.currentRow = RecordDao.rowValuesAt(this.columnDefs, this.mainRows, this.selectedRow);
         this.fieldRows = RecordDao.queryByCriteria(this.conn, this.queryName, this.columnDefs, this.currentRow);
         this.summaryRows = RecordDao.querySequencedRows(
            this.conn, this.detailQueryName, this.detailDefs, this.columnDefs, this.currentRow
         );

         try {
            this.display = Display.getDefault();
            this.shell = new Shell(parent, SWT.BORDER | SWT.MIN | SWT.CLOSE);
            this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);
            Monitor[] monitors = this.display.getMonitors();
            // The window takes the full width and 90% of the height of the first monitor and is
            // centered on it. A 1920x1080 monitor gives 1920x972 at offsets 0 and 54.
            int width = (int)Math.round((double)monitors[0].getBounds().width);
            int height = (int)Math.round((double)monitors[0].getBounds().height * 0.9);
            this.shell.setLayout(new GridLayout(1, false));
            this.shell.setSize(width, height);
            this.shell
               .setBounds(
                  monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - width) / 2),
                  monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - height) / 2),
                  width,
                  height
               );
            this.shell.setBackground(new Color(this.display, new RGB(255, 0, 0)));
            this.shell.setText(title);
            Composite composite;
            (composite = new Composite(this.shell, SWT.NONE)).setLayout(new FillLayout(SWT.HORIZONTAL));
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            GridLayout layout;
            (layout = new GridLayout()).numColumns = 2;
            composite.setLayout(layout);
            composite.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(new StringBuilder("Tree").append(imageIndex).toString()));
            this.topGroup = new Group(composite, SWT.NONE);
            this.topGroup.setLayout(new GridLayout(5, false));
            this.topGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            this.topGroup.setText("");
            this.topGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(new StringBuilder("Tree").append(imageIndex).toString()));
            // CHECK adds a checkbox per record; VIRTUAL makes the table send SetData events, which
            // go to PendingTableRedrawListener.
            this.mainTable = new Table(this.topGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
            GridData mainData = new GridData(1808);
            this.mainTable.setLayoutData(mainData);
            this.mainTable.setBackground(new Color(this.display, new RGB(255, 255, 208)));
            this.mainTable.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
            this.mainTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
            Vector printRows;
            // Column titles and types come from buildPrintRows as {title, type} pairs, one per
            // column.
            TableColumn[] mainColumns = new TableColumn[(printRows = RecordDao.buildPrintRows(this.queryName, this.columnDefs)).size()];

            for (int index = 0; index < mainColumns.length; index++) {
               String columnTitle = ((String[])printRows.get(index))[0];
               String columnType = ((String[])printRows.get(index))[1];
               // Types starting with int or num are right-aligned. The detail table also
               // right-aligns float and matches those words anywhere in the type.
               mainColumns[index] = new TableColumn(
                  this.mainTable, columnType.startsWith("int") || columnType.startsWith("num") ? SWT.RIGHT : SWT.LEFT
               );
               mainColumns[index].setResizable(true);
               mainColumns[index].setText(columnTitle);
               // Each column starts with an equal share of 56% of the window width, e.g. 1920 px
               // over 8 columns gives 134 px. packColumns later resizes them to their content.
               mainColumns[index].setWidth((int)((double)width * 0.56 / (double)mainColumns.length));
               // The sort listener is built for every column but only attached where sorting is
               // allowed.
               ClockTask sortListener = new ClockTask(this, index);
               // columns whose title contains "|" are not sortable
               if (!mainColumns[index].getText().contains("|")) {
                  mainColumns[index]
                     .setToolTipText(new StringBuilder(String.valueOf(this.dir == 128 ? "順向" : "逆向")).append("排序").toString());
                  mainColumns[index].addListener(SWT.Selection, sortListener);
               }
            }

            // The first column is marked as the sort column, using the same direction value that
            // dir starts with.
            this.mainTable.setSortColumn(mainColumns[0]);
            this.mainTable.setSortDirection(128);
            this.mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
            this.mainTable.setHeaderVisible(true);
            this.mainTable.setLinesVisible(true);
            // MeasureItem goes to EditorHost and Selection to TableSelectionListener; each
            // listener holds this window.
            this.mainTable.addListener(SWT.SetData, new PendingTableRedrawListener(this));
            this.mainTable.addListener(SWT.MeasureItem, new EditorHost(this));
            this.mainTable.addListener(SWT.Selection, new TableSelectionListener(this));
            // The five selection and search buttons share one style and each gets its own listener
            // class bound to this window.
            this.selectAllButton = new Button(this.topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
            this.selectAllButton.setText("全選");
            this.selectAllButton.setCursor(this.cursor);
            this.selectAllButton.addSelectionListener(new SelectAllButtonListener(this));
            this.selectNoneButton = new Button(this.topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.selectNoneButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.selectNoneButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.selectNoneButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
            this.selectNoneButton.setText("全不選");
            this.selectNoneButton.setCursor(this.cursor);
            this.selectNoneButton.addSelectionListener(new SelectNoneButtonListener(this));
            this.invertSelectionButton = new Button(this.topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.invertSelectionButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.invertSelectionButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.invertSelectionButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
            this.invertSelectionButton.setText("反向選");
            this.invertSelectionButton.setCursor(this.cursor);
            this.invertSelectionButton.addSelectionListener(new InvertButtonListener(this));
            this.rangeButton = new Button(this.topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
            this.rangeButton.setText("範圍");
            this.rangeButton.setCursor(this.cursor);
            this.rangeButton.addSelectionListener(new RangeButtonListener(this));
            this.searchButton = new Button(this.topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
            this.searchButton.setText("搜尋");
            this.searchButton.setCursor(this.cursor);
            this.searchButton.addSelectionListener(new SearchButtonListener(this));
            // One button per action name, in the order the names were added.
            if (this.actionButtons != null) {
               for (int index = 0; index < this.actionButtons.length; index++) {
                  String actionName = (String)actionNames.get(index);
                  this.actionButtons[index] = new Button(this.topGroup, SWT.PUSH | SWT.BORDER | SWT.CENTER);
                  this.actionButtons[index].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                  this.actionButtons[index].setFont(DatabaseManager.fontRegistry.getFont(9));
                  this.actionButtons[index].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
                  this.actionButtons[index].setText(actionName);
                  this.actionButtons[index].setCursor(this.cursor);
                  this.actionButtons[index].addSelectionListener(new CommandSelectListener(this, actionName));
               }
            }

            this.bottomGroup = new Group(composite, SWT.NONE);
            this.bottomGroup.setLayout(new GridLayout(5, false));
            this.bottomGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            this.bottomGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
            // Shows the browsing prompt until setEditMode swaps it for the editing hint.
            this.bottomGroup.setText(this.prompt);
            this.bottomGroup.setEnabled(true);
            this.bottomGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(new StringBuilder("Tree").append(imageIndex).toString()));
            // Unlike the main and detail tables, this one has no checkboxes.
            this.fieldTable = new Table(this.bottomGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.SINGLE);
            GridData fieldData = new GridData(1808);
            this.fieldTable.setLayoutData(fieldData);
            this.fieldTable.setCursor(this.cursor);
            this.fieldTable.setBackground(new Color(this.display, new RGB(255, 255, 208)));
            this.fieldTable.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
            this.fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
            String[] fieldTitles = new String[]{" ", "欄位名稱※", "設定值", "對應值※"};
            TableColumn[] fieldColumns = new TableColumn[4];

            // Four fixed columns: marker, field name, value and mapped value. Each takes a quarter
            // of the remaining 44% of the width, so 1920 px gives 211 px.
            for (int index = 0; index < 4; index++) {
               fieldColumns[index] = new TableColumn(this.fieldTable, index == 0 ? SWT.CENTER : SWT.LEFT);
               fieldColumns[index].setText(fieldTitles[index]);
               fieldColumns[index].setWidth((int)((double)width * (1.0 - 0.56) / 4.0));
               fieldColumns[index].setResizable(true);
            }

            this.fieldTable.setFont(DatabaseManager.fontRegistry.getFont(11));
            this.fieldTable.setHeaderVisible(true);
            this.fieldTable.setLinesVisible(true);
            this.fieldTable.addListener(SWT.SetData, new TableRedrawListener(this));
            // Clicks go to TableClickListener with 0 and false.
            this.fieldTable.addListener(SWT.MouseDown, new TableClickListener(this, 0, false));
            this.fieldTable.addListener(SWT.MeasureItem, new RowHeightMeasureListener(this));
            this.fieldTable.setItemCount(this.fieldRows.size());
            // One listener pair drives cell tooltips: CellTipListener handles Dispose, MouseMove
            // and MouseHover and holds the TipCloseListener it needs.
            TipCloseListener tipCloseListener = new TipCloseListener(this);
            CellTipListener cellTipListener = new CellTipListener(this, tipCloseListener);
            this.fieldTable.addListener(SWT.Dispose, cellTipListener);
            this.fieldTable.addListener(SWT.MouseMove, cellTipListener);
            this.fieldTable.addListener(SWT.MouseHover, cellTipListener);
            this.saveButton = new Button(this.bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
            this.saveButton.setText("存檔結束");
            this.saveButton.setCursor(this.cursor);
            // Save, discard, insert, delete and assemble all start disabled; setEditMode(false)
            // enables them.
            this.saveButton.setEnabled(false);
            this.saveButton.addSelectionListener(new EnableEditListener(this));
            this.discardButton = new Button(this.bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.discardButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
            this.discardButton.setText("不存檔結束");
            this.discardButton.setCursor(this.cursor);
            this.discardButton.setEnabled(false);
            this.discardButton.addSelectionListener(new DisableEditListener(this));
            this.insertButton = new Button(this.bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.insertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
            this.insertButton.setText("插入");
            this.insertButton.setCursor(this.cursor);
            this.insertButton.setEnabled(false);
            this.insertButton.addSelectionListener(new InsertRowListener(this));
            this.deleteButton = new Button(this.bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.deleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
            this.deleteButton.setText("刪除");
            this.deleteButton.setCursor(this.cursor);
            this.deleteButton.setEnabled(false);
            this.deleteButton.addSelectionListener(new DeleteRowListener(this));
            this.assembleButton = new Button(this.bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.assembleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.assembleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Assemble"));
            this.assembleButton.setText("引用套餐");
            this.assembleButton.setCursor(this.cursor);
            this.assembleButton.setEnabled(false);
            this.assembleButton.addSelectionListener(new FillFromListListener(this));
            // Only d_cust_recomm shows this button, with a different label. For other queries it
            // stays hidden even while setEditMode enables it.
            if (this.queryName.equals("d_cust_recomm")) {
               this.assembleButton.setVisible(true);
               this.assembleButton.setText("引用車檢項目");
            } else {
               this.assembleButton.setVisible(false);
            }

            this.detailGroup = new Group(composite, SWT.NONE);
            this.detailGroup.setLayout(new GridLayout(1, false));
            this.detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            this.detailGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
            this.detailGroup.setText("");
            this.detailGroup.setEnabled(true);
            this.detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(new StringBuilder("Stone").append(imageIndex).toString()));
            this.summaryTable = new Table(this.detailGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
            GridData summaryData = new GridData(1808);
            this.summaryTable.setLayoutData(summaryData);
            this.summaryTable.setBackground(new Color(this.display, new RGB(255, 255, 208)));
            this.summaryTable.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
            this.summaryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            Vector markedRows;
            // Detail columns come from buildMarkedRows as {title, type} pairs.
            TableColumn[] summaryColumns = new TableColumn[(markedRows = RecordDao.buildMarkedRows(this.detailDefs)).size()];

            for (int index = 0; index < summaryColumns.length; index++) {
               String columnTitle = ((String[])markedRows.get(index))[0];
               String columnType = ((String[])markedRows.get(index))[1];
               summaryColumns[index] = new TableColumn(
                  this.summaryTable,
                  columnType.contains("int") || columnType.contains("num") || columnType.contains("float") ? SWT.RIGHT : SWT.LEFT
               );
               summaryColumns[index].setResizable(true);
               // title markers are replaced by header icons
               if (columnTitle.contains("※")) {
                  columnTitle = columnTitle.replace("※", "");
                  summaryColumns[index].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
               } else if (columnTitle.contains("㊣")) {
                  columnTitle = columnTitle.replace("㊣", "");
                  summaryColumns[index].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
               }

               summaryColumns[index].setText(columnTitle);
               // Each detail column starts with an equal share of the 44% not used by the main
               // table.
               summaryColumns[index].setWidth((int)((double)width * (1.0 - 0.56) / (double)summaryColumns.length));
            }

            this.summaryTable.setFont(DatabaseManager.fontRegistry.getFont(11));
            this.summaryTable.setHeaderVisible(true);
            this.summaryTable.setLinesVisible(true);
            // SetData, MeasureItem, Selection and MouseDown of the detail table each go to a
            // listener holding this window.
            this.summaryTable.addListener(SWT.SetData, new ItemRedrawListener(this));
            this.summaryTable.addListener(SWT.MeasureItem, new RowHeightFixListener(this));
            this.summaryTable.addListener(SWT.Selection, new CellClickListener(this));
            this.summaryTable.addListener(SWT.MouseDown, new TableClickListener2(this, 0, false));
            // Titles and images are indexed together, so both arrays must keep the same length and
            // order.
            String[] toolTitles = new String[]{"整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開"};
            Image[] toolImages = new Image[]{
               DatabaseManager.imageRegistry.getImageByName("Reflush"),
               DatabaseManager.imageRegistry.getImageByName("Page_up"),
               DatabaseManager.imageRegistry.getImageByName("Page_down"),
               DatabaseManager.imageRegistry.getImageByName("Page_top"),
               DatabaseManager.imageRegistry.getImageByName("Page_bott"),
               DatabaseManager.imageRegistry.getImageByName("Plus"),
               DatabaseManager.imageRegistry.getImageByName("Delete24"),
               DatabaseManager.imageRegistry.getImageByName("Excel"),
               DatabaseManager.imageRegistry.getImageByName("Quit")
            };
            this.toolGroup = new Group(composite, SWT.NONE);
            this.toolGroup.setLayout(new GridLayout(1, false));
            this.toolGroup.setLayoutData(new GridData(4, 1024, true, false, 2, 1));
            GridLayout toolLayout;
            (toolLayout = new GridLayout()).numColumns = toolTitles.length;
            this.toolGroup.setLayout(toolLayout);
            // Always uses Tree4, unlike the panes that follow imageIndex.
            this.toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
            this.toolBars = new ToolBar[toolTitles.length];

            for (int index = 0; index < toolTitles.length; index++) {
               this.toolBars[index] = new ToolBar(this.toolGroup, SWT.FLAT);
               this.toolBars[index].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
               this.toolBars[index].setFont(DatabaseManager.fontRegistry.getFont(12));
               this.toolBars[index].setBackground(new Color(this.display, new RGB(128, 255, 0)));
               this.toolBars[index].setCursor(this.cursor);
               ToolItem item;
               (item = new ToolItem(this.toolBars[index], SWT.PUSH)).setText(toolTitles[index]);
               item.setImage(toolImages[index]);
               // Each tool listener gets its own item and the window title.
               item.addSelectionListener(new ToolbarListener(this, item, title));
            }

            // Traverse events on the shell, such as Escape and Return, go to VetoListener.
            this.shell.addListener(SWT.Traverse, new VetoListener(this));
            // The shell is opened first and the tables are filled after it; the loop below keeps
            // this constructor running until the shell is disposed.
            this.shell.open();
            this.fillMainTable();
            this.fillFieldTable();
            this.fillSummaryTable();

            while (!this.shell.isDisposed()) {
               if (!this.display.readAndDispatch()) {
                  this.display.sleep();
               }
            }
         } catch (Exception e) {
            // Errors are printed with the class name and the running method's name, stack frame 1
            // being the frame of this constructor.
            System.err
               .println(
                  new StringBuilder(String.valueOf(SqlUtil.getClassName()))
                     .append(".")
                     .append(Thread.currentThread().getStackTrace()[1].getMethodName())
                     .append("  : ")
                     .append(e)
                     .toString()
               );
         }

         // Reached after the window closes, or after an exception while building it.
         parent.setEnabled(true);
      }
   }

   /**
    * Sizes each column to its header and cell contents, replacing the widths set when the columns
    * were created.
    */
   final void packColumns(Table table) {
      TableColumn[] columns;
      int count = (columns = table.getColumns()).length;

      for (int index = 0; index < count; index++) {
         TableColumn column;
         (column = columns[index]).pack();
      }
   }

   /**
    * Rebuilds the main table from mainRows, selects the row matching currentRow, replaces image
    * paths with pictures, updates the record count and packs the columns.
    */
   final void fillMainTable() {
      this.mainTable.removeAll();
      this.mainTable.setRedraw(false);
      boolean found = false;

      for (int row = 0; row < this.mainRows.size(); row++) {
         TableItem item;
         (item = new TableItem(this.mainTable, SWT.NONE)).setText((String[])this.mainRows.get(row));
         // Only the first match is taken; the found flag stops later duplicate rows from moving
         // the selection.
         if (!found && this.currentRow.size() > 0 && RecordDao.rowMatchesTable(this.columnDefs, this.currentRow, this.mainTable, row)) {
            this.selectedRow = row;
            found = true;
         }

         for (int column = 0; column < this.mainTable.getColumnCount(); column++) {
            // Columns whose title contains the amount label are drawn in red on every row.
            if (this.mainTable.getColumn(column).getText().contains("金額")) {
               item.setForeground(column, new Color(this.display, new RGB(255, 0, 0)));
            }

            // A cell text ending in .jpg, in any case, is loaded as an image at 54x66. The text is
            // cleared even when loading returns null.
            if (item.getText(column).toLowerCase().endsWith(".jpg")) {
               Image image;
               if ((image = SqlUtil.loadImage(item.getText(column), 54, 66)) != null) {
                  item.setImage(column, image);
               }

               // the picture replaces the file name
               item.setText(column, "");
            }
         }
      }

      // Redraw is off during the loop and turned back on here, so the rows appear at once.
      this.mainTable.setRedraw(true);
      this.mainTable.setTopIndex(this.selectedRow);
      this.mainTable.setSelection(this.selectedRow);
      // Without a match, the selection stays on the preset index and the row there is read back
      // through readTableRow.
      if (!found) {
         RecordDao.readTableRow(this.columnDefs, this.mainTable, this.selectedRow);
      }

      // The group title shows the total item count.
      this.topGroup.setText(new StringBuilder("總筆數 ").append(this.mainTable.getItemCount()).toString());
      this.packColumns(this.mainTable);
   }

   /**
    * Rebuilds the field table from fieldRows, coloring each row and marking column 0 from the
    * matching definition.
    */
   final void fillFieldTable() {
      this.fieldTable.removeAll();
      this.fieldTable.setRedraw(false);

      for (int row = 0; row < this.fieldRows.size(); row++) {
         TableItem item;
         (item = new TableItem(this.fieldTable, SWT.NONE)).setText((String[])this.fieldRows.get(row));
         Vector defs = this.columnDefs;
         Color green = new Color(Display.getDefault(), new RGB(0, 255, 128));
         Color red = new Color(Display.getDefault(), new RGB(255, 0, 0));
         Color purple = new Color(Display.getDefault(), new RGB(128, 0, 64));
         Color blue = new Color(Display.getDefault(), new RGB(0, 0, 255));
         // Row i uses definition i, so fieldRows and columnDefs must share their order, and
         // fieldRows may not be longer than columnDefs.
         String firstSpec = ((String[])defs.get(row))[0];
         String columnType = ((String[])defs.get(row))[3];
         String mark = ((String[])defs.get(row))[9];
         // A field counts as required when definition index 10 is y, in either case.
         boolean required = ((String[])defs.get(row))[10].toLowerCase().equals("y");
         String lookupSpec = ((String[])defs.get(row))[11];
         String fillSpec = ((String[])defs.get(row))[12];
         // Column 0 is blue, the name has a green background and the mapped value is purple.
         // Numeric types turn the value red, and required fields turn the name red.
         item.setForeground(0, blue);
         item.setBackground(1, green);
         item.setForeground(3, purple);
         if (columnType.contains("int") || columnType.contains("num")) {
            item.setForeground(2, red);
         }

         if (required) {
            item.setForeground(1, red);
         }

         // Markers are checked in priority order: the x mark, then index 0, then the lookup spec,
         // then the fill spec. Only the first match is shown; with no match, column 0 keeps its
         // row text.
         if (mark.equals("x")) {
            item.setText(0, "★");
         } else if (firstSpec.length() > 0) {
            item.setText(0, "⊙");
         } else if (lookupSpec.length() > 0) {
            item.setText(0, "∥");
         } else if (fillSpec.length() > 0) {
            item.setText(0, "⊕");
         }
      }

      this.fieldTable.setRedraw(true);
      this.packColumns(this.fieldTable);
   }

   /**
    * Rebuilds the detail table from summaryRows. Column titles must equal the quantity, price or
    * amount label exactly to get their color.
    */
   final void fillSummaryTable() {
      this.summaryTable.removeAll();
      this.summaryTable.setRedraw(false);

      for (int row = 0; row < this.summaryRows.size(); row++) {
         TableItem item;
         (item = new TableItem(this.summaryTable, SWT.NONE)).setText((String[])this.summaryRows.get(row));

         for (int column = 0; column < this.summaryTable.getColumnCount(); column++) {
            if (this.summaryTable.getColumn(column).getText().equals("數量")) {
               item.setForeground(column, new Color(this.display, new RGB(0, 0, 255)));
            } else if (this.summaryTable.getColumn(column).getText().equals("單價")) {
               item.setForeground(column, new Color(this.display, new RGB(128, 0, 128)));
            } else if (this.summaryTable.getColumn(column).getText().equals("金額")) {
               item.setForeground(column, new Color(this.display, new RGB(255, 0, 0)));
            }
         }
      }

      this.summaryTable.setRedraw(true);
      this.packColumns(this.summaryTable);
   }

   /**
    * Moves focus to the nearest earlier editor that can take input. An editable Text is preferred,
    * and any non-null CCombo in the same slot is accepted.
    */
   private void focusPrevious(Text[][] texts, CCombo[][] combos, int row, int col) {
      if (texts == this.fieldTexts) {
         // In the header grid, only column 2 of the rows above is considered, from the nearest row
         // upward.
         for (int index = row - 1; index >= 0; index--) {
            if (texts[index][2] != null && texts[index][2].getEditable()) {
               texts[index][2].setFocus();
               return;
            }

            if (combos[index][2] != null) {
               combos[index][2].setFocus();
               return;
            }
         }

         return;
      }

      // In a detail grid, the same row is scanned leftward first.
      for (int index = col - 1; index >= 0; index--) {
         if (texts[row][index] != null && texts[row][index].getEditable()) {
            texts[row][index].setFocus();
            return;
         }

         if (combos[row][index] != null) {
            combos[row][index].setFocus();
            return;
         }
      }

      // The previous row is scanned from its first cell, so focus lands on its leftmost editable
      // cell, not its last.
      if (--row >= 0) {
         for (int index = 0; index < texts[row].length; index++) {
            if (texts[row][index] != null && texts[row][index].getEditable()) {
               texts[row][index].setFocus();
               return;
            }

            if (combos[row][index] != null) {
               combos[row][index].setFocus();
               return;
            }
         }
      }

      // nothing left in the detail rows: go back to the last editable header field
      for (int index = this.fieldTexts.length - 1; index >= 0; index--) {
         if (this.fieldTexts[index][2].getEditable()) {
            this.fieldTexts[index][2].setFocus();
            return;
         }
      }
   }

   /**
    * Moves focus to the next editor that can take input, crossing from the header grid into the
    * first detail row. Past the last detail cell, it starts the progress window instead.
    */
   final void focusNext(Text[][] texts, CCombo[][] combos, int row, int col) {
      if (texts == this.fieldTexts) {
         // In the header grid, only column 2 of the rows below is considered.
         for (int index = row + 1; index < texts.length; index++) {
            if (texts[index][2] != null && texts[index][2].getEditable()) {
               texts[index][2].setFocus();
               return;
            }

            if (combos[index][2] != null) {
               combos[index][2].setFocus();
               return;
            }
         }

         // past the last header field: continue in the first detail row
         if (this.detailTexts != null) {
            // Scanning starts at index 1, so column 0 of the first detail row is never focused
            // from here.
            for (int index = 1; index < this.detailTexts[0].length; index++) {
               if (this.detailTexts[0][index] != null && this.detailTexts[0][index].getEditable()) {
                  this.detailTexts[0][index].setFocus();
                  return;
               }

               if (this.detailCombos[0][index] != null) {
                  this.detailCombos[0][index].setFocus();
                  return;
               }
            }

            // With no editable detail cell, focus simply stays where it was.
            return;
         }

         return;
      }

      // In a detail grid, the same row is scanned rightward first, then the next row from column
      // 0.
      for (int index = col + 1; index < texts[row].length; index++) {
         if (texts[row][index] != null && texts[row][index].getEditable()) {
            texts[row][index].setFocus();
            return;
         }

         if (combos[row][index] != null) {
            combos[row][index].setFocus();
            return;
         }
      }

      row++;
      if (row < texts.length) {
         for (int index = 0; index < texts[row].length; index++) {
            if (texts[row][index] != null && texts[row][index].getEditable()) {
               texts[row][index].setFocus();
               return;
            }

            if (combos[row][index] != null) {
               combos[row][index].setFocus();
               return;
            }
         }
      }

      // Past the last editable detail cell, focus goes nowhere; instead the progress window runs
      // SaveWorker with true.
      this.showProgress(true);
   }

   /**
    * Handles Return, focus loss and focus gain for one editor cell identified by row and col in
    * the given grids. The remaining arguments are passed through unchanged to validateCell.
    */
   final void onCellEvent(
      Event event, Table table, String lookupType, String dataType, int scale, boolean strict, String refTable, String fillSpec, boolean required, String splitSpec, int row, int col, Text[][] texts, CCombo[][] combos
   ) {
      // Return validates the cell. A valid value moves focus on; an invalid one puts focus back on
      // the same editor.
      if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {
         // The widget's string form is checked for the class names Text and CCombo to tell the
         // editor kinds apart.
         String widgetName = event.widget.toString();
         if (this.validateCell(widgetName, table, lookupType, dataType, scale, strict, refTable, fillSpec, required, splitSpec, row, col, texts, combos)) {
            if (event.detail != SWT.TRAVERSE_ESCAPE) {
               this.focusNext(texts, combos, row, col);
               return;
            }
         } else {
            if (widgetName.contains("Text") && texts[row][col] != null) {
               texts[row][col].setFocus();
               return;
            }

            if (combos[row][col] != null) {
               combos[row][col].setFocus();
               return;
            }
         }
      } else if (event.type == SWT.FocusOut) {
         String widgetName;
         if ((widgetName = event.widget.toString()).contains("Text")) {
            if (texts[row][col] != null) {
               texts[row][col].setBackground(new Color(this.display, new RGB(255, 255, 0)));
               return;
            }
         } else if (widgetName.contains("CCombo") && combos[row][col] != null) {
            combos[row][col].setBackground(new Color(this.display, new RGB(255, 255, 0)));
            return;
         }
      } else if (event.type == SWT.FocusIn) {
         String widgetName;
         if ((widgetName = event.widget.toString()).contains("Text")) {
            // An editable text turns orange and its whole content is selected, so typing replaces
            // it.
            if (texts[row][col] != null && texts[row][col].getEditable()) {
               texts[row][col].setSelection(texts[row][col].getText().length());
               texts[row][col].setBackground(new Color(this.display, new RGB(255, 128, 0)));
               texts[row][col].selectAll();
               return;
            }

            // read-only field: mark it and skip ahead
            texts[row][col].setBackground(new Color(this.display, new RGB(0, 255, 128)));
            this.focusNext(texts, combos, row, col);
            return;
         }

         // A combo that gains focus turns orange.
         if (widgetName.contains("CCombo")) {
            if (combos[row][col] == null) {
               combos[row][col].setBackground(new Color(this.display, new RGB(0, 255, 128)));
               this.focusNext(texts, combos, row, col);
               return;
            }

            combos[row][col].setBackground(new Color(this.display, new RGB(255, 128, 0)));
         }
      }
   }

   /**
    * Filters keystrokes in a Text by a one-letter format code, either changing the case of the
    * typed character or rejecting it by clearing doit.
    */
   static void filterInput(VerifyEvent event, String format) {
      // Only single-character inserts are checked. Pasted text, deletions (empty text) and an
      // empty format pass unchanged.
      if (event.text.length() == 1 && format.length() > 0) {
         // u and l change the case instead of rejecting anything.
         if (format.equals("u")) {
            event.text = event.text.toUpperCase();
            return;
         }

         if (format.equals("l")) {
            event.text = event.text.toLowerCase();
            return;
         }

         if (format.equals("i")) {
            if ("0123456789".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("d")) {
            if ("0123456789.".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("I")) {
            if ("-0123456789".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("D")) {
            if ("-0123456789.".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("t")) {
            if ("0123456789:".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("T")) {
            if ("0123456789:/ ".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("s")) {
            if ("0123456789_".indexOf(event.text) < 0) {
               event.doit = false;
            }
         } else if (format.equals("c") && "0123456789/".indexOf(event.text) < 0) {
            event.doit = false;
         }
      }
   }

   /**
    * Handles F1, F2 and the up/down arrows in an editor cell. F1 opens a picker or list, F2 opens
    * the phrase picker, and the arrows validate the cell before moving focus.
    */
   final void onCellKey(
      KeyEvent event,
      Table table,
      String lookupType,
      String dataType,
      int scale,
      String pickerType,
      boolean strict,
      String listName,
      String refTable,
      String fillSpec,
      boolean required,
      String splitSpec,
      int row,
      int col,
      Text[][] texts,
      CCombo[][] combos
   ) {
      String widgetName = event.widget.toString();
      if (event.keyCode == SWT.F1 || event.keyCode == SWT.F1) {
         // With a picker type, the picker runs first. The text is then written back to itself,
         // validated, and focus moves on.
         if (widgetName.contains("Text") && pickerType.length() > 0) {
            this.runLookup(texts, pickerType, ((Text)event.widget).getText(), row, col);
            String text = texts[row][col].getText();
            texts[row][col].setText(text);
            this.validateCell(widgetName, table, lookupType, dataType, scale, strict, refTable, fillSpec, required, splitSpec, row, col, texts, combos);
            this.focusNext(texts, combos, row, col);
            return;
         }

         // With a list name instead, a multi-select dialog is started; the cell is refreshed right
         // after the thread starts.
         if (widgetName.contains("Text") && listName.length() > 0) {
            new Thread(new MultiSelectDialog(this.shell, listName, texts, row, col)).start();
            this.refreshCell(table, row, col, texts);
            this.focusNext(texts, combos, row, col);
         }
      } else if ((event.keyCode == SWT.F2 || event.keyCode == SWT.F2) && widgetName.contains("Text")) {
         this.runLookup(texts, "phrase", ((Text)event.widget).getText(), row, col);
         String text = texts[row][col].getText();
         texts[row][col].setText(text);
         this.validateCell(widgetName, table, lookupType, dataType, scale, strict, refTable, fillSpec, required, splitSpec, row, col, texts, combos);
         this.focusNext(texts, combos, row, col);
      } else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP || event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
         // The validation result is ignored here, so an invalid value does not stop the move.
         this.validateCell(widgetName, table, lookupType, dataType, scale, strict, refTable, fillSpec, required, splitSpec, row, col, texts, combos);
         if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
            this.focusPrevious(texts, combos, row, col);
            return;
         }

         if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
            // In the detail grid, Down goes straight to the same column of the next row. If that
            // editor is read-only, its FocusIn handling moves on.
            if (texts == this.detailTexts && row + 1 < texts.length) {
               texts[row + 1][col].setFocus();
               return;
            }

            this.focusNext(texts, combos, row, col);
         }
      }
   }

   /**
    * Normalizes and checks one cell, then writes the result back into the editor and the table. It
    * splits long input, expands short dates, fills customer prices, formats numbers, resolves
    * reference descriptions and fills dependent columns. It reports errors in message boxes,
    * recalculates amounts, and returns false when the value failed validation, the reference
    * lookup or the required check.
    */
   final boolean validateCell(
      String widgetName, Table table, String lookupType, String dataType, int scale, boolean strict, String refTable, String fillSpec, boolean required, String splitSpec, int row, int col, Text[][] texts, CCombo[][] combos
   ) {
      // splitSpec is "keepLength,restLength,targetColumn": the text beyond keepLength moves to targetColumn
      if (widgetName.contains("Text") && splitSpec.length() > 0) {
         String[] parts = splitSpec.replace(",", "@").split("@");
         String text = texts[row][col].getText();
         // With 4,6,5 and the text ABCD123456 (length 10), column 5 receives 123456 unless it
         // already holds 6 characters, and this cell keeps ABCD. Any text longer than 4 is cut to
         // 4 even when its length is not 10.
         if (parts.length == 3) {
            int keepLength = Integer.valueOf(parts[0]);
            int restLength = Integer.valueOf(parts[1]);
            int target;
            if ((target = Integer.valueOf(parts[2])) >= 0 && text.length() == keepLength + restLength && texts[row][target].getText().length() != restLength) {
               texts[row][target].setText(text.substring(keepLength));
            }

            if (text.length() > keepLength) {
               texts[row][col].setText(text.substring(0, keepLength));
            }
         }
      }

      boolean valid;
      String value;
      if (widgetName.contains("Text")) {
         String text = texts[row][col].getText();
         // The date branch runs only for date or date_adv text of 3 to 9 characters that contains
         // a slash; all other text goes to the prd_cust_id check.
         if (!lookupType.equals("date") && !lookupType.equals("date_adv") || text.length() < 3 || text.length() >= 10 || !text.contains("/")) {
            // The customer comes from the value of header row 3 and the price from two columns to
            // the right. A customer price is fetched only when the price is empty or zero.
            if (lookupType.equals("prd_cust_id")) {
               String custId = this.fieldTexts[3][2].getText();
               String productId = texts[row][col].getText();
               String priceText = texts[row][col + 2].getText();
               double price = 0.0D;
               if (priceText.length() > 0) {
                  price = Double.valueOf(priceText);
               }

               if (custId.length() > 0 && productId.length() > 0 && price == 0.0D) {
                  double custPrice = OrderReports.getCustPrice(custId, productId);
                  texts[row][col + 2].setText(String.valueOf(custPrice));
                  this.refreshCell(this.summaryTable, row, col, texts);
                  this.refreshCell(this.summaryTable, row, col + 2, texts);
               }
            }
         } else {
            // short dates (M/D or YY/M/D) are expanded to yyyy/MM/dd
            String[] parts;
            // 3/5 splits into two parts and becomes the current year followed by /03/05. The
            // result is used only when it comes to exactly 10 characters.
            if ((parts = text.replace("/", "@@").split("@@")).length == 2) {
               String year = DbUtil.currentYear();
               String month = parts[0];
               String day = parts[1];
               if (month.length() == 1) {
                  month = "0" + month;
               }

               if (day.length() == 1) {
                  day = "0" + day;
               }

               if (new StringBuilder(String.valueOf(year)).append("/").append(month).append("/").append(day).toString().length() == 10) {
                  texts[row][col].setText(new StringBuilder(String.valueOf(year)).append("/").append(month).append("/").append(day).toString());
                  text = new StringBuilder(String.valueOf(year)).append("/").append(month).append("/").append(day).toString();
               }
            } else if (parts.length == 3) {
               String year = parts[0];
               String month = parts[1];
               String day = parts[2];
               if (year.length() == 2) {
                  year = "20" + year;
               }

               if (month.length() == 1) {
                  month = "0" + month;
               }

               if (day.length() == 1) {
                  day = "0" + day;
               }

               if (new StringBuilder(String.valueOf(year)).append("/").append(month).append("/").append(day).toString().length() == 10) {
                  texts[row][col].setText(new StringBuilder(String.valueOf(year)).append("/").append(month).append("/").append(day).toString());
                  text = new StringBuilder(String.valueOf(year)).append("/").append(month).append("/").append(day).toString();
               }
            }
         }

         // A failed validation turns the value into an empty string, and that empty string is what
         // gets written back.
         value = (valid = RecordDao.validateInput(this.shell, lookupType, text, true, strict)) ? text : "";
      } else {
         // For a combo, the validated value replaces its text and is copied into the table item
         // before the column is packed.
         String text = combos[row][col].getText();
         value = (valid = RecordDao.validateInput(this.shell, lookupType, text, true, strict)) ? text : "";
         combos[row][col].setText(value);
         if (combos[row][col] != null) {
            table.getItems()[row].setText(col, combos[row][col].getText());
            TableColumn column;
            (column = table.getColumn(col)).pack();
         }
      }

      // The value, or empty on failure, is written to the text editor and then copied into the
      // table.
      texts[row][col].setText(value);
      this.refreshCell(table, row, col, texts);
      // Types without var in their name are passed through formatCurrency with the column scale.
      if (!dataType.contains("var")) {
         texts[row][col].setText(DbUtil.formatCurrency(texts[row][col].getText(), scale));
      }

      // A reference table fills the next column with the looked-up description. An unknown code
      // shows an error and marks the cell invalid, and an empty value clears that column.
      if (refTable.length() > 0) {
         if (value.length() > 0) {
            String description;
            if ((description = RecordDao.lookupValue(this.conn, refTable, value)) == null) {
               MessageBox box;
               (box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
               box.setMessage(new StringBuilder("無此編號 : ").append(value).append("\n\n").toString());
               box.open();
               valid = false;
            } else {
               texts[row][col + 1].setText(description);
               if (description.length() > 0) {
                  this.refreshCell(table, row, col + 1, texts);
               }
            }
         } else {
            texts[row][col + 1].setText("");
         }
      }

      // fillSpec is "table,keyColumn,valueColumn,targetColumn": fills an empty or zero target from the table
      String[] fillParts;
      // At least four parts are needed. The table and column names go into the SQL text as written
      // in the spec, while the value is bound as the parameter.
      if (fillSpec.length() != 0 && value.length() != 0 && (fillParts = fillSpec.replace(",", "@").split("@")).length >= 4) {
         String fillTable = fillParts[0];
         String keyColumn = fillParts[1];
         String valueColumn = fillParts[2];
         int target = Integer.valueOf(fillParts[3]);
         PreparedStatement statement = null;

         try {
            statement = this.conn
               .prepareStatement(
                  new StringBuilder("select ").append(valueColumn).append(" from ").append(fillTable).append(" where ").append(keyColumn).append("=?").toString()
               );
            statement.setString(1, value);
            String found = "";
            ResultSet set;
            // Only the first result row is used; with no row, found stays empty and nothing is
            // filled.
            if ((set = statement.executeQuery()).next()) {
               found = set.getString(1);
            }

            set.close();
            // The target is filled only when it is empty or holds a number equal to zero, e.g. 0
            // or 0.00, so values already typed are kept.
            if (found.length() > 0
               && target >= 0
               && (texts[row][target].getText().length() == 0
                  || DbUtil.isNumeric(texts[row][target].getText()) && Double.valueOf(texts[row][target].getText()).doubleValue() == 0.0D)) {
               texts[row][target].setText(found);
            }
         } catch (Exception e) {
            System.err
               .println(
                  new StringBuilder(String.valueOf(SqlUtil.getClassName()))
                     .append(".")
                     .append(Thread.currentThread().getStackTrace()[1].getMethodName())
                     .append("  : ")
                     .append(e)
                     .toString()
               );
         } finally {
            try {
               statement.close();
            } catch (Exception e) {
            }
         }
      }

      // The required check runs last among the checks, so an empty required cell is reported even
      // after the other steps.
      if (required && value.length() == 0) {
         MessageBox box;
         (box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
         box.setMessage("此欄位必須要有資料!!\n\n");
         box.open();
         valid = false;
      }

      // Every validation recalculates amounts across both editor grids, whichever cell changed.
      RecordManager.recalculateAmounts(this.queryName, this.detailQueryName, this.columnDefs, this.detailDefs, this.fieldTexts, this.detailTexts);
      return valid;
   }

   /**
    * Copies one editor's text into the matching table item and packs that column; a null editor
    * slot is skipped.
    */
   final void refreshCell(Table table, int row, int col, Text[][] texts) {
      if (texts[row][col] != null) {
         table.getItems()[row].setText(col, texts[row][col].getText());
         TableColumn column;
         (column = table.getColumn(col)).pack();
      }
   }

   /**
    * Opens the picker for a lookup type and writes the chosen values into the editor grid, then
    * returns focus to the cell. Date and time types use the date/time picker; other types use the
    * quick-select window.
    */
   final void runLookup(Text[][] texts, String type, String input, int row, int col) {
      // Date, date_time, time, shift, month and month_tw go to the picker at the end; every other
      // type is handled here.
      if (!type.equals("date") && !type.equals("date_time") && !type.equals("time") && !type.equals("shift") && !type.equals("month") && !type.equals("month_tw")) {
         if (type.equals("prd_cust_id")) {
            // The query joins the customer from header row 3 and the typed input with @@.
            String query = new StringBuilder(String.valueOf(this.fieldTexts[3][2].getText())).append("@@").append(input).toString();
            new Thread(new QuickSelectWindow(this.shell, type, query)).start();
            Vector values;
            // Results are read from the shared query state right after the window's thread starts.
            // Index 0 is the chosen value and index 4 the price for the cell two columns right.
            // The string null clears a cell, and an empty string leaves it unchanged.
            if ((values = DatabaseManager.queryState.getResults()).size() > 0) {
               String selected;
               if ((selected = (String)values.get(0)).equals("null")) {
                  texts[row][col].setText("");
               } else if (selected.length() > 0) {
                  texts[row][col].setText(selected);
               }
            }

            if (values.size() >= 5) {
               String price;
               if ((price = (String)values.get(4)).equals("null")) {
                  texts[row][col + 2].setText("");
               } else if (price.length() > 0) {
                  texts[row][col + 2].setText(price);
               }
            }

            texts[row][col].setFocus();
            return;
         }

         // An empty type opens nothing and leaves focus where it is.
         if (type.length() > 0) {
            // "(-1)" also passes the value of the row above
            if (type.contains("(-1)")) {
               // With type spec(-1) on row 3 and input AB, the window gets type spec and input
               // made of row 2's text, @@ and AB. On row 0, the input stays AB.
               type = type.replace("(-1)", "");
               if (row - 1 >= 0) {
                  input = new StringBuilder(String.valueOf(texts[row - 1][col].getText())).append("@@").append(input).toString();
               }
            }

            new Thread(new QuickSelectWindow(this.shell, type, input)).start();
            Vector values;
            if ((values = DatabaseManager.queryState.getResults()).size() > 0) {
               String selected;
               if ((selected = (String)values.get(0)).equals("null")) {
                  texts[row][col].setText("");
               } else if (selected.length() > 0) {
                  texts[row][col].setText(selected);
               }
            }

            texts[row][col].setFocus();
         }

         return;
      }

      // The picker is placed from the shell bounds using half the shell height: a 1920x972 shell
      // at 0,0 gives x 717 and y 243.
      int x = this.shell.getBounds().x + Math.max(0, (this.shell.getBounds().width - this.shell.getBounds().height / 2) / 2);
      int y = this.shell.getBounds().y + Math.max(0, (this.shell.getBounds().height - this.shell.getBounds().height / 2) / 2);
      new Thread(new DateTimePickerDialog(this.shell, x, y, type, input)).start();
      String picked;
      // The picked value follows the same rule: null clears the cell, and empty leaves it
      // unchanged.
      if ((picked = DatabaseManager.queryState.getValue()).equals("null")) {
         texts[row][col].setText("");
      } else if (picked.length() > 0) {
         texts[row][col].setText(picked);
      }

      texts[row][col].setFocus();
   }

   /**
    * Opens a blank row at row in a detail grid by shifting later rows down one place, from column
    * 1 onward. The last row's text is dropped. With 5 rows, inserting at 1 copies 3 to 4, 2 to 3
    * and 1 to 2, then blanks row 1 and focuses its column 1.
    */
   static void insertRow(Text[][] texts, int row) {
      // Copying bottom-up keeps each row's text until it has been moved.
      for (int index = texts.length - 2; index >= row; index--) {
         for (int column = 1; column < texts[index].length; column++) {
            String text = texts[index][column].getText();
            texts[index + 1][column].setText(text);
         }
      }

      for (int column = 1; column < texts[row].length; column++) {
         texts[row][column].setText("");
      }

      texts[row][1].setFocus();
   }

   /**
    * Blanks every column of one row except column 0.
    */
   static void clearRow(Text[][] texts, int row) {
      for (int column = 1; column < texts[row].length; column++) {
         texts[row][column].setText("");
      }
   }

   /**
    * Writes the header field values of key columns back into the selected main table row, so the
    * list shows edits without a reload. Nothing happens when the main table is empty.
    */
   final void fillSelectedFields() {
      if (this.mainTable.getItemCount() != 0) {
         int[] keyIndexes = RecordManager.getKeyColumnIndexes(this.queryName);
         int column = 0;

         // Fields are visited in field order, and each key field takes the next main table column,
         // plus one more for its mapped value when definition index 13 is set. For example, keys
         // {0, 2} with a mapping on field 0 fill columns 0, 1 and 2 with value 0, mapped value 0
         // and value 2.
         for (int field = 0; field < this.fieldTable.getItemCount(); field++) {
            String value = this.fieldTexts[field][2].getText();
            String mappedValue = this.fieldTexts[field][3].getText();

            for (int index = 0; index < keyIndexes.length; index++) {
               if (field == keyIndexes[index]) {
                  this.mainTable.getItem(this.selectedRow).setText(column, value);
                  column++;
                  if (((String[])this.columnDefs.get(field))[13].length() > 0) {
                     this.mainTable.getItem(this.selectedRow).setText(column, mappedValue);
                     column++;
                  }
                  // A field matches at most one key index, so the scan stops at the first hit.
                  break;
               }
            }
         }
      }
   }

   /**
    * Shows a small centered window with an indeterminate bar while SaveWorker runs with the given
    * flag. The window is 300x60 on the first monitor; a 1920x1080 monitor places it at 810, 510.
    */
   final void showProgress(boolean flag) {
      try {
         Display currentDisplay = Display.getDefault();
         Shell progressShell = new Shell(2048);
         Monitor[] monitors = currentDisplay.getMonitors();
         progressShell.setSize(300, 60);
         progressShell.setBounds(
            monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2),
            monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2),
            300,
            60
         );
         progressShell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
         ProgressBar bar;
         (bar = new ProgressBar(progressShell, SWT.HORIZONTAL | SWT.INDETERMINATE)).setMinimum(0);
         bar.setMaximum(100);
         bar.setSelection(0);
         bar.setBounds(6, 6, 280, 46);
         // The worker gets the display, bar, shell and flag. This method's loop returns only once
         // the progress shell is disposed, and any exception is dropped.
         new SaveWorker(this, currentDisplay, bar, progressShell, flag).start();
         progressShell.setActive();
         progressShell.open();

         while (!progressShell.isDisposed()) {
            if (!currentDisplay.readAndDispatch()) {
               currentDisplay.sleep();
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Switches the window between browsing (true) and editing (false). While editing, the record
    * list, tools and selection buttons are locked, and the save, discard, row and assemble buttons
    * work; browsing reverses every switch.
    */
   final void setEditMode(boolean browsing) {
      if (!browsing) {
         this.topGroup.setEnabled(false);
         this.toolGroup.setEnabled(false);
         this.saveButton.setEnabled(true);
         this.discardButton.setEnabled(true);
         this.insertButton.setEnabled(true);
         this.deleteButton.setEnabled(true);
         this.assembleButton.setEnabled(true);
         this.selectAllButton.setEnabled(false);
         this.selectNoneButton.setEnabled(false);
         this.invertSelectionButton.setEnabled(false);
         this.rangeButton.setEnabled(false);
         this.searchButton.setEnabled(false);
         if (this.actionButtons != null) {
            for (int index = 0; index < this.actionButtons.length; index++) {
               this.actionButtons[index].setEnabled(false);
            }
         }

         for (int index = 0; index < this.toolBars.length; index++) {
            this.toolBars[index].setEnabled(false);
         }

         // While editing, the group title shows how to leave the edit instead of the prompt.
         this.bottomGroup.setText("按<Esc>結束編輯");
      } else {
         this.topGroup.setEnabled(true);
         this.toolGroup.setEnabled(true);
         this.saveButton.setEnabled(false);
         this.discardButton.setEnabled(false);
         this.insertButton.setEnabled(false);
         this.deleteButton.setEnabled(false);
         this.assembleButton.setEnabled(false);
         this.selectAllButton.setEnabled(true);
         this.selectNoneButton.setEnabled(true);
         this.invertSelectionButton.setEnabled(true);
         this.rangeButton.setEnabled(true);
         this.searchButton.setEnabled(true);
         if (this.actionButtons != null) {
            for (int index = 0; index < this.actionButtons.length; index++) {
               this.actionButtons[index].setEnabled(true);
            }
         }

         for (int index = 0; index < this.toolBars.length; index++) {
            this.toolBars[index].setEnabled(true);
         }

         this.bottomGroup.setText(this.prompt);
      }
   }

   /**
    * Returns false with an error box when the record's void time is set, or when its date fails
    * ConfigHolder's date limit. Both values are read from the value column of the field table.
    */
   final boolean checkNotVoided() {
      String voidTime;
      if ((voidTime = RecordDao.readCellByColumn(this.columnDefs, "void_time", this.fieldTable, 2)).length() > 0) {
         MessageBox box;
         (box = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
         box.setMessage("本單已作廢\n\n");
         box.open();
         return false;
      }

      String date = RecordDao.readCellByColumn(this.columnDefs, "date", this.fieldTable, 2);
      if (!ConfigHolder.checkDateLimit(this.shell, date)) {
         return false;
      }

      return true;
   }
}
