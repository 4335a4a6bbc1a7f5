/*
 * Builds and runs a master-detail editing window in SWT for one header form and its detail form.
 * The constructor loads column definitions through RecordQuery and the header rows, and makes the
 * last row current. It then fetches that record's field list and detail lines, builds the header,
 * field-edit and detail tables plus a nine-button toolbar, fills them, and blocks in the event
 * loop until the window closes. Listener objects get this instance and call back into the refresh,
 * focus, key, validation and mode methods. Those methods share the row vectors,
 * selectedRow/selectedKeys and the editTexts/detailTexts widget grids.
 */
package app.editor4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.bom.SalesRecordStore;
import app.menu.QuickSelectWindow;
import app.menu.DateTimePickerDialog;
import app.table2.MultiSelectDialog;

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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final public class RecordEditor extends Thread implements Runnable {

    Shell        shell;
    Display      display;

    /**
     * One hand cursor, shared by every push button, every toolbar and editTable.
     */
    private Cursor                 cursor;
    private Group                  mainGroup, detailGroup, toolGroup;
    Group                          editGroup;
    /**
     * mainTable lists header records, editTable lists the fields of the current record one per
     * row, and detailTable lists that record's detail lines.
     */
    Table                          mainTable, editTable, detailTable;
    /**
     * rows feeds mainTable, editRows feeds editTable and detailRows feeds detailTable, each as
     * String[] per row. columnDefs holds one String[] per header column, and refreshEditTable
     * reads it by the same index as editRows, so the two must stay parallel.
     */
    Vector                         rows, editRows,
            detailRows, columnDefs, detailColumnDefs;
    Connection                     conn;
    /**
     * Only editPageSize is read here, as the provisional item count of editTable before
     * refreshEditTable rebuilds it.
     */
    int                            mainPageSize       = 10, editPageSize = 15,
            detailPageSize = 12;
    /**
     * WHERE condition built from keyDefs and passed to the loader that fills rows.
     */
    String                         rangeWhere         = "";

    /**
     * Read when column tooltips are built; SWT.UP yields the forward label, any other value the
     * reverse one.
     */
    int                            dir                = SWT.UP;
    /**
     * Index of the current record in rows and mainTable; refreshMainTable moves it to the first
     * row that matches selectedKeys.
     */
    int                            selectedRow        = 0;
    /**
     * tableName holds the detail form name given to the constructor, not the header one.
     */
    String                         formName,
    tableName;
    /**
     * selectedKeys holds the current row's values, used both to fetch its field and detail rows
     * and to find that row again after a refresh.
     */
    Vector                         selectedKeys       = new Vector(),
            keyDefs, selectedColumns;
    private Button                 saveButton, noSaveButton, insertButton,
            deleteButton, assembleButton, selectAllButton, deselectAllButton,
            invertButton, rangeButton, searchButton;
    /**
     * Stays null when the form has no extra action buttons, so every loop over it checks for null
     * first.
     */
    private Button[]               actionButtons;
    /**
     * Nine toolbars, one ToolItem each, enabled and disabled as a group by setEditMode.
     */
    private ToolBar[]              toolBars;
    /**
     * editMode is explicitly false at start; dirty takes Java's default of false.
     */
    boolean                        dirty, editMode = false;
    String                         lastInvNo          = "";
    /**
     * Title of editGroup in browse mode; setEditMode(true) puts it back after editing.
     */
    private String                 prompt;
    /**
     * Widget grids indexed [row][col]. In editTexts column 2 holds the editable value and column 3
     * the mapped value. detailTexts has one row per detail line, and null cells mean that cell has
     * no widget of that kind.
     */
    Text[][]                       editTexts;
    CCombo[][]                     editCombos;
    Text[][]                       detailTexts;
    CCombo[][]                     detailCombos;

    /***
     * 
     * @param shell    Shell       父視窗
     * @param title    String      視窗名稱
     * @param conn     Connection  資料庫
     * @param formName String      檔頭檔名
     * @param detailFormName String 明細檔名
     */
    
    public RecordEditor(Shell shell, String title, Connection conn,
            String formName, String detailFormName, boolean allowEdit,
            boolean requireFill, double ratioA, double ratioB, double ratioC,
            boolean showHeader, int sortIndex) {
        // theme is 1, 2 or 3 and picks the "Tree"+theme and "Stone"+theme background images for
        // this window.
        Random              rand       = new Random();
        int                 theme      = 1 + rand.nextInt(3);
        
        this.conn                      = conn;
        this.formName                  = formName;
        this.tableName                 = detailFormName;

        // Field lists from SalesRecordStore for each form, passed to readTableColumns to build the
        // column definitions.
        String[]    requiredFields             = SalesRecordStore.getFormColumns(this.formName);
        String[]    detailRequiredFields       = SalesRecordStore.getFormColumns(this.tableName);

        Vector      actionNameList     = new Vector();
        // Only the d_prd_out form gets extra action buttons, three of them, one per label added
        // here.
        if (this.formName.equals("d_prd_out")) {
            actionNameList.addElement("客戶編號");
            actionNameList.addElement("客戶產品編號");
            actionNameList.addElement("客戶訂單");
        }
        if (actionNameList.size() == 0)
            actionButtons              = null;
        else
            actionButtons              = new Button[actionNameList.size()];

       // Picks column 0 of columnDefs as the column list kept in selectedColumns.
       int[] uidColumnIndex = { 0 };


        Vector      dateRange = new Vector();
        // For forms starting with d_prd_out, the load is limited to the configured station and
        // customer. Each triple is column, from, to, with from equal to to, so it acts as an
        // equality filter.
        if (this.formName.startsWith("d_prd_out")) {
            String  stationId = DatabaseManager.config.getCurrentStationId(); // 預設查詢站別和客戶別
            if (DatabaseManager.config.getCurrentStationId().length() > 0)
                    stationId = DatabaseManager.config.getCurrentStationId();
            String  custId    = DatabaseManager.configHolder.getCustomerId();
            dateRange.addElement(new String[] { "station_id", stationId, stationId });
            dateRange.addElement(new String[] { "cust_id",    custId   , custId });
        }

        // An empty column list is read a second time before giving up.
        columnDefs = RecordQuery.readTableColumns(this.conn, this.formName, requiredFields);
        if (columnDefs.size() == 0)
            columnDefs = RecordQuery.readTableColumns(this.conn, this.formName, requiredFields);
        detailColumnDefs = RecordQuery.readTableColumns(this.conn, this.tableName, detailRequiredFields);
        if (detailColumnDefs.size() == 0)
            detailColumnDefs = RecordQuery.readTableColumns(this.conn, this.tableName, detailRequiredFields);

        // If either form still has no columns, the constructor returns before any widget exists,
        // so shell, the tables and the buttons stay null.
        if (columnDefs.size() == 0 || detailColumnDefs.size() == 0) {
            return;
        }

        // 主檔所有欄位和明細檔所有欄位已讀入 columnDefs 和 detailColumnDefs
        
        prompt                         = "※修改資料直接點選欄位※";

        // keyDefs is the column subset used with dateRange to build rangeWhere.
        keyDefs =  RecordQuery.filterEditableRows(columnDefs, dateRange);

        rangeWhere = RecordQuery.buildRangeCondition(formName, keyDefs);

        selectedColumns = RecordQuery.selectColumnsByIndex(columnDefs, uidColumnIndex);

        rows = RecordQuery.loadWithProgress(conn, formName, columnDefs, rangeWhere);
        
        // With rows present, the last row is current (3 rows gives index 2); with none, index 0 is
        // used.
        selectedRow                    = (rows.size() > 0) ? rows.size()-1 : 0;

        // The current row's values become the key for fetching its field rows and its sequenced
        // detail rows.
        selectedKeys                   = RecordQuery.rowValuesFor(columnDefs, rows, selectedRow);
        
        editRows = RecordQuery.fetchRecord(conn, formName, columnDefs, selectedKeys);
        
        detailRows                     = RecordQuery.fetchSequencedRows(conn, detailFormName,
                                                detailColumnDefs, columnDefs, selectedKeys);
        
        // Window building and the event loop share one try, and any exception is printed to stderr
        // with the class and method name.
        try {
            display                    = Display.getDefault();

            this.shell                = new Shell(shell, SWT.BORDER | SWT.MIN | SWT.CLOSE);
            cursor                     = new Cursor(display, SWT.CURSOR_HAND);

            // The window takes the full width and 90% of the height of the first monitor. On
            // 1920x1080 that is 1920x972, and the centering below places it at x offset 0 and y
            // offset (1080-972)/2 = 54.
            int                   width        = (int) Math.round(display.getMonitors()[0].getBounds().width * 1.00);
            int                   height       = (int) Math.round(display.getMonitors()[0].getBounds().height * 0.90);

            this.shell.setLayout(new GridLayout(1, false));
            this.shell.setSize(width, height);
            int x                  = display.getMonitors()[0].getBounds().x + Math.max(0, (display.getMonitors()[0].getBounds().width - width) / 2);
            int y                = display.getMonitors()[0].getBounds().y + Math.max(0, (display.getMonitors()[0].getBounds().height - height) / 2);
            this.shell.setBounds(x, y, width, height);

            this.shell.setBackground(new Color(display, new RGB(255, 0, 0)));
            this.shell.setText(title);

            // The FillLayout is replaced by a two-column GridLayout. mainGroup and editGroup share
            // the first row, and detailGroup and toolGroup each span both columns below.
            Composite             db              = new Composite(this.shell, SWT.NONE);
            db.setLayout(new FillLayout(SWT.HORIZONTAL));
            GridData              gridData  = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
            db.setLayoutData(gridData);
            GridLayout            grid            = new GridLayout();
            grid.numColumns = 2;
            db.setLayout(grid);

            db.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + theme));

            String                columnName, columnType;

            // 主表顯示各筆明細內容 (mainTable)

            mainGroup = new Group(db, SWT.NONE);
            mainGroup.setLayout(new GridLayout(5, false));
            mainGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            mainGroup.setText("");
            mainGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" +theme));

            // SWT.CHECK gives each header row a check box, on which the select-all, deselect and
            // invert buttons work.
            mainTable                  = new Table(mainGroup, SWT.CHECK | SWT.SINGLE | SWT.BORDER
                    | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.VIRTUAL);
            mainTable.setLayoutData( new GridData(GridData.FILL_BOTH));
            mainTable.setBackground(new Color(display, new RGB(255, 255, 208)));
            mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            mainTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                    5, 1));

            // Each column def row gives the header text in [0] and the type in [1].
            Vector        mColumnRows = RecordQuery.buildColumnRows(formName, columnDefs);
            TableColumn[] mColumns = new TableColumn[mColumnRows.size()];

            for (int i                = 0; i < mColumns.length; ++i) {

                final int   column    = i;
                columnName = ((String[]) mColumnRows.get(i))[0];
                columnType = ((String[]) mColumnRows.get(i))[1];

                // Types starting with int or num are right-aligned. The initial width splits half
                // the window evenly: 1920 px and 8 columns gives 120 px each, until
                // packTableColumns resizes them.
                mColumns[i]            = new TableColumn(mainTable,
                        columnType.startsWith("int") || columnType.startsWith("num") ? SWT.RIGHT
                                : SWT.LEFT);

                mColumns[i].setResizable(true);
                mColumns[i].setText(columnName);
                mColumns[i].setWidth((int) (width * 0.50 / mColumns.length));

                SortAction           sort  = new SortAction(this, column);

                // Columns whose header contains "|" get neither a tooltip nor a SortAction, so
                // clicking them does not sort.
                if (!mColumns[i].getText().contains("|")) {
                    mColumns[i].setToolTipText((dir == SWT.UP ? "順向"
                            : "逆向") + "排序");
                    mColumns[i].addListener(SWT.Selection, sort);
                }
            }

            // Column 0 shows the sort arrow, pointing up, when the window opens.
            mainTable.setSortColumn(mColumns[0]);
            mainTable.setSortDirection(SWT.UP);
            mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
            mainTable.setHeaderVisible(true);
            mainTable.setLinesVisible(true);

            // SetData, MeasureItem and Selection are handled by separate listener objects that all
            // reach back into this editor.
            mainTable.addListener(SWT.SetData, new PendingTextFiller(this));

            mainTable.addListener(SWT.MeasureItem, new ItemHeightMeasurer(this));

            mainTable.addListener(SWT.Selection, new MainTableSelectionListener(this));

            // The five buttons fill the five cells of mainGroup's grid under the table, which
            // spans all five columns.
            selectAllButton = new Button(mainGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
            selectAllButton.setText("全選");
            selectAllButton.setCursor(cursor);
            selectAllButton.addSelectionListener(new DataUtils(this));

            deselectAllButton = new Button(mainGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
            deselectAllButton.setText("全不選");
            deselectAllButton.setCursor(cursor);
            deselectAllButton
                    .addSelectionListener(new DeselectAllButtonListener(this));

            invertButton       = new Button(mainGroup, SWT.PUSH  | SWT.BORDER  | SWT.LEFT);
            invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
            invertButton.setText("反向選");
            invertButton.setCursor(cursor);
            invertButton.addSelectionListener(new CellEditListener(this));

            rangeButton     = new Button(mainGroup, SWT.PUSH  | SWT.BORDER | SWT.LEFT);
            rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
            rangeButton.setText("範圍");
            rangeButton.setCursor(cursor);
            rangeButton.addSelectionListener(new CellModifyListener(this));

            searchButton   = new Button(mainGroup, SWT.PUSH  | SWT.BORDER  | SWT.LEFT);
            searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
            searchButton.setText("搜尋");
            searchButton.setCursor(cursor);
            searchButton.addSelectionListener(new CellVerifyListener(this));

            // Extra action buttons wrap onto the next row of mainGroup's five-column grid. Each
            // listener gets its button's label.
            if (actionButtons != null) {
                for (int i = 0; i < actionButtons.length; ++i) {
                    String  groupName = (String) actionNameList.get(i);

                    actionButtons[i]   = new Button(mainGroup, SWT.PUSH
                            | SWT.BORDER | SWT.CENTER);
                    actionButtons[i].setLayoutData(new GridData(SWT.FILL,
                            SWT.CENTER, true, false, 1, 1));
                    actionButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
                    actionButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
                    actionButtons[i].setText(groupName);
                    actionButtons[i].setCursor(cursor);
                    actionButtons[i]
                            .addSelectionListener(new ReportSelectionListener(
                                    this, groupName));
                }
            }

            // 以下為編輯欄位內容

            editGroup  = new Group(db, SWT.NONE);
            editGroup.setLayout(new GridLayout(5, false));
            editGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            editGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
            editGroup.setText(prompt);
            editGroup.setEnabled(true);
            editGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + theme));

            // No CHECK style here: editTable has one row per field of the current record, not
            // selectable records.
            editTable                  = new Table(editGroup, SWT.SINGLE | SWT.BORDER
                    | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.VIRTUAL);
            editTable.setLayoutData(new GridData(GridData.FILL_BOTH));
            editTable.setCursor(cursor);
            editTable.setBackground(new Color(display, new RGB(255, 255, 208)));
            editTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            editTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

            // Four columns: marker symbol, field name, value and mapped value.
            String[]   eTitleText       = { " ", "欄位名稱※", "設定值", "對應值※" };
            TableColumn[] eColumns      = new TableColumn[eTitleText.length];
            for (int i                      = 0; i < eColumns.length; ++i) {
                eColumns[i]            = new TableColumn(editTable,
                        i == 0 ? SWT.CENTER : SWT.LEFT);
                eColumns[i].setText(eTitleText[i]);

                eColumns[i].setWidth((int) (width * 0.50 / eColumns.length));
                eColumns[i].setResizable(true);
            }

            editTable.setFont(DatabaseManager.fontRegistry.getFont(9));
            editTable.setHeaderVisible(true);
            editTable.setLinesVisible(true);

            editTable.addListener(SWT.SetData, new MenuButtonListener(this));

            editTable.addListener(SWT.MeasureItem, new ItemHeightMeasurer(this));

            editTable.addListener(SWT.MouseDown, new CellClickHandler(this, 0, false));

            // This item count is overwritten below with editPageSize, and refreshEditTable then
            // rebuilds one item per editRows entry.
            editTable.setItemCount(editRows.size());

            // The tooltip listener gets the disposer object and handles Dispose, MouseMove and
            // MouseHover on editTable.
            TipDisposer         finalListener = new TipDisposer(this);

            final CellTooltipListener tooltipListener = new CellTooltipListener(this, finalListener);
            editTable.addListener(SWT.Dispose, tooltipListener);
            editTable.addListener(SWT.MouseMove, tooltipListener);
            editTable.addListener(SWT.MouseHover, tooltipListener);

            editTable.setItemCount(editPageSize);

            // Save, no-save, insert, delete and assemble start disabled; setEditMode(false)
            // enables them when editing begins.
            saveButton = new Button(editGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
            saveButton.setText("存檔結束");
            saveButton.setCursor(cursor);
            saveButton.setEnabled(false);
            saveButton
                    .addSelectionListener(new SelectAllAdapter(this));

            noSaveButton = new Button(editGroup, SWT.PUSH | SWT.BORDER| SWT.LEFT);
            noSaveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            noSaveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            noSaveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
            noSaveButton.setText("不存檔結束");
            noSaveButton.setCursor(cursor);
            noSaveButton.setEnabled(false);
            noSaveButton.addSelectionListener(new DeselectAllAdapter(this));

            insertButton       = new Button(editGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            insertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
            insertButton.setText("插入");
            insertButton.setCursor(cursor);
            insertButton.setEnabled(false);
            insertButton.addSelectionListener(new InsertRowAdapter(this));

            deleteButton             = new Button(editGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            deleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
            deleteButton.setText("刪除");
            deleteButton.setCursor(cursor);
            deleteButton.setEnabled(false);
            deleteButton.addSelectionListener(new DeleteRowAdapter(this));

            assembleButton                    = new Button(editGroup,
                    SWT.PUSH | SWT.BORDER | SWT.LEFT);
            assembleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
                    false, 1, 1));
            assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            assembleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Assemble"));
            assembleButton.setText("引用套餐");
            assembleButton.setCursor(cursor);
            assembleButton.setEnabled(false);
            assembleButton.addSelectionListener(new NoOpSelectionAdapter(this));

            // The assemble button is shown only for d_cust_recomm, with a different label; for
            // other forms it is hidden though still built.
            if (formName.equals("d_cust_recomm")) {
                assembleButton.setVisible(true);
                assembleButton.setText("引用車檢項目");
            } else {
                assembleButton.setVisible(false);
            }

            // detailGroup spans both columns, so the detail lines run the full width under the
            // header and edit groups.
            detailGroup        = new Group(db, SWT.NONE);
            detailGroup.setLayout(new GridLayout(1, false));
            detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                    2, 1));
            detailGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
            detailGroup.setText("");
            detailGroup.setEnabled(true);
            detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + theme));

            detailTable                       = new Table(detailGroup, SWT.CHECK | SWT.SINGLE | SWT.BORDER
                    | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.VIRTUAL);
            detailTable.setLayoutData(new GridData(GridData.FILL_BOTH));
            detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
            detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

            // Detail headers may carry a "※" or "㊣" marker; the marker is removed from the text
            // and shown as the M_x or M_ok image instead.
            Vector        dColumnRows = RecordQuery.buildMarkedRows(detailColumnDefs);
            TableColumn[] dColumns = new TableColumn[dColumnRows.size()];

            for (int i       = 0; i < dColumns.length; ++i) {
                columnName   = ((String[]) dColumnRows.get(i))[0];
                columnType   = ((String[]) dColumnRows.get(i))[1];
                // Unlike the header table, alignment here tests contains and also counts float
                // types, so a type such as "bigint" is right-aligned too.
                dColumns[i]           = new TableColumn(detailTable,
                        (columnType.contains("int") || columnType.contains("num") || columnType
                                .contains("float")) ? SWT.RIGHT : SWT.LEFT);
                dColumns[i].setResizable(true);
                if (columnName.contains("※")) {
                    columnName              = columnName.replace("※", "");
                    dColumns[i]             .setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
                } else if (columnName.contains("㊣")) {
                    columnName              = columnName.replace("㊣", "");
                    dColumns[i]           .setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
                }
                dColumns[i].setText(columnName);

                dColumns[i].setWidth((int) (width * 0.50 / dColumns.length));
            }

            detailTable.setFont(DatabaseManager.fontRegistry.getFont(11));
            detailTable.setHeaderVisible(true);
            detailTable.setLinesVisible(true);

            detailTable.addListener(SWT.SetData, new SecondaryRowFiller(this));
            detailTable.addListener(SWT.MeasureItem, new FixedHeightMeasurer(this));

            detailTable.addListener(SWT.Selection, new ClickLoadListener(this));

            detailTable.addListener(SWT.MouseDown, new RowClickHandler(this, 0, false));

            // Titles and images are parallel arrays of nine, matching the fixed loop count of 9
            // and the nine-column grid; all three must change together.
            String[] bTitles      = { "整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開" };
            Image[] bImages     = new Image[] { DatabaseManager.imageRegistry.getImageByName("Reflush"), DatabaseManager.imageRegistry.getImageByName("Page_up"),
                    DatabaseManager.imageRegistry.getImageByName("Page_down"), DatabaseManager.imageRegistry.getImageByName("Page_top"),
                    DatabaseManager.imageRegistry.getImageByName("Page_bott"), DatabaseManager.imageRegistry.getImageByName("Plus"),
                    DatabaseManager.imageRegistry.getImageByName("Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"),
                    DatabaseManager.imageRegistry.getImageByName("Quit") };

            toolGroup = new Group(db, SWT.NONE);
            toolGroup.setLayout(new GridLayout(1, false));
            toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false,
                    2, 1));
            GridLayout gl = new GridLayout();
            gl.numColumns = 9;
            toolGroup.setLayout(gl);
            toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));

            toolBars                            = new ToolBar[9];
            for (int i                          = 0; i < 9; ++i) {

                toolBars[i]              = new ToolBar(toolGroup, SWT.FLAT);
                toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true,
                        true, 1, 1));
                toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
                toolBars[i].setBackground(new Color(display, new RGB(128, 255, 0)));
                toolBars[i].setCursor(cursor);

                ToolItem     item  = new ToolItem(toolBars[i], SWT.PUSH);

                item.setText(bTitles[i]);
                item.setImage(bImages[i]);

                // Each item's listener gets the item itself and the window title.
                item.addSelectionListener(new ToolbarActionListener(this, item,
                        title));
            }

            this.shell.addListener(SWT.Traverse, new ListCancelListener(this));

            // The shell is opened before the tables are filled. The loop that follows blocks the
            // constructor until the window is disposed, so the constructor returns only after the
            // window has closed.
            this.shell.open();
            refreshMainTable();

            refreshEditTable();
            refreshDetailTable();
            while (!this.shell.isDisposed())
                if (!display.readAndDispatch())
                    display.sleep();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        }
        // The parameter named shell shadows the field here, so this re-enables the parent shell
        // passed to the constructor.
        shell.setEnabled(true);
    }

    /**
     * Sizes each column to its header and cell contents.
     */
    final void packTableColumns(final Table table) {
        for (TableColumn x : table.getColumns())
            x.pack();
    }

    /**
     * Rebuilds every mainTable item from rows. The first row matching selectedKeys becomes
     * selectedRow, and that row is scrolled to, selected and counted in the group title.
     */
    final void refreshMainTable() {
        
        mainTable.removeAll();
        mainTable.setRedraw(false);

        boolean rowMatch = false;
        for (int i           = 0; i < rows.size(); ++i) {
            TableItem item       = new TableItem(mainTable, SWT.NONE);
            item.setText((String[]) rows.get(i));
            // rowMatch keeps only the first matching row, so duplicate keys further down do not
            // move the selection.
            if (!rowMatch && selectedKeys .size() > 0
                    && RecordQuery.rowMatchesTable(columnDefs, selectedKeys,
                                        mainTable, i)) {
                selectedRow            = i;
                rowMatch                 = true;
            }

            for (int c = 0; c < mainTable.getColumnCount(); ++c) {
                // Any column whose header contains "金額" is drawn in red.
                if (mainTable.getColumn(c).getText().contains("金額")) {
                    item.setForeground(c, new Color(display, new RGB(255, 0, 0)));
                }
                // A cell whose text ends in .jpg, in any case (e.g. "a.JPG"), is loaded as a 54x66
                // image. Its text is cleared even when the load returns null.
                if (item.getText(c).toLowerCase().endsWith(".jpg")) {
                    Image   anyImage = SqlUtil.loadImage(item.getText(c), 54, 66);

                    if (anyImage != null)
                        item.setImage(c, anyImage);
                    item.setText(c, "");
                }
            }
        }
        mainTable.setRedraw(true);
        mainTable.setTopIndex(selectedRow);
        mainTable.setSelection(selectedRow);

        // Without a match, the row at the old selectedRow index is read through RecordQuery
        // instead.
        if (!rowMatch)
            RecordQuery.readTableRow(columnDefs, mainTable, selectedRow); 
        
        String                   title       = "總筆數 " + mainTable.getItemCount();
        mainGroup.setText(title);

        packTableColumns(mainTable);
    }

    /**
     * Rebuilds editTable with one item per editRows entry, coloring and marking each by the
     * columnDefs entry of the same index. Index 0 is the name, 3 the type, 9 the action code, 10
     * the rate flag, and 11 and 12 two extra columns.
     */
    final void refreshEditTable() {

        editTable.removeAll();
        editTable.setRedraw(false);

        for (int i           = 0; i < editRows.size(); ++i) {
            TableItem  item     = new TableItem(editTable, SWT.NONE);
            item.setText((String[]) editRows.get(i));

            Color     color1     = new Color(Display.getDefault(), new RGB(0, 255, 128));
            Color     color2     = new Color(Display.getDefault(), new RGB(255, 0, 0));
            Color     color3     = new Color(Display.getDefault(), new RGB(128, 0, 64));
            Color     color4     = new Color(Display.getDefault(), new RGB(0, 0, 255));
            String    colName        = ((String[]) columnDefs.get(i))[0];
            String    colType        = ((String[]) columnDefs.get(i))[3];
            String    actionCode       = ((String[]) columnDefs.get(i))[9];
            boolean   rateColumn    = ((String[]) columnDefs.get(i))[10]
                    .toLowerCase().equals("y");
            String    dateCol        = ((String[]) columnDefs.get(i))[11];
            String    dateCol2        = ((String[]) columnDefs.get(i))[12];
            item.setForeground(0, color4);
            item.setBackground(1, color1);
            item.setForeground(3, color3);

            // Numeric types show their value in red; a rate flag of y or Y turns the field name
            // red instead.
            if (colType.contains("int") || colType.contains("num"))
                item.setForeground(2, color2);
            if (rateColumn)
                item.setForeground(1, color2);

            // Markers in order of precedence: action code "x" gives ★, otherwise a non-empty name
            // gives ⊙. Only rows with an empty name can reach ∥ (from [11]) or ⊕ (from [12]).
            if (actionCode.equals("x"))
                item.setText(0, "★");
            else if (colName.length() > 0)
                item.setText(0, "⊙");
            else if (dateCol.length() > 0)
                item.setText(0, "∥");
            else if (dateCol2.length() > 0)
               item.setText(0, "⊕");
        }
        editTable.setRedraw(true);
        packTableColumns(editTable);
    }

    /**
     * Rebuilds detailTable from detailRows and colors columns by exact header text. Unlike the
     * header table, "金額" must match the whole header here.
     */
    final void refreshDetailTable() {
        detailTable.removeAll();
        detailTable.setRedraw(false);

        for (int i            = 0; i < detailRows.size(); ++i) {
            TableItem item         = new TableItem(detailTable, SWT.NONE);
            item.setText((String[]) detailRows.get(i));

            for (int c = 0; c < detailTable.getColumnCount(); ++c) {
                if (detailTable.getColumn(c).getText().equals("數量")) {
                    item.setForeground(c, new Color(display, new RGB(0, 0, 255)));
                } else if (detailTable.getColumn(c).getText().equals("單價")) {
                    item.setForeground(c, new Color(display, new RGB(128, 0,
                            128)));
                } else if (detailTable.getColumn(c).getText().equals("金額")) {
                    item.setForeground(c, new Color(display, new RGB(255, 0, 0)));
                }
            }
        }
        detailTable.setRedraw(true);
        packTableColumns(detailTable);
    }

    /**
     * Moves focus back one cell. A focusable cell is an editable Text or, failing that, any
     * non-null CCombo in the same cell.
     */
    private void focusPrevious(Text[][] texts, CCombo[][] combos, int row,
            int col) {
        // In the field grid only column 2 is scanned, going up from the row above the current one.
        if (texts == editTexts) {
            for (int i = row - 1; i >= 0; --i)
                if (texts[i][2] != null && texts[i][2].getEditable()) {
                    texts[i][2].setFocus();
                    return;
                } else if (combos[i][2] != null) {
                    combos[i][2].setFocus();
                    return;
                }
        } else {
            // In a detail grid the cells to the left come first, then the previous line from
            // column 0 rightwards. From the first line, row becomes -1 and focus returns to the
            // last editable value in editTexts.
            for (int i = col - 1; i >= 0; --i)
                if (texts[row][i] != null && texts[row][i].getEditable()) {
                    texts[row][i].setFocus();
                    return;
                } else if (combos[row][i] != null) {
                    combos[row][i].setFocus();
                    return;
                }
            --row;
            if (row >= 0)
                for (int i = 0; i < texts[row].length; ++i)
                    if (texts[row][i] != null && texts[row][i].getEditable()) {
                        texts[row][i].setFocus();
                        return;
                    } else if (combos[row][i] != null) {
                        combos[row][i].setFocus();
                        return;
                    }
            for (int i = editTexts.length - 1; i >= 0; --i)
                if (editTexts[i][2].getEditable()) {
                    editTexts[i][2].setFocus();
                    return;
                }
        }
    }

    /**
     * Moves focus forward using the same rules as focusPrevious.
     */
    final void focusNext(Text[][] texts, CCombo[][] combos, int row, int col) {
        if (texts == editTexts) {
            for (int i = row + 1; i < texts.length; ++i)
                if (texts[i][2] != null && texts[i][2].getEditable()) {
                    texts[i][2].setFocus();
                    return;
                } else if (combos[i][2] != null) {
                    combos[i][2].setFocus();
                    return;
                }
            if (detailTexts != null)
                for (int i = 1; i < detailTexts[0].length; ++i)
                    if (detailTexts[0][i] != null
                            && detailTexts[0][i].getEditable()) {
                        detailTexts[0][i].setFocus();
                        return;
                    } else if (detailCombos[0][i] != null) {
                        detailCombos[0][i].setFocus();
                        return;
                    }
            return;
        } else {
            // In a detail grid, the cells to the right come first, then the next line from column
            // 0.
            for (int i = col + 1; i < texts[row].length; ++i)
                if (texts[row][i] != null && texts[row][i].getEditable()) {
                    texts[row][i].setFocus();
                    return;
                } else if (combos[row][i] != null) {
                    combos[row][i].setFocus();
                    return;
                }
            ++row;
            if (row < texts.length)
                for (int i = 0; i < texts[row].length; ++i)
                    if (texts[row][i] != null && texts[row][i].getEditable()) {
                        texts[row][i].setFocus();
                        return;
                    } else if (combos[row][i] != null) {
                        combos[row][i].setFocus();
                        return;
                    }
        }
        // Reached only when no later detail cell can take focus, so leaving the last detail cell
        // opens the progress window.
        showProgress(true);
    }

    /**
     * Handles events on one grid cell. The arguments go on to validateCell by position, so field
     * is its colType, colType its sqlIndicator, cols its formatCode, maybe2 its lookupColumn and
     * range its positions.
     */
    final void handleFieldEvent(Event event, Table table, String field,
            String colType, int cols, boolean editable, String searchType,
            String maybe2, boolean maybe, String range, int row, int col,
            Text[][] texts, CCombo[][] combos) {
        // Enter runs validation. On failure the same widget keeps focus; on success focus moves to
        // the next cell.
        if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {
            // The widget kind is told apart by its toString text containing "Text" or "CCombo".
            String widgetName       = event.widget.toString();
            boolean check    = validateCell(widgetName, table, field, colType,
                    cols, editable, searchType, maybe2, maybe, range, row, col,
                    texts, combos);

            if (!check) {
                if (widgetName.contains("Text") && texts[row][col] != null)
                    texts[row][col].setFocus();
                else if (combos[row][col] != null)
                    combos[row][col].setFocus();
                return;
            } else {
                if (event.detail != SWT.TRAVERSE_ESCAPE)
                    focusNext(texts, combos, row, col);
                else
                    return;
            }
        } else if (event.type == SWT.FocusOut) {
            // A cell turns yellow when it loses focus.
            String widgetName                  = event.widget.toString();
            if (widgetName.contains("Text")) {
                if (texts[row][col] != null)
                    texts[row][col]
                            .setBackground(new Color(display, new RGB(255, 255,
                                    0)));
            } else if (widgetName.contains("CCombo")) {
                if (combos[row][col] != null)
                    combos[row][col]
                            .setBackground(new Color(display, new RGB(255, 255,
                                    0)));
            }
        } else if (event.type == SWT.FocusIn) {
            String  widgetName = event.widget.toString();
            if (widgetName.contains("Text")) {
                // An editable Text turns orange and selects its whole content. A read-only one
                // turns green and passes focus on, so read-only cells are skipped.
                if (texts[row][col] != null && texts[row][col].getEditable()) {
                    texts[row][col]
                            .setSelection(texts[row][col].getText().length());

                    texts[row][col].setBackground(new Color(display, new RGB(255, 128, 0)));
                    texts[row][col].selectAll();
                } else {
                    texts[row][col].setBackground(new Color(display, new RGB(0, 255, 128)));
                    focusNext(texts, combos, row, col);
                }
            } else if (widgetName.contains("CCombo")) {
                if (combos[row][col] == null) {
                    combos[row][col].setBackground(new Color(display, new RGB(0, 255, 128)));
                    focusNext(texts, combos, row, col);
                } else
                    combos[row][col].setBackground(new Color(display, new RGB(255, 128, 0)));
            }
        }
    }

    /**
     * Filters typed characters by a one-letter field type. Only single-character insertions are
     * checked, so a paste of several characters or a deletion (empty text) passes unchanged, and
     * an unknown or empty type does nothing.
     */
    static void applyVerifyMask(VerifyEvent event, String fieldType) {

        if (event.text.length() != 1 || fieldType.length() <= 0)
            return;
        if (fieldType.equals("u"))
            event.text                 = event.text.toUpperCase();
        else if (fieldType.equals("l"))
            event.text                 = event.text.toLowerCase();
        else if (fieldType.equals("i")) {
            if ("0123456789".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("d")) {
            if ("0123456789.".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("I")) {
            if ("-0123456789".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("D")) {
            if ("-0123456789.".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("t")) {
            if ("0123456789:".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("T")) {
            if ("0123456789:/ ".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("s")) {
            if ("0123456789_".indexOf(event.text) < 0)
                event.doit = false;
        } else if (fieldType.equals("c")) {
            if ("0123456789/".indexOf(event.text) < 0)
                event.doit = false;
        }
    }

    /**
     * Handles function and arrow keys in a grid cell. validateCell receives searchType-free
     * arguments by position: lookupColumn as its searchType, range as its lookupColumn and
     * plotName as its positions.
     */
    final void handleKeyPress(KeyEvent event, Table table, String colType,
            String sqlIndicator, int formatCode, String cancelQuery,
            boolean editable, String searchType, String lookupColumn,
            String range, boolean maybe, String plotName, int row, int col,
            Text[][] texts, CCombo[][] combos) {
        String    widgetName       = event.widget.toString();
        if (event.keyCode == SWT.F1 || event.keyCode == SWT.F1) {
            // F1 with a lookup type runs applyLookup for it, then validates and advances.
            // Otherwise, with a search type, it starts a MultiSelectDialog in a new thread and
            // copies the cell into the table.
            if (widgetName.contains("Text") && cancelQuery.length() > 0) {
                applyLookup(texts, cancelQuery,
                        ((Text) event.widget).getText(), row, col);
                String                newValue                 = texts[row][col]
                        .getText();
                texts[row][col].setText(newValue);
                validateCell(widgetName, table, colType, sqlIndicator,
                        formatCode, editable, lookupColumn, range, maybe,
                        plotName, row, col, texts, combos);
                focusNext(texts, combos, row, col);
            } else if (widgetName.contains("Text") && searchType.length() > 0) {
                new Thread(new MultiSelectDialog(shell, searchType,
                        texts, row, col)).start();
                updateTableCell(table, row, col, texts);
                focusNext(texts, combos, row, col);
            }
        } else if (event.keyCode == SWT.F2 || event.keyCode == SWT.F2) {
            // F2 always runs the "phrase" lookup on the typed text, then validates and advances.
            if (widgetName.contains("Text")) {
                applyLookup(texts, "phrase", ((Text) event.widget).getText(),
                        row, col);
                String                newValue                 = texts[row][col]
                        .getText();
                texts[row][col].setText(newValue);
                validateCell(widgetName, table, colType, sqlIndicator,
                        formatCode, editable, lookupColumn, range, maybe,
                        plotName, row, col, texts, combos);
                focusNext(texts, combos, row, col);
            }
        } else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP
                || event.keyCode == SWT.ARROW_DOWN
                || event.keyCode == SWT.DOWN) {
            // Up and Down validate the current cell first, whatever the result.
            validateCell(widgetName, table, colType, sqlIndicator, formatCode,
                    editable, lookupColumn, range, maybe, plotName, row, col,
                    texts, combos);
            if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
                focusPrevious(texts, combos, row, col);
            } else if (event.keyCode == SWT.ARROW_DOWN
                    || event.keyCode == SWT.DOWN) {
                // In the detail grid, Down goes straight to the same column of the next line. From
                // the last line it falls back to focusNext, which may open the progress window.
                if (texts == detailTexts && row + 1 < texts.length)
                    texts[row + 1][col].setFocus();
                else
                    focusNext(texts, combos, row, col);
            }
        }
    }

    // 以下是使用者剛輸入完資料的欄位檢查程式

    final boolean validateCell(String widgetName, Table table, String colType,
            String sqlIndicator, int formatCode, boolean editable,
            String searchType, String lookupColumn, boolean maybe,
            String positions, int row, int col, Text[][] texts, CCombo[][] combos) {

        // Validates the cell just left and applies its side effects: field splitting, order fill,
        // date expansion, type check, number formatting, code lookup, column lookup, required
        // check and total recalculation. Its result is false when any check fails, but the changes
        // made along the way stay in place.
        boolean  validated            = true;
        String   fieldValue     = "";

        // positions reads "start,length,target", and commas and @ both work as separators.
        if (widgetName.contains("Text") && positions.length() > 0) {
            positions                  = positions.replace(",", "@");
            String[] positionArray  = positions.split("@");
            fieldValue              = texts[row][col].getText();

            if (positionArray.length == 3) {
                int  start      = Integer.valueOf(positionArray[0]);
                int  length     = Integer.valueOf(positionArray[1]);
                int  mcol              = Integer.valueOf(positionArray[2]);

                // If the value is exactly start+length long and the target cell's length differs,
                // the tail goes into the target. Then any value longer than start is cut to its
                // first start characters. With "3,4,5" and "ABC1234", column 5 gets "1234" and the
                // cell keeps "ABC".
                if (mcol >= 0 && fieldValue.length() == start + length
                        && texts[row][mcol].getText().length() != length) {
                    texts[row][mcol].setText(fieldValue.substring(start));
                } if (fieldValue.length() > start) {
                    texts[row][col].setText(fieldValue.substring(0, start));
                }
            }
        }
        if (widgetName.contains("Text")) {
            fieldValue              = texts[row][col].getText();

            // For made_id, the header value in editTexts[4][2] and the typed text load an order
            // detail of at least nine entries. A first entry of "null" clears the cell; otherwise
            // entries 0-7 fill columns 1-8 and are mirrored into detailTable.
            if (colType.equals("made_id")) {
                String   mid       = editTexts[4][2].getText();
                Vector   row2          = OrderCheck.loadOrderDetail(mid, fieldValue);

                if (row2.size() >= 9) {
                    if (((String) row2.get(0)).equals("null"))
                        texts[row][col].setText("");
                    else if (((String) row2.get(0)).length() > 0) {
                        for (int j = 1; j <= 8; ++j) {
                            texts[row][j].setText((String) row2.get(j - 1));
                            updateTableCell(detailTable, row, j, texts);
                        }
                    }
                }
                texts[row][col].setFocus();
            } else if ((colType.equals("date") || colType.equals("date_adv"))
                    && fieldValue.length() >= 3 && fieldValue.length() < 10
                    && fieldValue.contains("/")) {
                String[]  arrayValues   = fieldValue.replace("/", "@@")
                        .split("@@");

                if (arrayValues.length == 2) {
                    String    year     = DbUtil.currentYear();
                    String    month    = arrayValues[0];
                    String    day      = arrayValues[1];
                    month                  = month.length() == 1 ? "0" + month : month;
                    day                    = day.length() == 1 ? "0" + day : day;
                    // The result is kept only if it is exactly 10 characters. "1/2/3" would give
                    // "1/02/03", so it is left as typed.
                    if ((year + "/" + month + "/" + day).length() == 10) {
                        texts[row][col].setText(year + "/" + month + "/" + day);
                        fieldValue       = year + "/" + month + "/" + day;
                    }

                } else if (arrayValues.length == 3) {
                    String   year  = arrayValues[0];
                    String   month = arrayValues[1];
                    String   day   = arrayValues[2];
                    year                  = year.length() == 2 ? "20" + year : year;
                    month                   = month.length() == 1 ? "0" + month : month;
                    day                     = day.length() == 1 ? "0" + day : day;
                    if ((year + "/" + month + "/" + day).length() == 10) {
                        texts[row][col].setText(year + "/" + month + "/" + day);
                        fieldValue     = year + "/" + month + "/" + day;
                    }
                }
            }
            // A value that fails validateField is blanked, so the blank is what gets written back
            // below.
            validated                   = RecordQuery.validateField(shell, colType, fieldValue, true,
                    editable);
            fieldValue              = validated ? fieldValue : "";
        } else {
            // A combo's text is validated the same way and mirrored into the table at once.
            fieldValue     = combos[row][col].getText();
            validated           = RecordQuery.validateField(shell, colType, fieldValue, true,
                    editable);
            fieldValue              = validated ? fieldValue : "";
            combos[row][col]   .setText(fieldValue);

            if (combos[row][col] != null) {
                table.getItems()[row].setText(col, combos[row][col].getText());
                table.getColumn(col).pack();
            }
        }

        // 正常資料填入texts儲存格

        texts[row][col].setText(fieldValue);
        updateTableCell(table, row, col, texts);

        // Unless the indicator contains "var", the value is reformatted with formatCode. This runs
        // after the table cell was updated, so the table keeps the unformatted text until the cell
        // is copied again.
        if (!sqlIndicator.contains("var")) {
            String    num    = texts[row][col].getText();
            String    numf        = DbUtil.formatCurrency(num, formatCode);
            texts[row][col]         .setText(numf);
        }

        // With a search type, a non-empty value is looked up. No match shows an error and fails
        // validation; a match is written into the next column (col+1). An empty value clears that
        // column.
        if (searchType.length() > 0) {
            if (fieldValue.length() > 0) {
                String    enquired    = RecordQuery.lookupValue(conn, searchType, fieldValue);
                if (enquired == null) {
                    MessageBox mb       = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    mb.setText("");
                    mb.setMessage("無此編號 : " + fieldValue + "\n\n");
                    mb.open();
                    validated                  = false;
                } else {
                    texts[row][col + 1].setText(enquired);
                    if (enquired.length() > 0)
                        updateTableCell(table, row, col + 1, texts);
                }
            } else
                texts[row][col + 1].setText("");
        }

        // lookupColumn 格式: 表名,鍵欄位,取值欄位,目標欄索引

        String  labelColumn = lookupColumn;
        // lookupColumn reads "table,key column,value column,target index". Table and column names
        // are joined into the SQL text, and only the key value is bound as a parameter.
        String  keyColumn   = fieldValue;

        if (labelColumn.length() != 0 && keyColumn.length() != 0) {
            String[] parts                 = labelColumn.replace(",", "@").split("@");
            if (parts.length >= 4) {
                String table5  = parts[0];
                String col1             = parts[1];
                String col2             = parts[2];
                int  tcol                            = Integer.valueOf(parts[3]);

                PreparedStatement stmt = null;
                try {
                    stmt = conn.prepareStatement("select " + col2
                            + " from " + table5 + " where " + col1 + "=?");
                    stmt.setString(1, keyColumn);
                    String code  = "" ;
                    ResultSet rs      = stmt.executeQuery();
                    if (rs.next())
                        code         = rs.getString(1);
                    rs.close();
                    // The found value goes into the target only when the target is empty or
                    // numeric zero, so a value already entered is not overwritten. A negative
                    // target index turns this off.
                    if (code.length() > 0 && tcol >= 0
                            && (texts[row][tcol].getText().length() == 0 || (DbUtil
                                    .isNumeric(texts[row][tcol].getText()) && Double
                                    .valueOf(texts[row][tcol].getText()) == 0))) {
                        texts[row][tcol].setText(code);
                    }
                } catch (Exception e) {
                    // Query failures are printed and leave the target unchanged. The finally block
                    // closes the statement, and an error there is swallowed.
                    System.err.println(SqlUtil.getClassName() + "."
                            + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
                } finally {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // When maybe is true, an empty value, including one blanked by failed validation, shows an
        // error and returns false.
        if (maybe && fieldValue.length() == 0) {
            MessageBox   dialog                 = new MessageBox(shell,
                    SWT.ICON_ERROR | SWT.OK);
            dialog.setText("");
            dialog.setMessage("此欄位必須要有資料!!" + "\n\n");
            dialog.open();
            validated                   = false;
        }

        // Totals are recalculated across both grids after every cell. For the detail table,
        // columns 5 to 9 are copied back so the recalculated amounts show.
        SalesRecordStore.recalcTotals(editTexts, detailTexts);
        if (table == detailTable) {
            updateTableCell(detailTable, row, 5, detailTexts);
            updateTableCell(detailTable, row, 6, detailTexts);
            updateTableCell(detailTable, row, 7, detailTexts);
            updateTableCell(detailTable, row, 8, detailTexts);
            updateTableCell(detailTable, row, 9, detailTexts);
        }
        return validated;
    }

    /**
     * Copies one grid cell's text into the matching table item and repacks that column; a null
     * widget cell is skipped. The table must already hold an item at that row.
     */
    final void updateTableCell(Table table, int row, int col, Text[][] texts) {
        if (texts[row][col] != null) {
            table.getItems()[row].setText(col, texts[row][col].getText());
            table.getColumn(col).pack();
        }
    }

    /**
     * Opens a picker or selection window chosen by searchType and writes the result into the grid.
     * Each dialog is started on a new thread, after which the result is read from
     * DatabaseManager.queryState.
     */
    final void applyLookup(Text[][] texts, String searchType,
            String fieldValue, int row, int col) {

        if (searchType  .equals("date") || searchType.equals("date_time")
                || searchType.equals("time") || searchType.equals("shift")
                || searchType.equals("month") || searchType.equals("month_tw")) {
            // The picker position assumes a square of half the shell height. A 1920x972 shell at
            // (0,54) gives 486, so offsetX = (1920-486)/2 = 717 and offsetY = 54+(972-486)/2 =
            // 297.
            int    offsetX    = shell.getBounds().x + Math.max(0, (shell.getBounds().width  - (shell.getBounds().height / 2)) / 2);
            int    offsetY    = shell.getBounds().y + Math.max(0, (shell.getBounds().height - (shell.getBounds().height / 2)) / 2);

            new Thread(new DateTimePickerDialog(shell, offsetX, offsetY,
                    searchType, fieldValue)).start();

            String    result           = DatabaseManager.queryState.getValue();
            // A result of "null" clears the cell, a non-empty one replaces it, and an empty one
            // leaves the typed text.
            if (result.equals("null")
                    || result.equals("null")) {
                texts[row][col].setText("");
            } else if (result.length() > 0) {
                texts[row][col].setText(result);
            }
            texts[row][col].setFocus();
        } else if (searchType.equals("made_id")) {
            // made_id and the types below prefix the header value from editTexts[4][2] and "@@" to
            // the typed text.
            String     mid   = editTexts[4][2].getText();
            fieldValue              = mid + "@@" + fieldValue;
            new Thread(new QuickSelectWindow(shell, searchType, fieldValue)).start();

            Vector      row2              = DatabaseManager.queryState.getResults();

            // Nine or more results fill columns 1-8 from entries 0-7 and column 12 from entry 8,
            // each mirrored into detailTable.
            if (row2.size() >= 9) {
                if (((String) row2.get(0)) .equals("null")) {
                    texts[row][col].setText("");
                } else if (((String) row2.get(0)).length() > 0) {
                    for (int j = 1; j <= 8; ++j) {
                        texts[row][j].setText((String) row2.get(j - 1));
                        updateTableCell(detailTable, row, j, texts);
                    }

                    texts[row][12].setText((String) row2.get(8));
                    updateTableCell(detailTable, row, 12, texts);

                }
            }
            texts[row][col].setFocus();
        } else if (searchType.equals("prd_cust_id")) {
            
            String   mid = editTexts[4][2].getText();
            fieldValue              = mid + "@@" + fieldValue;
            new Thread(new QuickSelectWindow(shell, searchType, fieldValue)).start();

            Vector    row2           = DatabaseManager.queryState.getResults();
            
            // Six or more results fill the cell and the two to its right from entries 0-2, and
            // column 12 from entry 5.
            if (row2.size() >= 6) {
                if (((String) row2.get(0)).equals("null")) {
                    texts[row][col].setText("");
                } else if (((String) row2.get(0)).length() > 0) {
                    texts[row][col].setText((String) row2.get(0));
                    texts[row][col + 1].setText((String) row2.get(1));
                    texts[row][col + 2].setText((String) row2.get(2));
                    updateTableCell(detailTable, row, col, texts);
                    updateTableCell(detailTable, row, col + 1, texts);
                    updateTableCell(detailTable, row, col + 2, texts);
                    texts[row][12].setText((String) row2.get(5));
                    updateTableCell(detailTable, row, 12, texts);
                }
            }
            texts[row][col].setFocus();
        } else if (searchType.equals("address_type2")) {
            String     mid   = editTexts[4][2].getText();
            fieldValue              = mid + "@@" + fieldValue;
            new Thread(new QuickSelectWindow(shell, searchType, fieldValue)).start();

            Vector     row2               = DatabaseManager.queryState.getResults();
            // address_type2 mirrors into editTable rather than detailTable.
            if (row2.size() > 0) {
                if (((String) row2.get(0)).equals("null")) {
                    texts[row][col].setText("");
                } else if (((String) row2.get(0)).length() > 0) {
                    texts[row][col].setText((String) row2.get(0));
                    updateTableCell(editTable, row, col, texts);
                }
            }
            texts[row][col].setFocus();
        } else if (searchType.length() > 0) {
            // A "(-1)" in the type is removed, and the same column's text from the row above is
            // prefixed. Type "item(-1)" on row 2, with "A01" above and "x" typed, sends "A01@@x".
            if (searchType.contains("(-1)")
                    || searchType.contains("(-1)")) {
                searchType     = searchType.replace("(-1)", "");
                if (row - 1 >= 0)
                    fieldValue  = texts[row - 1][col].getText() + "@@"
                            + fieldValue;
            }

            new Thread(new QuickSelectWindow(shell, searchType, fieldValue)).start();

            Vector     row2                = DatabaseManager.queryState.getResults();
            if (row2.size() > 0) {
                if (((String) row2.get(0)).equals("null")) {
                    texts[row][col].setText("");
                } else if (((String) row2.get(0)).length() > 0) {
                    texts[row][col].setText((String) row2.get(0));
                }
            }
            texts[row][col].setFocus();
        }
    }

    static void shiftRowsDown(Text[][] texts, int row) {
        for (int i = texts.length - 2; i >= row; --i)
            for (int j = 1; j < texts[i].length; ++j) {
                String   value            = texts[i][j].getText();
                texts[i + 1][j].setText(value);
            }

        for (int j = 1; j < texts[row].length; ++j)
            texts[row][j].setText("");
        texts[row][1].setFocus();
    }

    /**
     * Clears columns 1 onwards of one line; column 0 keeps its text.
     */
    static void clearRow(Text[][] texts, int row) {
        for (int j = 1; j < texts[row].length; ++j)
            texts[row][j].setText("");
    }

    /**
     * Writes the edited field values back into the selected mainTable row. Only field rows listed
     * in the form's index array are written, in editTable order, each into the next free column.
     */
    final void fillSelectedRow() {
        if (mainTable.getItemCount() == 0)
            return;
        int    count      = 0;

        int[]  index    = SalesRecordStore.getFormIndexes(formName);
        for (int i = 0; i < editTable.getItemCount(); ++i) {
            String    fieldName   = editTexts[i][2].getText();
            String    fieldValue  = editTexts[i][3].getText();
            for (int j                         = 0; j < index.length; ++j) {
                // The break stops a field listed twice in the index array from being written
                // twice.
                if (i != index[j])
                    continue;
                mainTable.getItem(selectedRow).setText(count, fieldName);
                ++count;

                // A non-empty [13] in the column def adds the column 3 text as one more column.
                // With index {0,2} and [13] set only for field 2, the results are field 0 to
                // column 0, field 2 to column 1 and its mapped value to column 2.
                if (((String[]) columnDefs.get(i))[13].length() > 0) {
                    mainTable.getItem(selectedRow).setText(count, fieldValue);
                    ++count;
                }

                break;
            }
        }
    }

    /**
     * Shows a 300x60 borderless window centered on the first monitor, with a 0-100 progress bar
     * driven by ProgressThread. Its own event loop blocks the caller until that window is
     * disposed, and every exception is ignored.
     */
    final void showProgress(boolean flag) {

        try {
            Display display = Display.getDefault();
            Shell shell = new Shell(SWT.BORDER);
            shell.setSize(300, 60);
            shell.setBounds(
                    display.getMonitors()[0].getBounds().x
                            + Math.max(
                                    0,
                                    (display.getMonitors()[0].getBounds().width - 300) / 2),
                    display.getMonitors()[0].getBounds().y
                            + Math.max(
                                    0,
                                    (display.getMonitors()[0].getBounds().height - 60) / 2),
                    300, 60);
            shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

            ProgressBar progressBar                 = new ProgressBar(shell,  SWT.HORIZONTAL | SWT.BAR);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            progressBar.setBounds(6, 6, 280, 46);

            new ProgressThread(this, display, progressBar, shell, flag).start();

            shell.setActive();
            shell.open();
            while (!shell.isDisposed())
                if (!display.readAndDispatch())
                    display.sleep();
        } catch (Exception e) {
        }
    }

    // 設定各種按鈕可否以及文字title

    final void setEditMode(boolean enabled) {
        // false switches to editing: browse controls, action buttons and toolbars are disabled,
        // the edit buttons enabled, and the group title asks for Esc to finish. true restores
        // browsing and the original prompt.
        if (!enabled) {
            mainGroup.setEnabled(false);
            toolGroup.setEnabled(false);
            saveButton.setEnabled(true);
            noSaveButton.setEnabled(true);
            insertButton.setEnabled(true);
            deleteButton.setEnabled(true);
            assembleButton.setEnabled(true);

            selectAllButton.setEnabled(false);
            deselectAllButton.setEnabled(false);
            invertButton.setEnabled(false);
            rangeButton.setEnabled(false);
            searchButton.setEnabled(false);
            if (actionButtons != null)
                for (int i = 0; i < actionButtons.length; ++i)
                    actionButtons[i].setEnabled(false);
            for (int i = 0; i < toolBars.length; ++i)
                toolBars[i].setEnabled(false);

            editGroup.setText("按<Esc>結束編輯");
        } else {
            mainGroup.setEnabled(true);
            toolGroup.setEnabled(true);
            saveButton.setEnabled(false);
            noSaveButton.setEnabled(false);
            insertButton.setEnabled(false);
            deleteButton.setEnabled(false);
            assembleButton.setEnabled(false);
            selectAllButton.setEnabled(true);
            deselectAllButton.setEnabled(true);
            invertButton.setEnabled(true);
            rangeButton.setEnabled(true);
            searchButton.setEnabled(true);
            if (actionButtons != null)
                for (int i = 0; i < actionButtons.length; ++i)
                    actionButtons[i].setEnabled(true);
            for (int i = 0; i < toolBars.length; ++i)
                toolBars[i].setEnabled(true);

            editGroup.setText(prompt);
        }
    }

    final boolean packColumns() {
        // Checked before editing: if the void_time field in editTable column 2 is non-empty, a
        // voided message is shown and the record stays locked.
        if (RecordQuery.getCellByName(columnDefs, "void_time", editTable, 2).length() > 0) {
            MessageBox   dialog                 = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            dialog.setText("");
            dialog.setMessage("本單已作廢" + "\n\n");
            dialog.open();
            return false;
        }

        // The record's date field must also pass the configured date limit. Only then is true
        // returned.
        String   date   = RecordQuery.getCellByName(columnDefs, "date", editTable, 2);

        if (!DatabaseManager.configHolder.checkDateLimit(shell, date))
            return false;
        return true;
    }
    
}
