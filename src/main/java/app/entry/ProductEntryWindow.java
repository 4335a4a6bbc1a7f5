/*
 * Builds and runs a two-pane data-entry window for one form. The left table lists records loaded
 * through RecordManager, the right table shows the selected record's fields one per row, and a
 * bottom row of toolbar items is handled by NavigationSelectionAdapter. The constructor works in a
 * fixed order: it builds column definitions and key columns from the form key, loads the list rows
 * and the values of row 0, lays out widgets and listeners, fills both tables, then runs the SWT
 * event loop until the window closes. Listener classes receive this instance and use its
 * package-private fields and helpers. Cell editing works on parallel Text and CCombo grids indexed
 * by detail row and column, with column 2 holding the editable value.
 */
package app.entry;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.FtpProgressDialog;
import app.common.SqlUtil;
import app.dbtable.TableDataUtil;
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
 * 產品基本資料編輯主視窗
 */
public final class ProductEntryWindow extends Thread implements Runnable {
	Shell shell;
	Display display;
	private Cursor cursor;
	Group topGroup, detailGroup, toolGroup;
	Table topTable, detailTable;
	Vector topRows = new Vector(); //在top_table中要顯示的資料.
	Vector detailRows; //要顯示在detail_table中的資料.
	/**
	 * Field definitions as String arrays; detail row i is described by entry i, and
	 * reloadDetailTable reads indexes 0, 3, 9, 10, 11 and 12 of each entry.
	 */
	Vector<String[]> columnDefs;
	Connection conn;
	int pageSize = 30;
	int detailCount = 20; //detail_table中的資料筆數
	String keyClause = ""; //資料範圍的 where 子句
	int dir = SWT.UP; //設定column資料排序的方式
	/**
	 * Index into topTable of the row whose record fills detailTable; reloadTopTable recomputes it
	 * from matchedRows.
	 */
	int selectedRow = 0;
	String formKey;
	/**
	 * Values of the selected row, used by reloadTopTable to find that row again after a reload.
	 */
	Vector matchedRows = new Vector();
	Vector keyColumns;
	Vector groupColumns;
	Button saveButton, discardButton, selectAllButton, deselectAllButton, invertButton, rangeButton, searchButton;
	Button[] actionButtons; // 功能按鈕陣列.
	ToolBar[] toolBars;
	boolean editing = false;
	boolean locked = false;
	private String prompt = ""; //顯示在detailGroup 欄位輸入提示字串
	/**
	 * Rows match detailTable rows and column 2 is the editable value; focusPrevious, focusNext and
	 * validateCell all index it this way.
	 */
	Text[][] cellTexts; //儲存格編輯用 Text 陣列
	CCombo[][] cellCombos; //儲存格編輯用 CCombo 陣列

	/** 產品基本資料編輯主視窗 */
	public ProductEntryWindow(Shell parent_shell, String subclass_name, Connection connection, String form_key,
			boolean multi_select, boolean editable, double wgt_n, double wgt_i, double wgt_d, int detail_count) {

		// A value from 1 to 3 picks one of the "Tree1" to "Tree3" images, used as the background
		// for the inner composite, topGroup and detailGroup; toolGroup always uses "Tree4".
		Random random = new Random();
		int style = random.nextInt(3) + 1; //擇一賦予Group物件背景圖的id值

		conn = connection;
		formKey = form_key;
		String dflt_data_str = "";

		// Only form keys with this prefix get a field spec. Its entries are separated by ';' and
		// split into 46 items when passed to readTableColumns; the trailing number on each line is
		// that entry's index.
		if (formKey.startsWith("d_prd_2"))
			dflt_data_str =

					"產品編號%(x)(u)(r)(m)#prd_id#;" + // 0
							"產品類別%(r)(m)(u)#cate_id#*d_cate,cate_id,cate_cname,類別名稱*;" + // 1 類別下拉選單
							"單位%(u)#unit_id#;" + // 2.
							"重量(克)%(d);" + // 3
							"單位-包裝%| ,包,袋,盒,束,捲,罐,箱,片,PCS|;" + // 4
							"重量(克)-包裝%(d);" + // 5
							"單位-轉換%(i);" + // 6
							"庫位%(i);" + // 7
							"售價USD%(d);" + // 8
							"期初成本%(d);" + // 9
							"標準成本%(d);" + // 10
							"加工費用%(d);" + // 11
							"名稱規格%(m)(r);" + // 12
							"中文名稱%(m)(r);" + // 13
							"內部圖號%(u);" + // 14
							"內版%(u);" + // 15
							"外部圖號%(u);" + // 16
							"外版%(u);" + // 17
							"製程規格編號%(u);" + // 18
							"良率%(d);" + // 19
							"良率_半成品1%(d);" + // 20
							"半成品1編號%;" + // 21
							"良率_半成品2(d)%;" + // 22
							"半成品2編號%(u);" + // 23
							"內部圖%;" + // 24
							"外部圖%;" + // 25
							"工程圖%;" + // 26
							"打M(印S)字內容%;" + // 27
							"產品描述1%;" + // 28
							"產品描述2%;" + // 29
							"產品描述3%;" + // 30
							"產品描述4%;" + // 31
							"產品描述5%;" + // 32
							"安全存量%(i);" + // 33
							"期初庫存(總倉)%(d)(1)(x);" + // 34
							"異動數量(總倉)%(d)(1)(x);" + // 35
							"即時庫存(總倉)%(d)(1)(x);" + // 36

							"期初庫存(A倉)%(d)(1)(x);" + // 37
							"異動數量(A倉)%(d)(1)(x);" + // 38
							"即時庫存(A倉)%(d)(1)(x);" + // 39

							"期初庫存(B倉)%(d)(1)(x);" + // 40
							"異動數量(B倉)%(d)(1)(x);" + // 41
							"即時庫存(B倉)%(d)(1)(x);" + // 42

							"期初庫存(C倉)%(d)(1)(x);" + // 43
							"異動數量(C倉)%(d)(1)(x);" + // 44
							"即時庫存(C倉)%(d)(1)(x)"; // 45

		// 功能按鈕物件陣列
		Vector label_data = new Vector();
		// Button order here sets both the layout order and the label each ActionSelectionAdapter
		// receives, so the handler is matched by label text.
		if (formKey.startsWith("d_prd_2")) {
			label_data.addElement("產品類別");
			label_data.addElement("期初庫存");
			label_data.addElement("顯示內部圖");
			label_data.addElement("顯示外部圖");
			label_data.addElement("顯示工程圖");
			label_data.addElement("複製產品編號");
			label_data.addElement("載入安全存量");
		}
		// Stays null when the form key matches no labels, which is why every later loop over
		// actionButtons checks for null first.
		if (label_data.size() == 0)
			actionButtons = null;
		else
			actionButtons = new Button[label_data.size()];

		// column_id 陣列
		int[] unfilled_column_indices = new int[1];
		if (formKey.startsWith("d_prd_2")) {
			unfilled_column_indices = new int[] { 0, 12, 13 };
		}

		// Each element is a three-string array: a column name followed by the configured customer
		// id twice. These are merged with the editable rows into keyColumns.
		Vector literal_fields = new Vector();
		if (formKey.startsWith("d_prd_2"))
			literal_fields.addElement(new String[] { "cust_id",
					DatabaseManager.configHolder.getCustomerId(), DatabaseManager.configHolder.getCustomerId() });

		//欄位定義物件陣列建立
		columnDefs = RecordManager.readTableColumns(conn, formKey,
				formKey.startsWith("d_prd_2") ? dflt_data_str.split(";") : null);
		prompt = "※修改資料直接點選欄位※";
		//必要鍵值欄位陣列建立
		keyColumns = RecordManager.mergeEditableRows(columnDefs, literal_fields);
		groupColumns = RecordManager.selectColumnsByIndex(columnDefs, unfilled_column_indices);

		//where 子句建立, 確定資料範圍
		keyClause = RecordManager.buildRangeCondition(formKey, keyColumns);

		// List data is loaded before any widget exists, so a slow query delays the window from
		// appearing.
		topRows = RecordManager.loadWithProgress(conn, formKey, columnDefs, keyClause);

		selectedRow = 0;//預設第0列
		// The record at list row 0 is fetched first; detailCount then equals the number of field
		// rows returned for it.
		matchedRows = RecordManager.rowValuesAt(columnDefs, topRows, selectedRow);

		detailRows = RecordManager.fetchRecordValues(conn, formKey, columnDefs, matchedRows);
		detailCount = detailRows.size();

		// The whole widget build and the event loop share this try, so an exception anywhere skips
		// the remaining setup and drops to the re-enable of the parent shell.
		try {
			display = Display.getDefault();
			shell = new Shell(parent_shell, SWT.BORDER | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			Monitor[] montors = display.getMonitors();
			// The width is the full width of the first monitor and the height is 90% of its
			// height. For a 1920x1080 monitor the shell is 1920x972, so x0 = x + 0 and y0 = y +
			// (1080 - 972) / 2 = y + 54.
			int shell_width = (int) Math.round((double) montors[0].getBounds().width);
			int shell_height = (int) Math.round(montors[0].getBounds().height * 0.9); // 高度為螢幕的 90%

			shell.setLayout(new GridLayout(1, false));
			shell.setSize(shell_width, shell_height);

			// 視窗顯示在螢幕中央
			int x0 = montors[0].getBounds().x + Math.max(0, (montors[0].getBounds().width - shell_width) / 2);
			int y0 = montors[0].getBounds().y + Math.max(0, (montors[0].getBounds().height - shell_height) / 2);

			shell.setBounds(x0, y0, shell_width, shell_height);
			shell.setBackground(new Color(display, new RGB(0, 64, 0)));
			shell.setText(subclass_name);

			// 容器 -- 將各個Group物件加入.
			Composite innerComposite = new Composite(shell, SWT.NONE);
			// This FillLayout is replaced four lines later by a two-column GridLayout; only the
			// last setLayout takes effect. topGroup and detailGroup then sit side by side, and
			// toolGroup spans both columns below them.
			innerComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
			innerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			innerComposite.setLayout(gridLayout);
			// 設定背景圖
			innerComposite.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + style));

			// 上部群組--資料瀏覽main table
			topGroup = new Group(innerComposite, SWT.NONE);
			topGroup.setLayout(new GridLayout(4, false));
			topGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			topGroup.setText("");
			// 設定背景圖
			topGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + style));

			// SWT.CHECK gives each list row a check box, separate from the single full-row
			// selection.
			topTable = new Table(topGroup, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.SINGLE
					| SWT.H_SCROLL);
			GridData tgd = new GridData((GridData.FILL_BOTH));
			topTable.setLayoutData(tgd);
			topTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			topTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// Replaces the layout data set just above, so the table spans all four columns of
			// topGroup's grid while the buttons fill the rows under it.
			topTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

			// 建立欄位
			Vector column_label_data = RecordManager.selectedColumnPairs(formKey, columnDefs);
			final TableColumn columns[] = new TableColumn[column_label_data.size()];
			for (int i = 0; i < columns.length; i++) {
				final int idx = i;
				String item_text = ((String[]) column_label_data.get(i))[0];
				String item_type = ((String[]) column_label_data.get(i))[1];
				columns[i] = new TableColumn(topTable, (item_type.startsWith("int")
						|| item_type.startsWith("num") || item_type.startsWith("float")) ? SWT.RIGHT : SWT.LEFT);
				columns[i].setResizable(true);
				columns[i].setText(item_text);
				// Each column starts with an equal share of half the shell width, for example 1920
				// * 0.5 / 8 = 120 pixels for eight columns; packColumns resizes them after the
				// data is loaded.
				columns[i].setWidth((int) (shell_width * 0.5 / columns.length));
				ProgressDialogOpener altSortListener = new ProgressDialogOpener(this, idx);
				// Headers containing '|' get neither a sort tooltip nor a sort listener.
				if (columns[i].getText().contains("|") == false) {
					// dir is still SWT.UP here, so every tooltip gets the first text.
					columns[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
					columns[i].addListener(SWT.Selection, altSortListener);
				}
			}

			// 指定SortColumns, SortDirection
			topTable.setSortColumn(columns[0]);
			topTable.setSortDirection(SWT.UP);

			// 指定字型
			topTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			topTable.setHeaderVisible(true);
			topTable.setLinesVisible(true);

			topTable.addListener(SWT.SetData, new CachedItemTextListener(this));
			topTable.addListener(SWT.MeasureItem, new MeasureItemListener(this));
			topTable.addListener(SWT.Selection, new SelectionRefreshListener(this));

			// 全選按鈕
			selectAllButton = new Button(topGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new SelectAllAdapter(this));

			// 全不選按鈕
			deselectAllButton = new Button(topGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new DeselectAllAdapter(this));

			// 反向選按鈕
			invertButton = new Button(topGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			invertButton.setText("反向選");
			invertButton.setCursor(cursor);
			invertButton.addSelectionListener(new InvertSelectionAdapter(this));

			// 範圍按鈕
			rangeButton = new Button(topGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new SyncDataAdapter(this));

			// 搜尋按鈕
			searchButton = new Button(topGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(new SearchDataAdapter(this));

			// 產生功能按鈕
			if (actionButtons != null) {
				for (int i = 0; i < actionButtons.length; i++) {
					String button_label = (String) label_data.get(i);
					actionButtons[i] = new Button(topGroup, SWT.PUSH | SWT.CENTER | SWT.BORDER);
					actionButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					actionButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
					actionButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
					actionButtons[i].setText(button_label);
					actionButtons[i].setCursor(cursor);
					actionButtons[i].addSelectionListener(new ActionSelectionAdapter(this, button_label));
				}
			}

			// 下部群組--資料編輯detail table
			detailGroup = new Group(innerComposite, SWT.NONE);
			detailGroup.setLayout(new GridLayout(2, false));
			detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			detailGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
			detailGroup.setText(prompt);
			detailGroup.setEnabled(true);
			// 設定背景圖
			detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + style));

			detailTable = new Table(detailGroup, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE
					| SWT.H_SCROLL);
			GridData dgd = new GridData((GridData.FILL_BOTH));
			detailTable.setLayoutData(dgd);
			// 設定游標樣式
			detailTable.setCursor(cursor);
			detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

			// Column 0 receives a marker symbol and colors in reloadDetailTable, column 2 holds
			// the editable value, and columns 1 and 3 are labelled with a ※ mark.
			final String[] detail_columns = { " ", "欄位名稱※", "設定值", "對應值※" };
			TableColumn dcolumns[] = new TableColumn[detail_columns.length];
			for (int i = 0; i < detail_columns.length; i++) {
				// 第0欄位為置中欄位(SWT.CENTER).
				dcolumns[i] = new TableColumn(detailTable, i == 0 ? SWT.CENTER : SWT.LEFT);
				dcolumns[i].setText(detail_columns[i]);
				dcolumns[i].setWidth((int) (shell_width * 0.5 / detail_columns.length));
				dcolumns[i].setResizable(true);
			}
			// 指定字型
			detailTable.setFont(DatabaseManager.fontRegistry.getFont(9));
			detailTable.setHeaderVisible(true);
			detailTable.setLinesVisible(true);

			detailTable.addListener(SWT.SetData, new ItemTextListener(this));
			detailTable.addListener(SWT.MouseDown, new CellClickListener(this, false));
			detailTable.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));
			// reloadDetailTable later removes all items and recreates one TableItem per detail
			// row, so this count is replaced by that fill.
			detailTable.setItemCount(detailRows.size());

			//TableCursor & CellEditor 建立--------------------------------
			ShellDisposeListener refresh_magnifier_listener = new ShellDisposeListener(this);
			TooltipListener detailListener = new TooltipListener(this, refresh_magnifier_listener);
			detailTable.addListener(SWT.Dispose, detailListener);
			detailTable.addListener(SWT.MouseMove, detailListener);
			detailTable.addListener(SWT.MouseHover, detailListener);

			// 存檔按鈕
			saveButton = new Button(detailGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			// Save and discard start disabled and are enabled only when setEditMode(false)
			// switches the window into editing.
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new EnableSelectionAdapter(this));

			// 不存檔按鈕
			discardButton = new Button(detailGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			discardButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			discardButton.setText("不存檔結束");
			discardButton.setCursor(cursor);
			discardButton.setEnabled(false);
			discardButton.addSelectionListener(new DisableSelectionAdapter(this));

			//最下排群組--全域型ToolBar模組--------------------------------
			final String[] menu_names = new String[] { "整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開" };
			Image[] icons = new Image[] {
					DatabaseManager.imageRegistry.getImageByName("Reflush"),
					DatabaseManager.imageRegistry.getImageByName("Page_up"),
					DatabaseManager.imageRegistry.getImageByName("Page_down"),
					DatabaseManager.imageRegistry.getImageByName("Page_top"),
					DatabaseManager.imageRegistry.getImageByName("Page_bott"),
					DatabaseManager.imageRegistry.getImageByName("Plus"),
					DatabaseManager.imageRegistry.getImageByName("Delete24"),
					DatabaseManager.imageRegistry.getImageByName("Excel"),
					DatabaseManager.imageRegistry.getImageByName("Quit") };

			toolGroup = new Group(innerComposite, SWT.NONE);
			toolGroup.setLayout(new GridLayout(1, false));
			toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));

			// Replaces the one-column layout with one column per toolbar, so all nine toolbars sit
			// in a single row.
			GridLayout gridLayout2 = new GridLayout();
			gridLayout2.numColumns = menu_names.length;
			toolGroup.setLayout(gridLayout2);
			toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
			toolBars = new ToolBar[menu_names.length];

			for (int j = 0; j < toolBars.length; j++) {

				toolBars[j] = new ToolBar(toolGroup, SWT.FLAT);
				toolBars[j].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
				toolBars[j].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[j].setBackground(new Color(display, new RGB(128, 255, 0)));
				toolBars[j].setCursor(cursor);

				ToolItem item = new ToolItem(toolBars[j], SWT.PUSH);
				item.setText(menu_names[j]);
				item.setImage(icons[j]);

				// 加入選擇事件器
				item.addSelectionListener(new NavigationSelectionAdapter(this, item, subclass_name));
			}

			shell.addListener(SWT.Traverse, new DetailVetoListener(this));
			// The shell is opened before the tables are filled, so both reloads run against a
			// visible window.
			shell.open();

			reloadTopTable(); //重新載入top_table show data
			reloadDetailTable();

			// The constructor runs its own event loop and does not return until the shell is
			// disposed.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception intex) {
			System.err.println(
					SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + intex);
		}
		// Runs after the loop ends or after an exception is caught, so the parent shell is enabled
		// again in both cases.
		parent_shell.setEnabled(true);
	} // constructor

	/** 欄位欄寬自動調整 */
	final void packColumns(final Table table) {
		// pack sizes each column to its header and current cell texts, so it must run after items
		// are filled.
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].pack(); // 自動調整欄寬
		}
	}

	/** 重新載入top_table的內容 */
	final void reloadTopTable() {

		// Old items are removed before redraw is suspended; the table is then rebuilt from topRows
		// in full.
		topTable.removeAll();
		topTable.setRedraw(false); //停止繪圖
		boolean listed = false;
		for (int i = 0; i < topRows.size(); i++) {
			TableItem item = new TableItem(topTable, SWT.NONE);
			item.setText((String[]) topRows.get(i));
			// Any cell whose text ends in ".jpg", in any case, loads a 20x20 thumbnail.
			// setImage(Image) sets the row's first-column image, so when several cells match, the
			// last one wins.
			for (int j = 0; j < topTable.getColumnCount(); j++) {
				if (item.getText(j).toLowerCase().endsWith(".jpg")) {
					item.setImage(SqlUtil.loadImage(item.getText(j), 20, 20));
				}
			}

			// 90天前的資料以紫色顯示
			if (item.getText(topTable.getColumnCount() - 1).equals("90天前")) {
				item.setForeground(new Color(display, new RGB(128, 0, 255)));
			}

			// Only the first row matching matchedRows is taken; once listed is true no further
			// rows are tested. With no match, selectedRow keeps its earlier value, which is 0
			// right after construction.
			if (listed == false && matchedRows.size() > 0) {
				if (RecordManager.rowMatchesTable(columnDefs, matchedRows, topTable, i)) {
					selectedRow = i; //top_table所顯示的Rows集合中, 找到用來顯示在detail_table的row編號
					listed = true;
				}
			}
		}

		topTable.setRedraw(true); //繪圖工作運作
		// Scrolls the matched row to the top before selecting it.
		topTable.setTopIndex(selectedRow);
		topTable.setSelection(selectedRow);
		if (!listed) {
			RecordManager.tableRowValues(columnDefs, topTable, selectedRow);
		}
		// The group title shows the row count, for example "總筆數 25" for 25 rows.
		topGroup.setText("總筆數 " + topTable.getItemCount());
		packColumns(topTable);
	}

	/** 重新載入detail_table的內容, 並設定各列的標示色彩與符號 */
	final void reloadDetailTable() {

		detailTable.removeAll();
		detailTable.setRedraw(false);

		// Row i uses columnDefs.get(i), so columnDefs needs an entry for every row in detailRows.
		for (int i = 0; i < detailRows.size(); i++) {

			TableItem item = new TableItem(detailTable, SWT.NONE);
			item.setText((String[]) detailRows.get(i));

			// Cell色彩 -- 樣式化
			Vector columnDefs_ref = columnDefs;
			int j = i;
			TableItem item_ref = item;
			// Four new Color objects are created for every row.
			Color color_ref1 = new Color(Display.getDefault(), new RGB(0, 255, 128)); // 綠色背景
			Color color_ref2 = new Color(Display.getDefault(), new RGB(255, 0, 0)); // 紅色字彩
			Color color_ref3 = new Color(Display.getDefault(), new RGB(128, 0, 64)); // 深紫色字彩
			Color color_ref4 = new Color(Display.getDefault(), new RGB(0, 0, 255)); // 藍色字彩
			String item_text0 = ((String[]) columnDefs_ref.get(j))[0];
			String item_text3 = ((String[]) columnDefs_ref.get(j))[3];
			String item_text9 = ((String[]) columnDefs_ref.get(j))[9];
			// Index 10 marks a required field when it equals "y" in either case.
			boolean required = ((String[]) columnDefs_ref.get(j))[10].toLowerCase().equals("y"); // 必要欄位
			String groupQuery = ((String[]) columnDefs_ref.get(j))[11];
			String groupLink = ((String[]) columnDefs_ref.get(j))[12];
			item_ref.setForeground(0, color_ref4);
			item_ref.setBackground(1, color_ref1);
			item_ref.setForeground(3, color_ref3);
			// The type at index 3 containing "int" or "num" turns the value column red.
			if (item_text3.contains("int") || item_text3.contains("num")) {
				item_ref.setForeground(2, color_ref2); // 紅色字彩標示數字格式資料項目.
			}

			if (required) {
				item_ref.setForeground(1, color_ref2); // 必要欄位紅色提醒
			}

			// Markers are chosen in order: index 9 equal to "x" gives ★, then a non-empty index 0
			// gives ⊙, then group query ∥, then group link ⊕. A row with [9]="x" and a non-empty
			// [11] shows only ★; a row with none of them keeps the column-0 text from detailRows.
			if (item_text9.equals("x")) {
				item_ref.setText(0, "★");
			} else if (item_text0.length() > 0) {
				item_ref.setText(0, "⊙");
			} else if (groupQuery.length() > 0) {
				item_ref.setText(0, "∥"); // 群組查詢
			} else if (groupLink.length() > 0) {
				item_ref.setText(0, "⊕"); // 群組連結
			}
		}
		detailTable.setRedraw(true); //繪圖重新運作
		packColumns(detailTable);
	}

	/**
	 * 焦點移到前一個可編輯欄位.
	 */
	static void focusPrevious(Text[][] text_object, CCombo[][] combo_object, int selected_row) {
		// Walks upward from the row above selected_row. The first row with an editable Text in
		// column 2 gets focus, or else a non-null CCombo on that row. The Text is checked first on
		// each row, and nothing happens if no row qualifies.
		for (int row = (selected_row - 1); row >= 0; row--) {
			if (text_object[row][2] != null && text_object[row][2].getEditable()) {
				text_object[row][2].setFocus();
				break;
			} else if (combo_object[row][2] != null) {
				combo_object[row][2].setFocus();
				break;
			}
		}
	}

	/**
	 * 焦點移到下一個可編輯欄位; 若已無欄位則顯示進度視窗
	 */
	final void focusNext(Text[][] text_object, CCombo[][] combo_object, int selected_row) {
		// Walks downward to the end of text_object with the same Text-before-CCombo rule. When no
		// later row can take focus, showProgress(true) runs and blocks in its own event loop.
		for (int row = (selected_row + 1); row < text_object.length; row++) {
			if (text_object[row][2] != null && text_object[row][2].getEditable()) {
				text_object[row][2].setFocus();
				return;
			} else if (combo_object[row][2] != null) {
				combo_object[row][2].setFocus();
				return;
			}
		}
		showProgress(true);
	}

	/**
	 * 當鍵盤在文字欄位敲打時---即時性函數--資料格式輸入遮罩器
	 */
	static void applyInputMask(VerifyEvent event, String mask) {
		// Only single-character inserts are checked; deletions (empty text) and multi-character
		// input such as a paste pass unchanged, as do unknown mask letters. For mask "i", typing
		// "a" sets doit to false while "5" is kept. Masks "u" and "l" change the letter's case
		// instead of rejecting it.
		if (event.text.length() == 1 && mask.length() > 0) {

			if (mask.equals("u")) {
				event.text = event.text.toUpperCase(); //強制使用大寫字母
			} else if (mask.equals("l")) {
				event.text = event.text.toLowerCase(); //強制使用小寫字母
			} else if (mask.equals("i")) {
				String valid_text = "0123456789";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入數字
			} else if (mask.equals("d")) {
				// Each character is checked alone, so "d" accepts more than one dot and "D"
				// accepts '-' at any position.
				String valid_text = "0123456789.";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入數字及小數點
			}

			else if (mask.equals("I")) {
				String valid_text = "-0123456789";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入數字.含負數
			} else if (mask.equals("D")) {
				String valid_text = "-0123456789.";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入數字及小數點.含負數
			}

			else if (mask.equals("t")) {
				String valid_text = "0123456789:";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入時間格式
			} else if (mask.equals("T")) {
				String valid_text = "0123456789:/ ";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入日期時間格式
			}

			else if (mask.equals("s")) {
				String valid_text = "0123456789_";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入數字及_
			} else if (mask.equals("c")) {
				String valid_text = "0123456789/";
				if (valid_text.indexOf(event.text) < 0)
					event.doit = false; //控制只能輸入數字及/
			}
		}
	}

	/** 儲存格驗證引導
	 *  1) lookup 資訊
	 *  2) required 要求
	 *  3) 連結欄位帶入
	 * */
	final boolean validateCell(String item_type, final Table table, String item_text, String query_rule, int decimal_length, boolean force_lower_case,
			String lookup_rule, String group_link, boolean required, String chop_rule, final int activeRow, final int columnNumber,
			Text[][] text_object, CCombo[][] combo_object) {

		boolean returnValue = true;
		String field_data = "";

		// chop_rule is three integers split on commas, for example "5,3,4": source length 5,
		// target length 3, target column 4. For "ABCDEFGH" (length 8 = 5 + 3), column 4 gets "FGH"
		// unless it already holds three characters, and the cell is then cut to "ABCDE".
		if (item_type.contains("Text") && chop_rule.length() > 0) {
			String items[] = chop_rule.replace(",", "@").split("@");
			String item_str = text_object[activeRow][columnNumber].getText();
			if (items.length == 3) {
				int source_len = Integer.valueOf(items[0]);
				int target_len = Integer.valueOf(items[1]);
				int target_idx = Integer.valueOf(items[2]);

				if (target_idx >= 0 && item_str.length() == source_len + target_len) {
					if (text_object[activeRow][target_idx].getText().length() != target_len) {
						text_object[activeRow][target_idx].setText(item_str.substring(source_len));
					}
				}

				if (item_str.length() > source_len) {
					text_object[activeRow][columnNumber].setText(item_str.substring(0, source_len));
				}

			}
		}

		// When validation fails, field_data is empty, so the editor is cleared. In the combo
		// branch, the combo text is also copied into the table item and the column repacked.
		if (item_type.contains("Text")) {
			String item_str = text_object[activeRow][columnNumber].getText();
			returnValue = RecordManager.validateField(shell, item_text, item_str, true, force_lower_case);
			field_data = returnValue ? item_str : "";
		} else {
			String item_str = combo_object[activeRow][columnNumber].getText();
			returnValue = RecordManager.validateField(shell, item_text, item_str, true, force_lower_case);
			field_data = returnValue ? item_str : "";
			combo_object[activeRow][columnNumber].setText(field_data);
			if (combo_object[activeRow][columnNumber] != null) {
				table.getItems()[activeRow].setText(columnNumber, combo_object[activeRow][columnNumber].getText());
				TableColumn col;
				col = table.getColumn(columnNumber);
				col.pack();
			}
		}

		//文字欄位資料
		text_object[activeRow][columnNumber].setText(field_data);
		refreshCellItem(table, activeRow, columnNumber, text_object);

		// Query rules without "var" reformat the value through formatCurrency with decimal_length
		// places.
		if (query_rule.contains("var") == false) {//非變動長度字串, 欄位輸入後自動補成指定格式.
			text_object[activeRow][columnNumber].setText(DbUtil.formatCurrency(text_object[activeRow][columnNumber]
					.getText(), decimal_length));
		}

		//lookup項目
		if (lookup_rule.length() > 0) {
			if (field_data.length() > 0) {
				String desc_str = RecordManager.lookupColumnValue(conn, lookup_rule, field_data);
				if (desc_str == null) {
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					mb.setText("");
					mb.setMessage("無此編號 : " + field_data + "\n\n");
					mb.open();
					returnValue = false;
				} else {
					text_object[activeRow][columnNumber + 1].setText(desc_str);
					if (desc_str.length() > 0) {
						refreshCellItem(table, activeRow, columnNumber + 1, text_object);
					}
				}
			} else {
				text_object[activeRow][columnNumber + 1].setText("");
			}
		}

		//連結item
		String tab_id = "";
		String id = "";
		String dest = "-1";
		String tab = "";
		int cost_row = -1, price_row = -1, unit_row = -1;
		// The labelled block lets fewer than four link parts end the link step with break. Parts:
		// table, key column, selected column, target row; a fifth part is a row if all digits,
		// else a second column; a sixth sets the second column; a seventh is its target row. For
		// "t,k,c,3,5,p,7" the query is "select c,p from t where k=?", c fills rows 3 and 5, and p
		// fills row 7.
		group_link_routine: {
			if (group_link.length() != 0 && field_data.length() != 0) {
				String items[] = group_link.replace(",", "@").split("@");
				if (items.length >= 4) {
					tab_id = items[0]; //參考表格
					id = items[1]; //參考欄位
					dest = items[2]; //查詢欄位
					cost_row = Integer.valueOf(items[3]); //查詢欄位的目標列
					if (items.length >= 5) {
						if (DbUtil.isDigits(items[4])) {
							unit_row = Integer.valueOf(items[4]); //查詢欄位的第二個目標列
						} else {
							tab = items[4]; //第二個查詢欄位
						}
					}
					if (items.length >= 6) {
						tab = items[5]; //第二個查詢欄位
					}

					if (items.length >= 7) {
						price_row = Integer.valueOf(items[6]); //第二個查詢欄位的目標列
					}
				} else {
					break group_link_routine;
				}

				PreparedStatement sqlStat = null;
				String cost_data = "";
				String price_data = "";
				try {

					// 欄位值以參數帶入
					sqlStat = conn.prepareStatement("select " + dest
							+ (tab.length() > 0 ? ("," + tab) : "") + " from " + tab_id + " where " + id + "=?");
					// The entered value is bound as a parameter; table and column names come from
					// group_link text.
					sqlStat.setString(1, field_data);
					ResultSet result = sqlStat.executeQuery();
					// Only the first result row is read.
					if (result.next()) {
						cost_data = result.getString(1);
						if (tab.length() > 0) {
							price_data = result.getString(2);
						}
					}
					result.close();

					// A target is written only when it is empty or, for the cost and price rows, a
					// digit string equal to zero, so values the user already entered stay.
					if (cost_data.length() > 0 && cost_row >= 0) {
						if (text_object[cost_row][2].getText().length() == 0
								|| (DbUtil.isDigits(text_object[cost_row][2].getText()) && Double.valueOf(
										text_object[cost_row][2].getText()).doubleValue() == 0.0)) {
							text_object[cost_row][2].setText(cost_data);
						}

						if (unit_row >= 0
								&& (text_object[unit_row][2].getText().length() == 0 || Double.valueOf(
										text_object[unit_row][2].getText()).doubleValue() == 0.0)) {
							text_object[unit_row][2].setText(cost_data);
						}
					}

					if (price_data.length() > 0 && price_row >= 0) {
						if (text_object[price_row][2].getText().length() == 0
								|| (DbUtil.isDigits(text_object[price_row][2].getText()) && Double.valueOf(
										text_object[price_row][2].getText()).doubleValue() == 0.0)) {
							text_object[price_row][2].setText(price_data);
						}
					}
				} catch (Exception ex) {
					System.err.println(
							SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
				} finally {
					try {
						sqlStat.close();
					} catch (Exception ignore) {
					}
				}
			}
		}

		//必要欄位
		if (required && field_data.length() == 0) {
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			mb.setText("");
			mb.setMessage("此欄位必須要有資料!!\n\n");
			mb.open();
			returnValue = false;
		}

		// 修改cell資料後重新計算
		TableDataUtil.recalculateTotals(formKey, columnDefs, text_object);
		return returnValue;
	}

	/** 將Cell中Item的值重設為Cell Editor中的值 */
	final void refreshCellItem(Table table, int activeRow, int columnNumber, Text[][] text_object) {
		// Copies the editor's text into the table item and repacks the column; null editors are
		// skipped.
		if (text_object[activeRow][columnNumber] != null) {
			table.getItems()[activeRow].setText(columnNumber, text_object[activeRow][columnNumber].getText());
			TableColumn col;
			col = table.getColumn(columnNumber);
			col.pack();
		}
	}

	/** 開啟日期選擇器、檔案選擇或快選視窗, 投入資料至指定的文字欄位 */
	final void handleCellAction(Text[][] text_object, String subclass_name, String menu_items, int activeRow, int columnNumber) {
		String returnValue = "";
		if (subclass_name.equals("date") || subclass_name.equals("date_time") || subclass_name.equals("time")
				|| subclass_name.equals("shift") || subclass_name.equals("month") || subclass_name.equals("month_tw")) {
			// Positions the picker using half the shell height. For a 1920x972 shell: x0 = x +
			// (1920 - 486) / 2 = x + 717, and y0 = y + (972 - 486) / 2 = y + 243.
			int x0 = shell.getBounds().x
					+ Math.max(0, (shell.getBounds().width - shell.getBounds().height / 2) / 2);
			int y0 = shell.getBounds().y
					+ Math.max(0, (shell.getBounds().height - shell.getBounds().height / 2) / 2);

			// The picker runs on a new thread and its result is read from
			// DatabaseManager.queryState. The text "null" clears the field, an empty result leaves
			// it unchanged, and any other value replaces it.
			new Thread(new DateTimePickerDialog(shell, x0, y0, subclass_name, menu_items)).start();
			returnValue = DatabaseManager.queryState.getValue();
			if (returnValue.equals("null")) {
				text_object[activeRow][columnNumber].setText("");
			} else {
				if (returnValue.length() > 0) {
					text_object[activeRow][columnNumber].setText(returnValue);
				}
			}
			text_object[activeRow][columnNumber].setFocus();


		} else if (subclass_name.contains("webfile")) {
			FileDialog dialog = new FileDialog(shell, SWT.SINGLE);
			dialog.setText("選擇檔案");
			dialog.setFilterPath(DatabaseManager.config.getWorkDir());
			String[] filterExt = { "*.*" };
			dialog.setFilterExtensions(filterExt);

			String files = "";

			files = dialog.open();
			if (files != null) {
				String[] names = dialog.getFileNames();
				String file_name = "";
				// names becomes full paths with a separator added when missing, while file_name
				// keeps the last bare name, which goes into the field with '/' replaced by '-'.
				for (int i = 0, n = names.length; i < n; i++) {
					String path = dialog.getFilterPath();
					file_name = names[i];
					if (path.charAt(path.length() - 1) != File.separatorChar) {
						path += File.separatorChar;
					}
					names[i] = path + names[i];
				}
				if (file_name.length() > 0) {
					text_object[activeRow][columnNumber].setText(file_name.replace("/", "-"));
					text_object[activeRow][columnNumber].setFocus();

					MessageBox msx = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					msx.setText("");
					msx.setMessage("是否要將檔案傳至網路主機 ?\n");
					int result = msx.open();
					if (result == SWT.YES) {
						MessageBox msx2 = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						msx2.setText("");
						msx2.setMessage("原有檔是否覆蓋 ?\n");
						result = msx2.open();
						boolean do_overwrite = result == SWT.YES;
						String ftp_server = DatabaseManager.config.getFtpHost();
						String ftp_user_id = "supervisor";
						String ftp_password = DatabaseManager.config.getFtpPassword();
						// Uploads go to "products" unless subclass_name has a comma, in which case
						// the second comma part is used, for example "webfile,images" gives
						// "images".
						String remote_folder = "products";
						if (subclass_name.contains(",")) {
							String source_arr[] = subclass_name.replace(",", "@").split("@");
							remote_folder = source_arr[1];
						}
						int ftpResult = FtpProgressDialog.uploadWithProgress(shell, ftp_server, ftp_user_id,
								ftp_password, names, remote_folder, do_overwrite);
						
						// A result of 0 means success; any other value shows an error icon and
						// "失敗".
						MessageBox mb = new MessageBox(shell, ftpResult == 0 ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
						mb.setText("");
						mb.setMessage("傳送結果 : " + (ftpResult == 0 ? "成功" : "失敗")+ "\n");
						mb.open();
					}
				}
			}
		} else if (subclass_name.length() > 0) {
			
			// A "(-1)" marker is removed from the name, and the same column's text from the row
			// above is put in front of menu_items with "@@" between them.
			if (subclass_name.contains("(-1)")) {
				subclass_name = subclass_name.replace("(-1)", "");
				if (activeRow - 1 >= 0) {
					menu_items = text_object[activeRow - 1][columnNumber].getText() + "@@" + menu_items;
				}
			}
			
			new Thread(new QuickSelectWindow(shell, subclass_name, menu_items)).start();
			// Only the first returned value is used, with the same "null" and empty rules as the
			// date branch.
			Vector field_vector = DatabaseManager.queryState.getResults();
			if (field_vector.size() > 0) {
				returnValue = (String) field_vector.get(0);
				if (returnValue.equals("null")) {
					text_object[activeRow][columnNumber].setText("");
				} else {
					if (returnValue.length() > 0) {
						text_object[activeRow][columnNumber].setText(returnValue);
					}
				}
			}
			text_object[activeRow][columnNumber].setFocus();
		}
	}

	/** 顯示進度視窗並啟動處理執行緒 */
	final void showProgress(boolean orientation) {
		try {
			Display dis = Display.getDefault();

			// A separate borderless 300x60 shell is centered on the first monitor; this local
			// shell hides the window's shell field inside this method.
			final Shell shell = new Shell(SWT.BORDER);
			Monitor[] montors = dis.getMonitors();

			int iDlgWidth = 300; //視窗的寬度
			int iDlgHeight = 60; //視窗的高度
			shell.setSize(iDlgWidth, iDlgHeight);
			shell.setBounds(montors[0].getBounds().x
					+ Math.max(0, (montors[0].getBounds().width - iDlgWidth) / 2), montors[0].getBounds().y
					+ Math.max(0, (montors[0].getBounds().height - iDlgHeight) / 2), iDlgWidth, iDlgHeight);
			// 設定背景圖
			shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

			// 進度列初始
			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setMinimum(0); // 進度列的最小值
			bar.setMaximum(100); // 進度列的最大值
			bar.setSelection(0); // 進度列的啟始值
			bar.setBounds(6, 6, 280, 46);
			// DialogThread receives the bar, the shell and the flag; this method then runs an
			// event loop that blocks until that shell is disposed.
			new DialogThread(this, dis, bar, shell, orientation).start(); // 執行緒建立

			shell.setActive();
			shell.open();
			while (!shell.isDisposed()) {
				if (!dis.readAndDispatch())
					dis.sleep();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 根據參數值調整主視窗中控制項的啟動狀態. 
	 * @param editing : false 時進入編輯狀態, true 時恢復瀏覽狀態
	 */
	final void setEditMode(boolean editing) { //主視窗Button物件的啟動/停用
		// A false argument enters editing: the browse controls and toolbars are disabled, save and
		// discard are enabled, and the title shows the Esc hint.
		if (editing == false) {
			//top表格物件
			topGroup.setEnabled(false);
			//toolBars表格物件
			toolGroup.setEnabled(false);
			saveButton.setEnabled(true);
			discardButton.setEnabled(true);
			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
			invertButton.setEnabled(false);
			rangeButton.setEnabled(false);
			searchButton.setEnabled(false);
			if (actionButtons != null) {
				for (int i = 0; i < actionButtons.length; i++) {
					actionButtons[i].setEnabled(false);
				}
			}
			for (int i = 0; i < toolBars.length; i++) {
				toolBars[i].setEnabled(false);
			}
			detailGroup.setText("按<Esc>結束編輯");
		} else {
			topGroup.setEnabled(true);
			toolGroup.setEnabled(true);
			saveButton.setEnabled(false);
			discardButton.setEnabled(false);
			selectAllButton.setEnabled(true);
			deselectAllButton.setEnabled(true);
			invertButton.setEnabled(true);
			rangeButton.setEnabled(true);
			searchButton.setEnabled(true);
			if (actionButtons != null) {
				for (int i = 0; i < actionButtons.length; i++) {
					actionButtons[i].setEnabled(true);
				}
			}
			for (int i = 0; i < toolBars.length; i++) {
				toolBars[i].setEnabled(true);
			}
			detailGroup.setText(prompt);
		}
	}
}
