/*
 * Builds a browse-and-edit window for one database table. The constructor takes column specs, key
 * rules and rows from GridRules and RecordTableHelper, then lays out a checkable result list on
 * the left, a four-column field editor on the right and a row of nine tools below. It then runs
 * its own event loop until the shell is disposed, and re-enables the parent. refreshList fills
 * listTable from rows and selects the first row that matches matchRows; refreshEditRows fills
 * editTable from editRows. The listener objects are all built with this window and work through
 * its package-visible fields. applyInput checks one inline edit, fills foreign-key names and
 * copied values, and recalculates totals; setEditMode switches which controls accept input.
 */
package app.table;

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
 * 資料表瀏覽及編輯視窗
 * */
public final class EntryWindow extends Thread implements Runnable {

	/**
	 * Main window; it is also the parent of every message box, file dialog and picker opened from
	 * here.
	 */
	Shell shell;

	Display display;

	/**
	 * Hand cursor shared by every button, toolbar and the edit table.
	 */
	private Cursor cursor;

	Group listGroup, editGroup, toolGroup;

	Table listTable;// 查詢結果列表

	Table editTable;// 編輯列表

	/**
	 * Each element is a String[] that becomes the cell texts of one listTable item, in column
	 * order.
	 */
	Vector rows = new Vector();// 查詢結果列表清單

	/**
	 * Each element is a String[] for one editTable row; its size sets rowCount and the editTable
	 * item count.
	 */
	Vector editRows;// 編輯列表清單

	/**
	 * Each element is a String[] read by position; markSelectedRows treats a non-empty index 13 as
	 * a field that has a second mapped value in the list.
	 */
	Vector columnDefs;// 資料表欄位定義

	Connection conn;// 資料庫連線

	int visibleRows = 30;

	/**
	 * Overwritten with editRows.size() in the constructor, so the initial 20 only holds until
	 * then.
	 */
	int rowCount = 20;// 編輯列表筆數

	/**
	 * Built from sortColumns by buildRangeWhere and passed to queryWithProgress to limit the rows
	 * loaded.
	 */
	String orderClause = "";// 查詢範圍條件

	/**
	 * Read only when the column tooltips are built, so it decides whether they show the ascending
	 * or the descending label.
	 */
	int dir = SWT.UP;// 排序方向，預設遞增排序

	/**
	 * Index into listTable of the row being edited; refreshList sets it and markSelectedRows
	 * writes back into that row.
	 */
	int selectedIndex = 0;// 查詢列表選取索引

	String tableName;// 資料表名稱

	/**
	 * Key values taken from one row of rows; refreshList uses them to find which list row to
	 * select.
	 */
	Vector matchRows = new Vector();// 與資料庫欄位符合的列表

	Vector sortColumns;// 排序欄位名稱及資料型態

	Vector indexColumns;// 索引欄位名稱及資料型態

	Button saveButton, discardButton, selectAllButton, deselectAllButton,
			reverseButton, rangeButton, searchButton;// 按鈕群組

	/**
	 * Stays null when the table has no call captions; every loop over it checks for null first.
	 */
	Button[] callButtons;// 對應作業呼叫按鈕陣列

	/**
	 * One toolbar per tool title, so its length always equals toolTitles.length (nine).
	 */
	ToolBar[] toolBars;// 工具列群組

	boolean editing = false;

	boolean modified = false;

	String modifyLabel = "修改";

	String pendingValue = "";

	String lastValue = "";

	String pendingKey = "";

	/**
	 * Editor group title outside edit mode; setEditMode(true) puts it back after the Esc hint.
	 */
	private String prompt = "";// 預設提示文字

	/**
	 * Indexed [row][column]; column 2 holds the set value and column 3 the mapped value, as read
	 * by focusNext and markSelectedRows.
	 */
	Text[][] editTexts;// 輸入文字盒陣列

	/**
	 * Same [row][column] layout as editTexts; focus movement looks for a combo in column 2 when a
	 * row has no editable text box.
	 */
	CCombo[][] editCombos;// 下拉選單陣列

	/**
	 * 建構子，建立並開啟視窗
	 * @param parent
	 *            父視窗控制項
	 * @param windowTitle
	 *            視窗標題文字
	 * @param conn
	 *            DB連線
	 * @param tableName
	 *            資料表名稱
	 * */
	public EntryWindow(final Shell parent, final String windowTitle,
			Connection conn, final String tableName, boolean hasDetail,
			boolean noHead, double netWeight, double unitPrice,
			double taxRate, int goodId) {

		// nextInt(3) gives 0 to 2, so listBgColor is 1 to 3; for example 2 selects image "Tree3"
		// for the composite and both groups.
		Random random = new Random();
		int listBgColor = random.nextInt(3) + 1;// 背景圖編號

		this.conn = conn;
		this.tableName = tableName;

		// Titles from GridRules pick which columns readColumnSpecs returns, so columnDefs follows
		// this order.
		String columns[] = GridRules.getColumnTitles(this.tableName);// 列表定義欄位名稱

		Vector callBtnCaptionArray = GridRules
				.getColumnHeaders(this.tableName);// 呼叫按鈕文字陣列

		// An empty caption list leaves callButtons null, and no call buttons are created below.
		if (callBtnCaptionArray.size() == 0) {
			this.callButtons = null;
		} else {
			this.callButtons = new Button[callBtnCaptionArray.size()];
		}

		int[] hiddenColumns = GridRules.getHiddenColumns(this.tableName);// 列表隱藏欄位索引陣列

		Vector selectKeys = GridRules.getColumnKeys(this.tableName);// 查詢欄位定義

		// columnDefs must be read first, because every helper call below takes it as input.
		columnDefs = RecordTableHelper.readColumnSpecs(this.conn, this.tableName, columns);

		prompt = "※修改資料直接點選欄位" + "※";

		// Order matters here: sortColumns builds orderClause, orderClause limits the query that
		// fills rows, and rows supplies matchRows and then editRows.
		sortColumns = RecordTableHelper.buildRangeConditionSpecs(columnDefs, selectKeys);// 資料表排序定義欄位名稱及其資料型態

		indexColumns = RecordTableHelper.buildConditionSpecs(columnDefs, hiddenColumns);// 列表隱藏欄位名稱及其資料型態

		orderClause = RecordTableHelper.buildRangeWhere(this.tableName, sortColumns);// sortColumns組合而成之查詢範圍條件

		rows = RecordTableHelper.queryWithProgress(this.conn, this.tableName, columnDefs, orderClause);// 查詢資料表

		// Reset to 0 so the key values for the first edit come from the first result row.
		selectedIndex = 0;

		matchRows = RecordTableHelper.rowValuesForColumns(columnDefs, rows, selectedIndex);// 清單選取索引為0的指定值陣列，供與資料庫欄位符合時定位使用

		editRows = RecordTableHelper.loadRecordFields(this.conn, tableName, columnDefs, matchRows);// 載入資料表編輯欄位值

		// 編輯列表筆數
		rowCount = editRows.size();

		try {

			display = Display.getDefault();
			shell = new Shell(parent, SWT.BORDER | SWT.MIN | SWT.CLOSE
					| SWT.RESIZE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			// 取得螢幕解析度
			Monitor[] monitors = display.getMonitors();
			// The window takes the first monitor's full width and 90% of its height; for a
			// 1920x1080 monitor that gives 1920x972 at x offset 0 and y offset (1080-972)/2 = 54.
			int screenWidth = Math.round(monitors[0].getBounds().width);

			int dialogWidth = screenWidth;
			int dialogHeight = (int) Math.round(monitors[0].getBounds().height * 0.9);

			shell.setLayout(new GridLayout(1, false));
			shell.setSize(dialogWidth, dialogHeight);
			int x = monitors[0].getBounds().x
					+ Math.max(0, (monitors[0].getBounds().width - dialogWidth)
							/ 2);
			int y = monitors[0].getBounds().y
					+ Math.max(0,
							(monitors[0].getBounds().height - dialogHeight) / 2);
			shell.setBounds(x, y, dialogWidth, dialogHeight);
			shell.setBackground(new Color(display, new RGB(0, 64, 0)));
			shell.setText(windowTitle);

			// 主容器
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayout(new FillLayout(SWT.HORIZONTAL));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true, 1, 1));

			// This replaces the FillLayout set just above with two grid columns, so listGroup and
			// editGroup sit side by side and toolGroup spans both below them.
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			composite.setLayout(gridLayout);
			composite.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + listBgColor));

			// 查詢群組
			listGroup = new Group(composite, SWT.NONE);
			listGroup.setLayout(new GridLayout(4, false));
			listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			listGroup.setText("");
			listGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + listBgColor));

			// CHECK gives each row a box for the select-all, deselect and invert actions; VIRTUAL
			// makes the SetData listener below supply item contents.
			int listStyle = SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE
					| SWT.FULL_SELECTION | SWT.VIRTUAL;
			listTable = new Table(listGroup, listStyle);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			listTable.setLayoutData(gridData);
			listTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			listTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// This second layout data replaces the first, so the table spans all four grid columns
			// of listGroup and the buttons wrap four per row beneath it.
			listTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true, 4, 1));

			Vector indexCaptionArray = RecordTableHelper.selectedColumnPairs(this.tableName, columnDefs);

			// Each element of indexCaptionArray is a {header, database type} pair, one per list
			// column.
			TableColumn[] listColumns = new TableColumn[indexCaptionArray
					.size()];
			for (int i = 0; i < listColumns.length; i++) {
				final int j = i;
				String header = ((String[]) indexCaptionArray.get(i))[0];
				String dbType = ((String[]) indexCaptionArray.get(i))[1];
				// Types starting with int, num or float are right-aligned; all other types are
				// left-aligned.
				listColumns[i] = new TableColumn(listTable, (dbType
						.startsWith("int") || dbType.startsWith("num")
						|| dbType.startsWith("float") ? SWT.RIGHT : SWT.LEFT));
				listColumns[i].setResizable(true);
				listColumns[i].setText(header);
				// Columns share 55% of the window width evenly; for example 1920 * 0.55 / 6
				// columns is 176 px each, until packColumns later fits them to content.
				listColumns[i].setWidth((int) (dialogWidth * 0.55
						/ listColumns.length));
				// 頂部功能列作為資料排序使用
				Listener sortListener = new ProgressDialogListener(this, j);
				// 標題含 '|' 之欄位不提供排序
				if (!listColumns[i].getText().contains("|")) {
					// dir is still SWT.UP here, so every sortable column gets the ascending label
					// when the window is built.
					listColumns[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向")
							+ ("排序"));
					listColumns[i].addListener(SWT.Selection, sortListener);
				}
			}

			// Needs at least one list column; an empty column list throws here, and the outer
			// catch only logs the error.
			listTable.setSortColumn(listColumns[0]);
			listTable.setSortDirection(SWT.UP);
			listTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			listTable.setHeaderVisible(true);
			listTable.setLinesVisible(true);
			listTable.addListener(SWT.SetData, new PageRowUpdater(this));
			listTable.addListener(SWT.MeasureItem, new CellHeightMeasurer(this));
			listTable.addListener(SWT.Selection, new RowSelectListener(this));

			// 查詢群組按鈕
			selectAllButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);

			// 全選按鈕監聽器
			selectAllButton.addSelectionListener(new SelectAllAction(this));

			deselectAllButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);

			// 全不選按鈕監聽器
			deselectAllButton.addSelectionListener(new DeselectAllAction(this));

			reverseButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			reverseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 1, 1));
			reverseButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			reverseButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			reverseButton.setText("反向選");
			reverseButton.setCursor(cursor);

			// 反選按鈕監聽器
			reverseButton.addSelectionListener(new InvertSelectionAction(this));

			// 範圍鈕
			rangeButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);

			// 查詢範圍按鈕監聽器
			rangeButton.addSelectionListener(new ReloadDataAction(this));

			searchButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);

			// 搜尋按鈕監聽器
			searchButton.addSelectionListener(new SearchAction(this));

			// 定義對應作業呼叫按鈕
			if (callButtons != null) {
				// Each call button passes its own caption as opName to ButtonSelectionHandler, so
				// the caption chooses the action.
				for (int i = 0; i < callButtons.length; i++) {
					final String opName = (String) callBtnCaptionArray.get(i);
					callButtons[i] = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.CENTER);
					callButtons[i].setLayoutData(new GridData(SWT.FILL,
							SWT.CENTER, true, false, 1, 1));
					callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));

					callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
					callButtons[i].setText(opName);
					callButtons[i].setCursor(cursor);

					// 按鈕監聽器
					callButtons[i]
							.addSelectionListener(new ButtonSelectionHandler(
									this, opName));
				}
			}

			editGroup = new Group(composite, SWT.NONE);
			editGroup.setLayout(new GridLayout(2, false));
			editGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			editGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
			editGroup.setText(prompt);
			editGroup.setEnabled(true);
			editGroup
					.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree" + listBgColor));

			// Same as the list style but without CHECK, so edit rows have no check boxes.
			int tableStyle = SWT.BORDER | SWT.H_SCROLL | SWT.SINGLE
					| SWT.FULL_SELECTION | SWT.VIRTUAL;

			editTable = new Table(editGroup, tableStyle);
			gridData = new GridData(GridData.FILL_BOTH);
			editTable.setLayoutData(gridData);
			editTable.setCursor(cursor);
			editTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			editTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			editTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
					2, 1));

			// Four columns share the remaining 45% of the width; at 1920 px that is 1920 * 0.45 /
			// 4 = 216 px each.
			String[] tableHeaders = { " ", "欄位名稱※", "設定值", "對應值※" };
			TableColumn[] editColumns = new TableColumn[tableHeaders.length];
			for (int i = 0; i < tableHeaders.length; i++) {
				editColumns[i] = new TableColumn(editTable, i == 0 ? SWT.CENTER
						: SWT.LEFT);
				editColumns[i].setText(tableHeaders[i]);
				editColumns[i].setWidth((int) (dialogWidth * (1 - 0.55)
						/ tableHeaders.length));
				editColumns[i].setResizable(true);
			}

			editTable.setFont(DatabaseManager.fontRegistry.getFont(9));
			editTable.setHeaderVisible(true);
			editTable.setLinesVisible(true);

			// 編輯清單按鈕監聽器
			editTable.addListener(SWT.SetData, new ItemTextUpdater(this));

			editTable.addListener(SWT.MouseDown, new TableClickHandler(this,
					false));

			editTable.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));
			// The item count is set here, but refreshEditRows later removes all items and adds one
			// per editRows entry.
			editTable.setItemCount(editRows.size());

			// 儲存格提示
			ShellDisposeHandler cellDisposal = new ShellDisposeHandler(this);
			TooltipHandler tooltip = new TooltipHandler(this, cellDisposal);
			editTable.addListener(SWT.Dispose, tooltip);
			editTable.addListener(SWT.MouseMove, tooltip);
			editTable.addListener(SWT.MouseHover, tooltip);

			saveButton = new Button(editGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP,
					true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			// Save and discard stay disabled until setEditMode(false) starts an edit.
			saveButton.setEnabled(false);

			// 存檔結束按鈕監聽器
			saveButton.addSelectionListener(new CheckAllHandler(this));

			discardButton = new Button(editGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			discardButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.TOP, true, false, 1, 1));
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			discardButton.setText("不存檔結束");
			discardButton.setCursor(cursor);
			discardButton.setEnabled(false);// 進入編輯模式後才啟用

			// 不存檔結束按鈕監聽器
			discardButton.addSelectionListener(new UncheckAllHandler(this));

			// Titles and images match by index, and toolGroup has nine grid columns, so the nine
			// tools form one row.
			String[] toolTitles = { "整理", "上頁", "下頁", "前端", "末端", "新增", "刪除",
					"轉檔", "離開" };
			Image[] toolImages = { DatabaseManager.imageRegistry.getImageByName("Reflush"),
					DatabaseManager.imageRegistry.getImageByName("Page_up"),
					DatabaseManager.imageRegistry.getImageByName("Page_down"), DatabaseManager.imageRegistry.getImageByName("Page_top"),
					DatabaseManager.imageRegistry.getImageByName("Page_bott"), DatabaseManager.imageRegistry.getImageByName("Plus"),
					DatabaseManager.imageRegistry.getImageByName("Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"),
					DatabaseManager.imageRegistry.getImageByName("Quit") };

			toolGroup = new Group(composite, SWT.NONE);
			toolGroup.setLayout(new GridLayout(1, false));
			toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
					false, 2, 1));
			gridLayout = new GridLayout();
			gridLayout.numColumns = 9;
			toolGroup.setLayout(gridLayout);
			toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));

			toolBars = new ToolBar[toolTitles.length];

			for (int i = 0; i < toolTitles.length; i++) {

				final String toolName = toolTitles[i];

				toolBars[i] = new ToolBar(toolGroup, SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER,
						SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[i].setBackground(new Color(display, new RGB(128, 255,
						0)));
				toolBars[i].setCursor(cursor);

				// 插入ToolItem
				ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
				toolItem.setText(toolName);
				toolItem.setImage(toolImages[i]);

				// 工具列ToolItem按鈕監聽器
				toolItem.addSelectionListener(new ToolbarHandler(this,
						toolItem, windowTitle));
			}

			// 視窗功能列監聽器
			shell.addListener(SWT.Traverse, new KeyVetoHandler(this));

			// Both lists are filled after the shell opens; the loop below then blocks the
			// constructor until the shell is disposed.
			shell.open();

			refreshList();// 顯示查詢列表
			refreshEditRows();// 顯示編輯列表

			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

		} catch (Exception ex) {
			// Any failure while building or running the window is only printed with class and
			// method name; execution then falls through to re-enable the parent.
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		}

		// 重新啟用父視窗
		parent.setEnabled(true);
	}

	/**
	 * 依內容調整各欄位寬度
	 */
	final void packColumns(final Table table) {
		// Packing fits each column to its content, which overrides the proportional widths set in
		// the constructor.
		for (TableColumn current : table.getColumns()) {
			current.pack();
		}
	}

	/**
	 * 填入主檔清單並指取清單中符合索引檔選取欄位的資料列
	 * */
	final void refreshList() {

		// Stays 0 until a matching row is found; after that, later rows are not compared.
		int firstSelect = 0;// 將選項置於與索引檔相符之第一行資料列

		listTable.removeAll();
		// Redraw stays off while the items are added and is turned back on after the loop.
		listTable.setRedraw(false);

		for (int i = 0; i < rows.size(); i++) {

			TableItem item = new TableItem(listTable, SWT.NONE);
			item.setText((String[]) rows.get(i));

			for (int j = 0; j < listTable.getColumnCount(); j++) {
				// Any cell whose text ends in .jpg (in any letter case) is loaded as a 20x20
				// image; setImage without a column index puts it in column 0, so when several
				// cells match, the last one wins.
				if (item.getText(j).toLowerCase().endsWith(".jpg")) {
					item.setImage(SqlUtil.loadImage(item.getText(j),
							20, 20));
				}
			}

			// Rows whose last column reads "90天前" are drawn in purple; this needs at least one
			// list column.
			if (item.getText(listTable.getColumnCount() - 1).equals("90天前")) {
				item.setForeground(new Color(display, new RGB(128, 0, 255)));
			}

			if (firstSelect == 0) {

				// Only the first row matching the key values becomes selectedIndex; with no match,
				// selectedIndex keeps its earlier value.
				if ((matchRows.size() > 0)
						&& RecordTableHelper.rowMatchesTable(
								columnDefs, matchRows, listTable, i)) {// 找到第一筆符合資料表索引欄位之資料列

					selectedIndex = i;
					firstSelect = 1;

				}
			}
		}

		listTable.setRedraw(true);
		// Scrolls the chosen row to the top and selects it, so the editor and list point at the
		// same record.
		listTable.setTopIndex(selectedIndex);

		listTable.setSelection(selectedIndex);

		// 若無法比對出資料庫內之索引欄位，則由目前選取列取得索引欄位值
		if (firstSelect == 0) {
			RecordTableHelper.tableRowValues(columnDefs, listTable, selectedIndex);
		}

		// The group title shows the current total number of list rows.
		listGroup.setText("總筆數 " + listTable.getItemCount());

		packColumns(listTable);

	}

	/**
	 * 重新填入編輯列表
	 */
	final void refreshEditRows() {

		editTable.removeAll();
		editTable.setRedraw(false);

		for (int i = 0; i < editRows.size(); i++) {
			TableItem item = new TableItem(editTable, SWT.NULL);
			item.setText((String[]) editRows.get(i));
			// GridRules styles each row by its index and columnDefs, so editRows positions must
			// line up with field definitions.
			GridRules.styleRow(columnDefs, item, i);

		}

		editTable.setRedraw(true);

		packColumns(editTable);
	}

	/**
	 * 將焦點移到前一個資料列
	 */
	static void focusPrevious(Text[][] editTexts, CCombo[][] editCombos,
			int index) {

		// Walks upward from the row above index; a text box counts only if it is editable,
		// otherwise a combo in column 2 is used, and rows with neither are skipped. For example,
		// index 3 checks rows 2, 1, then 0, and nothing changes focus if none qualify.
		for (int i = index - 1; i >= 0; i--) {
			if (editTexts[i][2] != null && editTexts[i][2].getEditable()) {
				editTexts[i][2].setFocus();
				return;
			}
			if (editCombos[i][2] != null) {
				editCombos[i][2].setFocus();
				return;
			}
		}
	}

	/**
	 * 將焦點移到下一個資料列
	 */
	final void focusNext(Text[][] editTexts, CCombo[][] editCombos, int index) {

		// Same search as focusPrevious but downward; editCombos must have at least as many rows as
		// editTexts.
		for (int i = index + 1; i < editTexts.length; i++) {

			if (editTexts[i][2] != null && editTexts[i][2].getEditable()) {
				editTexts[i][2].setFocus();
				return;
			}
			if (editCombos[i][2] != null) {
				editCombos[i][2].setFocus();
				return;
			}
		}
		// 已無可移入的欄位時顯示進度並啟動背景作業
		showProgress(true);
	}

	/**
	 * 控制DataType，驗證擷取值是否正確
	 */
	static void filterInput(VerifyEvent e, String inputStyle) {

		// Only one-character inserts are filtered, so pasted text, deletions (empty text) and an
		// empty style code pass unchanged.
		if (e.text.length() == 1) {

			if (inputStyle.length() == 0)
				return;

			if (inputStyle.equals("u")) {
				e.text = e.text.toUpperCase();
			} else if (inputStyle.equals("l")) {
				e.text = e.text.toLowerCase();
			} else if (inputStyle.equals("i")) {
				if ("0123456789".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("d")) {
				if ("0123456789.".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("I")) {
				if ("-0123456789".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("D")) {
				if ("-0123456789.".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("t")) {
				if ("0123456789:".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("T")) {
				if ("0123456789:/ ".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("s")) {
				if ("0123456789_".indexOf(e.text) < 0) {
					e.doit = false;
				}
			} else if (inputStyle.equals("c")) {
				if ("0123456789/".indexOf(e.text) < 0) {
					e.doit = false;
				}
			}
		}
	}

	/**
	 * 驗證並套用輸入值，若為外鍵直接查詢並帶出其關鍵內容
	 * 
	 * @param dataType
	 *            控制項類型
	 * @param aTable
	 *            編輯列表
	 * @param itemName
	 *            欄位名稱
	 * @param columnType
	 *            資料型態
	 * @param digitCount
	 *            小數位數
	 * @param isPic
	 *            傳給欄位驗證的旗標
	 * @param foreignTable
	 *            外鍵名稱
	 * @param refRule
	 *            帶入其他欄位值之設定
	 * @param isNotNull
	 *            是否為必填欄位
	 * @param etFormat
	 *            編號樣式
	 * @param row
	 *            所在資料列索引
	 * @param col
	 *            所在欄位索引
	 * @param texts
	 *            行內編輯文字盒群組
	 * @param cmbs
	 *            行內編輯下拉選單群組
	 * */
	final boolean applyInput(String dataType, Table aTable, String itemName,
			String columnType, int digitCount, boolean isPic,
			String foreignTable, String refRule, boolean isNotNull,
			String etFormat, final int row, final int col, Text[][] texts,
			CCombo[][] cmbs) {

		if (dataType.contains("Text")) {
			// etFormat is split on commas (and on any '@') and used only when it has exactly three
			// numeric parts: ID length, suffix length, target column. A non-numeric part throws
			// NumberFormatException from this method.
			if (etFormat.length() > 0) {
				String[] idFormat = etFormat.replace(",", "@").split("@");
				String idValue = texts[row][col].getText();
				if (idFormat.length == 3) {
					int idLength = Integer.valueOf(idFormat[0]);
					int spaceLength = Integer.valueOf(idFormat[1]);
					int targetCol = Integer.valueOf(idFormat[2]);
					if (targetCol >= 0) {
						// With "6,4,5" and input "ABC1230001" (length 10 = 6 + 4), the last four
						// characters "0001" go to column 5 unless that box already holds four
						// characters, and the input is then cut to "ABC123".
						if ((idValue.length() == idLength + spaceLength)
								&& !(texts[row][targetCol].getText().length() == spaceLength)) {
							texts[row][targetCol].setText(idValue.substring(idLength));
						}
					}
					if (idValue.length() > idLength) {
						texts[row][col].setText(idValue.substring(0, idLength));
					}
				}
			}
		}			

		boolean isValid = true;
		String idValue;

		// An invalid value is replaced by an empty string, so later steps see the field as blank.
		if (dataType.contains("Text")) {

			idValue = texts[row][col].getText();
			isValid = RecordTableHelper.validateFieldValue(shell, itemName, idValue, true, isPic);
			idValue = isValid ? idValue : "";// 若數值非法則清除該值

		} else {

			// For combo fields the checked value is also written straight into the list cell, and
			// that column is repacked.
			idValue = cmbs[row][col].getText();

			isValid = RecordTableHelper.validateFieldValue(shell, itemName, idValue, true, isPic);
			idValue = isValid ? idValue : "";
			cmbs[row][col].setText(idValue);
			if (cmbs[row][col] != null) {
				aTable.getItems()[row].setText(col, cmbs[row][col].getText());
				aTable.getColumn(col).pack();
			}
		}

		// texts[row][col] is written in both branches, so a Text box must exist at this position
		// even for combo fields.
		texts[row][col].setText(idValue);
		refreshCell(aTable, row, col, texts);

		// 整理編號或數值
		if (!columnType.contains("var")) {
			texts[row][col].setText(DbUtil.formatCurrency(texts[row][col].getText(), digitCount));
		}
		// 查詢外鍵值名稱
		if (foreignTable.length() > 0) {
			// The looked-up name goes into the box to the right (col + 1); if the lookup returns
			// null, an error box appears and the result becomes false, but the entered ID stays.
			if (idValue.length() > 0) {
				String foreignName;
				// 若未查到外鍵名稱則顯示提示訊息
				if ((foreignName = RecordTableHelper.lookupValue(conn, foreignTable, idValue)) == null) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR
							| SWT.OK);
					messageBox.setText("");
					messageBox.setMessage("無此編號 : " + idValue + "\n\n");
					messageBox.open();
					isValid = false;
				} else {
					texts[row][col + 1].setText(foreignName);
					if (foreignName.length() > 0) {
						refreshCell(aTable, row, col + 1, texts);
					}
				}
			} else {
				// An empty ID clears the name box so it does not keep a stale name.
				texts[row][col + 1].setText("");
			}
		}
		// 依設定查詢並帶入其他欄位值
		String[] refParts;
		// refRule has the form table,key,column,targetRow with optional parts. A fifth numeric
		// part is secondRow, otherwise it is extraColumn; a sixth is extraColumn and a seventh is
		// extraRow. For example, "goods,id,price,4,5,unit,6" reads price and unit for the entered
		// id into rows 4, 5 and 6.
		if (refRule.length() != 0 && idValue.length() != 0
				&& (refParts = refRule.replace(",", "@").split("@")).length >= 4) {
			String refTable = refParts[0];
			String refKey = refParts[1];
			String refColumn = refParts[2];
			int targetRow = Integer.valueOf(refParts[3]);
			int secondRow = -1;
			String extraColumn = "";
			int extraRow = -1;
			if (refParts.length >= 5) {
				if (DbUtil.isNumeric(refParts[4])) {
					secondRow = Integer.valueOf(refParts[4]);
				} else {
					extraColumn = refParts[4];
				}
			}
			if (refParts.length >= 6) {
				extraColumn = refParts[5];
			}
			if (refParts.length >= 7) {
				extraRow = Integer.valueOf(refParts[6]);
			}
			PreparedStatement statement = null;
			try {
				// Only the entered ID is bound as a parameter; table and column names come
				// straight from the rule text.
				statement = conn.prepareStatement("select " + refColumn
						+ (extraColumn.length() > 0 ? "," + extraColumn : "")
						+ " from " + refTable + " where " + refKey + "=?");
				statement.setString(1, idValue);
				String refValue = "";
				String extraValue = "";
				ResultSet set = statement.executeQuery();
				// Only the first result row is used; with no row, both values stay empty and
				// nothing is copied.
				if (set.next()) {
					refValue = set.getString(1);
					if (extraColumn.length() > 0) {
						extraValue = set.getString(2);
					}
				}
				set.close();
				if (refValue.length() > 0 && targetRow >= 0) {
					// A target box is filled only when it is empty or holds a numeric zero, so a
					// value the user already typed is kept.
					if (texts[targetRow][2].getText().length() == 0
							|| DbUtil.isNumeric(texts[targetRow][2].getText())
							&& Double.valueOf(texts[targetRow][2].getText()).doubleValue() == 0.0) {
						texts[targetRow][2].setText(refValue);
					}
					if (secondRow >= 0 && (texts[secondRow][2].getText().length() == 0
							|| Double.valueOf(texts[secondRow][2].getText()).doubleValue() == 0.0)) {
						texts[secondRow][2].setText(refValue);
					}
				}
				if (extraValue.length() > 0 && extraRow >= 0
						&& (texts[extraRow][2].getText().length() == 0
						|| DbUtil.isNumeric(texts[extraRow][2].getText())
						&& Double.valueOf(texts[extraRow][2].getText()).doubleValue() == 0.0)) {
					texts[extraRow][2].setText(extraValue);
				}
			} catch (Exception ex) {
				// Any SQL or parsing error in this block is only printed; validation continues
				// below.
				System.err.println(SqlUtil.getClassName() + "."
						+ Thread.currentThread().getStackTrace()[1].getMethodName()
						+ "  : " + ex);
			} finally {
				try {
					statement.close();
				} catch (Exception ex) {
				}
			}
		}

		// The required-field check runs after the lookups and works on the value after any invalid
		// value was cleared.
		if (isNotNull && (idValue.length() == 0)) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("此欄位必須要有資料!!" + "\n\n");
			messageBox.open();
			isValid = false;
		}

		// 依資料表規則重算相關欄位
		GridRules.recalcTotals(tableName, columnDefs, texts);

		// Returns false when format validation, the foreign-key lookup or the required-field check
		// fails.
		return isValid;
	}

	/**
	 * 將文字盒的值寫入列表儲存格並調整該欄寬度
	 */
	final void refreshCell(Table table, int row, int col, Text[][] texts) {

		// Positions without a text box are skipped, so the list cell keeps its text.
		if (texts[row][col] != null) {
			table.getItems()[row].setText(col, texts[row][col].getText());
			table.getColumn(col).pack();
		}
	}

	/**
	 * 啟動主檔快選視窗
	 * @param texts
	 *            行內編輯文字盒群組
	 * @param dataType
	 *            資料型態
	 * @param parm
	 *            查詢條件
	 * @param row
	 *            所在資料列索引
	 * @param col
	 *            所在欄位索引
	 */
	final void openChooser(Text[][] texts, String dataType, String parm,
			final int row, final int col) {

		if (dataType.equals("date") || dataType.equals("date_time")
				|| dataType.equals("time") || dataType.equals("shift")
				|| dataType.equals("month") || dataType.equals("month_tw")) {

			// Offsets the picker by half the shell height; for a 1920x972 shell this gives x +
			// (1920-486)/2 = x + 717 and y + (972-486)/2 = y + 243.
			int wx = shell.getBounds().x
					+ Math.max(0, (shell.getBounds().width - shell
							.getBounds().height / 2) / 2);
			int wy = shell.getBounds().y
					+ Math.max(0, (shell.getBounds().height - shell
							.getBounds().height / 2) / 2);

			// The picker runs on a new thread, and the result is read from
			// DatabaseManager.queryState right after it starts.
			new Thread(new DateTimePickerDialog(shell, wx, wy, dataType,
					parm)).start();

			String returnValue = DatabaseManager.queryState.getValue();

			// A returned "null" clears the field, an empty result leaves it as it was, and any
			// other text replaces it.
			if (returnValue.equals("null")) {
				texts[row][col].setText("");
			} else if (returnValue.length() > 0) {
				texts[row][col].setText(returnValue);
			}

			texts[row][col].setFocus();

		} else if (dataType.contains("webfile")) {

			FileDialog dialog = new FileDialog(shell, SWT.SINGLE);
			dialog.setText("選擇檔案");
			dialog.setFilterPath(DatabaseManager.config.getWorkDir());
			String[] filterExt = { "*.*" };
			dialog.setFilterExtensions(filterExt);
			String selected = dialog.open();
			if (selected != null) {

				String[] fileNames = dialog.getFileNames();

				String showName = "";

				final int len = fileNames.length;

				// Builds full paths for the upload and adds a separator when the filter path lacks
				// one; showName ends up as the last selected file name.
				for (int i = 0; i < len; i++) {
					String filterPath = dialog.getFilterPath();
					showName = fileNames[i];
					if (filterPath.charAt(filterPath.length() - 1) != File.separatorChar) {
						filterPath = filterPath + File.separatorChar;
					}
					fileNames[i] = filterPath + fileNames[i];
				}

				if (showName.length() > 0) {
					// Slashes in the file name are shown as dashes in the field.
					texts[row][col].setText(showName.replace("/", "-"));
					texts[row][col].setFocus();
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION
							| SWT.YES | SWT.NO);
					messageBox.setText("");
					messageBox.setMessage("是否要將檔案傳至網路主機 ?\n");
					int yesOrno = messageBox.open();
					if (yesOrno == SWT.YES) {

						messageBox = new MessageBox(shell, SWT.ICON_QUESTION
								| SWT.YES | SWT.NO);
						messageBox.setText("");
						messageBox.setMessage("原有檔是否覆蓋 ?\n");
						yesOrno = messageBox.open();

						// The answer to the second question decides whether existing files on the
						// host are overwritten.
						boolean overwrite = (yesOrno == SWT.YES);

						String ftpHost = DatabaseManager.config.getFtpHost();
						String ftpUser = "supervisor";
						String ftpPwd = DatabaseManager.config.getFtpPassword();
						String ftpFolder = "products";

						// A type like "webfile,images" uploads into folder "images"; without a
						// comma the default folder is used.
						if (dataType.contains(",")) {
							String[] dataTypes = dataType
									.replace(",", "@").split("@");
							ftpFolder = dataTypes[1];
						}

						int status = FtpProgressDialog.uploadWithProgress(shell,
								ftpHost, ftpUser, ftpPwd, fileNames, ftpFolder,
								overwrite);
						// Status 0 means success; any other value shows the failure icon and text.
						messageBox = new MessageBox(shell,
								status == 0 ? SWT.ICON_INFORMATION
										: SWT.ICON_ERROR | SWT.OK);
						messageBox.setText("");
						messageBox.setMessage("傳送結果 : "
								+ (status == 0 ? "成功" : "失敗") + "\n");
						messageBox.open();
					}
				}
			}
		} else if (dataType.length() > 0) {

			// A "(-1)" marker is removed and the same column's value from the row above is
			// prepended with "@@"; for example, type "cust(-1)" with parm "A" and "X01" above
			// sends "cust" and "X01@@A".
			if (dataType.contains("(-1)")) {
				dataType = dataType.replace("(-1)", "");
				if (row - 1 >= 0) {
					parm = texts[row - 1][col].getText()
							+ "@@" + parm;
				}
			}

			new Thread(new QuickSelectWindow(shell, dataType, parm))
					.start();

			Vector choiseArray = DatabaseManager.queryState.getResults();

			// Only the first returned choice is used; "null" clears the field and an empty choice
			// leaves it unchanged.
			if (choiseArray.size() > 0) {
				if (((String) choiseArray.get(0)).equals("null")) {
					texts[row][col].setText("");
				} else if (((String) choiseArray.get(0)).length() > 0) {
					texts[row][col].setText((String) choiseArray.get(0));
				}
			}

			texts[row][col].setFocus();
		}
	}

	/**
	 * 將編輯列表的值寫回查詢列表的選取列
	 */
	final void markSelectedRows() {
		if (listTable.getItemCount() == 0) {
			return;
		}
		// The spans list which edit rows appear in the list; their values are written into
		// consecutive list columns in edit-row order.
		int[] indexArray = GridRules.getColumnSpans(tableName);

		int newCol = 0;
		for (int i = 0; i < editTable.getItemCount(); i++) {
			String idValue = editTexts[i][2].getText();// 顯示值
			String comboValue = editTexts[i][3].getText();// 對應值
			for (int j = 0; j < indexArray.length; j++) {
				if (i != indexArray[j]) {
					continue;
				}
				listTable.getItem(selectedIndex).setText(newCol,
						idValue);
				newCol++;
				// A field with a non-empty index 13 takes two list columns. For example, with
				// spans {0,2} where field 2 has index 13 set: row 0 goes to column 0, and row 2
				// fills column 1 with its value and column 2 with its mapped value.
				if (((String[]) columnDefs.get(i))[13].length() > 0) {
					listTable.getItem(selectedIndex).setText(newCol, comboValue);
					newCol++;
				}
				break;
			}
		}
	}

	/**
	 * 顯示進度並啟動背景作業
	 * @param reFlush
	 *            傳給背景作業的旗標
	 */
	final void showProgress(boolean reFlush) {
		try {
			Display display = Display.getDefault();
			// A separate 300x60 shell centred on the first monitor holds only an indeterminate
			// bar.
			Shell shell = new Shell(SWT.BORDER);

			Monitor[] monitors = display.getMonitors();
			int w = 300;
			int h = 60;
			shell.setSize(w, h);
			shell.setBounds(monitors[0].getBounds().x
					+ Math.max(0, (monitors[0].getBounds().width - w) / 2),
					monitors[0].getBounds().y
							+ Math.max(0,
									(monitors[0].getBounds().height - h) / 2),
					w, h);
			shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

			ProgressBar bar = new ProgressBar(shell,
					SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, w - 20, h - 14);

			// LoadThread receives this window, the bar and its shell, and runs alongside the loop
			// below.
			LoadThread thread = new LoadThread(this, display, bar, shell,
					reFlush);

			thread.start();
			shell.setActive();
			shell.open();
			// The nested loop blocks the caller until the progress shell is disposed; any
			// exception here is ignored without output.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception exN) {
		}
	}

	/**
	 * 依執行狀態啟用或禁用控制項
	 */
	final void setEditMode(boolean mode) {

		// false starts editing: the list, the tools and the search buttons are disabled, and only
		// save and discard work until setEditMode(true) reverses every change.
		if (!mode) {

			this.listGroup.setEnabled(false);
			this.toolGroup.setEnabled(false);
			this.saveButton.setEnabled(true);
			this.discardButton.setEnabled(true);
			this.selectAllButton.setEnabled(false);
			this.deselectAllButton.setEnabled(false);
			this.reverseButton.setEnabled(false);
			this.rangeButton.setEnabled(false);
			this.searchButton.setEnabled(false);

			if (callButtons != null) {
				for (int i = 0; i < callButtons.length; i++) {
					callButtons[i].setEnabled(false);
				}
			}

			// Each toolbar is switched on its own as well as through toolGroup, so the two states
			// always match.
			for (int i = 0; i < this.toolBars.length; i++) {
				toolBars[i].setEnabled(false);
			}

			// While editing, the editor title shows the Esc hint instead of prompt.
			editGroup.setText("按<Esc>結束編輯");
		} else {

			this.listGroup.setEnabled(true);
			this.toolGroup.setEnabled(true);
			this.saveButton.setEnabled(false);
			this.discardButton.setEnabled(false);
			this.selectAllButton.setEnabled(true);
			this.deselectAllButton.setEnabled(true);
			this.reverseButton.setEnabled(true);
			this.rangeButton.setEnabled(true);
			this.searchButton.setEnabled(true);

			if (callButtons != null) {
				for (int i = 0; i < callButtons.length; i++) {
					callButtons[i].setEnabled(true);
				}
			}

			for (int i = 0; i < this.toolBars.length; i++) {
				toolBars[i].setEnabled(true);
			}

			editGroup.setText(prompt);
		}
	}
}
