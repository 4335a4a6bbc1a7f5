/*
 * Builds and runs an SWT data-entry window for one form id and its detail form id, backed by a
 * JDBC connection. The constructor loads column metadata and rows through RecordStore, builds four
 * groups (a main row list, a field-by-field edit table, a detail grid and a toolbar strip), fills
 * the tables, and then runs its own event loop until the shell is disposed. Edit widgets are held
 * in Text and CCombo grids indexed [row][col]; their events go through onFieldEvent or onFieldKey,
 * then validateField, then updateTableCell and focusNext or focusPrevious. setEditMode switches
 * between browsing and editing by enabling one set of controls and disabling the other.
 */
package app.table2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.entry2.RecordDao;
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
 * All data loading, widget creation and the blocking event loop happen inside the constructor, so
 * creating an instance returns only after the window has been closed or building it has failed.
 */
public final class DataEntryWindow extends Thread implements Runnable {

    Shell            shell;
    Display          display;
    private Cursor   cursor;
    private Group    tableGroup;
    Group    entryGroup;
    private Group    detailGroup;
    private Group    toolGroup;
    Table            mainTable;
    Table            fieldTable;
    Table            detailTable;
    /**
     * Main-table rows, one String[] per record; fillMainTable passes each one straight to
     * TableItem.setText, so each array lines up with the main-table columns.
     */
    Vector           rows;
    /**
     * Edit-table lines, one String[] per field; fillFieldTable reads columnInfo at the same index,
     * so entry i here and entry i of columnInfo describe the same field.
     */
    Vector           fieldRows;
    /**
     * Detail-grid rows loaded for the record in currentRow; each String[] is written to one
     * detailTable item.
     */
    Vector           detailRows;
    /**
     * Column metadata, one String[] per field of formId; fillFieldTable reads elements 0, 3, 9,
     * 10, 11 and 12, and copyRowToMainTable reads element 13, so every entry needs at least 14
     * elements.
     */
    Vector           columnInfo;
    Vector           detailColumnInfo;
    Connection       conn;
    int              minRowCount      = 10;
    /**
     * After the constructor sets the edit table's item count to fieldRows.size(), it sets it again
     * to this value; fillFieldTable later replaces all items, so the count shown is
     * fieldRows.size() again.
     */
    int              fieldRowCount    = 14;
    int              labelWidth       = 12;
    /**
     * Filter clause built from the default key values; the constructor passes it to
     * runWithProgress to limit which rows are loaded.
     */
    String           keyFields        = "";
    /**
     * Read only to choose the sort tooltip text; SWT.UP selects the first of the two labels.
     */
    int              dir              = SWT.UP;
    /**
     * Index into rows and mainTable of the selected record; it starts at the last loaded row, and
     * fillMainTable moves it to the first row that matches currentRow.
     */
    int              selectedRow      = 0;
    String           formId;
    String           detailFormId;
    /**
     * Values of the selected record; the edit-table and detail loads are keyed on it, and
     * fillMainTable uses it to find the row to reselect.
     */
    Vector           currentRow       = new Vector();
    Vector           defaultValues;
    Vector           editableColumns;
    private Button   saveButton;
    private Button   noSaveButton;
    private Button   insertButton;
    private Button   deleteButton;
    private Button   assembleButton;
    private Button   selectAllButton;
    private Button   selectNoneButton;
    private Button   invertButton;
    private Button   rangeButton;
    private Button   searchButton;
    private Button[] extraButtons;
    private ToolBar[] toolBars;
    boolean          dirty;
    boolean          loaded            = false;
    private String   prompt;
    /**
     * Edit widgets for fieldTable rows; column 2 holds the value and column 3 the mapped value,
     * and focus navigation inside this grid moves only along column 2.
     */
    Text[][]         fieldTexts;
    CCombo[][]       fieldCombos;
    /**
     * Edit widgets for detailTable cells; validateField refreshes columns 7 to 11 of this grid
     * after every detail-cell validation.
     */
    Text[][]         detailTexts;
    CCombo[][]       detailCombos;

    /**
     * The steps run in a fixed order: load column definitions and metadata, build defaults and the
     * filter clause, load rows, select the last row, load that record's fields and detail rows,
     * then build the widgets, open the shell, fill all three tables and block in the event loop.
     */
    public DataEntryWindow(Shell parentShell,
                           String caption,
                           Connection conn,
                           String formId,
                           String detailFormId,
                           boolean showExtraColumns,
                           boolean allowMultiSelect,
                           double mainFontScale,
                           double widthRatio,
                           double heightRatio,
                           boolean autoExpandColumns,
                           int pageSize) {

        super();

        // 隨機決定背景圖片編號
        Random rd = new Random();
        // nextInt(3) yields 0 to 2, so id is 1 to 3; it picks one of three "Tree" and "Stone"
        // background images used by the groups.
        int range = 3;
        int id = rd.nextInt(range) + 1;

        // param assignment
        this.conn = conn;
        this.formId = formId;
        this.detailFormId = detailFormId;

        // Column definitions for both forms are fetched first because readColumnMetadata needs
        // them to build columnInfo and detailColumnInfo.
        String[] formColumns = RecordDao.getColumnDefinitions(this.formId);
        String[] detailColumns = RecordDao.getColumnDefinitions(this.detailFormId);

        // 自訂按鍵名稱
        Vector buttonNames = new Vector();
        // Only an exact form id of d_purch gets these four extra buttons; their texts are later
        // passed one by one to each button's listener.
        if (this.formId.equals("d_purch")) {
            // 填入自訂按鍵名稱
            buttonNames.addElement("廠商編號");
            buttonNames.addElement("產品編號");
            buttonNames.addElement("列印訂貨單");
            buttonNames.addElement("列印請購單");
        }
        // extraButtons stays null when no names were added, and every later loop over it checks
        // for null first.
        if (buttonNames.size() == 0)
            extraButtons = null;
        else
            extraButtons = new Button[buttonNames.size()];

        // 隱藏欄位索引
        int[] hiddenColumns = new int[1];

        // 取以新增的 KEY
        Vector defaultPairs = new Vector();
        // Unlike the exact match above, any form id that starts with d_purch gets these defaults;
        // each entry is {column name, value, value}, taken from the shared config holder.
        if (this.formId.startsWith("d_purch")) {
            String supplyId = DatabaseManager.configHolder.getSupplierId();
            defaultPairs.add(new String[] { "station_id", DatabaseManager.configHolder.getStationId(), DatabaseManager.configHolder.getStationId() });
            defaultPairs.add(new String[] { "supply_id", supplyId, supplyId });
        }

        // 取得欄位名稱/型態, key 值
        columnInfo = RecordStore.readColumnMetadata(this.conn, this.formId, formColumns);
        if (columnInfo.size() == 0) {
            columnInfo = RecordStore.readColumnMetadata(this.conn, this.formId, formColumns);
        }
        detailColumnInfo = RecordStore.readColumnMetadata(this.conn, this.detailFormId, detailColumns);
        if (detailColumnInfo.size() == 0) {
            detailColumnInfo = RecordStore.readColumnMetadata(this.conn, this.detailFormId, detailColumns);
        }
        // With no metadata for either form, the constructor returns before any widget exists and
        // the parent shell is not re-enabled.
        if (columnInfo.size() == 0 || detailColumnInfo.size() == 0)
            return;

        this.prompt = "※修改資料直接點選欄位※";

        // The labelled blocks only name the loading steps; nothing breaks out of them, so they run
        // straight through in order.
        readDefaultValues: {
            defaultValues = RecordStore.buildEditRows(columnInfo, defaultPairs);
        }
        buildKeyFields: {
            keyFields = RecordStore.buildFilterClause(this.formId, defaultValues);
        }
        fillEditColumns: {
            editableColumns = RecordStore.pickRows(columnInfo, hiddenColumns);
        }
        fillRows: {
            rows = RecordStore.runWithProgress(this.conn, this.formId, columnInfo, keyFields);
            // With five rows selectedRow becomes 4; with none it becomes 0, the same index an
            // empty table uses below.
            selectedRow = rows.size() > 0 ? rows.size() - 1 : 0;
        }
        readCurrentValues: {
            // currentRow must be filled before the next two loads, because both the field values
            // and the detail rows are fetched for this record.
            currentRow = RecordStore.rowValues(columnInfo, rows, selectedRow);
        }
        fillField: {
            fieldRows = RecordStore.loadRecord(this.conn, this.formId, columnInfo, currentRow);
        }
        fillDetail: {
            // The detail load receives both metadata sets and currentRow, so detail rows follow
            // the selected main record.
            detailRows = RecordStore.loadSequencedRows(this.conn, this.detailFormId, detailColumnInfo, columnInfo, currentRow);
        }

        // Any exception while building or running the window is printed to stderr with the class
        // and method name, and execution continues to re-enable the parent shell.
        try {
            display = Display.getDefault();
            shell = new Shell(parentShell, SWT.BORDER | SWT.MIN | SWT.CLOSE);
            cursor = new Cursor(display, SWT.CURSOR_HAND);

            // 置中於主螢幕(第一顯示器)
            Monitor[] monitor = display.getMonitors();
            // The window takes the full width and 90% of the height of the first monitor and is
            // centred on it; on a 1920x1080 monitor it is 1920x972 at offset (0, 54), and Math.max
            // stops a negative offset.
            int width = (int) Math.round((double) monitor[0].getBounds().width);
            int height = (int) Math.round(monitor[0].getBounds().height * 0.9);
            shell.setLayout(new GridLayout(1, false));
            shell.setSize(width, height);
            int xAxis = monitor[0].getBounds().x + Math.max(0, (monitor[0].getBounds().width - width) / 2);
            int yAxis = monitor[0].getBounds().y + Math.max(0, (monitor[0].getBounds().height - height) / 2);
            shell.setBounds(xAxis, yAxis, width, height);
            shell.setBackground(new Color(display, new RGB(255, 0, 0)));
            String titleText = caption;
            shell.setText(titleText);

            // The FillLayout set first is replaced by a two-column GridLayout; tableGroup and
            // entryGroup share the top row, while detailGroup and toolGroup each span both columns
            // below.
            Composite composite1 = new Composite(shell, SWT.NONE);
            composite1.setLayout(new FillLayout(SWT.HORIZONTAL));
            composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            composite1.setLayout(layout);
            composite1.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + id));

            // create tableGroup
            tableGroup = new Group(composite1, SWT.NONE);
            // Five grid columns: the main table spans all five, and the buttons after it fill one
            // cell each, so the five standard buttons form one row and any extra buttons wrap onto
            // the next.
            tableGroup.setLayout(new GridLayout(5, false));
            tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            tableGroup.setText("");
            tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + id));

            // 建立主檔表格 mainTable
            {
                // The table has a check box on each row and single full-row selection; it is
                // VIRTUAL with a SetData listener, but fillMainTable also creates every item
                // directly.
                mainTable = new Table(tableGroup, SWT.VIRTUAL | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
                GridData gridData = new GridData(GridData.FILL_BOTH);
                mainTable.setLayoutData(gridData);
                mainTable.setBackground(new Color(display, new RGB(255, 255, 208)));
                mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
                mainTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
            }
            // 增加主檔欄位
            {
                // Each entry is {label, type}; the number of entries sets the number of main-table
                // columns.
                Vector nameTypeRows = RecordStore.buildColumnLabels(this.formId, columnInfo);
                TableColumn[] column1 = new TableColumn[nameTypeRows.size()];
                for (int i = 0; i < column1.length; i++) {
                    int i1 = i;
                    String fieldName = ((String[]) nameTypeRows.get(i1))[0];
                    String valueType = ((String[]) nameTypeRows.get(i))[1];

                    // 數字欄位置右
                    int alignStyle = SWT.LEFT;
                    // Types starting with "int" or "num" are right-aligned here; the detail table
                    // below uses contains and also accepts "float".
                    if (valueType.startsWith("int") || valueType.startsWith("num"))
                        alignStyle = SWT.RIGHT;
                    column1[i] = new TableColumn(mainTable, alignStyle);
                    column1[i].setResizable(true);
                    column1[i].setText(fieldName);
                    // Initial width is half the window split evenly, e.g. 1920 px and 8 columns
                    // gives 120 px each; packColumns later resizes every column to its content.
                    column1[i].setWidth((int) (width * 0.5 / column1.length));

                    // add sortColumn listener
                    SortProgressListener sorterListener = new SortProgressListener(this, i1);
                    // Labels containing "|" get neither the sort listener nor the tooltip, so
                    // those columns cannot be sorted by clicking.
                    if (!column1[i].getText().contains("|")) {
                        column1[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
                        column1[i].addListener(SWT.Selection, sorterListener);
                    }
                }

                // 預設排序
                mainTable.setSortColumn(column1[0]);
                // The first column is marked as the sort column in ascending direction, so at
                // least one main-table column is expected here.
                mainTable.setSortDirection(SWT.UP);
            }
            {
                mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
                mainTable.setHeaderVisible(true);
                mainTable.setLinesVisible(true);
                // The same controller is passed to each listener so they can read and change its
                // shared rows and tables.
                mainTable.addListener(SWT.SetData, new LazyFillListener(this));
                mainTable.addListener(SWT.MeasureItem, new RowHeightAdjuster(this));
                mainTable.addListener(SWT.Selection, new TableSelectionHandler(this));
            }
            // 設定按鍵
            {
                // select all
                selectAllButton = new Button(tableGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
                // Every list button shares the same layout, font size and hand cursor; only the
                // image, text and listener differ.
                selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
                selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
                selectAllButton.setText("全選");
                selectAllButton.setCursor(cursor);
                selectAllButton.addSelectionListener(new SelectAllAdapter(this));

                // select none
                selectNoneButton = new Button(tableGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
                selectNoneButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                selectNoneButton.setFont(DatabaseManager.fontRegistry.getFont(9));
                selectNoneButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
                selectNoneButton.setText("全不選");
                selectNoneButton.setCursor(cursor);
                selectNoneButton.addSelectionListener(new DeselectAllAdapter(this));

                // invert selection
                invertButton = new Button(tableGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
                invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
                invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
                invertButton.setText("反向選");
                invertButton.setCursor(cursor);
                invertButton.addSelectionListener(new InvertSelectionAdapter(this));

                // 範圍
                rangeButton = new Button(tableGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
                rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
                rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
                rangeButton.setText("範圍");
                rangeButton.setCursor(cursor);
                rangeButton.addSelectionListener(new ImportButtonAdapter(this));

                // 查詢
                searchButton = new Button(tableGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
                searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
                searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
                searchButton.setText("搜尋");
                searchButton.setCursor(cursor);
                searchButton.addSelectionListener(new QueryButtonAdapter(this));

                // 自訂按鍵
                if (extraButtons != null) {
                    // One button is made for each name collected earlier, in the same order as the
                    // names.
                    for (int b = 0; b < extraButtons.length; b++) {
                        String buttonText = (String) buttonNames.get(b);
                        extraButtons[b] = new Button(tableGroup, SWT.PUSH | SWT.BORDER | SWT.CENTER);
                        extraButtons[b].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                        extraButtons[b].setFont(DatabaseManager.fontRegistry.getFont(9));
                        extraButtons[b].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
                        extraButtons[b].setText(buttonText);
                        extraButtons[b].setCursor(cursor);
                        // Each listener receives its button text and the parent shell, so one
                        // listener class can serve all the extra buttons.
                        extraButtons[b].addSelectionListener(new PrintSelectionListener(this, buttonText, parentShell));
                    }
                }
            }

            // create (Group 2) - entryGroup (輸入)
            entryGroup = new Group(composite1, SWT.NONE);
            // Five grid columns: the edit table spans all five and the five edit buttons below sit
            // in one row.
            entryGroup.setLayout(new GridLayout(5, false));
            entryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            entryGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
            // The prompt is the group title while browsing; setEditMode swaps it for the Esc hint
            // while editing.
            entryGroup.setText(prompt);
            entryGroup.setEnabled(true);
            entryGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + id));

            // Unlike the main and detail tables, the edit table has no check boxes.
            fieldTable = new Table(entryGroup, SWT.VIRTUAL | SWT.H_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            fieldTable.setLayoutData(gridData);
            fieldTable.setCursor(cursor);
            fieldTable.setBackground(new Color(display, new RGB(255, 255, 208)));
            fieldTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

            // Column 0 holds the marker symbol that fillFieldTable writes, column 1 the field
            // name, column 2 the value and column 3 the mapped value; the edit grids use the same
            // indexes.
            String[] field = { " ", "欄位名稱※", "設定值", "對應值※" };

            TableColumn[] column = new TableColumn[field.length];
            for (int i = 0; i < column.length; i++) {
                column[i] = new TableColumn(fieldTable, (i == 0 ? SWT.CENTER : SWT.LEFT));
                column[i].setText(field[i]);
                column[i].setWidth((int) (width * 0.5 / column.length));
                column[i].setResizable(true);
            }
            fieldTable.setFont(DatabaseManager.fontRegistry.getFont(10));
            fieldTable.setHeaderVisible(true);
            fieldTable.setLinesVisible(true);
            fieldTable.addListener(SWT.SetData, new ReportItemFiller(this));
            // Mouse clicks on cells go to a cell-click listener built with 0 and false; the detail
            // table uses a matching listener.
            fieldTable.addListener(SWT.MouseDown, new CellClickListener(this, 0, false));
            fieldTable.addListener(SWT.MeasureItem, new MeasureItemListener(this));
            // Both item counts set here are replaced when fillFieldTable calls removeAll and
            // creates one item per fieldRows entry.
            fieldTable.setItemCount(fieldRows.size());
            {
                // tooltip
                ShellDisposeListener labelListener = new ShellDisposeListener(this);
                TooltipListener tooltipListener = new TooltipListener(this, labelListener);
                fieldTable.addListener(SWT.Dispose, tooltipListener);
                fieldTable.addListener(SWT.MouseMove, tooltipListener);
                fieldTable.addListener(SWT.MouseHover, tooltipListener);
            }
            fieldTable.setItemCount(fieldRowCount);

            // 建立儲存按鍵
            saveButton = new Button(entryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
            saveButton.setText("存檔結束");
            saveButton.setCursor(cursor);
            // All five edit buttons start disabled; setEditMode(false) enables them and
            // setEditMode(true) disables them again.
            saveButton.setEnabled(false);
            saveButton.addSelectionListener(new CheckAllAdapter(this));

            // 建立不存檔退出按鍵
            noSaveButton = new Button(entryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            noSaveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            noSaveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            noSaveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
            noSaveButton.setText("不存檔結束");
            noSaveButton.setCursor(cursor);
            noSaveButton.setEnabled(false);
            noSaveButton.addSelectionListener(new UncheckAllAdapter(this));

            // 建立插入按鍵
            insertButton = new Button(entryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            insertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
            insertButton.setText("插入");
            insertButton.setCursor(cursor);
            insertButton.setEnabled(false);
            insertButton.addSelectionListener(new InsertRowAdapter(this));

            // 建立刪除按鍵
            deleteButton = new Button(entryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            deleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
            deleteButton.setText("刪除");
            deleteButton.setCursor(cursor);
            deleteButton.setEnabled(false);
            deleteButton.addSelectionListener(new DeleteRowAdapter(this));

            // 建立引用套餐按鍵
            assembleButton = new Button(entryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            assembleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            assembleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Assemble"));
            assembleButton.setText("引用套餐");
            assembleButton.setCursor(cursor);
            assembleButton.setEnabled(false);
            // This button is shown only for the d_cust_recomm form, where its text is also
            // replaced.
            assembleButton.addSelectionListener(new NoOpSelectionAdapter(this));
            // 僅 d_cust_recomm 顯示, 並改為引用車檢項目
            if (this.formId.equals("d_cust_recomm")) {
                assembleButton.setVisible(true);
                assembleButton.setText("引用車檢項目");
            } else {
                assembleButton.setVisible(false);
            }

            // create (Group 3) - detailGroup 明細
            detailGroup = new Group(composite1, SWT.NONE);
            detailGroup.setLayout(new GridLayout(1, false));
            // The detail group spans both columns of the outer grid, under the list and edit
            // groups.
            detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            detailGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
            detailGroup.setText("");
            detailGroup.setEnabled(true);
            detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + id));

            // 建立附屬表格
            detailTable = new Table(detailGroup, SWT.VIRTUAL | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
            GridData gridData1 = new GridData(GridData.FILL_BOTH);
            detailTable.setLayoutData(gridData1);
            detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
            detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

            // 增加附屬表格欄位
            Vector detailLabels = RecordStore.buildHeaderRows(detailColumnInfo);
            // Each entry of detailLabels is {label, type}, one per detail column.
            TableColumn[] detailColumn = new TableColumn[detailLabels.size()];
            for (int i = 0; i < detailColumn.length; i++) {
                String fieldName = ((String[]) detailLabels.get(i))[0];
                String valueType = ((String[]) detailLabels.get(i))[1];

                // 數字欄位置右
                int alignStyle = SWT.LEFT;
                // Types containing "int", "num" or "float" anywhere are right-aligned.
                if (valueType.contains("int") || valueType.contains("num") || valueType.contains("float"))
                    alignStyle = SWT.RIGHT;
                detailColumn[i] = new TableColumn(detailTable, alignStyle);
                detailColumn[i].setResizable(true);

                // check if required field
                if (fieldName.contains("※")) {
                    fieldName = fieldName.replace("※", "");
                    detailColumn[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
                } else if (fieldName.contains("\u32a3")) {
                    fieldName = fieldName.replace("\u32a3", "");
                    detailColumn[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
                }
                detailColumn[i].setText(fieldName);
                // Same half-width split as the main table; packColumns resizes these after
                // filling.
                detailColumn[i].setWidth((int) (width * 0.5 / detailColumn.length));
            }

            {
                detailTable.setFont(DatabaseManager.fontRegistry.getFont(11));
                detailTable.setHeaderVisible(true);
                detailTable.setLinesVisible(true);
                detailTable.addListener(SWT.SetData, new LazyFillListener2(this));
                detailTable.addListener(SWT.MeasureItem, new FixedHeightListener(this));
                detailTable.addListener(SWT.Selection, new RefreshOnClickListener(this));
                detailTable.addListener(SWT.MouseDown, new CellClickListener2(this, 0, false));
            }

            // 設定附屬按鍵
            {
                // tool bar buttons
                String[] toolItemText = { "整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開" };
                // Image i goes with label i, so both arrays must keep the same nine entries in the
                // same order.
                Image[] toolItemImage = { DatabaseManager.imageRegistry.getImageByName("Reflush"), DatabaseManager.imageRegistry.getImageByName("Page_up"), DatabaseManager.imageRegistry.getImageByName("Page_down"), DatabaseManager.imageRegistry.getImageByName("Page_top"),
                        DatabaseManager.imageRegistry.getImageByName("Page_bott"), DatabaseManager.imageRegistry.getImageByName("Plus"), DatabaseManager.imageRegistry.getImageByName("Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"),
                        DatabaseManager.imageRegistry.getImageByName("Quit") };

                // create (Group 4) - toolGroup 工作列
                toolGroup = new Group(composite1, SWT.NONE);
                toolGroup.setLayout(new GridLayout(1, false));
                toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));

                // Setting as many grid columns as there are tool items puts all nine toolbars in
                // one row.
                GridLayout twoColumnData = new GridLayout();
                twoColumnData.numColumns = toolItemText.length;
                toolGroup.setLayout(twoColumnData);
                toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));

                // Each item has its own ToolBar so that setEditMode can enable or disable the
                // toolbar strip item by item.
                toolBars = new ToolBar[toolItemText.length];
                for (int b = 0; b < toolBars.length; b++) {
                    toolBars[b] = new ToolBar(toolGroup, SWT.FLAT);
                    toolBars[b].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
                    toolBars[b].setFont(DatabaseManager.fontRegistry.getFont(12));
                    toolBars[b].setBackground(new Color(display, new RGB(128, 255, 0)));
                    toolBars[b].setCursor(cursor);

                    ToolItem myButton = new ToolItem(toolBars[b], SWT.PUSH);
                    myButton.setText(toolItemText[b]);
                    myButton.setImage(toolItemImage[b]);
                    // Each adapter gets its own item and the window title.
                    myButton.addSelectionListener(new ToolbarActionAdapter(this, myButton, titleText));
                }
            }

            {
                // Traverse events on the shell, such as Esc, go to this listener.
                shell.addListener(SWT.Traverse, new TraverseCancelListener(this));
                // The shell is opened before the tables are filled, so the fills below run on a
                // visible window.
                shell.open();
            }

            {
                // The main table is filled first because it may move selectedRow to the row
                // matching currentRow.
                fillMainTable();
                fillFieldTable();
                fillDetailTable();
            }

            // This loop keeps the constructor running until the window is disposed.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

        } catch (Exception e) {
            // After logging, or after a normal close, the code below re-enables the parent shell.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                    + e);
        }

        // 恢復父視窗可用
        parentShell.setEnabled(true);
    }

    // 調整表格欄位寬度
    final void packColumns(Table table) {
        // Sizes each column to its header and content, replacing the widths set when the columns
        // were created.
        for (TableColumn column : table.getColumns())
            column.pack();
    }

    // 主要表格填入/更新資料
    final void fillMainTable() {

        // 更新表格資料
        mainTable.removeAll();
        // Redraw is turned off while items are rebuilt and turned on again after the loop, so the
        // table is drawn once.
        mainTable.setRedraw(false);

        // Only the first row matching currentRow is used; the search is skipped when currentRow is
        // empty.
        boolean foundSelectedRow = false;
        for (int row = 0; row < rows.size(); row++) {
            TableItem item = new TableItem(mainTable, SWT.NONE);
            item.setText((String[]) rows.get(row));

            // 尋找對應值
            if (!foundSelectedRow && currentRow.size() > 0
                    && RecordStore.rowMatchesTable(columnInfo, currentRow, mainTable, row)) {
                // selectedRow follows the record, so sorting or reloading keeps the same record
                // selected when it is still present.
                selectedRow = row;
                foundSelectedRow = true;
            }

            // Per cell: headers containing 金額 get red text, and cells ending in .jpg in any letter
            // case are turned into images.
            for (int col = 0; col < mainTable.getColumnCount(); col++) {
                // 金額欄位顯示色彩
                if (mainTable.getColumn(col).getText().contains("金額"))
                    item.setForeground(col, new Color(display, new RGB(255, 0, 0)));
                // 檢查是否為圖形檔(jpg), 附檔名不分大小寫
                if (!item.getText(col).toLowerCase().endsWith(".jpg"))
                    continue;
                Image image;
                // The image is loaded at 54 by 66; the cell text is cleared even when loading
                // returns null, so a failed load leaves an empty cell.
                if ((image = SqlUtil.loadImage(item.getText(col), 54, 66)) != null)
                    item.setImage(col, image);
                item.setText(col, "");
            }
        }

        // The selection is restored after redraw is back on, and the group title then shows the
        // item count, which equals rows.size().
        mainTable.setRedraw(true);

        // 回復所選取列號
        mainTable.setTopIndex(selectedRow);
        // Scrolling the selected row to the top keeps it visible after the rebuild.
        mainTable.setSelection(selectedRow);

        // 未找到所選取列號時, 依表格列重新取值
        if (!foundSelectedRow)
            RecordStore.tableRowValues(columnInfo, mainTable, selectedRow);

        // mainTable label set
        tableGroup.setText("總筆數 " + mainTable.getItemCount());

        // 調整表格欄寬
        packColumns(mainTable);
    }

    // 編輯表格填入/更新資料
    final void fillFieldTable() {
        // 更新表格資料
        fieldTable.removeAll();
        // Each fieldRows entry becomes one item, and columnInfo at the same index decides that
        // item's colours and marker.
        fieldTable.setRedraw(false);

        // Each pass creates four new Color objects for its row.
        for (int row = 0; row < fieldRows.size(); row++) {
            TableItem item = new TableItem(fieldTable, SWT.NONE);
            item.setText((String[]) fieldRows.get(row));

            // fieldTable color set
            Color blue = new Color(Display.getDefault(), new RGB(0, 255, 128));
            // Colours actually applied: column 0 text (0,0,255), column 1 background (0,255,128),
            // column 3 text (128,0,64), and red (255,0,0) for numeric values and required names.
            Color red = new Color(Display.getDefault(), new RGB(255, 0, 0));
            Color gray = new Color(Display.getDefault(), new RGB(128, 0, 64));
            Color brown = new Color(Display.getDefault(), new RGB(0, 0, 255));

            String loadRcd = ((String[]) columnInfo.get(row))[0];
            String dataType = ((String[]) columnInfo.get(row))[3];
            String atributes = ((String[]) columnInfo.get(row))[9];
            // Element 10 marks a required field when it equals "y" in either letter case; required
            // rows show their name in red.
            boolean required = ((String[]) columnInfo.get(row))[10].toLowerCase().equals("y"); // check require
            String lookupType = ((String[]) columnInfo.get(row))[11];
            String mappingTable = ((String[]) columnInfo.get(row))[12];
            item.setForeground(0, brown);
            item.setBackground(1, blue);
            item.setForeground(3, gray);
            // Element 3 is the data type; types containing "int" or "num" show the value in red.
            if (dataType.contains("int") || dataType.contains("num"))
                item.setForeground(2, red);
            if (required)
                item.setForeground(1, red);
            // Only one marker is written, in this order: attribute "x" gives ★, then a non-empty
            // element 0 gives ⊙, then a lookup type gives ∥, then a mapping table gives ⊕; a row
            // with both "x" and a lookup type shows ★.
            if (atributes.equals("x"))
                item.setText(0, "★");
            // 加圖示在欄位表格序號
            else if (loadRcd.length() > 0)
                item.setText(0, "⊙");
            else if (lookupType.length() > 0)
                item.setText(0, "∥");
            else if (mappingTable.length() > 0)
                item.setText(0, "⊕");
        }

        // Redraw is restored before packing so the columns are measured on the final content.
        fieldTable.setRedraw(true);
        packColumns(fieldTable);
    }

    // 附屬表格更新資料
    final void fillDetailTable() {
        // 更新附屬表格資料
        detailTable.removeAll();
        // Rebuilds every detail item from detailRows with redraw off, then packs the columns.
        detailTable.setRedraw(false);

        for (int row = 0; row < detailRows.size(); row++) {
            TableItem item = new TableItem(detailTable, SWT.NONE);
            item.setText((String[]) detailRows.get(row));

            // Colours are chosen by exact header text (數量, 單價, 金額), while the main table matches
            // 金額 anywhere in the header.
            for (int col = 0; col < detailTable.getColumnCount(); col++) {
                // 根據欄位名稱變更色彩
                // 數量
                if (detailTable.getColumn(col).getText().equals("數量"))
                    item.setForeground(col, new Color(display, new RGB(0, 0, 255)));
                // 單價
                else if (detailTable.getColumn(col).getText().equals("單價"))
                    item.setForeground(col, new Color(display, new RGB(128, 0, 128)));
                // 金額
                else if (detailTable.getColumn(col).getText().equals("金額"))
                    item.setForeground(col, new Color(display, new RGB(255, 0, 0)));
            }
        }

        detailTable.setRedraw(true);
        packColumns(detailTable);
    }

    /**
     * Moves focus to the previous usable widget: a Text counts only when editable, while a CCombo
     * counts whenever it is not null.
     */
    private void focusPrevious(final Text[][] texts, final CCombo[][] combos, final int row, final int col) {
        // In the edit grid focus moves up column 2 only; on row 0 nothing is scanned and focus
        // stays where it is.
        if (texts == fieldTexts) {
            for (int i = row - 1; i >= 0; i--) {
                if (texts[i][2] != null && texts[i][2].getEditable()) {
                    texts[i][2].setFocus();
                    break;
                } else if (combos[i][2] != null) {
                    combos[i][2].setFocus();
                    break;
                }
            }
            return;
        }

        // In the detail grid the search goes left along the current row first.
        for (int i = col - 1; i >= 0; i--) {
            if (texts[row][i] != null && texts[row][i].getEditable()) {
                texts[row][i].setFocus();
                return;
            } else if (combos[row][i] != null) {
                combos[row][i].setFocus();
                return;
            }
        }

        // If nothing is found to the left, the first usable cell of the previous row is taken,
        // scanning from its left edge.
        if (row - 1 >= 0) {
            for (int i = 0; i < texts[row - 1].length; i++) {
                if (texts[row - 1][i] != null && texts[row - 1][i].getEditable()) {
                    texts[row - 1][i].setFocus();
                    return;
                } else if (combos[row - 1][i] != null) {
                    combos[row - 1][i].setFocus();
                    return;
                }
            }
        }

        // From the first row of the detail grid, focus wraps back to the last editable value cell
        // in the edit grid; every edit-grid row needs a Text in column 2 here.
        for (int i = fieldTexts.length - 1; i >= 0; i--) {
            if (fieldTexts[i][2].getEditable()) {
                fieldTexts[i][2].setFocus();
                return;
            }
        }
    }

    /**
     * Moves focus to the next usable widget, with the same rule as focusPrevious: editable Text or
     * non-null CCombo.
     */
    final void focusNext(final Text[][] texts, final CCombo[][] combos, final int row, final int col) {
        // In the edit grid focus moves down column 2; after the last usable row it enters the
        // first detail row.
        if (texts == fieldTexts) {
            for (int i = row + 1; i < texts.length; i++) {
                if (texts[i][2] != null && texts[i][2].getEditable()) {
                    texts[i][2].setFocus();
                    return;
                } else if (combos[i][2] != null) {
                    combos[i][2].setFocus();
                    return;
                }
            }

            // Detail column 0 is skipped; the scan starts at column 1 and stops at the first
            // usable cell, and nothing happens when there is no detail grid.
            if (detailTexts != null) {
                for (int j = 1; j < detailTexts[0].length; j++) {
                    if (detailTexts[0][j] != null && detailTexts[0][j].getEditable()) {
                        detailTexts[0][j].setFocus();
                        break;
                    } else if (detailCombos[0][j] != null) {
                        detailCombos[0][j].setFocus();
                        break;
                    }
                }
            }

            return;
        }

        // In the detail grid the search goes right along the row, then through the next row from
        // column 0.
        for (int i = col + 1; i < texts[row].length; i++) {
            if (texts[row][i] != null && texts[row][i].getEditable()) {
                texts[row][i].setFocus();
                return;
            } else if (combos[row][i] != null) {
                combos[row][i].setFocus();
                return;
            }
        }

        // Only a detail row after the current one is searched; there is no wrap back to the edit
        // grid going forward.
        if (row + 1 < texts.length) {
            for (int i = 0; i < texts[row + 1].length; i++) {
                if (texts[row + 1][i] != null && texts[row + 1][i].getEditable()) {
                    texts[row + 1][i].setFocus();
                    return;
                } else if (combos[row + 1][i] != null) {
                    combos[row + 1][i].setFocus();
                    return;
                }
            }
        }

        // Leaving the last usable detail cell opens the progress dialog with saveFlag true, which
        // blocks until that dialog closes.
        showProgressDialog(true);
    }

    // Handles traverse (return) and focus events of an edit field.
    final void onFieldEvent(final Event event,
                            final Table table,
                            final String fieldType,
                            final String lookupType,
                            final int scale,
                            final boolean fixedTable,
                            final String lookupField,
                            final String mapTable,
                            final boolean checkRequired,
                            final String partialAssign,
                            final int row,
                            final int col,
                            final Text[][] texts,
                            final CCombo[][] combos) {

        // The widget kind is taken from its toString text, which starts with the SWT class name
        // such as "Text" or "CCombo".
        if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {
            String fieldName = event.widget.toString();
            boolean verified = false;
            // Within this branch event.detail is TRAVERSE_RETURN, so the escape test that follows
            // always holds and a valid entry moves focus on.
            if ((verified = validateField(fieldName, table, fieldType, lookupType, scale, fixedTable, lookupField, mapTable,
                    checkRequired, partialAssign, row, col, texts, combos))
                    == true) {

                // SWT.TRAVERSE_ESCAPE = 2
                if (event.detail != SWT.TRAVERSE_ESCAPE)
                    focusNext(texts, combos, row, col);
            } else {
                // A failed validation keeps focus on the same widget so the value can be
                // corrected.
                if (fieldName.contains("Text") && texts[row][col] != null)
                    texts[row][col].setFocus();
                else if (combos[row][col] != null)
                    combos[row][col].setFocus();
            }
        } else if (event.type == SWT.FocusOut) {
            // Losing focus paints the widget yellow (255,255,0).
            String fieldName = event.widget.toString();
            if (fieldName.contains("Text")) {
                if (texts[row][col] != null)
                    texts[row][col].setBackground(new Color(display, new RGB(255, 255, 0)));
            } else if (fieldName.contains("CCombo")) {
                if (combos[row][col] != null)
                    combos[row][col].setBackground(new Color(display, new RGB(255, 255, 0)));
            }
        } else if (event.type == SWT.FocusIn) {
            // Entering an editable Text paints it orange (255,128,0) and selects its whole text
            // for overwriting.
            String fieldName = event.widget.toString();
            if (fieldName.contains("Text")) {
                // A non-editable Text is painted (0,255,128) and focus is passed on at once, so
                // such cells are skipped when moving forward.
                if (texts[row][col] != null && texts[row][col].getEditable()) {
                    texts[row][col].setSelection(texts[row][col].getText().length());
                    texts[row][col].setBackground(new Color(display, new RGB(255, 128, 0)));
                    texts[row][col].selectAll();
                } else {
                    texts[row][col].setBackground(new Color(display, new RGB(0, 255, 128)));
                    focusNext(texts, combos, row, col);
                }
            } else if (fieldName.contains("CCombo")) {
                if (combos[row][col] == null) {
                    combos[row][col].setBackground(new Color(display, new RGB(0, 255, 128)));
                    focusNext(texts, combos, row, col);
                } else {
                    // Entering a non-null CCombo paints it orange (255,128,0).
                    combos[row][col].setBackground(new Color(display, new RGB(255, 128, 0)));
                }
            }
        }

    }

    // Facilitates the entry of capitalized letters (u), lowercase letters (l), integers (i), and decimals (d).
    static void filterInput(VerifyEvent e, String option) {
        // Only single-character inserts are checked; deletions with empty text and pastes of
        // several characters pass unchanged.
        if (e.text.length() != 1)
            return;
        // An empty or unknown option changes nothing; "u" and "l" only change case, and the other
        // options cancel the keystroke when the character is not in their allowed set.
        if (option.length() > 0) {
            // For option "i", typing "a" gives indexOf -1 and doit becomes false, while "5" is
            // kept; for "d" every "." is allowed, since each keystroke is checked on its own.
            if (option.equals("u")) /* 大寫 */ {
                e.text = e.text.toUpperCase();
            } else if (option.equals("l")) /* 小寫 */ {
                e.text = e.text.toLowerCase();
            } else if (option.equals("i")) /* 整數 */ {
                if ("0123456789".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("d")) /* 小數 */ {
                if ("0123456789.".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("I")) /* 正負整數 */ {
                if ("-0123456789".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("D")) /* 正負小數 */ {
                if ("-0123456789.".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("t")) /* 時間 */ {
                if ("0123456789:".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("T")) /* 日期時間 */ {
                if ("0123456789:/ ".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("s")) /* 數字與底線 */ {
                if ("0123456789_".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (option.equals("c")) /* 數字與斜線 */ {
                if ("0123456789/".indexOf(e.text) < 0)
                    e.doit = false;
            }
        }
    }

    // Handles F1/F2 lookups and arrow-key navigation on edit fields.
    final void onFieldKey(final KeyEvent event,
                          final Table table,
                          final String fieldType,
                          final String lookupType,
                          final int scale,
                          final String validType,
                          final boolean fixedTable,
                          final String phrase,
                          final String lookupField,
                          final String mapTable,
                          final boolean checkRequired,
                          final String partialAssign,
                          final int row,
                          final int col,
                          final Text[][] texts,
                          final CCombo[][] combos) {

        // Key handling: F1 opens the lookup named by validType, or else the phrase dialog; F2
        // opens the "phrase" lookup; up and down arrows validate and then move focus.
        String fieldName = event.widget.toString();
        // F1 has an effect only on a Text; a CCombo or a Text with neither validType nor phrase is
        // left alone.
        if (event.keyCode == SWT.F1) {
            // After the lookup writes the field, the value is validated and focus moves on, so
            // lookup results go through the same checks as typed input.
            if (fieldName.contains("Text") && validType.length() > 0) {
                // 選單選取
                lookupFieldValue(texts, validType, ((Text) event.widget).getText(), row, col);
                String data = texts[row][col].getText();
                texts[row][col].setText(data);

                validateField(fieldName, table, fieldType, lookupType, scale, fixedTable, lookupField, mapTable, checkRequired,
                        partialAssign, row, col, texts, combos);

                focusNext(texts, combos, row, col);
            } else if (fieldName.contains("Text") && phrase.length() > 0) {
                // The dialog runs on a new thread and this method goes on at once without joining
                // it, so the cell is copied from the Text as it is right now.
                Thread thread = new Thread(new MultiSelectDialog(shell, phrase, texts, row, col));
                thread.start();

                updateTableCell(table, row, col, texts);
                focusNext(texts, combos, row, col);
            }
        } else if (event.keyCode == SWT.F2 && fieldName.contains("Text")) {
            // 對照 phrases
            lookupFieldValue(texts, "phrase", ((Text) event.widget).getText(), row, col);
            // F2 uses the fixed lookup type "phrase" with the current text as the search value.
            String data = texts[row][col].getText();
            texts[row][col].setText(data);

            validateField(fieldName, table, fieldType, lookupType, scale, fixedTable, lookupField, mapTable, checkRequired,
                    partialAssign, row, col, texts, combos);

            focusNext(texts, combos, row, col);
        } else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP || event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
            // The validation result is not checked here, so arrow keys always move focus even
            // after a failed check.
            validateField(fieldName, table, fieldType, lookupType, scale, fixedTable, lookupField, mapTable, checkRequired,
                    partialAssign, row, col, texts, combos);
            if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP)
                focusPrevious(texts, combos, row, col);
            else if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
                // In the detail grid the down arrow goes straight to the same column of the next
                // row; on the last row, or in the edit grid, it uses focusNext.
                if (texts == detailTexts && row + 1 < texts.length)
                    texts[row + 1][col].setFocus();
                else
                    focusNext(texts, combos, row, col);
            }
        }
    }

    // validate and set editable/selectable
    final boolean validateField(final String widgetName,
                                final Table table,
                                final String fieldType,
                                final String lookupType,
                                final int scale,
                                final boolean fixedTable,
                                final String lookupField,
                                final String mapTable,
                                final boolean checkRequired,
                                final String partialAssign,
                                final int row,
                                final int col,
                                final Text[][] texts,
                                final CCombo[][] combos) {

        // partialAssign : 起始位置,寬度,目的欄位
        if (widgetName.contains("Text") && partialAssign.length() > 0) {
            // partialAssign is "start,length,target"; e.g. with "3,2,5" and the value "ABC12", the
            // length 5 equals 3+2, so column 5 gets "12" unless it already has 2 characters, and
            // this field is cut to "ABC".
            String[] temp = partialAssign.replace(",", "@").split("@");
            String currentValue = texts[row][col].getText();
            // Anything other than exactly three parts is ignored; a non-numeric part makes
            // Integer.valueOf throw to the caller.
            if (temp.length == 3) {
                int start = Integer.valueOf(temp[0]); // 開始碼
                int length = Integer.valueOf(temp[1]); // 自開始碼起算項目寬度
                int dotIdx = Integer.valueOf(temp[2]); // 目的欄位置
                // A negative target index turns off the copy, but the field is still cut to its
                // first start characters whenever it is longer.
                if (dotIdx >= 0 && (currentValue.length() == start + length) && texts[row][dotIdx].getText().length() != length)
                    texts[row][dotIdx].setText(currentValue.substring(start));
                if (currentValue.length() > start)
                    texts[row][col].setText(currentValue.substring(0, start));
            }
        }

        // The value to be checked is normalised first; the checked value is then written back,
        // copied to the table, formatted and used for lookups.
        String fieldText = "";
        boolean isValid = false;
        // Text and CCombo take separate branches; only the Text branch handles partialAssign,
        // dates and product ids.
        if (widgetName.contains("Text")) {
            // 輸入日期時, 加長度格式檢核, 重新設定輸入日期
            fieldText = texts[row][col].getText();
            // Applies only to date types with 3 to 9 characters that contain a slash, i.e. input
            // shorter than a full ten-character date.
            if ((fieldType.equals("date") || fieldType.equals("date_adv")) && fieldText.length() >= 3 && fieldText.length() < 10
                    && fieldText.contains("/")) {
                String[] tempDate; // 日期暫存器
                // Splitting on the slash gives two parts (month and day, year from DbUtil) or
                // three parts (year, month and day).
                tempDate = fieldText.replace("/", "@@").split("@@");
                if (tempDate.length == 2) {
                    String currentYear = DbUtil.currentYear();
                    String tempMonth = tempDate[0];
                    String tempDay = tempDate[1];
                    // YYYY/MM/DD 月與日１碼補0
                    if (tempMonth.length() == 1)
                        tempMonth = "0" + tempMonth;
                    if (tempDay.length() == 1)
                        tempDay = "0" + tempDay;
                    // One-digit month and day get a leading 0; the result replaces the text only
                    // when it is exactly 10 characters, so input such as "3/123" is left as typed.
                    if ((currentYear + "/" + tempMonth + "/" + tempDay).length() == 10) {
                        texts[row][col].setText(currentYear + "/" + tempMonth + "/" + tempDay);
                        fieldText = currentYear + "/" + tempMonth + "/" + tempDay;
                    }
                } else if (tempDate.length == 3) {
                    String tempYear = tempDate[0];
                    String tempMonth = tempDate[1];
                    String tempDay = tempDate[2];
                    // 年為2碼, 月與日１碼補0
                    if (tempYear.length() == 2)
                        tempYear = "20" + tempYear;
                    if (tempMonth.length() == 1)
                        tempMonth = "0" + tempMonth;
                    if (tempDay.length() == 1)
                        tempDay = "0" + tempDay;
                    // A two-digit year gets "20" in front; with parts of lengths 2, 1 and 1 the
                    // result has lengths 4, 2 and 2, ten characters in total, and is accepted.
                    if ((tempYear + "/" + tempMonth + "/" + tempDay).length() == 10) {
                        texts[row][col].setText(tempYear + "/" + tempMonth + "/" + tempDay);
                        fieldText = tempYear + "/" + tempMonth + "/" + tempDay;
                    }
                }
            } else if (fieldType.equals("prd_id")) {
                // 依產品編號帶入產品資料
                String productId = texts[row][col].getText();
                // An empty product id clears this cell and every cell to its right in the row.
                if (productId.length() == 0) {
                    texts[row][col].setText("");
                    for (int i = col; i < texts[row].length; i++) {
                        texts[row][i].setText("");
                    }
                } else if (productId.length() > 0) {
                    // The text of edit row 4, column 2 is passed along with the id; the row must
                    // have cells up to col+6, and col+5 is not touched.
                    String productError = fieldTexts[4][2].getText();
                    texts[row][col].setText(productId);
                    String productList[] = PurchaseOrderPrinter.getProductInfo(productId, productError);
                    String guideText = texts[row][col + 1].getText();
                    String enqValue = texts[row][col + 2].getText();
                    String guideText1 = texts[row][col + 3].getText();
                    String fieldText1 = texts[row][col + 6].getText();
                    // Cells col+1 to col+3 are filled only when empty, col+4 is always replaced,
                    // and col+6 only when it is empty or zero; e.g. "12" stays but is written back
                    // as "12.0".
                    double total = fieldText1.length() > 0 ? Double.valueOf(fieldText1) : 0;
                    texts[row][col + 1].setText(guideText.length() == 0 ? productList[0] : guideText);
                    texts[row][col + 2].setText(enqValue.length() == 0 ? productList[1] : enqValue);
                    texts[row][col + 3].setText(guideText1.length() == 0 ? productList[2] : guideText1);
                    texts[row][col + 4].setText(productList[3]);
                    texts[row][col + 6].setText(total == 0 ? productList[4] : String.valueOf(total));
                    // Each changed cell is copied to detailTable, and its column is packed.
                    updateTableCell(detailTable, row, col, texts);
                    updateTableCell(detailTable, row, col + 1, texts);
                    updateTableCell(detailTable, row, col + 2, texts);
                    updateTableCell(detailTable, row, col + 3, texts);
                    updateTableCell(detailTable, row, col + 4, texts);
                    updateTableCell(detailTable, row, col + 6, texts);
                }
            }

            // An invalid value becomes "", which is then written back to the field below, clearing
            // it.
            isValid = RecordStore.validateField(shell, fieldType, fieldText, true, fixedTable);
            fieldText = isValid ? fieldText : "";
        }
        else
        {
            // For a CCombo the checked value is written back to the combo and straight into the
            // table cell.
            fieldText = combos[row][col].getText();
            isValid = RecordStore.validateField(shell, fieldType, fieldText, true, fixedTable);
            fieldText = isValid ? fieldText : "";
            combos[row][col].setText(fieldText);

            // 更新 table cell
            if (combos[row][col] != null) {
                table.getItem(row).setText(col, combos[row][col].getText());
                table.getColumn(col).pack();
            }
        }

        // The checked value goes back into the Text before it is copied to the table.
        texts[row][col].setText(fieldText);
        updateTableCell(table, row, col, texts);

        // formatting
        {
            // Lookup types containing "var" keep the raw text; all others are formatted by
            // DbUtil.formatCurrency with the given scale.
            if (!lookupType.contains("var"))
                texts[row][col].setText(DbUtil.formatCurrency(texts[row][col].getText(), scale));
        }

        // lookupField set
        if (lookupField.length() > 0) {
            // A non-empty value is looked up and its result goes into col+1; an empty value clears
            // col+1.
            if (fieldText.length() > 0) {
                String fieldText2 = "";
                // A null result means the code was not found: an error box is shown and the field
                // is marked invalid, but its text is kept.
                if ((fieldText2 = RecordStore.lookupValue(conn, lookupField, fieldText)) == null) {
                    // 尚無此編號!!
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("");
                    messageBox.setMessage("無此編號 : " + fieldText + "\n\n");
                    messageBox.open();

                    isValid = false;
                } else {
                    // The table cell is updated only when the result is not empty.
                    texts[row][col + 1].setText(fieldText2);

                    if (fieldText2.length() > 0)
                        updateTableCell(table, row, col + 1, texts);
                }
            } else
                texts[row][col + 1].setText("");

        }

        // map settings
        setMapTable: {
            Connection conn1 = conn;
            int currentRow = row;
            Text[][] textFields = texts;
            String mappingValues = fieldText;
            String mapSource = mapTable;
            // mapTable is "from,field,to,col"; e.g. "t,a,b,3" runs select b from t where a=? with
            // this value bound, and writes the first result into column 3.
            if (mapSource.length() != 0 && mappingValues.length() != 0) {
                String[] pTemp = mapSource.replace(",", "@").split("@");
                // Fewer than four parts, or an empty value, skips the mapping; parts after the
                // fourth are ignored.
                if (pTemp.length >= 4) {
                    String mapFrom = pTemp[0]; // from map
                    String mapField = pTemp[1]; // lookup field
                    String mapTo = pTemp[2]; // map to mapField
                    int mapCol = Integer.valueOf(pTemp[3]); // assign to field

                    PreparedStatement Sql1 = null;
                    try {
                        // Table and column names come from the mapTable setting and are joined
                        // into the SQL text, while the field value is bound as a parameter.
                        Sql1 = conn1.prepareStatement("select " + mapTo + " from " + mapFrom + " where " + mapField + "=?");
                        Sql1.setString(1, mappingValues);
                        ResultSet Rst = null;

                        Rst = Sql1.executeQuery();
                        String value = "";
                        if (Rst.next())
                            value = Rst.getString(1);
                        Rst.close();

                        // The mapped value is written only when it is non-empty, the column index
                        // is not negative, and the target is empty or numeric zero, so "0.00" is
                        // replaced but "5" is kept.
                        if (value.length() > 0 && mapCol >= 0) {
                            if (textFields[currentRow][mapCol].getText().length() == 0
                                    || (DbUtil.isNumeric(textFields[currentRow][mapCol].getText())
                                            && Double.valueOf(textFields[currentRow][mapCol].getText()) == 0)) {
                                textFields[currentRow][mapCol].setText(value);
                            }
                        }
                    } catch (Exception e) {
                        // Query failures are printed to stderr and validation goes on.
                        System.err.println(
                                SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                                        + e);
                    } finally {
                        try {
                            // Sql1 is still null when prepareStatement fails; the empty catch
                            // absorbs the exception from this close.
                            Sql1.close();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }

        // checkRequired
        if (checkRequired && fieldText.length() == 0) {
            // 此欄位必須要有資料!!
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            // Reached when a required field has no value, including one cleared above because it
            // failed the check; the box is shown and the result is false.
            messageBox.setText("");
            messageBox.setMessage("此欄位必須要有資料!!\n\n");
            messageBox.open();

            isValid = false;
        }

        // 重新計算合計
        RecordDao.recalculateTotals(fieldTexts, detailTexts);

        // 附屬表格時更新計算欄位
        if (table == detailTable)
            for (int i : new int[] { 7, 8, 9, 10, 11 })
                updateTableCell(detailTable, row, i, detailTexts);

        // false means the RecordStore check failed, the lookup code was missing, or a required
        // field was empty; before this the totals were recalculated and, for the detail table,
        // cells 7 to 11 refreshed, whether valid or not.
        return isValid;
    }

    // 更新表格儲存格
    final void updateTableCell(final Table table, final int row, final int col, final Text[][] texts) {
        // A null Text leaves the cell alone; otherwise its text is copied and the column repacked
        // to fit.
        if (texts[row][col] != null) {
            table.getItem(row).setText(col, texts[row][col].getText());
            table.getColumn(col).pack();
        }
    }

    /**
     * 依 lookupType 開啟選取視窗並填入欄位值
     */
    final void lookupFieldValue(final Text[][] texts, String lookupType, String lookupValue, final int row, final int col) {
        // Date, time, shift and month types open the date-time picker; prd_id, matr and any other
        // non-empty type open their own selectors; an empty type does nothing.
        if (lookupType.equals("date") || lookupType.equals("date_time") || lookupType.equals("time") || lookupType.equals("shift")
                || lookupType.equals("month") || lookupType.equals("month_tw")) {
            // The picker is placed using half the shell height; for a 1920x972 shell the offset is
            // ((1920-486)/2, (972-486)/2) = (717, 243).
            int x = shell.getBounds().x + Math.max(0, (shell.getBounds().width - shell.getBounds().height / 2) / 2);
            int y = shell.getBounds().y + Math.max(0, (shell.getBounds().height - shell.getBounds().height / 2) / 2);
            // The picker runs on a new thread, and its value is read from the shared query state
            // right after the thread is started.
            Thread thread = new Thread(new DateTimePickerDialog(shell, x, y, lookupType, lookupValue));
            thread.start();

            String fieldText = DatabaseManager.queryState.getValue();
            // The string "null" clears the field, a non-empty value replaces it, and an empty
            // value leaves it as it was.
            if (fieldText.equals("null")) {
                texts[row][col].setText("");
            } else if (fieldText.length() > 0) {
                texts[row][col].setText(fieldText);
            }
            texts[row][col].setFocus();
        } else if (lookupType.equals("prd_id")) {
            // 選單選取, 帶入產品資料
            Thread thread = new Thread(new QuickSelectWindow(shell, lookupType, lookupValue));
            thread.start();
            // Only the first entry of the shared result vector is used; an empty vector changes
            // nothing.
            Vector returnCode = DatabaseManager.queryState.getResults();
            if (returnCode.size() > 0) {
                String fieldText = (String) returnCode.get(0);
                // The string "null" clears the id and every cell to its right in this row.
                if (fieldText.equals("null")) {
                    texts[row][col].setText("");
                    for (int i = col; i < texts[row].length; i++) {
                        texts[row][i].setText("");
                    }
                } else if (fieldText.length() > 0) {
                    // Uses the same product info call as validateField, with edit row 4 column 2
                    // as its second argument.
                    String productError = fieldTexts[4][2].getText();
                    texts[row][col].setText(fieldText);

                    String productList[] = PurchaseOrderPrinter.getProductInfo(fieldText, productError);
                    String guideText = texts[row][col + 1].getText();
                    String enqValue = texts[row][col + 2].getText();
                    String guideText1 = texts[row][col + 3].getText();
                    String fieldText1 = texts[row][col + 6].getText();
                    // col+6 is parsed as a double, so a non-numeric value there throws.
                    double total = fieldText1.length() > 0 ? Double.valueOf(fieldText1) : 0;
                    // 同一編號時保留已有資料
                    if (fieldText.equals(lookupValue)) {
                        // When the chosen id equals the id that was typed, non-empty cells are
                        // kept as in validateField; col+4 is still replaced.
                        texts[row][col + 1].setText(guideText.length() == 0 ? productList[0] : guideText);
                        texts[row][col + 2].setText(enqValue.length() == 0 ? productList[1] : enqValue);
                        texts[row][col + 3].setText(guideText1.length() == 0 ? productList[2] : guideText1);
                        texts[row][col + 4].setText(productList[3]);
                        texts[row][col + 6].setText(total == 0 ? productList[4] : String.valueOf(total));
                    }
                    else {
                        // A different id replaces col+1 to col+4 and col+6 with the fresh product
                        // info.
                        texts[row][col + 1].setText(productList[0]);
                        texts[row][col + 2].setText(productList[1]);
                        texts[row][col + 3].setText(productList[2]);
                        texts[row][col + 4].setText(productList[3]);
                        texts[row][col + 6].setText(productList[4]);
                    }

                    // The six changed cells are copied to detailTable; col+5 is left alone.
                    updateTableCell(detailTable, row, col, texts);
                    updateTableCell(detailTable, row, col + 1, texts);
                    updateTableCell(detailTable, row, col + 2, texts);
                    updateTableCell(detailTable, row, col + 3, texts);
                    updateTableCell(detailTable, row, col + 4, texts);
                    updateTableCell(detailTable, row, col + 6, texts);
                }
            }
            texts[row][col].setFocus();
        } else if (lookupType.equals("matr")) {
            // The dialog is given column 2, column 7 as a number and the current cell text.
            String stageFrom = texts[row][2].getText();
            String serviceName = texts[row][7].getText();
            String unitPrice = texts[row][col].getText();

            double result5 = 0;
            // Column 7 is parsed as a double and cast to int, so "3.7" becomes 3; an empty cell
            // gives 0.
            result5 = serviceName.length() == 0 ? 0 : Double.valueOf(serviceName);
            Thread thread = new Thread(new BomDemandDialog(shell, stageFrom, (int) result5, unitPrice));
            thread.start();
            // The chosen material is read from the shared config holder after the dialog thread is
            // started; "null" clears the cell and a non-empty value replaces it.
            if (DatabaseManager.configHolder.getSelectedMaterial().equals("null"))
                texts[row][col].setText("");
            else if (DatabaseManager.configHolder.getSelectedMaterial().length() > 0)
                texts[row][col].setText(DatabaseManager.configHolder.getSelectedMaterial());
            updateTableCell(detailTable, row, col, texts);
            texts[row][col].setFocus();
        } else if (lookupType.length() > 0) {
            // 選單選取
            if (lookupType.contains("(-1)")) {
                // The "(-1)" suffix is removed and the text of the same column one row up is put
                // in front with "@@"; e.g. on row 2 the search value becomes row 1's text + "@@" +
                // value.
                lookupType = lookupType.replace("(-1)", "");
                // On row 0 there is no row above, so only the suffix is removed.
                if (row - 1 >= 0)
                    lookupValue = texts[row - 1][col].getText() + "@@" + lookupValue;
            }
            // Same pattern as the other selectors: start the window, read the shared results, then
            // refocus the field.
            Thread thread = new Thread(new QuickSelectWindow(shell, lookupType, lookupValue));
            thread.start();
            Vector returnCode = DatabaseManager.queryState.getResults();
            if (returnCode.size() > 0) {
                String fieldText = (String) returnCode.get(0);
                if (fieldText.equals("null"))
                    texts[row][col].setText("");
                else if (fieldText.length() > 0)
                    texts[row][col].setText(fieldText);
            }
            texts[row][col].setFocus();
        }
    }

    // 插入一空白列
    static void shiftRowsDown(final Text[][] texts, final int row) {
        // Rows are copied from the bottom up so that none is overwritten before it is copied;
        // inserting at row 1 of 5 copies 3 to 4, 2 to 3 and 1 to 2, and the old row 4 is lost.
        for (int i = texts.length - 2; i >= row; i--) {
            for (int j = 1; j < texts[i].length; j++) {
                String fieldText = texts[i][j].getText();
                texts[i + 1][j].setText(fieldText);
            }
        }
        // Column 0 is left as it is; columns from 1 on are cleared and focus goes to column 1.
        for (int j = 1; j < texts[row].length; j++) {
            texts[row][j].setText("");
        }
        texts[row][1].setFocus();
    }

    // 清除目前列資料
    static void clearRow(final Text[][] texts, int row) {
        // Clears every column from 1 on; column 0 keeps its content.
        for (int j = 1; j < texts[row].length; j++) {
            texts[row][j].setText("");
        }
    }

    // 複製目前列至主表格
    final void copyRowToMainTable() {
        // 沒資料就離開
        if (mainTable.getItemCount() == 0)
            return;
        // 需複製的欄位索引
        int[] ignoredValues = RecordDao.getHiddenColumnIndexes(formId);
        // 主表格欄位位置
        int index = 0;
        // Walks the edit-table rows in order and copies only those whose index is in the list, so
        // main-table columns follow edit-row order, not list order.
        for (int i = 0; i < fieldTable.getItemCount(); i++) {
            // 取出欄位資料
            String fieldText2 = fieldTexts[i][2].getText();
            // Column 2 is the value and column 3 the mapped value of that field.
            String fieldText3 = fieldTexts[i][3].getText();
            // 欄位在索引清單中才複製
            for (int j = 0; j < ignoredValues.length; j++) {
                // e.g. with indexes {0, 3} and a non-empty element 13 for row 3: main column 0
                // gets row 0's value, column 1 row 3's value, and column 2 row 3's mapped value.
                if (i != ignoredValues[j])
                    continue;
                // 寫入 table
                mainTable.getItem(selectedRow).setText(index, fieldText2);
                // index only counts columns written, so each copied field takes the next free
                // main-table column.
                index++;
                // 有對應值就要複製下去
                if (((String[]) columnInfo.get(i))[13].length() > 0) {
                    // A non-empty element 13 in the metadata means the mapped value also goes to
                    // the main table, in the column after the value.
                    mainTable.getItem(selectedRow).setText(index, fieldText3);
                    index++;
                }
                // Stops searching the index list once this row has matched.
                break;
            }
        }
    }

    /**
     * Shows a small dialog with an indeterminate bar while ProgressThread works, then blocks the
     * caller in a nested event loop until that thread or the user disposes the dialog.
     */
    final void showProgressDialog(final boolean saveFlag) {
        try {
            Display dialogDisplay = Display.getDefault();
            // The dialog has no parent shell and is centred on the first monitor; on 1920x1080 it
            // sits at (810, 510).
            Shell dialogShell = new Shell(SWT.BORDER);
            Monitor[] dialogMonitor = dialogDisplay.getMonitors();
            dialogShell.setSize(300, 60);
            dialogShell.setBounds(
                    dialogMonitor[0].getBounds().x
                            + Math.max(0, (dialogMonitor[0].getBounds().width - 300) / 2),
                    dialogMonitor[0].getBounds().y
                            + Math.max(0, (dialogMonitor[0].getBounds().height - 60) / 2),
                    300, 60);

            // image 1 set
            dialogShell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

            // Create progress bar.
            ProgressBar progressBar = new ProgressBar(dialogShell, SWT.HORIZONTAL | SWT.INDETERMINATE);
            // Minimum, maximum and selection are set on the bar, although it was created with
            // SWT.INDETERMINATE.
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            progressBar.setBounds(6, 6, 280, 46);

            // Thread of checking progress.
            new ProgressThread(this, dialogDisplay, progressBar, dialogShell, saveFlag).start();

            // The thread is given the display, bar, dialog shell and saveFlag before the dialog
            // opens, so it can act on them while the loop below runs.
            dialogShell.setActive();
            dialogShell.open();
            // Any exception from building or running the dialog is swallowed without a message.
            while (!dialogShell.isDisposed()) {
                if (!dialogDisplay.readAndDispatch()) {
                    dialogDisplay.sleep();
                }
            }
        } catch (Exception e) {
        }
    }

    // false : 進入編輯狀態, true : 結束編輯狀態
    final void setEditMode(boolean arg) {
        // false starts editing: the list and toolbar groups and their buttons are disabled and the
        // edit buttons enabled; true reverses every one of these settings.
        if (arg == false) {
            // Each button is also disabled on its own, in addition to its group.
            tableGroup.setEnabled(false);
            toolGroup.setEnabled(false);

            // 編輯按鍵
            saveButton.setEnabled(true);
            noSaveButton.setEnabled(true);
            insertButton.setEnabled(true);
            deleteButton.setEnabled(true);
            assembleButton.setEnabled(true);

            // main table button
            selectAllButton.setEnabled(false);
            selectNoneButton.setEnabled(false);
            invertButton.setEnabled(false);
            rangeButton.setEnabled(false);
            searchButton.setEnabled(false);

            // Extra buttons exist only for the d_purch form, hence the null check.
            if (this.extraButtons != null)
                for (int i = 0; i < extraButtons.length; i++) {
                    extraButtons[i].setEnabled(false);
                }

            // tool button
            for (int j = 0; j < toolBars.length; j++) {
                toolBars[j].setEnabled(false);
            }

            // While editing, the edit group title asks the user to press Esc to end editing.
            entryGroup.setText("按<Esc>結束編輯");
        } else {
            // Leaving edit mode also restores the prompt shown while browsing.
            tableGroup.setEnabled(true);
            toolGroup.setEnabled(true);

            // 編輯按鍵
            saveButton.setEnabled(false);
            noSaveButton.setEnabled(false);
            insertButton.setEnabled(false);
            deleteButton.setEnabled(false);
            assembleButton.setEnabled(false);

            // main table button
            selectAllButton.setEnabled(true);
            selectNoneButton.setEnabled(true);
            invertButton.setEnabled(true);
            rangeButton.setEnabled(true);
            searchButton.setEnabled(true);

            if (this.extraButtons != null)
                for (int i = 0; i < extraButtons.length; i++) {
                    extraButtons[i].setEnabled(true);
                }

            // tool button
            for (int j = 0; j < toolBars.length; j++) {
                toolBars[j].setEnabled(true);
            }

            // The title goes back to the prompt set in the constructor.
            entryGroup.setText(prompt);
        }
    }

    // 依欄位資料決定是否為可編輯
    final boolean isEditable() {
        // 已作廢, 不得編輯
        if (RecordStore.cellTextByColumn(columnInfo, "void_time", fieldTable, 2).length() > 0) {
            // A non-empty void_time value in column 2 of the edit table shows an error box and
            // returns false.
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("本單已作廢\n\n");
            messageBox.open();
            return false;
        }

        // 檢查日期限制
        String part1 = RecordStore.cellTextByColumn(columnInfo, "date", fieldTable, 2);
        // The date value from column 2 is passed to the date-limit check, which receives the shell
        // and can show its own messages.
        if (ConfigHolder.checkDateLimit(shell, part1) == false)
            ;
        else {
            return true;
        }

        // Only a non-empty void_time value leads to false; every other path returns true.
        return true;
    }
}
