/*
 * Builds and runs an SWT window for browsing header records of one record type and editing the
 * detail lines of the current one. The constructor loads column definitions for the header and
 * detail types, loads the header rows and takes the last one as current. It then loads that row's
 * detail and summary rows, builds three tables with buttons and a toolbar, fills them and runs the
 * event loop, so it returns only once the window closes. Listener objects built with this instance
 * call back into the fill, focus, validation and lookup methods. These methods share the row
 * Vectors, selectedRow, selectedKeys and the Text/CCombo editor grids.
 */
package app.editor3;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.db.form.RecordDb;
import app.editor.DbUtil;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.report.ui.ConfigHolder;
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
 * State lives in package-private fields so the listener objects created in the constructor with
 * this instance can read and change the tables, row Vectors, current row and editor grids; all
 * setup happens in the constructor, which blocks in its own event loop.
 */
public final class RecordEditor extends Thread implements Runnable {

	/**
	 * The editor's own window, created in the constructor as a child of the shell passed in; the
	 * constructor parameter of the same name is that parent.
	 */
	Shell shell;
	/**
	 * Set to Display.getDefault() in the constructor and used for colours, cursors and the event
	 * loop.
	 */
	Display display;

	/**
	 * One hand cursor shared by every button, each toolbar and the detail table.
	 */
	private Cursor cursor;

	// 左上窗格
	private Group topGroup;
	// 右上窗格
	Group bottomGroup;
	// 下方窗格
	private Group sideGroup;
	// 功能工具窗格
	private Group toolbarGroup;

	// 單頭Table
	Table mainTable;
	// 單身Table
	Table detailTable;
	// 摘要Table
	Table summaryTable;

	// 單頭值
	Vector mainRows = new Vector();
	// 單身值
	Vector detailRows;
	// 摘要值
	Vector summaryRows;

	// 欄位定義參數
	Vector columnDefs;
	// 單身標頭
	Vector headerRows;

	// db connection
	Connection conn;

	// 查詢頁尺寸
	int pageSize = 10;
	// 最少顯示的比數
	int minRowCount = 10;
	// 字型高度
	int fontHeight = 12;

	// 單頭索引字串
	String keyColumns = "";

	// 排序方向
	int dir = SWT.UP;
	// 現行指標
	int selectedRow = 0;

	// 單頭單身Types
	String recordType, detailType;

	// 現行編修單的主資料
	Vector selectedKeys = new Vector();
	// 單身標頭資料
	Vector headerColumns;
	// 查詢條件鍵值
	Vector lookupKeys;

	// 編修按鈕
	private Button saveButton, noSaveButton, insertButton,
			deleteButton, assembleButton;
	// 全選, 全不選, 反向選
	private Button selectAllButton, deselectAllButton, reverseSelectButton;
	// 範圍, 搜尋
	private Button rangeButton, searchButton;
	// 功能呼叫Button
	private Button[] callButtons;

	// 功能工具列
	private ToolBar[] toolBars;

	// 編輯狀態
	boolean editing;
	// 單頭是否已載入
	boolean loaded = false;

	// 編修狀態提示
	private String prompt;

	// 編修單身文字欄
	Text[][] detailTexts;
	// 編修單身下拉欄
	CCombo[][] detailCombos;
	// 編修摘要文字欄
	Text[][] summaryTexts;
	// 編修摘要下拉欄
	CCombo[][] summaryCombos;

	// 建構函式
	public RecordEditor(Shell shell, String title, Connection conn,
			String recordType, String detailType, boolean selectAll,
			boolean toggle, double minAmount, double maxAmount, double adjust,
			boolean noRecalc, int option) {

		// 隨機圖示號碼
		Random r = new Random();
		// nextInt(3)+1 yields 1, 2 or 3, which picks the background images "Tree"+id and
		// "Stone"+id used by the groups below.
		int treeId = r.nextInt(3) + 1;

		// The connection is kept for column definition reads, row queries and the lookups done in
		// validateCell.
		this.conn = conn;
		// 單頭, 單身Types
		this.recordType = recordType;
		this.detailType = detailType;

		// 取得欄位定義
		String[] recordTableName = RecordDb.columnDefinitions(this.recordType);
		String[] detailTableName = RecordDb
				.columnDefinitions(this.detailType);

		// 建立功能呼叫按鈕
		Vector callButtonLabels = new Vector();
		// Exact match on the type name; only this type gets extra call buttons, three of them, and
		// each label is also the text passed to that button's ReturnPrintAction.
		if (this.recordType.equals("d_prd_inb")) {
			callButtonLabels.addElement("廠商編號");
			callButtonLabels.addElement("進貨單");
			callButtonLabels.addElement("進退單列印");
		}
		// 按鈕為零
		if (callButtonLabels.size() == 0) {
			// A null array, not an empty one, marks "no call buttons"; later loops test
			// callButtons != null before touching it.
			callButtons = null;
		} else {
			callButtons = new Button[callButtonLabels.size()];
		}
		// 初始唯一碼欄位變數
		int[] primaryKeyIndex = new int[1];
		// 欄位預定值載入
		Vector fixedKeys = new Vector();

		// 多店欄位
		if (this.recordType.startsWith("d_prd_inb")) {
			// For types starting with "d_prd_inb", two preset fields are added: station_id holding
			// the current station id and supply_id holding the configured supplier id, each stored
			// as {name, value, value}.
			String firstStore = DatabaseManager.config
					.getCurrentStationId();
			// This branch assigns the same station id again, so firstStore is the current station
			// id whether or not it is empty.
			if (DatabaseManager.config.getCurrentStationId().length() > 0) {
				firstStore = DatabaseManager.config.getCurrentStationId();
			}
			String defaultSupply = DatabaseManager.configHolder
					.getSupplierId();
			// fixedKeys is consumed by buildEditableRows when headerColumns is built below.
			fixedKeys
					.addElement(new String[] { "station_id", firstStore, firstStore });
			fixedKeys
					.addElement(new String[] { "supply_id", defaultSupply, defaultSupply });
		}

		// 載入單頭欄位定義
		columnDefs = RecordUtil.readColumnDefs(
				this.conn, this.recordType, recordTableName);
		// 讀取為零則再重讀
		if (columnDefs.size() == 0) {
			// A single retry only; if it still yields nothing the constructor returns at the check
			// below.
			columnDefs = RecordUtil.readColumnDefs(
					this.conn, this.recordType, recordTableName);
		}
		// 載入單身欄位定義
		headerRows = RecordUtil.readColumnDefs(
				this.conn, this.detailType, detailTableName);
		// 讀取為零則再重讀
		if (headerRows.size() == 0) {
			headerRows = RecordUtil.readColumnDefs(
					this.conn, this.detailType, detailTableName);
		}
		// 欄位定義為零
		if ((columnDefs.size() == 0) || (headerRows.size() == 0)) {
			// Returning here leaves no window built: the editor shell, tables and buttons stay
			// null, and neither the event loop nor the final parent re-enable is reached.
			return;
		}

		// The prompt doubles as the detail group's title and is put back by setEditing(true).
		prompt = "※修改資料直接點選欄位" + "※";
		// headerColumns merges the definitions with the preset station and supplier values, and
		// keyColumns is derived from it for the header query below.
		headerColumns = RecordUtil.buildEditableRows(columnDefs, fixedKeys);
		// 取得唯一鍵值
		keyColumns = RecordUtil.buildWhereClause(this.recordType, headerColumns);

		// 主資料查詢
		lookupKeys = RecordUtil.selectRows(columnDefs, primaryKeyIndex);

		// 主資料動態查詢
		mainRows = RecordUtil.loadWithProgress(this.conn, this.recordType,
				columnDefs, keyColumns);
		// 最後一筆當做選定筆
		if (mainRows.size() > 0) {
			// With rows present the last one becomes current, e.g. 25 rows gives index 24; with
			// none it falls back to 0 and getRowValues is still called.
			selectedRow = mainRows.size() - 1;
		} else {
			selectedRow = 0;
		}
		// 取得主資料鍵值
		selectedKeys = RecordUtil.getRowValues(columnDefs,
				mainRows, selectedRow);
		// 單身動態查詢
		detailRows = RecordUtil.fetchRowValues(this.conn, this.recordType,
				columnDefs, selectedKeys);
		// 摘要動態查詢
		summaryRows = RecordUtil.queryRecordsByKeys(this.conn, this.detailType,
				headerRows, columnDefs, selectedKeys);
		try {
			// 資料顯示區
			this.display = Display.getDefault();
			// Closable, minimisable and bordered but not resizable; its size comes from the first
			// monitor below.
			this.shell = new Shell(shell, SWT.CLOSE | SWT.MIN
					| SWT.BORDER);

			// 指標讀取
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			// 視窗尺寸與座標
			Monitor[] monitors = display.getMonitors();
			// Width takes the full first-monitor width and height 90 percent of it, e.g. a
			// 1920x1080 monitor gives a 1920x972 window.
			int xSize = (int) Math.round((double) monitors[0].getBounds().width);
			int ySize = (int) Math.round(monitors[0].getBounds().height * .9);

			// 單欄佈置
			GridLayout gl1 = new GridLayout(1, false);
			this.shell.setLayout(gl1);
			this.shell.setSize(xSize, ySize);
			// Centering offsets are clamped at zero; with the width equal to the monitor width x
			// stays at the monitor's left edge, while y moves down by (1080-972)/2 = 54.
			int xPos = (monitors[0].getBounds().x + Math.max(0,
					((monitors[0].getBounds().width - xSize) / 2)));
			int yPos = (monitors[0].getBounds().y + Math.max(0,
					((monitors[0].getBounds().height - ySize) / 2)));
			this.shell.setBounds(xPos, yPos, xSize, ySize);
			// The red background shows only where child composites do not cover the shell.
			this.shell.setBackground(new Color(display, new RGB(255, 0, 0)));
			this.shell.setText(title);

			// 主要 Composite
			Composite c3 = new Composite(this.shell, SWT.NONE);
			// The FillLayout set here is replaced by the two-column GridLayout a few lines down;
			// only that grid takes effect, putting the header and detail groups side by side and
			// letting the later groups span both columns.
			c3.setLayout(new FillLayout(SWT.HORIZONTAL));
			c3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout gl = new GridLayout();
			// 雙欄佈置
			gl.numColumns = 2;
			c3.setLayout(gl);
			c3.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Tree" + treeId));

			// 左上窗格
			this.topGroup = new Group(c3, SWT.NONE);
			// Five grid columns: the header table spans all five, the five selection, range and
			// search buttons fill the next row, and any call buttons wrap onto the row after.
			GridLayout gl3 = new GridLayout(5, false);
			this.topGroup.setLayout(gl3);
			this.topGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
			this.topGroup.setText("");
			this.topGroup.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Tree" + treeId));

			// Table 單頭賦值
			mainTable = new Table(topGroup, SWT.VIRTUAL | SWT.FULL_SELECTION
					| SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
			GridData gd = new GridData(GridData.FILL_BOTH);
			mainTable.setLayoutData(gd);
			mainTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// This five-column span replaces the FILL_BOTH data set just above, so the table takes
			// a full row of the grid.
			mainTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

			// 建立欄位 Headers
			Vector rows = RecordUtil.buildHeaderRows(this.recordType, columnDefs);
			// One column per header row; entry [0] is the label and [1] the field type, and types
			// starting with "int" or "num" are right-aligned.
			TableColumn[] columns = new TableColumn[rows.size()];
			for (int i = 0; i < columns.length; i++) {
				String columnName = ((String[]) rows.get(i))[0];
				String fieldType = ((String[]) rows.get(i))[1];
				columns[i] = new TableColumn(mainTable, (fieldType
						.startsWith("int") || fieldType.startsWith("num")) ? SWT.RIGHT
						: SWT.LEFT);
				columns[i].setResizable(true);
				columns[i].setText(columnName);
				// Columns share half the window width equally, e.g. 1920 px and 8 columns gives
				// 120 px each, until packColumns resizes them to content.
				columns[i].setWidth((int) (xSize * 0.50 / columns.length));
				// A sort listener and tooltip are attached only to columns whose label has no "|";
				// the tooltip text is fixed from dir at build time, which starts at SWT.UP.
				SortProgressListener sl = new SortProgressListener(this, i);
				if (!columns[i].getText().contains("|")) {
					columns[i].setToolTipText((this.dir == SWT.UP ? "順向" : "逆向") + "排序");
					columns[i].addListener(SWT.Selection, sl);
				}
			}
			// The initial sort indicator is column 0, ascending, so at least one header column is
			// expected.
			mainTable.setSortColumn(columns[0]);
			mainTable.setSortDirection(SWT.UP);

			// Table 屬性與佇列
			mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			mainTable.setHeaderVisible(true);
			mainTable.setLinesVisible(true);
			mainTable.addListener(SWT.SetData, new CachedRowFillListener(this));
			mainTable.addListener(SWT.MeasureItem, new RowHeightAdjuster(this));
			mainTable.addListener(SWT.Selection, new TableSelectionListener(this));

			// 功能鍵
			selectAllButton = new Button(topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new SelectAllAdapter(this));

			// 全不選
			deselectAllButton = new Button(topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new ClearSelectionAdapter(this));

			// 反向選取
			reverseSelectButton = new Button(topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			reverseSelectButton.setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false, 1, 1));
			reverseSelectButton
					.setFont(DatabaseManager.fontRegistry.getFont(9));
			reverseSelectButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Return"));
			reverseSelectButton.setText("反向選");
			reverseSelectButton.setCursor(cursor);
			reverseSelectButton.addSelectionListener(new ToggleSelectionAdapter(this));

			// 範圍鈕
			rangeButton = new Button(topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new ImportDataAdapter(this));

			// 查詢鈕
			searchButton = new Button(topGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(new QuerySearchAdapter(this));

			// 動態生成功能鍵
			if (callButtons != null) {
				for (int i = 0; i < callButtons.length; i++) {
					String title2 = (String) callButtonLabels.get(i);
					int style = SWT.PUSH | SWT.BORDER | SWT.CENTER;
					callButtons[i] = new Button(topGroup, style);
					callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
							false, 1, 1));
					callButtons[i].setFont(DatabaseManager.fontRegistry
							.getFont(9));
					callButtons[i].setImage(DatabaseManager.imageRegistry
							.getImageByName("Call"));
					callButtons[i].setText(title2);
					callButtons[i].setCursor(cursor);
					callButtons[i].addSelectionListener(new ReturnPrintAction(this, title2));
				}
			}

			// 右上窗格
			this.bottomGroup = new Group(c3, SWT.NONE);
			// Same five-column grid as the header pane: the detail table spans five columns and
			// the five edit buttons share the row below it.
			GridLayout gl5 = new GridLayout(5, false);
			this.bottomGroup.setLayout(gl5);
			bottomGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
			bottomGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
			bottomGroup.setText(prompt);
			bottomGroup.setEnabled(true);
			bottomGroup.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Tree" + treeId));

			// Table 單身賦值
			this.detailTable = new Table(this.bottomGroup, SWT.VIRTUAL
					| SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.SINGLE);
			GridData gd2 = new GridData(GridData.FILL_BOTH);
			this.detailTable.setLayoutData(gd2);
			this.detailTable.setCursor(cursor);
			this.detailTable.setBackground(new Color(display, new RGB(255, 255,
					208)));
			this.detailTable.setForeground(display
					.getSystemColor(SWT.COLOR_BLACK));
			this.detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
					true, true, 5, 1));

			// Four fixed columns: flag mark, field label, set value and mapped value;
			// fillDetailTable colours cells by these indexes.
			String[] names4 = new String[4];

			TableColumn[] columns4 = null;
			names4[0] = " ";
			names4[1] = "欄位名稱※";
			names4[2] = "設定值";
			names4[3] = "對應值※";
			columns4 = new TableColumn[names4.length];
			for (int i = 0; i < columns4.length; i++) {
				columns4[i] = new TableColumn(detailTable, (i == 0) ? SWT.CENTER
						: SWT.LEFT);
				columns4[i].setText(names4[i]);
				// Each column starts at an eighth of the window width, e.g. 240 px on a 1920 px
				// window, before packColumns resizes it.
				columns4[i].setWidth((int) (xSize * 0.50 / 4.0));
				columns4[i].setResizable(true);
			}
			this.detailTable.setFont(DatabaseManager.fontRegistry.getFont(9));
			this.detailTable.setHeaderVisible(true);
			this.detailTable.setLinesVisible(true);
			this.detailTable.addListener(SWT.SetData,
					new RowDataFillListener(this));
			// Mouse-down events on detail cells go to a CellClickListener built with row 0 and
			// false.
			this.detailTable.addListener(SWT.MouseDown, new CellClickListener(
					this, 0, false));
			this.detailTable.addListener(SWT.MeasureItem,
					new CellHeightMeasureListener(this));
			// This count is overridden by setItemCount(minRowCount) below, and fillDetailTable
			// later rebuilds the items from detailRows.
			this.detailTable.setItemCount(detailRows.size());

			// A single tooltip listener, built with this dismiss listener, handles dispose, move
			// and hover events.
			TipDismissListener dh1 = new TipDismissListener(this);
			CellTooltipListener detailTipListener = new CellTooltipListener(this, dh1);
			this.detailTable.addListener(SWT.Dispose, detailTipListener);
			this.detailTable.addListener(SWT.MouseMove, detailTipListener);
			this.detailTable.addListener(SWT.MouseHover, detailTipListener);

			// 最少顯示10比
			this.detailTable.setItemCount(minRowCount);

			// 存檔結束鍵
			saveButton = new Button(bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			// The edit buttons start disabled; setEditing(false) enables them and setEditing(true)
			// disables them again.
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new EditModeOnListener(this));

			// 不存檔結束鍵
			noSaveButton = new Button(bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			noSaveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					true, false, 1, 1));
			noSaveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			noSaveButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Nosave"));
			noSaveButton.setText("不存檔結束");
			noSaveButton.setCursor(cursor);
			noSaveButton.setEnabled(false);
			noSaveButton.addSelectionListener(new EditModeOffListener(this));

			// 插入功能鈕
			insertButton = new Button(bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					true, false, 1, 1));
			insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			insertButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Row_insert"));
			insertButton.setText("插入");
			insertButton.setCursor(cursor);
			insertButton.setEnabled(false);
			insertButton.addSelectionListener(new InsertRowListener(this));

			// 刪除鈕
			deleteButton = new Button(bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			deleteButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.CENTER, true, false, 1, 1));
			deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deleteButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Row_delete"));
			deleteButton.setText("刪除");
			deleteButton.setCursor(cursor);
			deleteButton.setEnabled(false);
			deleteButton.addSelectionListener(new DeleteRowListener(this));

			// 引用套餐
			assembleButton = new Button(this.bottomGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			assembleButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.CENTER, true, false, 1, 1));
			assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			assembleButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Assemble"));
			assembleButton.setText("引用套餐");
			assembleButton.setCursor(cursor);
			assembleButton.setEnabled(false);
			assembleButton.addSelectionListener(new NoOpSelectionListener(this));
			// Only d_supply_recomm shows this button, with a different label; for every other type
			// it stays hidden, though setEditing still enables and disables it.
			if (this.recordType.equals("d_supply_recomm")) {
				assembleButton.setVisible(true);
				assembleButton.setText("引用車檢項目");
			} else {
				assembleButton.setVisible(false);
			}

			// 下方窗格
			this.sideGroup = new Group(c3, SWT.NONE);
			GridLayout gl7 = new GridLayout(1, false);
			this.sideGroup.setLayout(gl7);
			// The lower group spans both grid columns, so the summary table runs under the header
			// and detail panes.
			GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			this.sideGroup.setLayoutData(gd3);
			this.sideGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
			this.sideGroup.setText("");
			this.sideGroup.setEnabled(true);
			this.sideGroup.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Stone" + treeId));

			// Table 單身摘要
			this.summaryTable = new Table(sideGroup, SWT.VIRTUAL | SWT.FULL_SELECTION
					| SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
			GridData gd4 = new GridData(GridData.FILL_BOTH);
			this.summaryTable.setLayoutData(gd4);
			this.summaryTable.setBackground(new Color(display, new RGB(255,
					255, 208)));
			this.summaryTable.setForeground(display
					.getSystemColor(SWT.COLOR_BLACK));
			this.summaryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
					true, true, 1, 1));

			// 建立欄位 Headers
			Vector rows2 = RecordUtil.buildSummaryRows(headerRows);
			TableColumn[] columns5 = new TableColumn[rows2.size()];
			for (int i = 0; i < columns5.length; i++) {
				String columnName = ((String[]) rows2.get(i))[0];
				String fieldType = ((String[]) rows2.get(i))[1];
				columns5[i] = new TableColumn(summaryTable, (fieldType
						.contains("int") || fieldType.contains("num")
						|| fieldType.contains("float")) ? SWT.RIGHT : SWT.LEFT);
				columns5[i].setResizable(true);
				// A label carrying ※ or ㊣ has the mark removed and shown as the M_x or M_ok image
				// instead; ※ is checked first, so a label with both marks keeps ㊣ in its text.
				if (columnName.contains("※")) {
					columnName = columnName.replace("※", "");
					columns5[i].setImage(DatabaseManager.imageRegistry
							.getImageByName("M_x"));
				} else if (columnName.contains("㊣")) {
					columnName = columnName.replace("㊣", "");
					columns5[i].setImage(DatabaseManager.imageRegistry
							.getImageByName("M_ok"));
				}
				columns5[i].setText(columnName);
				columns5[i].setWidth((int) (xSize * .50 / columns5.length));
			}
			this.summaryTable.setFont(DatabaseManager.fontRegistry.getFont(11));
			this.summaryTable.setHeaderVisible(true);
			this.summaryTable.setLinesVisible(true);
			this.summaryTable.addListener(SWT.SetData, new SecondaryRowFillListener(this));
			this.summaryTable.addListener(SWT.MeasureItem, new RowHeightFixListener(this));
			this.summaryTable.addListener(SWT.Selection, new SearchTriggerListener(this));
			this.summaryTable.addListener(SWT.MouseDown, new SecondaryCellClickListener(this, 0, false));

			// 功能工具列
			String[] names5 = { "整理", "上頁", "下頁", "前端", "末端", "新增",
					"刪除", "轉檔", "離開" };
			Image[] images = new Image[] {
					DatabaseManager.imageRegistry
							.getImageByName("Reflush"),
					DatabaseManager.imageRegistry
							.getImageByName("Page_up"),
					DatabaseManager.imageRegistry
							.getImageByName("Page_down"),
					DatabaseManager.imageRegistry
							.getImageByName("Page_top"),
					DatabaseManager.imageRegistry
							.getImageByName("Page_bott"),
					DatabaseManager.imageRegistry
							.getImageByName("Plus"),
					DatabaseManager.imageRegistry
							.getImageByName("Delete24"),
					DatabaseManager.imageRegistry
							.getImageByName("Excel"),
					DatabaseManager.imageRegistry
							.getImageByName("Quit") };

			// 功能工具窗格
			toolbarGroup = new Group(c3, SWT.NONE);
			// gl6 is replaced by gl4 below, which gives one grid column per tool so all nine sit
			// on one row.
			GridLayout gl6 = new GridLayout(1, false);
			toolbarGroup.setLayout(gl6);
			GridData gd5 = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1);
			toolbarGroup.setLayoutData(gd5);

			// 多欄位佈置
			GridLayout gl4 = new GridLayout();
			gl4.numColumns = names5.length;
			toolbarGroup.setLayout(gl4);
			this.toolbarGroup.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Tree4"));

			// 建立工具
			this.toolBars = new ToolBar[names5.length];
			// Each tool gets its own ToolBar holding one push item, and its listener receives the
			// item and the window title.
			for (int i = 0; i < this.toolBars.length; i++) {
				this.toolBars[i] = new ToolBar(toolbarGroup, SWT.FLAT);
				GridData gd6 = new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1);
				this.toolBars[i].setLayoutData(gd6);
				this.toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				this.toolBars[i].setBackground(new Color(display, new RGB(128,
						255, 0)));
				this.toolBars[i].setCursor(cursor);
				// 建立工具功能鍵與顯示語
				ToolItem item = new ToolItem(this.toolBars[i], SWT.PUSH);
				item.setText(names5[i]);
				item.setImage(images[i]);
				item.addSelectionListener(new ToolbarButtonListener(this, item, title));
			}
			// Traverse events on the editor shell go to EditCancelListener.
			this.shell.addListener(SWT.Traverse, new EditCancelListener(this));

			// The window opens before the tables are filled; the constructor then runs its own
			// event loop and returns only after this.shell is disposed.
			this.shell.open();
			fillMainTable();
			fillDetailTable();
			fillSummaryTable();
			while (!this.shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		}
		// This is the constructor's shell parameter, the parent window; it is enabled again once
		// the editor window has closed or setup has thrown.
		shell.setEnabled(true);
	}

	// 自動調整欄寬
	final void packColumns(Table targetTable) {
		// Each column is resized to fit its header and cell contents.
		for (TableColumn col : targetTable.getColumns()) {
			col.pack();
		}
	}

	// 填充單頭
	final void fillMainTable() {
		// Old items are removed and redraw is suspended, so the rebuild appears at once when
		// redraw is turned back on.
		mainTable.removeAll();
		mainTable.setRedraw(false);
		// match records whether a row equal to selectedKeys was found; only the first match
		// counts.
		boolean match = false;
		// List Data
		for (int i = 0; i < mainRows.size(); i++) {
			TableItem item = new TableItem(mainTable, SWT.NONE);
			// 欄位賦值
			String[] v = (String[]) mainRows.get(i);
			item.setText(v);
			// 關鍵欄搜尋
			if (!match && (selectedKeys.size() > 0)) {
				// With keys present, the first row whose cells match selectedKeys becomes
				// selectedRow, so the current record stays selected across a refill.
				if (RecordUtil.rowMatchesTable(columnDefs, selectedKeys,
						mainTable, i)) {
					match = true;
					selectedRow = i;
				}
			}
			// 顏色設定
			for (int j = 0; j < mainTable.getColumnCount(); j++) {
				TableColumn column = mainTable.getColumn(j);
				// Columns whose header contains 金額 get red text in every row.
				if (column.getText().contains("金額")) {
					item.setForeground(j, new Color(display, new RGB(255, 0, 0)));
				}
				// 移除 .jpg 字串
				if (item.getText(j).toLowerCase().endsWith(".jpg")) {
					Image im = SqlUtil.loadImage(
							item.getText(j), 54, 66);
					if (im != null) {
						item.setImage(j, im);
					}
					item.setText(j, "");
				}
			}
		}
		mainTable.setRedraw(true);
		// Scrolls to and selects selectedRow, which is either the matched row or the value it held
		// before the fill.
		mainTable.setTopIndex(selectedRow);
		mainTable.setSelection(selectedRow);

		// 未找到相符鍵值時取現行筆
		if (!match) {
			RecordUtil.getTableRowValues(columnDefs, mainTable,
					selectedRow);
		}
		// The group title shows the item count, e.g. "總筆數 25".
		topGroup.setText("總筆數 " + mainTable.getItemCount());
		packColumns(mainTable);
	}

	// 填充單身
	final void fillDetailTable() {
		this.detailTable.removeAll();
		this.detailTable.setRedraw(false);
		// Detail row i is paired with column definition i, so detailRows must not be longer than
		// columnDefs.
		for (int i = 0; i < this.detailRows.size(); i++) {
			TableItem item = new TableItem(this.detailTable, SWT.NONE);
			String[] v = (String[]) this.detailRows.get(i);
			item.setText(v);

			// 顏色定義
			Color lightGreen = new Color(Display.getDefault(), new RGB(0, 255,
					128));
			Color lightRed = new Color(Display.getDefault(), new RGB(255, 0, 0));
			Color lightPurple = new Color(Display.getDefault(), new RGB(128, 0,
					64));
			Color lightBlue = new Color(Display.getDefault(), new RGB(0, 0, 255));

			// From the definition: [0] is held as fieldName, [3] type, [9] required flag, [10] var
			// flag, [11] lookup, [12] non-store field.
			String fieldName = ((String[]) columnDefs.get(i))[0];
			String type = ((String[]) columnDefs.get(i))[3];
			String requireFlag = ((String[]) columnDefs.get(i))[9];

			// var 帶入變數時變色
			boolean var = (((String[]) columnDefs.get(i))[10].toLowerCase()
					.equals("y")) ? true : false;

			String lookup = ((String[]) columnDefs.get(i))[11];
			String nonStoreField = ((String[]) columnDefs.get(i))[12];

			// 顏色設定。 0 : 旗標, 1 : 欄位名稱, 2 : 設定值, 3 : 對應值
			item.setForeground(0, lightBlue);
			item.setBackground(1, lightGreen);
			item.setForeground(3, lightPurple);

			// 數字欄位字色設定
			if (type.contains("int") || type.contains("num")) {
				item.setForeground(2, lightRed);
			}
			// var = true 則顯示紅字
			if (var) {
				item.setForeground(1, lightRed);
			}
			// required 與 non_store_fld 旗標註記
			if (requireFlag.equals("x")) {
				item.setText(0, "★");
			} else if (fieldName.length() > 0) {
				item.setText(0, "⊙");
			} else if (lookup.length() > 0) {
				item.setText(0, "∥");
			} else if (nonStoreField.length() > 0) {
				item.setText(0, "⊕");
			}
		}
		this.detailTable.setRedraw(true);
		packColumns(detailTable);
	}

	// 填充摘要
	final void fillSummaryTable() {
		this.summaryTable.removeAll();
		this.summaryTable.setRedraw(false);
		for (int i = 0; i < this.summaryRows.size(); i++) {
			TableItem item = new TableItem(this.summaryTable, SWT.NONE);
			String[] v = (String[]) this.summaryRows.get(i);
			item.setText(v);

			// 顏色設定
			for (int j = 0; j < summaryTable.getColumnCount(); j++) {
				TableColumn column = summaryTable.getColumn(j);
				// Headers are compared exactly: 數量 is blue, 單價 purple and 金額 red; unlike the
				// header table, a label that merely contains 金額 is not coloured.
				if (column.getText().equals("數量")) {
					item.setForeground(j, new Color(display, new RGB(0, 0, 255)));
				} else if (column.getText().equals("單價")) {
					item.setForeground(j, new Color(display, new RGB(128, 0,
							128)));
				} else if (column.getText().equals("金額")) {
					item.setForeground(j, new Color(display, new RGB(255, 0, 0)));
				}
			}
		}
		this.summaryTable.setRedraw(true);
		packColumns(summaryTable);
	}

	// 跳到前一欄
	private void focusPrevious(Text[][] texts, CCombo[][] combos,
			int targetRow, int targetCol) {
		// 單身狀態下
		if (texts == detailTexts) {
			// In the detail grid only column 2 holds values, so this walks upward through the rows
			// above targetRow and focuses the first editable Text or, failing that, an existing
			// CCombo in that column.
			for (int i = targetRow - 1; i >= 0; i--) {
				// A Text that exists but is read-only falls through to the CCombo test for the
				// same row.
				if (texts[i][2] != null && texts[i][2].getEditable()) {
					texts[i][2].setFocus();
					return;
				} else if (combos[i][2] != null) {
					combos[i][2].setFocus();
					return;
				}
			}
		} else {
			// For other grids the search first runs leftward in the same row, e.g. from column 4
			// it tries 3, 2, 1 and then 0.
			for (int i = targetCol - 1; i >= 0; i--) {
				if (texts[targetRow][i] != null
						&& texts[targetRow][i].getEditable()) {
					texts[targetRow][i].setFocus();
					return;
				} else if (combos[targetRow][i] != null) {
					combos[targetRow][i].setFocus();
					return;
				}
			}
			// Next the row above is scanned from column 0 rightward, so focus lands on that row's
			// first editable cell rather than its last.
			--targetRow;
			if (targetRow >= 0) {
				for (int i = 0; i < texts[targetRow].length; i++) {
					if (texts[targetRow][i] != null
							&& texts[targetRow][i].getEditable()) {
						texts[targetRow][i].setFocus();
						return;
					} else if (combos[targetRow][i] != null) {
						combos[targetRow][i].setFocus();
						return;
					}
				}
			}
			// 單身末欄
			for (int i = detailTexts.length - 1; i >= 0; i--) {
				if (detailTexts[i][2].getEditable()) {
					detailTexts[i][2].setFocus();
					return;
				}
			}
		}
	}

	// 跳到下一欄
	final void focusNext(Text[][] texts, CCombo[][] combos,
			int targetRow, int targetCol) {
		if (texts == detailTexts) {
			// Detail grid: the search moves downward through column 2 of later rows, trying the
			// Text before the CCombo.
			for (int i = targetRow + 1; i < texts.length; i++) {
				if ((texts[i][2] != null) && texts[i][2].getEditable()) {
					texts[i][2].setFocus();
					return;
				} else if (combos[i][2] != null) {
					combos[i][2].setFocus();
					return;
				}
			}
			// Past the last detail row, focus moves into summary row 0 starting at column 1, since
			// column 0 is never a target here; with no summary grid, focus stays where it is.
			if (summaryTexts != null) {
				for (int i = 1; i < summaryTexts[0].length; i++) {
					if ((summaryTexts[0][i] != null) && summaryTexts[0][i].getEditable()) {
						summaryTexts[0][i].setFocus();
						return;
					} else if (summaryCombos[0][i] != null) {
						summaryCombos[0][i].setFocus();
						return;
					}
				}
			}
		} else {
			// Other grids: the search runs rightward in the same row, then through the next row
			// from column 0.
			for (int i = targetCol + 1; i < texts[targetRow].length; i++) {
				if ((texts[targetRow][i] != null) && texts[targetRow][i].getEditable()) {
					texts[targetRow][i].setFocus();
					return;
				} else if (combos[targetRow][i] != null) {
					combos[targetRow][i].setFocus();
					return;
				}
			}
			++targetRow;
			if (targetRow < texts.length) {
				for (int i = 0; i < texts[targetRow].length; i++) {
					if ((texts[targetRow][i] != null) && texts[targetRow][i].getEditable()) {
						texts[targetRow][i].setFocus();
						return;
					} else if (combos[targetRow][i] != null) {
						combos[targetRow][i].setFocus();
						return;
					}
				}
			}
			// Past the last cell of the last row, or when the next row has nothing editable, a
			// progress window opens; showProgress blocks in its own event loop, so this call
			// returns only after that window is disposed.
			showProgress(true);
		}
	}

	// 單身反應欄位事件
	final void handleCellEvent(Event event, Table targetTable,
			String fieldName, String type, int scale, boolean trimBlank,
			String parentLookup, String requiredField, boolean focusContinue,
			String splitPlaces, int targetRow, int targetCol, Text[][] texts,
			CCombo[][] combos) {

		// Enter 鍵確認欄位資料
		if (event.type == SWT.Traverse) {
			// Enter validates the cell; on success focus advances, and on failure it returns to
			// the same Text or CCombo so the value can be corrected.
			if (event.detail == SWT.TRAVERSE_RETURN) {
				// The widget kind is told apart by its toString, which is tested for "Text" before
				// "CCombo".
				String widgetType = event.widget.toString();
				boolean isCorrect = validateCell(widgetType, targetTable,
						fieldName, type, scale, trimBlank, parentLookup,
						requiredField, focusContinue, splitPlaces, targetRow,
						targetCol, texts, combos);
				if (isCorrect) {
					if (event.detail != SWT.TRAVERSE_ESCAPE) {
						this.focusNext(texts, combos, targetRow, targetCol);
					}
					return;
				}
				if (widgetType.contains("Text") && texts[targetRow][targetCol] != null) {
					texts[targetRow][targetCol].setFocus();
					return;
				} else if (combos[targetRow][targetCol] != null) {
					combos[targetRow][targetCol].setFocus();
					return;
				}
			}
		}
		// 編修完成
		else if (event.type == SWT.FocusOut) {
			// Leaving a cell only tints it yellow; no validation runs on focus loss.
			String widgetType = event.widget.toString();
			if (widgetType.contains("Text")) {
				if (texts[targetRow][targetCol] != null) {
					texts[targetRow][targetCol].setBackground(new Color(display, new RGB(255, 255,
							0)));
				}
				return;
			} else if (widgetType.contains("CCombo")) {
				if (combos[targetRow][targetCol] != null) {
					combos[targetRow][targetCol].setBackground(new Color(display,
							new RGB(255, 255, 0)));
				}
				return;
			}
		}
		// 選擇編輯欄位
		else if (event.type == SWT.FocusIn) {
			String widgetType = event.widget.toString();
			if (widgetType.contains("Text")) {
				// An editable Text gets the caret at its end, an orange background and its whole
				// text selected; a read-only one turns green and focus skips to the next cell.
				if ((texts[targetRow][targetCol] != null)
						&& texts[targetRow][targetCol].getEditable()) {
					// 反白
					texts[targetRow][targetCol].setSelection(texts[targetRow][targetCol]
							.getText().length());
					texts[targetRow][targetCol].setBackground(new Color(display,
							new RGB(255, 128, 0)));
					texts[targetRow][targetCol].selectAll();
				} else {
					texts[targetRow][targetCol].setBackground(new Color(display,
							new RGB(0, 255, 128)));
					focusNext(texts, combos, targetRow, targetCol);
				}
				return;
			} else if (widgetType.contains("CCombo")) {
				if ((combos[targetRow][targetCol] == null)) {
					combos[targetRow][targetCol].setBackground(new Color(display,
							new RGB(0, 255, 128)));
					focusNext(texts, combos, targetRow, targetCol);
				} else {
					// A present CCombo is tinted orange when it gains focus.
					combos[targetRow][targetCol].setBackground(new Color(display,
							new RGB(255, 128, 0)));
				}
				return;
			}
		}
	}

	// 欄位過濾旗標
	static void filterInput(VerifyEvent e, String filterFlag) {
		// Only single-character input is filtered, so empty text from deletions, multi-character
		// pastes and any flag not listed below pass unchanged; flags are case-sensitive.
		if (e.text.length() == 1 && filterFlag.length() > 0) {
			// "u" and "l" change the case of the typed character instead of rejecting it.
			if (filterFlag.equals("u")) {
				e.text = e.text.toUpperCase();
				return;
			} else if (filterFlag.equals("l")) {
				e.text = e.text.toLowerCase();
				return;
			} else if (filterFlag.equals("i")) {
				// The remaining flags accept only characters from their set; e.g. with "i", typing
				// "7" passes while "a" sets doit to false and the keystroke is dropped.
				if (("0123456789").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			} else if (filterFlag.equals("d")) {
				if (("0123456789.").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			} else if (filterFlag.equals("I")) {
				// Upper-case "I" and "D" add the minus sign to the sets of "i" and "d"; the minus
				// is accepted at any position.
				if (("-0123456789").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			} else if (filterFlag.equals("D")) {
				if (("-0123456789.").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			} else if (filterFlag.equals("t")) {
				// "t" allows digits and colon, "T" also allows slash and space, "s" allows digits
				// and underscore, and "c" allows digits and slash.
				if (("0123456789:").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			}
			// Date / Time Format
			else if (filterFlag.equals("T")) {
				if (("0123456789:/ ").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			}
			// 數字與底線
			else if (filterFlag.equals("s")) {
				if (("0123456789_").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			}
			// Date Format
			else if (filterFlag.equals("c")) {
				if (("0123456789/").indexOf(e.text) < 0) {
					e.doit = false;
				}
				return;
			}
		}
	}

	// 單身反應按鍵事件
	final void handleCellKey(KeyEvent event, Table targetTable,
			String fieldName, String type, int scale, String filterFlag,
			boolean trimBlank, String cancelUpdate, String lookupField,
			String splitPlaces, boolean upperCaseForce, String krKeyIn,
			int targetRow, int targetCol, Text[][] texts, CCombo[][] combos) {
		// Only F1, F2 and the arrow keys are handled; other keys pass through untouched.
		String widgetType = event.widget.toString();
		// F1 查詢
		if (event.keyCode == SWT.F1) {
			// With a filter flag set, F1 uses that flag as the lookup kind for lookupCell, then
			// validates the cell and moves on.
			if (widgetType.contains("Text") && (filterFlag.length() > 0)) {
				Text text = (Text) event.widget;
				this.lookupCell(texts, filterFlag, text.getText(),
						targetRow, targetCol);
				String textVal = texts[targetRow][targetCol].getText();
				texts[targetRow][targetCol].setText(textVal);
				// Arguments go by position: lookupField fills validateCell's parentLookup slot,
				// splitPlaces its requiredField slot, upperCaseForce its focusContinue slot and
				// krKeyIn its splitPlaces slot; the result is not checked, so focus moves on even
				// after a failed check.
				validateCell(widgetType, targetTable,
						fieldName, type, scale, trimBlank,
						lookupField, splitPlaces, upperCaseForce, krKeyIn,
						targetRow, targetCol, texts, combos);
				focusNext(texts, combos, targetRow, targetCol);
				return;
				// 另開執行緒處理
			} else if (widgetType.contains("Text") && cancelUpdate.length() > 0) {
				Thread r = new Thread(new MultiSelectDialog(shell, cancelUpdate,
						texts, targetRow, targetCol));
				r.start();
				copyCellToTable(targetTable, targetRow, targetCol, texts);
				focusNext(texts, combos, targetRow, targetCol);
			}
		}
		// F2 片語代入
		else if (event.keyCode == SWT.F2 && widgetType.contains("Text")) {
			Text text = (Text) event.widget;
			// F2 runs lookupCell's general branch with the kind "phrase".
			this.lookupCell(texts, "phrase", text.getText(),
					targetRow, targetCol);
			String textVal = texts[targetRow][targetCol].getText();
			texts[targetRow][targetCol].setText(textVal);
			validateCell(widgetType, targetTable,
					fieldName, type, scale, trimBlank,
					lookupField, splitPlaces, upperCaseForce,
					krKeyIn, targetRow, targetCol, texts, combos);
			focusNext(texts, combos, targetRow, targetCol);
			return;
		}
		// 上下移檢查
		else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP
				|| event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
			// Arrow keys validate first; the result is ignored, so focus moves even when the value
			// fails.
			validateCell(widgetType, targetTable,
					fieldName, type, scale, trimBlank, lookupField,
					splitPlaces, upperCaseForce, krKeyIn, targetRow,
					targetCol, texts, combos);
			if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
				focusPrevious(texts, combos, targetRow, targetCol);
				return;
			}
			if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
				// In the summary grid, Down goes straight to the same column one row lower; on the
				// last row, or in the detail grid, focusNext chooses the target.
				if (texts == this.summaryTexts) {
					if ((targetRow + 1) < texts.length) {
						texts[targetRow + 1][targetCol].setFocus();
						return;
					}
				}
				focusNext(texts, combos, targetRow, targetCol);
			}
		}
	}

	// 資料格式與空格去除
	final boolean validateCell(String widgetType, Table targetTable,
			String fieldName, String type, int scale, boolean trimBlank,
			String parentLookup, String requiredField, boolean focusContinue,
			String splitPlaces, int targetRow, int targetCol, Text[][] texts,
			CCombo[][] combos) {
		// Text cells are normalised and checked and combo cells checked; the value is then copied
		// to the table, formatted, looked up and totals are recalculated, and the return says
		// whether the value passed every check.
		String finalText = "";
		boolean isCorrect;
		// splitPlaces reads "left,right,target", where commas and @ both separate, and only a
		// three-part value has any effect; non-numeric parts throw NumberFormatException out of
		// this method.
		if (widgetType.contains("Text") && (splitPlaces.length() > 0)) {
			String[] codes = splitPlaces.replace(",", "@").split("@");
			String text = texts[targetRow][targetCol].getText();
			if (codes.length == 3) {
				// 左碼
				int leftCode = Integer.valueOf(codes[0]);
				// 右碼
				int rightCode = Integer.valueOf(codes[1]);
				// 目標欄位
				int b = Integer.valueOf(codes[2]);

				// 字串拆分
				if (b >= 0) {
					// Example "3,4,5" with text "ABC1234": the length 7 equals 3+4, so column 5
					// gets "1234" unless it already holds four characters, and this cell is cut to
					// "ABC".
					if (text.length() == (leftCode + rightCode)) {
						if (texts[targetRow][b].getText().length() != rightCode) {
							texts[targetRow][b].setText(text.substring(leftCode));

						}
					}
				}
				// Truncation to the left length applies whenever the text is longer, even without
				// a matching split and when the target index is negative.
				if (text.length() > leftCode) {
					texts[targetRow][targetCol].setText(text
							.substring(0, leftCode));
				}
			}
		}
		if (widgetType.contains("Text")) {
			String textVal = texts[targetRow][targetCol].getText();
			// 日期補足年位與分隔碼
			if (((fieldName.equals("date") || fieldName.equals("date_adv"))) && (textVal.length() >= 3)
					&& (textVal.length() < 10) && (textVal.contains("/"))) {
				String[] datePart = textVal.replace("/", "@@").split("@@");
				// 月日補零
				if (datePart.length == 2) {
					String nowYear = DbUtil.currentYear();
					String nowMonth = datePart[0];
					String nowDay = datePart[1];
					if (nowMonth.length() == 1) {
						nowMonth = "0" + nowMonth;
					}
					if (nowDay.length() == 1) {
						nowDay = "0" + nowDay;
					}
					String dateTemp = nowYear + "/" + nowMonth + "/" + nowDay;
					// The rebuilt value is used only if it is exactly 10 characters; e.g. "3/7"
					// becomes year+"/03/07" when the year has four digits, while "3/123" is left
					// as typed.
					if (dateTemp.length() == 10) {
						texts[targetRow][targetCol].setText(nowYear + "/" + nowMonth
								+ "/" + nowDay);
						textVal = nowYear + "/" + nowMonth + "/" + nowDay;
					}
				} else if (datePart.length == 3) {
					String nowYear = datePart[0];
					String nowMonth = datePart[1];
					String nowDay = datePart[2];

					// "yy/3/7" becomes "20yy/03/07"; a year typed with four digits passes
					// unchanged.
					if (nowYear.length() == 2) {
						nowYear = "20" + nowYear;
					}
					if (nowMonth.length() == 1) {
						nowMonth = "0" + nowMonth;
					}
					if (nowDay.length() == 1) {
						nowDay = "0" + nowDay;
					}
					String dateTemp = nowYear + "/" + nowMonth + "/" + nowDay;
					if (dateTemp.length() == 10) {
						texts[targetRow][targetCol].setText(nowYear + "/" + nowMonth
								+ "/" + nowDay);
						textVal = nowYear + "/" + nowMonth + "/" + nowDay;
					}
				}
			}
			// 產品編號回帶參考資料
			else if (fieldName.equals("prd_id")) {
				String productId = texts[targetRow][targetCol].getText();
				// An emptied product id clears this cell and every cell to its right in the row.
				if (productId.length() == 0) {
					texts[targetRow][targetCol].setText("");
					for (int i = targetCol; i < texts[targetRow].length; i++) {
						texts[targetRow][i].setText("");
					}
				} else if (productId.length() > 0) {
					// Otherwise the product info fills the cells 1, 2 and 4 columns to the right
					// from entries 0, 1 and 2, but only where those cells are empty or the price
					// parses to 0.
					String[] prdInfo = ReturnSlipReport
							.getProductInfo(productId);
					String comboV = texts[targetRow][targetCol + 1].getText();
					String colorV = texts[targetRow][targetCol + 2].getText();
					String extraF_V = texts[targetRow][targetCol + 4].getText();
					// A non-empty price is written back through String.valueOf(double), so "12"
					// becomes "12.0"; non-numeric text throws NumberFormatException.
					double priceV = (extraF_V.length() > 0) ? Double
							.valueOf(extraF_V) : 0;
					texts[targetRow][(targetCol + 1)]
							.setText((comboV.length() == 0) ? prdInfo[0]
									: comboV);
					texts[targetRow][(targetCol + 2)]
							.setText((colorV.length() == 0) ? prdInfo[1]
									: colorV);
					texts[targetRow][(targetCol + 4)]
							.setText((priceV == 0) ? prdInfo[2]
									: String.valueOf(priceV));
					// These four cells are copied to summaryTable whatever targetTable is.
					copyCellToTable(summaryTable, targetRow, targetCol, texts);
					copyCellToTable(summaryTable, targetRow, (targetCol + 1),
							texts);
					copyCellToTable(summaryTable, targetRow, (targetCol + 2),
							texts);
					copyCellToTable(summaryTable, targetRow, (targetCol + 4),
							texts);
				}
			}
			// RecordUtil.validateField decides acceptance, and a rejected value becomes empty
			// text.
			isCorrect = RecordUtil.validateField(this.shell, fieldName, textVal,
					true, trimBlank);
			finalText = isCorrect ? textVal : "";
		} else {
			// For combo cells, the combo text is replaced by the accepted value (or empty) and
			// copied straight into the table item.
			String comboVal = combos[targetRow][targetCol].getText();
			isCorrect = RecordUtil.validateField(this.shell, fieldName, comboVal,
					true, trimBlank);
			finalText = isCorrect ? comboVal : "";
			combos[targetRow][targetCol].setText(finalText);
			if (combos[targetRow][targetCol] != null) {
				targetTable.getItems()[targetRow].setText(targetCol,
						combos[targetRow][targetCol].getText());
				TableColumn column = targetTable.getColumn(targetCol);
				column.pack();
			}
		}
		// The editor text is set and copied to the table before currency formatting, so the table
		// item holds the unformatted value and only the editor shows the formatted one.
		texts[targetRow][targetCol].setText(finalText);
		copyCellToTable(targetTable, targetRow, targetCol, texts);
		// Any type without "var" in its name is formatted with DbUtil.formatCurrency at the given
		// scale.
		if (!type.contains("var")) {
			texts[targetRow][targetCol].setText(DbUtil.formatCurrency(
					texts[targetRow][targetCol].getText(), scale));
		}
		// 代入對應資料
		if (parentLookup.length() > 0) {
			if (finalText.length() > 0) {
				// 資料查詢
				String lookupVal = RecordUtil.queryLookupValue(this.conn,
						parentLookup, finalText);
				if (lookupVal == null) {
					MessageBox dialog = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
					dialog.setText("");
					dialog.setMessage("無此編號 : " + finalText + "\n\n");
					dialog.open();
					isCorrect = false;
				} else {
					texts[targetRow][(targetCol + 1)].setText(lookupVal);
					if (lookupVal.length() > 0) {
						copyCellToTable(targetTable, targetRow, (targetCol + 1),
								texts);
					}
				}
			} else {
				texts[targetRow][(targetCol + 1)].setText("");
			}
		}
		// 查詢對應資料回填
		if ((requiredField.length() > 0) && (finalText.length() > 0)) {
			// 順次為 (查詢表名, 查詢鍵碼欄, 對應欄位, 回押欄位)
			String[] fields = requiredField.replace(",", "@").split("@");
			if (fields.length >= 4) {
				// 主表名
				String parentTable = fields[0];
				// 查詢欄位
				String lookupFld = fields[1];
				// 對應欄位
				String findFld = fields[2];
				// 回押欄位
				int fillFld = Integer.valueOf(fields[3]);
				PreparedStatement st = null;
				try {
					st = conn.prepareStatement("select " + findFld
							+ " from " + parentTable + " where " + lookupFld
							+ "=?");
					st.setString(1, finalText);
					String fetchValue = "";
					ResultSet rs;
					rs = st.executeQuery();
					if (rs.next()) {
						fetchValue = rs.getString(1);
					}
					rs.close();
					// The fetched value is written only into an empty or numeric-zero target, so
					// "0.00" is replaced but "5" is kept; a negative index skips the write.
					if ((fetchValue.length() > 0) && (fillFld >= 0)) {
						// 原本空白或為'0'則回填
						if ((texts[targetRow][fillFld].getText().length() == 0)
								|| (DbUtil.isNumeric(texts[targetRow][fillFld]
										.getText()) && (Double
										.valueOf(texts[targetRow][fillFld]
												.getText()) == 0))) {
							texts[targetRow][fillFld].setText(fetchValue);
						}
					}
				} catch (Exception e) {
					// Lookup failures are printed and leave isCorrect unchanged.
					System.err.println(SqlUtil.getClassName()
							+ "."
							+ Thread.currentThread().getStackTrace()[1]
									.getMethodName() + "  : " + e);
				} finally {
					// If prepareStatement failed, st is still null, and the exception from closing
					// it is swallowed by the empty catch.
					try {
						st.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		// 不可為空白
		if (focusContinue && (finalText.length() == 0)) {
			// focusContinue makes the field mandatory: an empty result shows a message and fails
			// the check.
			MessageBox dialog2 = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			dialog2.setText("");
			dialog2.setMessage("此欄位必須要有資料!!\n\n");
			dialog2.open();
			isCorrect = false;
		}
		// 單身累計
		RecordDb.recalcAmounts(this.detailTexts, this.summaryTexts);
		if (targetTable == summaryTable) {
			// For summary edits, columns 5 to 9 of the row are copied to the table items so the
			// recalculated values become visible.
			copyCellToTable(summaryTable, targetRow, 5, summaryTexts);
			copyCellToTable(summaryTable, targetRow, 6, summaryTexts);
			copyCellToTable(summaryTable, targetRow, 7, summaryTexts);
			copyCellToTable(summaryTable, targetRow, 8, summaryTexts);
			copyCellToTable(summaryTable, targetRow, 9, summaryTexts);
		}
		// isCorrect can still be lowered by the lookup or mandatory checks after validateField has
		// accepted the value.
		return isCorrect;
	}

	/**
	 * Copies one editor cell into the same row and column of the table and packs that column; null
	 * editor cells are skipped, and the table must already have an item at targetRow.
	 */
	final void copyCellToTable(Table targetTable, int targetRow,
			int targetCol, Text[][] texts) {
		if (texts[targetRow][targetCol] != null) {
			targetTable.getItems()[targetRow].setText(targetCol,
					texts[targetRow][targetCol].getText());
			TableColumn column = targetTable.getColumn(targetCol);
			column.pack();
		}
	}

	/**
	 * Opens a picker or selection window matching the lookup kind in fieldName and writes its
	 * result into the editor grid; each window runs on a new thread, and its result is read from
	 * DatabaseManager.queryState right after start, without waiting for that thread.
	 */
	final void lookupCell(Text[][] texts, String fieldName,
			String currentText, int targetRow, int targetCol) {
		// 日期
		if (fieldName.equals("date") || fieldName.equals("date_time")
				|| fieldName.equals("time") || fieldName.equals("shift")
				|| fieldName.equals("month") || fieldName.equals("month_tw")) {
			// The picker is placed as if it were half the shell height in size; e.g. a 1920x972
			// shell at 0,0 gives x = (1920-486)/2 = 717 and y = (972-486)/2 = 243.
			int xPos = (this.shell.getBounds().x + Math.max(0,
					((this.shell.getBounds().width - (this.shell.getBounds().height / 2)) / 2)));
			int yPos = (this.shell.getBounds().y + Math.max(0,
					((this.shell.getBounds().height - (this.shell.getBounds().height / 2)) / 2)));
			Thread runner = new Thread(new DateTimePickerDialog(this.shell,
					xPos, yPos, fieldName, currentText));
			runner.start();
			String temp = DatabaseManager.queryState.getValue();
			// The string "null" clears the cell, an empty result leaves it alone, and anything
			// else replaces it.
			if (temp.equals("null")) {
				texts[targetRow][targetCol].setText("");
			} else if (temp.length() > 0) {
				texts[targetRow][targetCol].setText(temp);
			}
			texts[targetRow][targetCol].setFocus();
		}
		// 廠商登錄單編號
		else if (fieldName.equals("supply_purch_id")) {
			// The query text joins the value cell of detail row 4 and the typed text with "@@", so
			// the detail grid must have at least five rows.
			String compositeV = detailTexts[4][2].getText() + "@@"
					+ currentText;
			Thread runner = new Thread(new QuickSelectWindow(this.shell,
					fieldName, compositeV));
			runner.start();
			Vector v = DatabaseManager.queryState.getResults();
			// At least eight result entries are needed; entry 3 is replaced with the product info
			// for the id in entry 2, then entries 0 to 7 fill columns 1 to 8 of the row regardless
			// of targetCol and are copied to summaryTable.
			if (v.size() >= 8) {
				String target = (String) v.get(0);
				// "null" clears this cell and the next one only.
				if (target.equals("null")) {
					texts[targetRow][targetCol].setText("");
					texts[targetRow][(targetCol + 1)].setText("");
				} else if (target.length() > 0) {
					String productId = (String) v.get(2);
					String[] prdInfo = ReturnSlipReport
							.getProductInfo(productId);
					v.set(3, prdInfo[0]);
					for (int i = 1; i <= 8; i++) {
						texts[targetRow][i].setText((String) v.get(i - 1));
						copyCellToTable(summaryTable, targetRow, i, texts);
					}
				}
			}
			texts[targetRow][targetCol].setFocus();
		}
		// 產品編號查詢
		else if (fieldName.equals("prd_id")) {
			Thread runner = new Thread(new QuickSelectWindow(this.shell,
					fieldName, currentText));
			runner.start();
			Vector v = DatabaseManager.queryState.getResults();
			if (v.size() > 0) {
				String target = (String) v.get(0);
				if (target.equals("null")) {
					texts[targetRow][targetCol].setText("");
					for (int i = targetCol; i < texts[targetRow].length; i++) {
						texts[targetRow][i].setText("");
					}
				} else if (target.length() > 0) {
					texts[targetRow][targetCol].setText(target);
					// 回帶參考資料
					String productId = target;
					String[] prdInfo = ReturnSlipReport
							.getProductInfo(productId);
					String comboV = texts[targetRow][targetCol + 1].getText();
					String colorV = texts[targetRow][targetCol + 2].getText();
					String extraF_V = texts[targetRow][targetCol + 4].getText();
					double priceV = (extraF_V.length() > 0) ? Double
							.valueOf(extraF_V) : 0;
					// If the chosen id equals what was typed, existing neighbour values are kept
					// where set; choosing a different product overwrites columns +1, +2 and +4
					// with its info.
					if (target.equals(currentText)) {
						texts[targetRow][(targetCol + 1)]
								.setText((comboV.length() == 0) ? prdInfo[0]
										: comboV);
						texts[targetRow][(targetCol + 2)]
								.setText((colorV.length() == 0) ? prdInfo[1]
										: colorV);
						texts[targetRow][(targetCol + 4)]
								.setText((priceV == 0) ? prdInfo[2]
										: String.valueOf(priceV));
					} else {
						texts[targetRow][(targetCol + 1)].setText(prdInfo[0]);
						texts[targetRow][(targetCol + 2)].setText(prdInfo[1]);
						texts[targetRow][(targetCol + 4)].setText(prdInfo[2]);
					}
					copyCellToTable(summaryTable, targetRow, targetCol, texts);
					copyCellToTable(summaryTable, targetRow, (targetCol + 1),
							texts);
					copyCellToTable(summaryTable, targetRow, (targetCol + 2),
							texts);
					copyCellToTable(summaryTable, targetRow, (targetCol + 4),
							texts);
				}
			}
			texts[targetRow][targetCol].setFocus();
		}
		// 聯絡地址
		else if (fieldName.equals("address_type2")) {
			// Same composite query text as supply_purch_id, but the chosen value is copied to
			// detailTable instead.
			String compositeV = detailTexts[4][2].getText() + "@@"
					+ currentText;
			Thread runner = new Thread(new QuickSelectWindow(this.shell,
					fieldName, compositeV));
			runner.start();
			Vector v = DatabaseManager.queryState.getResults();
			if (v.size() > 0) {
				String target = (String) v.get(0);
				if (target.equals("null")) {
					texts[targetRow][targetCol].setText("");
				} else if (target.length() > 0) {
					texts[targetRow][targetCol].setText(target);
					copyCellToTable(detailTable, targetRow, targetCol, texts);
				}
			}
			texts[targetRow][targetCol].setFocus();
		}
		// 一般查詢, (-1) : 合併上一筆資料
		else if (fieldName.length() > 0) {
			// A "(-1)" marker is removed from the kind and, below row 0, the same column of the
			// row above is prefixed; e.g. "A01" above and "5" typed gives "A01@@5".
			if (fieldName.contains("(-1)")) {
				fieldName = fieldName.replace("(-1)", "");
				if (targetRow - 1 >= 0) {
					// 合併查詢參數 @@號隔開
					currentText = texts[targetRow - 1][targetCol].getText()
							+ "@@" + currentText;
				}
			}
			Thread runner = new Thread(new QuickSelectWindow(this.shell,
					fieldName, currentText));
			runner.start();
			Vector v = DatabaseManager.queryState.getResults();
			if (v.size() > 0) {
				String target = (String) v.get(0);
				if (target.equals("null")) {
					texts[targetRow][targetCol].setText("");
				} else if (target.length() > 0) {
					texts[targetRow][targetCol].setText(target);
				}
			}
			texts[targetRow][targetCol].setFocus();
		}
	}

	// 插入空白列, 其下資料下移
	static void shiftRowsDown(Text[][] texts, int targetRow) {
		// Rows from targetRow to the second-to-last move down by one, starting from the bottom so
		// nothing is copied twice; the last row's old values are overwritten, e.g. with 10 rows
		// and target 3, rows 3-8 move to 4-9.
		for (int k = texts.length - 2; k >= targetRow; k--) {
			// Column 0 is never moved or cleared.
			for (int i = 1; i < texts[k].length; i++) {
				String h = texts[k][i].getText();
				texts[k + 1][i].setText(h);
			}
		}
		for (int i = 1; i < texts[targetRow].length; i++) {
			texts[targetRow][i].setText("");
		}
		// Focus goes to column 1 of the emptied row.
		texts[targetRow][1].setFocus();
	}

	// 單身清除
	static void clearRow(Text[][] texts, int targetRow) {
		// Clears columns 1 onward and leaves column 0.
		for (int i = 1; i < texts[targetRow].length; i++) {
			texts[targetRow][i].setText("");
		}
	}

	// 編修值回寫單頭現行筆
	final void applyCheckedRows() {
		// With no header rows there is no current row to write into.
		if (mainTable.getItemCount() == 0) {
			return;
		}
		// RecordDb.columnIndexes lists which detail rows are written back; their values go into
		// consecutive header columns in detail-row order.
		int[] specialIndexes = RecordDb.columnIndexes(recordType);
		int mainColIndex = 0;

		String tempCode;
		String tempContent;
		boolean matched;
		// One detail row is read per detail table item, so detailTexts must have at least that
		// many rows.
		for (int i = 0; i < detailTable.getItemCount(); i++) {
			tempCode = (detailTexts[i][2]).getText();
			tempContent = (detailTexts[i][3]).getText();
			matched = false;
			for (int j = 0; j < specialIndexes.length; j++) {
				if (i == specialIndexes[j]) {
					matched = true;
					break;
				}
			}

			if (!matched) {
				continue;
			}
			mainTable.getItem(selectedRow).setText(mainColIndex,
					tempCode);
			mainColIndex++;
			// When element 13 of the row's definition is set, the mapped value in column 3 also
			// takes the next header column; e.g. indexes {0,2} with element 13 set only for row 2
			// write row 0's value to column 0, row 2's value to column 1 and its mapped value to
			// column 2.
			String extraField = ((String[]) columnDefs.get(i))[13];
			if (extraField.length() > 0) {
				mainTable.getItem(selectedRow).setText(mainColIndex,
						tempContent);
				mainColIndex++;
			}
		}
	}

	final void showProgress(boolean fullLoad) {
		try {
			Display display = Display.getDefault();
			// A separate top-level 300x60 shell is centered on the first monitor, e.g. at 810,510
			// on a 1920x1080 monitor.
			final Shell progressShell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();

			int xSize = 300;
			int ySize = 60;
			progressShell.setSize(xSize, ySize);
			int xPos = (monitors[0].getBounds().x + Math.max(0,
					((monitors[0].getBounds().width - xSize) / 2)));
			int yPos = (monitors[0].getBounds().y + Math.max(0,
					((monitors[0].getBounds().height - ySize) / 2)));
			progressShell.setBounds(xPos, yPos, xSize, ySize);
			progressShell.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Tree3"));
			// 進度指示器
			ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
			progressBar.setBounds(6, 6, 280, 46);
			// ProgressBarUpdateThread receives the display, bar, shell and the fullLoad flag.
			Thread ticker = new ProgressBarUpdateThread(this, display,
					progressBar, progressShell, fullLoad);
			ticker.start();
			progressShell.setActive();
			progressShell.open();
			// This nested loop blocks the caller until progressShell is disposed, which this
			// method never does itself; exceptions are dropped silently.
			while (!progressShell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
		}
	}

	// 編修狀態
	final void setEditing(boolean editing) {
		// false enters edit mode: the header and toolbar groups, the selection, range, search and
		// call buttons and every toolbar are disabled, the edit buttons enabled, and the detail
		// title asks for Esc; true restores browsing and the prompt.
		if (!editing) {
			this.topGroup.setEnabled(false);
			this.toolbarGroup.setEnabled(false);
			this.saveButton.setEnabled(true);
			this.noSaveButton.setEnabled(true);
			this.insertButton.setEnabled(true);
			this.deleteButton.setEnabled(true);
			// assembleButton is toggled even while it is hidden.
			this.assembleButton.setEnabled(true);
			this.selectAllButton.setEnabled(false);
			this.deselectAllButton.setEnabled(false);
			this.reverseSelectButton.setEnabled(false);
			this.rangeButton.setEnabled(false);
			this.searchButton.setEnabled(false);
			// Call buttons exist only for the type that created them, hence the null test.
			if (callButtons != null) {
				for (int i = 0; i < this.callButtons.length; i++) {
					this.callButtons[i].setEnabled(false);
				}
			}
			for (int i = 0; i < this.toolBars.length; i++) {
				this.toolBars[i].setEnabled(false);
			}
			this.bottomGroup.setText("按<Esc>結束編輯");
		} else {
			this.topGroup.setEnabled(true);
			this.toolbarGroup.setEnabled(true);
			this.saveButton.setEnabled(false);
			this.noSaveButton.setEnabled(false);
			this.insertButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
			this.assembleButton.setEnabled(false);
			this.selectAllButton.setEnabled(true);
			this.deselectAllButton.setEnabled(true);
			this.reverseSelectButton.setEnabled(true);
			this.rangeButton.setEnabled(true);
			this.searchButton.setEnabled(true);
			if (callButtons != null) {
				for (int i = 0; i < this.callButtons.length; i++) {
					this.callButtons[i].setEnabled(true);
				}
			}
			for (int i = 0; i < this.toolBars.length; i++) {
				this.toolBars[i].setEnabled(true);
			}
			this.bottomGroup.setText(this.prompt);
		}
	}

	// 是否可儲存
	final boolean canSave() {
		// A non-empty value in column 2 of the void_time row marks a voided slip, and saving stops
		// with a message.
		String text = RecordUtil.getCellTextByName(columnDefs,
				"void_time", this.detailTable, 2);
		if (text.length() > 0) {
			MessageBox dialog = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
			dialog.setText("");
			dialog.setMessage("本單已作廢\n\n");
			dialog.open();
			return false;
		}
		// The date row's value must also pass ConfigHolder.checkDateLimit, which is given the
		// editor shell.
		String currentTime = RecordUtil.getCellTextByName(columnDefs,
				"date", this.detailTable, 2);
		ConfigHolder project = DatabaseManager.configHolder;
		if (!ConfigHolder.checkDateLimit(this.shell,
				currentTime)) {
			return false;
		}
		// Reached only when both checks pass.
		return true;
	}
}
