/*
 * Builds and runs a window that lists the rows of one data style in a checkable virtual table,
 * with save and discard buttons, a row of selection and search buttons, and a nine-item toolbar.
 * The constructor loads column definitions and rows through TableDataHelper before it creates any
 * widget, then builds three stacked groups and wires listener objects that each receive this
 * instance. It then blocks in its own SWT dispatch loop until the shell is disposed. refreshRows
 * refills the table from rows and uses lastKeys to find the row to focus again. validateField,
 * chooseValue and the focus helpers work on parallel per-column arrays of Text and CCombo editors.
 * setEditMode switches the buttons between browsing and editing.
 */
package app.ui.dataform;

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
import app.forms.RecordStore;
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
import org.eclipse.swt.widgets.Label;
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
 * The window's whole life runs inside the constructor, which returns only after the shell is
 * disposed. Callers on the UI thread are therefore blocked while the window is open.
 */
public final class DataFormWindow extends Thread implements Runnable {

    Shell shell;
    Display display;
    private Cursor cursor;
    /**
     * Index 0 holds the table, the save and discard buttons and the notice label. Index 1 holds
     * the selection, search and call buttons. Index 2 holds the toolbars.
     */
    Group[] groups;
    Table table;
    /**
     * Each element is a String[] of cell texts for one table row; refreshRows copies them into
     * TableItems in order.
     */
    Vector rows;
    /**
     * Column definitions returned by readTableColumns. They are used to build the headers and to
     * match or read the key values of a row.
     */
    Vector queryResult;

    /**
     * Values read from the focused row after a refresh. On the next refresh, the first row that
     * matches them becomes focusRow. When empty, no matching is attempted.
     */
    Vector lastKeys;

    Connection conn;
    /**
     * Number of rows that fit in the table's height, recomputed by fitColumns; it starts at 20.
     */
    int visibleRows;
    /**
     * Holds the clause built by buildWhereClause and passed to loadWithProgress, not a column
     * name.
     */
    String sortKey;

    /**
     * Sort direction as an SWT constant. It starts at SWT.UP and chooses the tooltip text on the
     * sortable headers.
     */
    int dir;
    /**
     * Index of the row that refreshRows scrolls to and selects.
     */
    int focusRow;

    String dataType;
    String readOnlyColumns;
    /**
     * Column specs merged with the extra rows; this is the input to buildWhereClause.
     */
    Vector rowData;
    /**
     * Result of selectColumns for the chosen selection columns.
     */
    Vector columnIndexes;


    private Button saveButton;
    private Button noSaveButton;
    private Label noticeLabel;
    private Button selectAllButton;
    private Button deselectAllButton;
    private Button invertButton;
    private Button rangeButton;
    private Button searchButton;
    private Button[] callButtons;
    private ToolBar[] toolBars;

    boolean editing;
    boolean saving;

    Vector pendingEdits;
    /**
     * Per-column editors, indexed like the table columns. At each index there may be a Text, or
     * null.
     */
    Text[] textFields;
    /**
     * Combo editors at the same indexes as textFields, or null where a column has no combo.
     */
    CCombo[] comboFields;

    /**
     * Data is loaded before any widget exists, so slow queries delay the window's appearance. Any
     * exception during widget setup is printed to stderr, and the parent shell is still re-enabled
     * at the end.
     */
    public DataFormWindow(Shell parentShell, String title, Connection connection, String dataType, boolean hasEdit,
                          boolean hasSearch, double width, double height) {

        this.groups = new Group[3];
        this.lastKeys = new Vector();
        this.visibleRows = 20;
        this.sortKey = "";
        this.dir = SWT.UP;
        this.focusRow = 0;
        this.readOnlyColumns = "";
        this.editing = false;
        this.saving = false;
        this.pendingEdits = new Vector();

        int groupIndex;
        Random r = new Random();
        // Gives a value from 1 to 3 that picks one of the "Stone1" to "Stone3" background images;
        // groups 0 and 1 share it.
        groupIndex = r.nextInt(3) + 1;
        this.conn = connection;
        this.dataType = dataType;
        // For d_order_out, columns 7 and 8 are listed, which also disables the add and delete
        // toolbar items.
        if (this.dataType.equals("d_order_out")) {
            this.readOnlyColumns = "@7@8@";
        }
        String dataStyle = this.dataType;
        String[] labels = null;
        // Seventeen header strings are passed to readTableColumns for this style. Other styles
        // pass null.
        if (dataStyle.equals("d_order_out")) {
            labels = new String[]{"通知單號%(x)", "製單日期%(x)", "客戶編號%(x)", "客戶簡稱%(x)",
                    "訂單製令%(x)", "客戶訂單編號%(x)", "客戶產品編號%(x)", "備註-出貨%", "備註-銷貨單%",
                    "名稱%(x)", "電話%(x)", "傳真%(x)", "聯絡人%(x)", "地址%(x)", "郵遞區號%(x)", "城市%(x)", "國家%(x)"};
        }
        dataStyle = this.dataType;
        // Since calls is empty here, callButtons ends up null. Every later use checks for null,
        // and the button row keeps its 5 columns.
        Vector calls = new Vector();
        if (calls.size() == 0) {
            this.callButtons = null;
        } else {
            this.callButtons = new Button[calls.size()];
        }
        String pickStyle = this.dataType;
        // Defaults to the single column index 0. d_order_out selects column 1 instead.
        int[] selectionColumns = new int[1];
        if (pickStyle.equals("d_order_out")) {
            selectionColumns = new int[]{1};
        }

        String styleName = this.dataType;

        Vector extraRows = new Vector();
        // For d_order_out, one {"notice", type, value} triple taken from configHolder is added, to
        // be merged into the column specs.
        if (styleName.equals("d_order_out")) {
            String note = DatabaseManager.configHolder.getNoticeType();
            String value = DatabaseManager.configHolder.getNoticeValue();
            extraRows.addElement(new String[]{"notice", note, value});
        }

        // load column definitions and rows
        this.queryResult = TableDataHelper.readTableColumns(this.conn, this.dataType, labels);
        // The order of these steps matters. rowData needs queryResult and extraRows, the where
        // clause is built from rowData, and the rows are loaded with that clause.
        this.rowData = TableDataHelper.mergeColumnSpecs(this.queryResult, extraRows);
        this.columnIndexes = TableDataHelper.selectColumns(this.queryResult, selectionColumns);
        this.sortKey = TableDataHelper.buildWhereClause(this.dataType, this.rowData);
        this.rows = TableDataHelper.loadWithProgress(this.conn, this.dataType, this.queryResult, this.sortKey);

        this.focusRow = 0;

        try {
            this.display = Display.getDefault();
            this.shell = new Shell(parentShell, SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
            this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);

            Monitor[] monitors = this.display.getMonitors();
            // The window takes the full width of the first monitor and 90% of its height. For
            // example, 1920x1080 gives 1920x972.
            int w = (int) Math.round((double) monitors[0].getBounds().width);
            int h = (int) Math.round(monitors[0].getBounds().height * 0.9);

            this.shell.setLayout(new GridLayout(1, false));
            this.shell.setSize(w, h);
            // Centres the window on the first monitor. With 1920x1080, x stays at the monitor's
            // left edge and y = (1080 - 972) / 2 = 54.
            int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - w) / 2);
            int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - h) / 2);
            this.shell.setBounds(x, y, w, h);
            this.shell.setBackground(new Color(this.display, new RGB(0, 0, 255)));
            this.shell.setText(title);

            FillLayout mainLayout = new FillLayout();
            mainLayout.type = SWT.HORIZONTAL;
            mainLayout.marginHeight = 0;
            mainLayout.marginWidth = 0;
            mainLayout.spacing = 0;

            Composite mainComposite = new Composite(this.shell, SWT.NONE);
            mainComposite.setLayout(mainLayout);
            mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

            GridLayout gridLayout = new GridLayout();
            gridLayout.makeColumnsEqualWidth = true;
            gridLayout.verticalSpacing = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.numColumns = 1;
            // This GridLayout replaces the FillLayout set above, so the three groups stack in a
            // single column.
            mainComposite.setLayout(gridLayout);

            this.groups[0] = new Group(mainComposite, SWT.NONE);
            // Three columns: the table spans all three in the first row, and the save button,
            // discard button and notice label share the second row.
            this.groups[0].setLayout(new GridLayout(3, false));
            this.groups[0].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            this.groups[0].setText("");
            this.groups[0].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + groupIndex));

            // Uses VIRTUAL with a SetData listener, and CHECK to give each row a check box for the
            // selection buttons.
            this.table = new Table(this.groups[0], SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK
                    | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
            GridData tableData = new GridData(GridData.FILL_BOTH);
            this.table.setLayoutData(tableData);
            // This second layout data replaces the one set just above, so the table spans all
            // three columns.
            this.table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
            this.table.setBackground(new Color(this.display, new RGB(255, 255, 208)));
            this.table.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));

            // Each entry is a {label, type} pair, and there is one table column per entry.
            Vector displayRows = TableDataHelper.buildDisplayRows(this.queryResult);
            TableColumn[] tableColumns = new TableColumn[displayRows.size()];

            for (int i = 0; i < tableColumns.length; i++) {
                int columnIndex = i;
                String label = ((String[]) displayRows.get(i))[0];
                String type = ((String[]) displayRows.get(i))[1];
                // Types that start with "int" or "num" are right-aligned; all others are
                // left-aligned.
                tableColumns[i] = new TableColumn(this.table, !type.startsWith("int") && !type.startsWith("num") ? SWT.LEFT : SWT.RIGHT);
                tableColumns[i].setResizable(true);
                // The "※" marker is removed from the header text and shown as the M_x image
                // instead.
                if (label.contains("※")) {
                    label = label.replace("※", "");
                    tableColumns[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
                }

                tableColumns[i].setText(label);
                // Starting widths share the window width evenly. fitColumns later packs each
                // column to its content.
                tableColumns[i].setWidth(w / tableColumns.length);
                ClockTask clockTask = new ClockTask(this, columnIndex);
                // Headers that contain "|" get no tooltip and no sort listener. The tooltip
                // reflects dir at construction time only.
                if (!tableColumns[i].getText().contains("|")) {
                    tableColumns[i].setToolTipText((this.dir == SWT.UP ? "順向" : "逆向") + "排序");
                    tableColumns[i].addListener(SWT.Selection, clockTask);
                }
            }

            // Marks the first column as sorted ascending. If buildDisplayRows returned no columns,
            // this index throws, and the catch below prints the error.
            this.table.setSortColumn(tableColumns[0]);
            this.table.setSortDirection(SWT.UP);

            this.table.setFont(DatabaseManager.fontRegistry.getFont(12));

            this.table.setHeaderVisible(true);
            this.table.setLinesVisible(true);
            this.table.addListener(SWT.SetData, new TableMouseListener(this));
            this.table.addListener(SWT.MeasureItem, new ShellListener2(this));
            this.table.addListener(SWT.Selection, new TableSelectListener(this));
            this.table.addListener(SWT.MouseDown, new EditorContext(this, false));

            this.saveButton = new Button(this.groups[0], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
            this.saveButton.setText("存檔結束");
            this.saveButton.setCursor(this.cursor);
            // Both exit buttons start disabled, and only setEditMode(false) enables them.
            this.saveButton.setEnabled(false);
            this.saveButton.addSelectionListener(new SaveClickListener(this));

            this.noSaveButton = new Button(this.groups[0], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.noSaveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.noSaveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.noSaveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
            this.noSaveButton.setText("不存檔結束");
            this.noSaveButton.setCursor(this.cursor);
            this.noSaveButton.setEnabled(false);
            this.noSaveButton.addSelectionListener(new DiscardListener(this));

            this.noticeLabel = new Label(this.groups[0], SWT.NONE);
            this.noticeLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            this.noticeLabel.setFont(DatabaseManager.fontRegistry.getFont(11));
            this.noticeLabel.setText("※修改資料直接點選欄位" + "※");
            // Only the exact value "@" selects the other notice text; a list such as "@7@8@" keeps
            // the default one.
            if (this.readOnlyColumns.equals("@")) {
                this.noticeLabel.setText("※本資料不能修改※");
            }
            this.noticeLabel.setForeground(new Color(this.display, new RGB(255, 0, 0)));
            this.groups[1] = new Group(mainComposite, SWT.NONE);
            GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
            this.groups[1].setLayoutData(buttonData);
            // Five fixed buttons plus one per call button, all of equal width, so they fill a
            // single row.
            this.groups[1].setLayout(new GridLayout(5 + (this.callButtons == null ? 0 : this.callButtons.length), true));
            this.groups[1].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + groupIndex));
            // specific styles show a usage legend
            if (this.dataType.equals("d_advance_sms_assem")) {
                Label legendLabel = new Label(this.groups[1], SWT.LEFT);
                legendLabel.setFont(DatabaseManager.fontRegistry.getFont(12));
                legendLabel.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
                // The legend spans the full row so it sits above the buttons.
                legendLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 5 + (this.callButtons == null ? 0 : this.callButtons.length), 1));
                legendLabel.setText("簡訊內容代碼\n\n@car : 表示會代入客戶編號(車號) @name : 表示會代入車主或簡稱 @time : 表示會代入預約時間\n\n@station_name : 表示會代入公司簡稱 @station_tel : 表示會代入公司連絡電話\n");
                legendLabel.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone3"));
            }

            this.selectAllButton = new Button(this.groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
            this.selectAllButton.setText("全選");
            this.selectAllButton.setCursor(this.cursor);
            this.selectAllButton.addSelectionListener(new SelectAllListener(this));

            this.deselectAllButton = new Button(this.groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
            this.deselectAllButton.setText("全不選");
            this.deselectAllButton.setCursor(this.cursor);
            this.deselectAllButton.addSelectionListener(new DeselectAllListener(this));
            this.invertButton = new Button(this.groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
            this.invertButton.setText("反向選");
            this.invertButton.setCursor(this.cursor);

            this.invertButton.addSelectionListener(new GradientPaintListener(this));
            this.rangeButton = new Button(this.groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
            this.rangeButton.setText("顯示範圍");
            this.rangeButton.setCursor(this.cursor);

            this.rangeButton.addSelectionListener(new MenuButtonListener(this));
            this.searchButton = new Button(this.groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            this.searchButton.setFont(DatabaseManager.fontRegistry.getFont(8));
            this.searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
            this.searchButton.setText("搜尋");
            this.searchButton.setCursor(this.cursor);

            this.searchButton.addSelectionListener(new GoogleSearchListener(this));
            // one extra call button per entry in calls
            if (this.callButtons != null) {
                for (int i = 0; i < this.callButtons.length; i++) {
                    String text = (String) calls.get(i);
                    this.callButtons[i] = new Button(this.groups[1], SWT.PUSH | SWT.BORDER | SWT.CENTER);
                    this.callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                    this.callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
                    this.callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
                    this.callButtons[i].setText(text);
                    this.callButtons[i].setCursor(this.cursor);
                    this.callButtons[i].addSelectionListener(new ShellCloseListener(this));
                }
            }

            // Labels and images are parallel arrays of nine; index i pairs a label with its icon.
            String[] toolLabels = new String[]{"整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開"};
            Image[] toolImages = new Image[]{DatabaseManager.imageRegistry.getImageByName("Reflush"),
                    DatabaseManager.imageRegistry.getImageByName("Page_up"), DatabaseManager.imageRegistry.getImageByName("Page_down"),
                    DatabaseManager.imageRegistry.getImageByName("Page_top"), DatabaseManager.imageRegistry.getImageByName("Page_bott"),
                    DatabaseManager.imageRegistry.getImageByName("Plus"), DatabaseManager.imageRegistry.getImageByName("Delete24"),
                    DatabaseManager.imageRegistry.getImageByName("Excel"), DatabaseManager.imageRegistry.getImageByName("Quit")};
            this.groups[2] = new Group(mainComposite, SWT.NONE);
            this.groups[2].setLayout(new GridLayout(1, false));
            this.groups[2].setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
            GridLayout toolbarLayout = new GridLayout();
            toolbarLayout.numColumns = 9;
            this.groups[2].setLayout(toolbarLayout);
            this.groups[2].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
            // Each item gets its own ToolBar, so each can occupy one of the nine grid columns.
            this.toolBars = new ToolBar[9];

            for (int i = 0; i < this.toolBars.length; i++) {
                this.toolBars[i] = new ToolBar(this.groups[2], SWT.FLAT);
                this.toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
                this.toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(10));
                this.toolBars[i].setBackground(new Color(this.display, new RGB(128, 255, 0)));
                this.toolBars[i].setCursor(this.cursor);
                ToolItem item = new ToolItem(this.toolBars[i], SWT.PUSH);
                item.setText(toolLabels[i]);
                item.setImage(toolImages[i]);
                // Items 5 and 6, with the Plus and Delete24 icons, are disabled whenever any
                // columns are listed, as for d_order_out.
                if (this.readOnlyColumns.length() > 0 && (i == 5 || i == 6)) {
                    item.setEnabled(false);
                }
                // Each item's listener receives the window geometry, connection, data style and
                // title along with the item itself.
                item.addSelectionListener(new ToolItemListener(this, item, x, y, w, h, connection, dataType, title));
            }

            this.shell.addListener(SWT.Traverse, new CellEditListener2(this));
            this.shell.open();

            // refreshRows runs after open so that fitColumns measures the table's real height.
            // pack then resizes the shell to its preferred size, and setBounds restores the
            // computed bounds.
            this.refreshRows();
            this.shell.pack();
            this.shell.setBounds(x, y, w, h);
            // dispatch loop
            while (!this.shell.isDisposed()) {
                if (!this.display.readAndDispatch()) {
                    this.display.sleep();
                }
            }
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
        }

        // Reached both after the window closes and after a setup exception, so the parent is
        // re-enabled in either case.
        parentShell.setEnabled(true);
    }

    final void fitColumns(Table table) {

        TableColumn[] tableColumns = table.getColumns();
        for (TableColumn tableColumn : tableColumns) {
            tableColumn.pack();
        }

        this.visibleRows = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth());
    }

    /**
     * Rebuilds every TableItem from rows while redraw is off, then scrolls to and selects
     * focusRow. It updates lastKeys, the row count in the group title and the column widths.
     */
    final void refreshRows() {

        this.table.removeAll();
        this.table.setRedraw(false);

        // rebuild content of data form table
        int i;
        boolean keyFound = false;
        for (i = 0; i < this.rows.size(); ++i) {
            TableItem tableItem = new TableItem(this.table, SWT.NONE);
            tableItem.setText((String[]) this.rows.get(i));

            // highlight all columns, or only the listed ones when a list is set
            for (int j = 0; j < this.table.getColumnCount(); ++j) {
                // With "@7@8@", column 7 matches "@7@" and column 1 does not. The delimiters stop
                // 1 from matching 17. An empty list colours every column.
                if (this.readOnlyColumns.length() == 0 || (this.readOnlyColumns.length() > 0 && this.readOnlyColumns.contains("@" + j + "@"))) {
                    tableItem.setBackground(j, new Color(this.display, new RGB(187, 255, 187)));
                }
            }

            // find the row saved before the refresh
            if (!keyFound && this.lastKeys.size() > 0) {
                // Only the first matching row is taken; after that, keyFound skips further checks.
                if (TableDataHelper.rowMatches(this.queryResult, this.lastKeys, this.table, i)) {
                    this.focusRow = i;
                    keyFound = true;
                }
            }

            // total rows in red
            if (tableItem.getText(0).contains("合計")) {
                tableItem.setForeground(new Color(this.display, new RGB(255, 0, 0)));
            }
        }

        this.table.setRedraw(true);

        // Without a match this reuses the previous focusRow, which at construction is 0.
        this.table.setTopIndex(this.focusRow);
        this.table.setSelection(this.focusRow);

        // info saved for the next refresh
        if (!keyFound) {
            // New keys are read only when no match was found, so a matched key set carries over
            // unchanged.
            this.lastKeys = TableDataHelper.readRowValues(this.queryResult, this.table, this.focusRow);
        }

        this.groups[0].setText("總筆數 " + this.table.getItemCount());
        this.fitColumns(this.table);
    }

    /**
     * Walks backwards from the field before currentIndex. At each index, an editable Text takes
     * focus; otherwise a non-null combo does. For example, from 3 with text[2] read-only and
     * combo[2] null, an editable text[1] gets focus. From index 0 nothing happens.
     */
    static void focusPrevious(Text[] textFields, CCombo[] comboFields, int currentIndex) {
        for (int i = currentIndex - 1; i >= 0; --i) {
            if (textFields[i] != null && textFields[i].getEditable()) {
                textFields[i].setFocus();
                return;
            }
            if (comboFields[i] == null) continue;
            comboFields[i].setFocus();
            return;
        }
    }

    /**
     * Same walk forwards, so comboFields must be at least as long as textFields. When no later
     * field can take focus, showProgress(true) runs and blocks until its shell closes.
     */
    final void focusNext(Text[] textFields, CCombo[] comboFields, int currentIndex) {
        for (int i = currentIndex + 1; i < textFields.length; ++i) {
            if (textFields[i] != null && textFields[i].getEditable()) {
                textFields[i].setFocus();
                return;
            }
            if (comboFields[i] == null) continue;
            comboFields[i].setFocus();
            return;
        }
        // no further field to focus
        this.showProgress(true);
    }

    /**
     * Checks only single-character input, so pastes of several characters and deletions (empty
     * text) pass unchanged. The check is per character, which means "-" and "." are accepted
     * anywhere and any number of times. An empty condition disables all filtering.
     */
    static void filterInput(VerifyEvent e, String condition) {
        if (e.text.length() != 1 || condition.length() <= 0) {
            return;
        }

        if (condition.equals("u")) {
            // char to upper
            e.text = e.text.toUpperCase();
        } else if (condition.equals("l")) {
            e.text = e.text.toLowerCase();
        } else if (condition.equals("i")) {
            // only uint allowed
            String number = "0123456789";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("d")) {
            // only udouble allowed
            String number = "0123456789.";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("I")) {
            // only int allowed
            String number = "-0123456789";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("D")) {
            // only double allowed
            String number = "-0123456789.";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("t")) {
            // time
            String number = "0123456789:";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("T")) {
            // datetime
            String number = "0123456789:/ ";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("s")) {
            // digits and underscore
            String number = "0123456789_";
            if (number.indexOf(e.text) < 0) {
                e.doit = false;
            }
        } else if (condition.equals("c") && "0123456789/".indexOf(e.text) < 0) {
            e.doit = false;
        }
    }

    /**
     * Normalises the edited value, copies it into the table cell, and fills dependent fields from
     * database lookups. It then enforces not-null and recalculates totals. The return is false
     * when validateInput rejects the value, a link lookup finds nothing, or a required field is
     * empty; SQL errors in the property lookup do not change it.
     */
    final boolean validateField(String ctrlType, Table table, String colName, String realType, int intDecimal, boolean isInt, String linkName,
                                String properties, boolean isNotNull, String subString, int row, int col, Text[] textFields, CCombo[]
                                        comboFields) {

        // split an over-long entry: the rest goes to the target field
        if (ctrlType.contains("Text") && subString.length() > 0) {
            // subString is "start,length,target". With "4,6,5" and a 10-character entry, the last
            // 6 characters go to field 5 when that field does not already hold 6 characters. Then
            // this field keeps the first 4. A negative target only truncates, and any other part
            // count does nothing.
            String[] substrings = subString.replace(",", "@").split("@");
            String oldText = textFields[col].getText();
            if (substrings.length == 3) {
                int start = Integer.valueOf(substrings[0]);
                int lengths = Integer.valueOf(substrings[1]);
                int target = Integer.valueOf(substrings[2]);
                if (target >= 0 && oldText.length() == lengths + start && textFields[target].getText().length() != lengths) {
                    textFields[target].setText(oldText.substring(start));
                }
                if (oldText.length() > start) {
                    textFields[col].setText(oldText.substring(0, start));
                }
            }
        }

        boolean ok;
        String dbValue;
        if (ctrlType.contains("Text")) {
            String input = textFields[col].getText();
            // A rejected input turns dbValue into the empty string, and that is what gets written
            // back.
            ok = TableDataHelper.validateInput(this.shell, colName, input, true, isInt);
            dbValue = ok ? input : "";
        } else {
            // comboBox
            String input = comboFields[col].getText();
            ok = TableDataHelper.validateInput(this.shell, colName, input, true, isInt);
            dbValue = ok ? input : "";
            // The combo shows the cleaned value, and it is copied into the table cell right away.
            comboFields[col].setText(dbValue);
            if (comboFields[col] != null) {
                table.getItems()[row].setText(col, comboFields[col].getText());
                TableColumn tableColumn = table.getColumn(col);
                tableColumn.pack();
            }
        }

        textFields[col].setText(dbValue);
        // The cell is synced before currency formatting, so the table holds the unformatted value
        // while the Text shows the formatted one.
        this.syncCell(table, row, col, textFields);

        // Types whose name lacks "var" are shown formatted by DbUtil.formatCurrency with
        // intDecimal places.
        if (!realType.contains("var")) {
            textFields[col].setText(DbUtil.formatCurrency(textFields[col].getText(), intDecimal));
        }

        // A link lookup writes its result into the field just after this one, so that index must
        // hold a Text. A null result means no such code: the user sees an error and ok becomes
        // false. An empty input clears the linked field.
        if (linkName.length() > 0) {
            if (dbValue.length() > 0) {
                String ckValue = TableDataHelper.queryScalar(this.conn, linkName, dbValue);
                if (ckValue == null) {

                    MessageBox mesg = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
                    mesg.setText("");
                    mesg.setMessage("無此編號 : " + dbValue + "\n\n");
                    mesg.open();
                    ok = false;
                } else {
                    textFields[col + 1].setText(ckValue);
                    if (ckValue.length() > 0) {
                        this.syncCell(table, row, col + 1, textFields);
                    }
                }
            } else {
                textFields[col + 1].setText("");
            }
        }

        // properties: table,key column,value column,target field[,second target or extra column][,extra column][,extra target]
        if (properties.length() != 0 && dbValue.length() != 0) {
            // For example, "t,k,v,3" runs select v from t where k=? and fills field 3. "t,k,v,3,5"
            // also fills field 5. "t,k,v,3,5,x,6" selects v,x and puts x into field 6. A
            // non-numeric fifth part is used as the extra column.
            String[] props = properties.replace(",", "@").split("@");
            if (props.length >= 4) {
                String tableLink = props[0];
                String colLink = props[1];
                String colData = props[2];
                int returnValue = Integer.valueOf(props[3]);
                int dependency = -1;
                String valDependency = "";
                int valType = -1;
                if (props.length >= 5) {
                    if (DbUtil.isDigits(props[4])) {
                        dependency = Integer.valueOf(props[4]);
                    } else {
                        valDependency = props[4];
                    }
                }
                if (props.length >= 6) {
                    valDependency = props[5];
                }
                if (props.length >= 7) {
                    valType = Integer.valueOf(props[6]);
                }

                PreparedStatement sqlCmd = null;
                ResultSet rs;
                try {
                    String returnVal = "";
                    String returnVal2 = "";
                    // Only dbValue is bound as a parameter; the table and column names come
                    // straight from properties.
                    sqlCmd = this.conn.prepareStatement(
                            "select " + colData + (valDependency.length() > 0 ? "," + valDependency : "")
                                    + " from " + tableLink
                                    + " where " + colLink + "=?");
                    sqlCmd.setString(1, dbValue);
                    rs = sqlCmd.executeQuery();
                    // When no row matches, both results stay empty and no field changes.
                    if (rs.next()) {
                        returnVal = rs.getString(1);
                        if (valDependency.length() > 0) {
                            returnVal2 = rs.getString(2);
                        }
                    }
                    rs.close();

                    if (returnVal.length() > 0 && returnValue >= 0) {
                        // A target is filled only when it is empty or holds a numeric zero, so
                        // values the user already entered are kept.
                        if (textFields[returnValue].getText().length() == 0 || (DbUtil.isDigits(textFields[returnValue].getText()) && Double.valueOf(textFields[returnValue].getText()) == 0.0)) {
                            textFields[returnValue].setText(returnVal);
                        }
                        if (dependency >= 0 && (textFields[dependency].getText().length() == 0 || Double.valueOf(textFields[dependency].getText()) == 0.0)) {
                            textFields[dependency].setText(returnVal);
                        }
                    }
                    if (returnVal2.length() > 0 && valType >= 0 && (textFields[valType].getText().length() == 0 || (DbUtil.isDigits(textFields[valType].getText()) && Double.valueOf(textFields[valType].getText()) == 0.0))) {
                        textFields[valType].setText(returnVal2);
                    }
                } catch (Exception ex) {
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
                } finally {
                    try {
                        // If prepareStatement failed, sqlCmd is null here, and the empty catch
                        // absorbs the resulting exception.
                        sqlCmd.close();
                    } catch (Exception exception) {
                    }
                }
            }
        }

        // Runs after the lookups, so a required empty field fails even when validateInput accepted
        // it.
        if (isNotNull && dbValue.length() == 0) {
            MessageBox mesg = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
            mesg.setText("");
            mesg.setMessage("此欄位必須要有資料!!\n\n");
            mesg.open();
            ok = false;
        }

        // Totals are recalculated on every call, including ones that return false.
        RecordStore.recalculateTotals(this.dataType, this.queryResult, textFields);

        return ok;
    }

    /**
     * Copies the Text's value into the table cell and repacks that column; a null editor leaves
     * the cell untouched.
     */
    final void syncCell(Table table, int row, int col, Text[] textFields) {

        if (textFields[col] != null) {
            table.getItems()[row].setText(col, textFields[col].getText());
            TableColumn tableColumn = table.getColumn(col);
            tableColumn.pack();
        }
    }

    /**
     * Chooses a picker from pickStyle. Date and time styles open a DateTimePickerDialog, and
     * styles containing "webfile" open a file chooser with an optional upload. Any other non-empty
     * style opens a QuickSelectWindow, and an empty style does nothing. A returned literal "null"
     * clears the field, an empty result leaves it, and anything else is written into it.
     */
    final void chooseValue(Text[] textFields, String pickStyle, String countColumn, int col) {

        if (pickStyle.equals("date") || pickStyle.equals("date_time") || pickStyle.equals("time") || pickStyle.equals("shift") || pickStyle.equals("month") || pickStyle.equals("month_tw")) {
            // Centres a box half the shell's height in size. For a shell at 0,0 sized 1920x972, x
            // = (1920 - 486) / 2 = 717 and y = (972 - 486) / 2 = 243.
            int x = this.shell.getBounds().x + Math.max(0, (this.shell.getBounds().width - this.shell.getBounds().height / 2) / 2);
            int y = this.shell.getBounds().y + Math.max(0, (this.shell.getBounds().height - this.shell.getBounds().height / 2) / 2);
            Thread dialog = new Thread(new DateTimePickerDialog(this.shell, x, y, pickStyle, countColumn));
            dialog.start();
            String dateTime = DatabaseManager.queryState.getValue();
            if (dateTime.equals("null")) {
                textFields[col].setText("");
            } else if (dateTime.length() > 0) {
                textFields[col].setText(dateTime);
            }
        } else if (pickStyle.contains("webfile")) {

            FileDialog dialog = new FileDialog(this.shell, SWT.SINGLE);
            dialog.setText("選擇檔案");
            dialog.setFilterPath(DatabaseManager.config.getWorkDir());
            dialog.setFilterExtensions(new String[]{"*.*"});

            String selectedFile;
            if ((selectedFile = dialog.open()) != null) {
                String[] fileSource = dialog.getFileNames();
                String fileTargetName = "";

                // Turns each chosen name into a full path by adding a separator when the filter
                // path lacks one. fileTargetName ends as the last name chosen.
                for (int i = 0, n = fileSource.length; i < n; i++) {
                    String prefix = dialog.getFilterPath();
                    fileTargetName = fileSource[i];

                    if (prefix.charAt(prefix.length() - 1) != File.separatorChar) {
                        prefix = prefix + File.separatorChar;
                    }
                    fileSource[i] = prefix + fileSource[i];

                }

                if (fileTargetName.length() > 0) {
                    // Any "/" in the file name is stored as "-".
                    textFields[col].setText(fileTargetName.replace("/", "-"));
                    textFields[col].setFocus();
                    // ask for upload
                    MessageBox mesg = new MessageBox(this.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                    mesg.setText("");
                    mesg.setMessage("是否要將檔案傳至網路主機 ?\n");
                    int reply = mesg.open();
                    if (reply == SWT.YES) {
                        // asking whether to overwrite existing files
                        mesg = new MessageBox(this.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                        mesg.setText("");
                        mesg.setMessage("原有檔是否覆蓋 ?\n");
                        // The answer to this second question becomes the overwrite flag passed to
                        // uploadWithProgress.
                        reply = mesg.open();

                        String accountName = DatabaseManager.config.getFtpHost();
                        String accountPass = "supervisor";
                        String portWord = DatabaseManager.config.getFtpPassword();
                        String pathName = "products";
                        // The target directory defaults to "products"; a style such as
                        // "webfile,images" uses the part after the first comma.
                        if (pickStyle.contains(",")) {
                            pathName = pickStyle.replace(",", "@").split("@")[1];
                        }

                        // The values are passed positionally. A result of 0 is reported as success
                        // and any other value as failure.
                        int result = FtpProgressDialog.uploadWithProgress(this.shell, accountName, accountPass, portWord,
                                fileSource, pathName, (reply == SWT.YES));
                        mesg = new MessageBox(this.shell, result == 0 ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                        mesg.setText("");
                        mesg.setMessage("傳送結果 : " + (result == 0 ? "成功" : "失敗") + "\n");
                        mesg.open();
                    }
                }
            }

        } else if (pickStyle.length() > 0) {
            Thread dialog = new Thread(new QuickSelectWindow(this.shell, pickStyle, countColumn));
            dialog.start();
            Vector ary;
            // Only the first result is used; an empty result list leaves the field unchanged.
            if ((ary = DatabaseManager.queryState.getResults()).size() > 0) {
                String result = (String) ary.get(0);
                if (result.equals("null")) {
                    textFields[col].setText("");
                } else if (result.length() > 0) {
                    textFields[col].setText(result);
                }
            }
        }
    }

    /**
     * Shows a 300x60 centred shell with an indeterminate bar and starts a ProgressTask that
     * receives the saving flag. It then runs a nested dispatch loop, so it returns only once that
     * shell is disposed. Exceptions are ignored.
     */
    final void showProgress(boolean saving) {
        try {
            Display display = Display.getDefault();
            Shell shell = new Shell(SWT.BORDER);
            Monitor[] monitors = display.getMonitors();
            shell.setSize(300, 60);
            // With a 1920x1080 monitor, the box sits at x = (1920 - 300) / 2 = 810 and y = (1080 -
            // 60) / 2 = 510 from the monitor's origin.
            shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2),
                    monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 300, 60);
            shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
            ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
            bar.setMinimum(0);
            bar.setMaximum(100);
            bar.setSelection(0);
            bar.setBounds(6, 6, 280, 46); // x y w h
            ProgressTask progressTask = new ProgressTask(this, display, bar, shell, saving);
            progressTask.start(); // progress bar thread

            // Shell dispatch loop
            shell.setActive();
            shell.open();
            while (!shell.isDisposed()) {

                if (!display.readAndDispatch())
                    display.sleep();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * false enters editing: only save and discard stay usable, and the title shows the Esc hint.
     * true restores browsing and the row count. Whole toolbars are toggled, so toolbar items
     * disabled individually at construction stay disabled.
     */
    final void setEditMode(boolean toggle) {
        if (!toggle) {
            this.noticeLabel.setVisible(false);
            // button press valid
            this.saveButton.setEnabled(true);
            this.noSaveButton.setEnabled(true);
            this.selectAllButton.setEnabled(false);
            this.deselectAllButton.setEnabled(false);
            this.invertButton.setEnabled(false);
            this.rangeButton.setEnabled(false);
            this.searchButton.setEnabled(false);
            if (this.callButtons != null) {
                for (int i = 0; i < this.callButtons.length; i++) {
                    this.callButtons[i].setEnabled(false);
                }
            }
            // button press invalid
            for (int i = 0; i < this.toolBars.length; i++) {
                this.toolBars[i].setEnabled(false);
            }
            this.groups[0].setText("按<Esc>結束編輯");
        } else {
            this.noticeLabel.setVisible(true);
            // button press invalid
            this.saveButton.setEnabled(false);
            this.noSaveButton.setEnabled(false);
            this.selectAllButton.setEnabled(true);
            this.deselectAllButton.setEnabled(true);
            this.invertButton.setEnabled(true);
            this.rangeButton.setEnabled(true);
            this.searchButton.setEnabled(true);
            if (this.callButtons != null) {
                for (int i = 0; i < this.callButtons.length; i++) {
                    this.callButtons[i].setEnabled(true);
                }
            }
            // button press valid
            for (int i = 0; i < this.toolBars.length; i++) {
                this.toolBars[i].setEnabled(true);
            }
            this.groups[0].setText("總筆數 " + this.table.getItemCount());
        }
    }

}
