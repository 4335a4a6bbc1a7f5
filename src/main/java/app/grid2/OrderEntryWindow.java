/*
 * Builds and runs an SWT window with three linked tables: a master list of records, a detail grid
 * with one value row per master column definition, and a lower grid of line rows, plus a row of
 * tool items. The constructor loads column definitions and rows through RecordSql, builds every
 * widget, fills the three tables and then runs its own event loop, so it returns only once the
 * window is disposed. Cell editors kept in detailTexts/detailCombos and lowerTexts/lowerCombos
 * send keys and focus events to handleEditorKey and handleEditorEvent. Those call validateEditor
 * to normalise, check and copy the value back into its table, then move focus with focusNext or
 * focusPrevious. The listener objects are built with this window, so its package-visible fields
 * act as shared state, and setEditMode switches the enabled controls between browsing and editing.
 */
package app.grid2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.order.RecordDao;
import app.report.ui.ConfigHolder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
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
 * Although the class extends Thread, the constructor shown here builds the window and runs its
 * event loop on the calling thread.
 */
public final class OrderEntryWindow extends Thread implements Runnable {

	Shell window;
	Display display;
	private Cursor cursor;
	private Group summaryGroup;
	Group detailGroup;
	private Group lowerGroup;
	private Group toolBarGroup;
	Table masterTable;
	Table detailTable;
	Table lowerTable;
	/**
	 * Each element is a String[] passed straight to TableItem.setText, so its length decides how
	 * many master cells are filled.
	 */
	Vector masterRows;
	/**
	 * One String[] per detail row; fillDetailTable pairs detail row i with masterColumns element
	 * i, so the two vectors must line up index for index.
	 */
	Vector detailRows;
	Vector lowerRows;
	/**
	 * Column definitions stored as String[]; this class reads slot 0, slot 3 (data type), slots 9
	 * to 12 (detail markers) and slot 13 (whether a translation cell follows in the master row).
	 */
	Vector masterColumns;
	Vector lowerColumns;
	Connection conn;
	int spacing = 10;
	int maxRows = 20;
	int margin = 12;
	String sortKey = "";
	int dir = SWT.UP;
	/**
	 * Index of the master row whose keys are held in selectedKeys; it starts at the last loaded
	 * row, and fillMasterTable moves it to the first row matching those keys.
	 */
	int selectedRow = 0;
	String formName;
	String lowerFormName;
	/**
	 * Key values of the selected master record; they drive the detail and lower queries and are
	 * used to find the row again after a refill.
	 */
	Vector selectedKeys = new Vector();
	Vector masterKeys;
	Vector masterTypes;
	private Button saveButton;
	private Button discardButton;
	private Button insertButton;
	private Button deleteButton;
	private Button assembleButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button invertButton;
	private Button rangeButton;
	private Button searchButton;
	private Button[] callButtons;
	private ToolBar[] toolBars;
	boolean editing;
	boolean modified = false;
	private String prompt;
	/**
	 * Editors indexed [row][column]. The detail grid keeps its editable value in column 2 and its
	 * translation in column 3, and any cell may hold a Text, a CCombo or neither.
	 */
	Text[][] detailTexts;
	CCombo[][] detailCombos;
	Text[][] lowerTexts;
	CCombo[][] lowerCombos;

	public OrderEntryWindow(Shell parent, String windowText, Connection conn,
			String masterFormName, String lowerFormName, boolean summaryFlag,
			boolean housekeeping, double priceOne, double priceTwo,
			double priceThree, boolean multi, int defValue) {
		Random numGenerater = new Random();
		// Picks 1, 2 or 3, so the background images Tree1 to Tree3 and Stone1 to Stone3 can differ
		// between openings.
		int bgNum = numGenerater.nextInt(3) + 1;

		/* (01) Init parameters */
		this.conn = conn;
		this.formName = masterFormName;
		this.lowerFormName = lowerFormName;
		String[] masterLabels = RecordDao.getColumnLabels(formName);
		String[] lowerLabels = RecordDao.getColumnLabels(lowerFormName);
		/* (02) Gen buttons */
		Vector callButtonsNames = new Vector();
		// Only the d_sample form gets extra call buttons; for any other form the list stays empty,
		// callButtons is left null, and every later loop over it checks for null first.
		if (formName.equals("d_sample")) {
			callButtonsNames.addElement("客戶編號");
			callButtonsNames.addElement("客戶產品編號");
			callButtonsNames.addElement("樣品製造通知單");
		}
		Vector callButtonNames = callButtonsNames;
		if (callButtonsNames.size() == 0) {
			callButtons = null;
		} else {
			callButtons = new Button[callButtonNames.size()];
		}
		int[] masterColumnSeqs = new int[1];
		/* (04) Load table definition */
		Vector rejectionRules = new Vector();
		// For d_sample forms the master query is narrowed by the current station id and customer
		// id; each rule holds a column name followed by the same value twice.
		if (masterFormName.startsWith("d_sample")) {
			String prefix = DatabaseManager.config.getCurrentStationId();
			if (DatabaseManager.config.getCurrentStationId().length() > 0)
				prefix = DatabaseManager.config.getCurrentStationId();
			String custId = DatabaseManager.config.getCustomerId();
			rejectionRules.addElement(new String[] { "station_id", prefix, prefix });
			rejectionRules.addElement(new String[] { "cust_id", custId, custId });
		}
		masterColumns = RecordSql.loadColumnDefinitions(conn,
				masterFormName, masterLabels);
		// When the first load returns no definitions, one more load is tried before giving up; the
		// lower form gets the same single retry below.
		if (masterColumns.size() == 0) {
			masterColumns = RecordSql.loadColumnDefinitions(conn, masterFormName,
					masterLabels);
		}
		lowerColumns = RecordSql.loadColumnDefinitions(conn, lowerFormName,
				lowerLabels);
		if (lowerColumns.size() == 0) {
			lowerColumns = RecordSql.loadColumnDefinitions(conn, lowerFormName,
					lowerLabels);
		}

		// Nothing can be built without definitions for both tables, so the constructor returns
		// before any widget exists, and the parent.setEnabled(true) at the end is never reached on
		// this path.
		if (masterColumns.size() == 0 || lowerColumns.size() == 0) {
			return;
		}

		prompt = "※修改資料直接點選欄位" + "※";

		/* (05) Query table data from database */
		masterKeys = RecordSql.buildRangeColumns(
				masterColumns, rejectionRules);
		sortKey = RecordSql.buildRangeCondition(
				masterFormName, masterKeys);
		masterTypes = RecordSql.selectColumns(masterColumns, masterColumnSeqs);
		masterRows = RecordSql.queryWithProgress(conn,
				masterFormName, masterColumns, sortKey);

		// The last loaded row starts out selected; with no rows the index is 0, and rowValues is
		// still called with it.
		selectedRow = masterRows.size() > 0 ? masterRows.size() - 1 : 0;
		selectedKeys = RecordSql.rowValues(
				masterColumns, masterRows, selectedRow);
		// Detail and lower rows are both fetched with selectedKeys, so they must be loaded after
		// the keys are taken from the selected row.
		detailRows = RecordSql.fetchByKeys(conn,
				masterFormName, masterColumns, selectedKeys);
		lowerRows = RecordSql.fetchSequenced(conn,
				lowerFormName, lowerColumns, masterColumns, selectedKeys);

		try {
			display = Display.getDefault();
			window = new Shell(parent, SWT.BORDER | SWT.CLOSE
					| SWT.MIN);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			// Sizing example for a 1920x1080 first monitor: width 1920, height round(1080 * 0.9) =
			// 972, x = monitor x + 0, y = monitor y + (1080 - 972) / 2 = 54.
			Monitor m = display.getMonitors()[0];
			Rectangle bounds = m.getBounds();
			int defaultWidth = (int) Math.round((double) (bounds.width));
			int defaultHeight = (int) Math.round(bounds.height * 0.9);
			window.setLayout(new GridLayout(1, false));
			window.setSize(defaultWidth, defaultHeight);
			int x = m.getBounds().x
					+ Math.max(0, (m.getBounds().width - defaultWidth) / 2);
			int y = m.getBounds().y
					+ Math.max(0, (m.getBounds().height - defaultHeight) / 2);
			window.setBounds(x, y, defaultWidth, defaultHeight);
			window.setBackground(new Color(display, new RGB(255, 0, 0)));
			window.setText(windowText);

			/* 處理 pos0 item 區域 */

			Composite composite = new Composite(window, SWT.NONE);
			// This FillLayout is replaced a few lines below by a two-column GridLayout, and that
			// one applies: the summary and detail groups share the first row, while the lower
			// group and the tool bar group each span both columns.
			composite.setLayout(new FillLayout(SWT.HORIZONTAL));
			composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true, 1, 1));
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			composite.setLayout(gridLayout);
			composite.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(
					"Tree" + bgNum));
			summaryGroup = new Group(composite, SWT.NONE);
			summaryGroup.setLayout(new GridLayout(5, false));
			summaryGroup.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true));
			summaryGroup.setText("");
			summaryGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(
					"Tree" + bgNum));

			// SWT.CHECK gives every master row a check box, and SWT.VIRTUAL makes the table fire
			// SetData, which is answered by SortedItemFillListener.
			masterTable = new Table(summaryGroup, SWT.SINGLE | SWT.CHECK
					| SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.BORDER);
			GridData data = new GridData(GridData.FILL_BOTH);
			masterTable.setLayoutData(data);
			masterTable.setBackground(new Color(display,
					new RGB(255, 255, 208)));
			masterTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			masterTable.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 5, 1));
			// Each header entry is a String[] of display name and type, and types starting with
			// int or num are right aligned. Widths split half the window evenly, e.g. 1920 * 0.5 /
			// 8 columns = 120 pixels, until packColumns resizes them after the fill.
			Vector masterRefs = RecordSql.buildReportHeader(masterFormName, masterColumns);
			TableColumn[] masterColumn = new TableColumn[masterRefs.size()];
			for (int i = 0; i < masterColumn.length; i++) {
				String headerName = ((String[]) masterRefs.get(i))[0];
				String aliasType = ((String[]) masterRefs.get(i))[1];
				masterColumn[i] = new TableColumn(masterTable,
						aliasType.startsWith("int") || aliasType.startsWith("num") ? SWT.RIGHT
								: SWT.LEFT);
				masterColumn[i].setResizable(true);
				masterColumn[i].setText(headerName);
				masterColumn[i].setWidth((int) (defaultWidth * 0.5 / masterColumn.length));
				ProgressDialogOpener sortProxy = new ProgressDialogOpener(this,
						i);
				// Headers containing '|' get neither a tooltip nor the sort listener, so clicking
				// them does not sort; the tooltip wording is fixed from dir as it stands at build
				// time.
				if (!masterColumn[i].getText().contains("|")) {
					masterColumn[i]
							.setToolTipText((dir == SWT.UP ? "順向"
									: "逆向")
									+ "排序");
					masterColumn[i].addListener(SWT.Selection, sortProxy);
				}
			}
			// The first column is marked as the sort column in the starting direction SWT.UP,
			// before any header has been clicked.
			masterTable.setSortColumn(masterColumn[0]);
			masterTable.setSortDirection(dir);
			masterTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			masterTable.setHeaderVisible(true);
			masterTable.setLinesVisible(true);
			masterTable.addListener(SWT.SetData, new SortedItemFillListener(
					this));
			masterTable.addListener(SWT.MeasureItem, new RowHeightAdjuster(
					this));
			masterTable.addListener(SWT.Selection,
					new TableSelectionListener(this));

			// The five browse buttons share the summary group's five-column grid, so they sit in
			// one row under the master table, which spans all five columns.
			selectAllButton = new Button(summaryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			selectAllButton.setLayoutData(new GridData(GridData.FILL,
					SWT.CENTER, true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new SelectAllAdapter(this));

			deselectAllButton = new Button(summaryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			deselectAllButton.setLayoutData(new GridData(GridData.FILL,
					SWT.CENTER, true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new DeselectAllAdapter(
					this));

			invertButton = new Button(summaryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			invertButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER,
					true, false, 1, 1));
			invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			invertButton.setImage(DatabaseManager.imageRegistry.getImageByName(
					"Return"));
			invertButton.setText("反向選");
			invertButton.setCursor(cursor);
			invertButton.addSelectionListener(new InvertSelectionAdapter(this));
			rangeButton = new Button(summaryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			rangeButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER,
					true, false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName(
					"Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new ImportAdapter(this));
			searchButton = new Button(summaryGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			searchButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER,
					true, false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName(
					"Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(new QueryAdapter(this));
			if (callButtons != null) {
				// Each call button is given its own label as the listener argument, so a single
				// listener class can serve every button.
				for (int i = 0; i < callButtons.length; i++) {
					String buttonText = (String) callButtonNames.get(i);
					callButtons[i] = new Button(summaryGroup, SWT.CENTER | SWT.PUSH
							| SWT.BORDER);
					callButtons[i].setLayoutData(new GridData(GridData.FILL,
							SWT.CENTER, true, false, 1, 1));
					callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
					callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName(
							"Call"));
					callButtons[i].setText(buttonText);
					callButtons[i].setCursor(cursor);
					callButtons[i]
							.addSelectionListener(new ButtonSelectionListener(
									this, buttonText));
				}
			}

			/* 處理 pos01 item-detail區域 */

			detailGroup = new Group(composite, SWT.NONE);
			detailGroup.setLayout(new GridLayout(5, false));
			detailGroup.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true));
			detailGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
			detailGroup.setText(prompt);
			detailGroup.setEnabled(true);
			detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(
					"Tree" + bgNum));

			detailTable = new Table(detailGroup, SWT.SINGLE | SWT.H_SCROLL
					| SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.BORDER);
			GridData data2 = new GridData(GridData.FILL_BOTH);
			detailTable.setLayoutData(data2);
			detailTable.setCursor(cursor);
			detailTable.setBackground(new Color(display,
					new RGB(255, 255, 208)));
			detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			detailTable.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 5, 1));
			// Four fixed columns: marker symbol, field name, value and mapped value;
			// fillDetailTable colours cells by these positions.
			String[] detailColumnNames = new String[] { " ", "欄位名稱※", "設定值",
					"對應值※" };
			TableColumn[] detailColumns = new TableColumn[detailColumnNames.length];
			for (int i = 0; i < detailColumns.length; i++) {
				detailColumns[i] = new TableColumn(detailTable,
						i == 0 ? SWT.CENTER : SWT.LEFT);
				detailColumns[i].setText(detailColumnNames[i]);
				detailColumns[i].setWidth((int) (defaultWidth * 0.5 / detailColumnNames.length));
				detailColumns[i].setResizable(true);
			}
			detailTable.setFont(DatabaseManager.fontRegistry.getFont(11));
			detailTable.setHeaderVisible(true);
			detailTable.setLinesVisible(true);
			detailTable.addListener(SWT.SetData, new ItemFillListener(this));
			detailTable.addListener(SWT.MouseDown,
					new TableMouseDownListener(this, 0, false));
			detailTable.addListener(SWT.MeasureItem,
					new MeasureItemListener(this));
			// The item count follows detailRows here, and fillDetailTable later rebuilds the items
			// from the same vector.
			detailTable.setItemCount(detailRows.size());
			ShellDisposeListener shellDisposeHandler = new ShellDisposeListener(
					this);
			// One listener object handles Dispose, MouseMove and MouseHover on the detail table,
			// and it is given the shell dispose handler built just above.
			TooltipListener tipListener = new TooltipListener(this,
					shellDisposeHandler);
			detailTable.addListener(SWT.Dispose, tipListener);
			detailTable.addListener(SWT.MouseMove, tipListener);
			detailTable.addListener(SWT.MouseHover, tipListener);

			saveButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton
					.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			// All edit buttons start disabled; setEditMode(false) enables them together and
			// setEditMode(true) turns them off again.
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new EditModeOnListener(this));
			discardButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			discardButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.CENTER, true, false, 1, 1));
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			discardButton.setText("不存檔結束");
			discardButton.setCursor(cursor);
			discardButton.setEnabled(false);
			discardButton.addSelectionListener(new EditModeOffListener(this));
			insertButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			insertButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.CENTER, true, false, 1, 1));
			insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			insertButton.setImage(DatabaseManager.imageRegistry.getImageByName(
					"Row_insert"));
			insertButton.setText("插入");
			insertButton.setCursor(cursor);
			insertButton.setEnabled(false);
			insertButton.addSelectionListener(new InsertRowListener(this));
			deleteButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			deleteButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.CENTER, true, false, 1, 1));
			deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName(
					"Row_delete"));
			deleteButton.setText("刪除");
			deleteButton.setCursor(cursor);
			deleteButton.setEnabled(false);
			deleteButton.addSelectionListener(new DeleteRowListener(this));
			assembleButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
			assembleButton.setLayoutData(new GridData(SWT.CENTER,
					SWT.CENTER, true, false, 1, 1));
			assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			assembleButton.setImage(DatabaseManager.imageRegistry
					.getImageByName("Assemble"));
			assembleButton.setText("引用套餐");
			assembleButton.setCursor(cursor);
			assembleButton.setEnabled(false);
			assembleButton.addSelectionListener(new NoOpSelectionListener(
					this));
			// The assemble button is shown only for the d_cust_recomm form, where it also gets a
			// different label; elsewhere it is hidden but still has its listener.
			if (formName.equals("d_cust_recomm")) {
				assembleButton.setVisible(true);
				assembleButton.setText("引用車檢項目");
			} else {
				assembleButton.setVisible(false);
			}

			/* 處理 pos1 item 區域 */
			lowerGroup = new Group(composite, SWT.NONE);
			lowerGroup.setLayout(new GridLayout(1, false));
			lowerGroup.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 2, 1));
			lowerGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
			lowerGroup.setText("");
			lowerGroup.setEnabled(true);
			lowerGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + bgNum));

			lowerTable = new Table(lowerGroup, SWT.SINGLE | SWT.CHECK
					| SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.BORDER);
			GridData data3 = new GridData(GridData.FILL_BOTH);
			lowerTable.setLayoutData(data3);
			lowerTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			lowerTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			lowerTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true, 1, 1));
			// Lower types containing int, num or float are right aligned, a wider test than the
			// starts-with check used for master columns. A ※ or ㊣ mark in a header name is removed
			// and shown as the M_x or M_ok image instead.
			Vector lowerHeaders = RecordSql.buildMarkedRows(lowerColumns);
			TableColumn[] lowerColumn = new TableColumn[lowerHeaders.size()];
			for (int i = 0; i < lowerColumn.length; i++) {
				String headerName = ((String[]) lowerHeaders.get(i))[0];
				String aliasType = ((String[]) lowerHeaders.get(i))[1];
				lowerColumn[i] = new TableColumn(
						lowerTable,
						aliasType.contains("int") || aliasType.contains("num")
								|| aliasType.contains("float") ? SWT.RIGHT
								: SWT.LEFT);
				lowerColumn[i].setResizable(true);
				if (headerName.contains("※")) {
					headerName = headerName.replace("※", "");
					lowerColumn[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
				} else if (headerName.contains("㊣")) {
					headerName = headerName.replace("㊣", "");
					lowerColumn[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
				}
				lowerColumn[i].setText(headerName);
				lowerColumn[i].setWidth((int) (defaultWidth * 0.5 / lowerColumn.length));
			}
			lowerTable.setFont(DatabaseManager.fontRegistry.getFont(11));
			lowerTable.setHeaderVisible(true);
			lowerTable.setLinesVisible(true);
			lowerTable.addListener(SWT.SetData,
					new FilteredItemFillListener(this));
			lowerTable.addListener(SWT.MeasureItem, new FixedHeightMeasureListener(
					this));
			lowerTable.addListener(SWT.Selection,
					new ClickActionListener(this));
			lowerTable.addListener(SWT.MouseDown, new TableMouseActionListener(
					this, 0, false));

			/* 處理工具列 */

			String[] toolTexts = { "整理", "上頁", "下頁", "前端", "末端", "新增", "刪除",
					"轉檔", "離開" };
			// Images match toolTexts by index, so the two arrays must keep the same length and
			// order.
			Image[] toolImages = { DatabaseManager.imageRegistry.getImageByName("Reflush"),
					DatabaseManager.imageRegistry.getImageByName(
							"Page_up"), DatabaseManager.imageRegistry.getImageByName("Page_down"),
					DatabaseManager.imageRegistry.getImageByName(
							"Page_top"), DatabaseManager.imageRegistry.getImageByName("Page_bott"),
					DatabaseManager.imageRegistry.getImageByName("Plus"), DatabaseManager.imageRegistry.getImageByName(
							"Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"),
					DatabaseManager.imageRegistry.getImageByName("Quit") };
			toolBarGroup = new Group(composite, SWT.NONE);
			toolBarGroup.setLayout(new GridLayout(1, false));
			toolBarGroup.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM,
					true, false, 2, 1));
			// One grid column per tool puts all nine tool bars in a single row; each tool bar
			// holds one push item whose handler receives the item and the window title.
			GridLayout gridLayout_ = new GridLayout();
			gridLayout_.numColumns = toolTexts.length;
			toolBarGroup.setLayout(gridLayout_);
			toolBarGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
			toolBars = new ToolBar[toolTexts.length];
			for (int i = 0; i < toolTexts.length; i++) {
				toolBars[i] = new ToolBar(toolBarGroup, SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER,
						SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[i].setBackground(new Color(display, new RGB(128, 255,
						0)));
				toolBars[i].setCursor(cursor);
				ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
				toolItem.setText(toolTexts[i]);
				toolItem.setImage(toolImages[i]);
				toolItem.addSelectionListener(new ToolItemSelectionHandler(this,
						toolItem, windowText));
			}

			// Traverse events on the window itself go to EventDetailFilter, separately from the
			// per-editor handling in handleEditorEvent.
			window.addListener(SWT.Traverse, new EventDetailFilter(this));

			/* 顯示表格內容 */

			window.open();
			// The tables are filled after the window opens, and the loop below keeps the
			// constructor running until the window is disposed.
			fillMasterTable();
			fillDetailTable();
			fillLowerTable();

			while (!window.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception ex) {
			// Any exception during widget setup or the event loop is only printed with the class
			// and method name, after which the parent is re-enabled as usual.
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		}
		// Reached after the event loop ends or after a caught exception.
		parent.setEnabled(true);
	}

	/**
	 * Sizes every column to its content; each fill method calls it, which replaces the even
	 * initial widths.
	 */
	final void packColumns(Table ownerTable) {
		for (TableColumn c : ownerTable.getColumns())
			c.pack();
	}

	/**
	 * Rebuilds every master item from masterRows with redraw switched off, then scrolls to and
	 * selects selectedRow and shows the row count in the summary group title.
	 */
	final void fillMasterTable() {
		masterTable.removeAll();
		masterTable.setRedraw(false);
		boolean recordMatches = false;
		for (int i = 0; i < masterRows.size(); i++) {
			TableItem item = new TableItem(masterTable, SWT.NONE);
			item.setText((String[]) masterRows.get(i));
			// Only the first row whose cells match selectedKeys is taken; once one is found, later
			// rows are no longer compared.
			if (!recordMatches && selectedKeys.size() > 0) {
				if (RecordSql.rowMatchesTable(
						masterColumns, selectedKeys, masterTable, i)) {
					selectedRow = i;
					recordMatches = true;
				}
			}
			for (int j = 0; j < masterTable.getColumnCount(); j++) {
				// Every column whose header contains 金額 is drawn in red on each row.
				if (masterTable.getColumn(j).getText().contains("金額")) {
					item.setForeground(j, new Color(display, new RGB(255, 0, 0)));
				}
				// A cell ending in .jpg, in any letter case, is shown as a 54x66 image and its
				// text is cleared, even when the image load returns null.
				if (item.getText(j).toLowerCase().endsWith(".jpg")) {
					Image image = SqlUtil.loadImage(item.getText(j), 54, 66);
					if (image != null) {
						item.setImage(j, image);
					}
					item.setText(j, "");
				}
			}
		}
		masterTable.setRedraw(true);
		// With no matching row, selectedRow keeps the value it had before the refill.
		masterTable.setTopIndex(selectedRow);
		masterTable.setSelection(selectedRow);
		if (!recordMatches) {
			RecordSql.tableRowValues(
					masterColumns, masterTable, selectedRow);
		}
		summaryGroup.setText("總筆數 " + masterTable.getItemCount());
		packColumns(masterTable);
	}

	/**
	 * Rebuilds the detail grid from detailRows and sets its colours and markers from the master
	 * column definitions; detailRows must not have more rows than masterColumns has definitions.
	 */
	final void fillDetailTable() {
		detailTable.removeAll();
		detailTable.setRedraw(false);
		Device device = Display.getDefault();
		for (int i = 0; i < detailRows.size(); i++) {
			TableItem item = new TableItem(detailTable, SWT.NONE);
			item.setText((String[]) detailRows.get(i));
			// New colour objects are created for every row, whatever the row holds.
			Color grass = new Color(device, new RGB(0, 255, 128));
			Color flower = new Color(device, new RGB(255, 0, 0));
			Color cloth = new Color(device, new RGB(128, 0, 64));
			Color humman = new Color(device, new RGB(0, 0, 255));
			boolean marker = false;
			String aliasName = ((String[]) masterColumns.get(i))[0];
			String dataType = ((String[]) masterColumns.get(i))[3];
			String processEffect = ((String[]) masterColumns.get(i))[9];
			String effectFileval = ((String[]) masterColumns.get(i))[10];
			String equationName = ((String[]) masterColumns.get(i))[11];
			String useCategory = ((String[]) masterColumns.get(i))[12];
			// Slot 10 equal to y, in any case, turns the field-name column red.
			if (effectFileval.toLowerCase().equals("y"))
				marker = true;
			// Column 0 is blue, column 1 gets a green background and column 3 dark red text; the
			// value in column 2 turns red when the data type contains int or num.
			item.setForeground(0, humman);
			item.setBackground(1, grass);
			item.setForeground(3, cloth);
			if (dataType.contains("int") || dataType.contains("num"))
				item.setForeground(2, flower);
			if (marker)
				item.setForeground(1, flower);
			// The marker in column 0 follows a fixed order: slot 9 equal to x gives ★, else a
			// non-empty slot 0 gives ⊙, then slot 11 gives ∥, then slot 12 gives ⊕. A row with
			// none of these keeps the column-0 text from detailRows.
			if (processEffect.equals("x")) {
				item.setText(0, "★");
			} else if (aliasName.length() > 0) {
				item.setText(0, "⊙");
			} else if (equationName.length() > 0) {
				item.setText(0, "∥");
			} else if (useCategory.length() > 0) {
				item.setText(0, "⊕");
			}
		}
		detailTable.setRedraw(true);
		packColumns(detailTable);
	}

	/**
	 * Rebuilds the lower grid from lowerRows; only headers exactly equal to 數量, 單價 or 金額 are
	 * coloured (blue, purple and red), unlike the contains test used for the master table.
	 */
	final void fillLowerTable() {
		lowerTable.removeAll();
		lowerTable.setRedraw(false);
		for (int i = 0; i < lowerRows.size(); i++) {
			TableItem item = new TableItem(lowerTable, SWT.NONE);
			item.setText((String[]) lowerRows.get(i));
			for (int j = 0; j < lowerTable.getColumnCount(); j++) {
				if (lowerTable.getColumn(j).getText().equals("數量")) {
					item.setForeground(j,
							new Color(display, new RGB(0, 0, 255)));
				} else if (lowerTable.getColumn(j).getText().equals("單價")) {
					item.setForeground(j,
							new Color(display, new RGB(128, 0, 128)));
				} else if (lowerTable.getColumn(j).getText().equals("金額")) {
					item.setForeground(j, new Color(display, new RGB(255, 0, 0)));
				}
			}
		}
		lowerTable.setRedraw(true);
		packColumns(lowerTable);
	}

	/**
	 * Moves focus backwards. In the detail grid it goes up column 2 to the nearest row whose Text
	 * is editable or, failing that, which has a CCombo; if there is none, focus stays where it
	 * was.
	 */
	private void focusPrevious(Text[][] pre__textArray,
			CCombo[][] pre__comboArray, int pre__row, int pre__col) {
		if (pre__textArray == detailTexts) {
			for (int i = pre__row - 1; i >= 0; i--) {
				if (pre__textArray[i][2] != null
						&& pre__textArray[i][2].getEditable()) {
					pre__textArray[i][2].setFocus();
					return;
				} else {
					if (pre__comboArray[i][2] != null) {
						pre__comboArray[i][2].setFocus();
						return;
					}
				}
			}
			return;
		}
		// In other grids it scans left in the same row; a Text that is missing or read-only falls
		// through to the CCombo at that cell, and a cell with neither is skipped.
		for (int i = pre__col - 1; i >= 0; i--) {
			if (pre__textArray[pre__row][i] != null
					&& pre__textArray[pre__row][i].getEditable()) {
				pre__textArray[pre__row][i].setFocus();
				return;
			} else {
				if (pre__comboArray[pre__row][i] != null) {
					pre__comboArray[pre__row][i].setFocus();
					return;
				}
			}
		}
		// The previous row is scanned from its first column forwards, so focus lands on that row's
		// first usable cell, not its last.
		if (--pre__row >= 0) {
			for (int i = 0; i < pre__textArray[pre__row].length; i++) {
				if (pre__textArray[pre__row][i] != null
						&& pre__textArray[pre__row][i].getEditable()) {
					pre__textArray[pre__row][i].setFocus();
					return;
				} else {
					if (pre__comboArray[pre__row][i] != null) {
						pre__comboArray[pre__row][i].setFocus();
						return;
					}
				}
			}
		}
		// When nothing earlier exists in a non-detail grid, focus goes to the last editable detail
		// value; this loop needs every detail row to have a Text in column 2.
		for (int i = detailTexts.length - 1; i >= 0; i--) {
			if (detailTexts[i][2].getEditable()) {
				detailTexts[i][2].setFocus();
				return;
			}
		}
	}

	/**
	 * Moves focus forwards. In the detail grid it goes down column 2; past the last row it enters
	 * the first lower row from column 1, skipping column 0, and returns either way.
	 */
	final void focusNext(Text[][] nxt_textArray, CCombo[][] nxt_comboArray,
			int nxt_row, int nxt_col) {
		if (nxt_textArray == detailTexts) {
			for (int i = nxt_row + 1; i < nxt_textArray.length; i++) {
				if (nxt_textArray[i][2] != null
						&& nxt_textArray[i][2].getEditable()) {
					nxt_textArray[i][2].setFocus();
					return;
				} else {
					if (nxt_comboArray[i][2] != null) {
						nxt_comboArray[i][2].setFocus();
						return;
					}
				}
			}
			if (lowerTexts != null) {
				for (int i = 1; i < lowerTexts[0].length; i++) {
					if (lowerTexts[0][i] != null
							&& lowerTexts[0][i].getEditable()) {
						lowerTexts[0][i].setFocus();
						return;
					} else {
						if (lowerCombos[0][i] != null) {
							lowerCombos[0][i].setFocus();
							return;
						}
					}
				}
			}
			return;
		}
		// In other grids it scans right in the row, then the next row from column 0, checking a
		// read-only or missing Text's CCombo the same way as focusPrevious.
		for (int i = nxt_col + 1; i < nxt_textArray[nxt_row].length; i++) {
			if (nxt_textArray[nxt_row][i] != null
					&& nxt_textArray[nxt_row][i].getEditable()) {
				nxt_textArray[nxt_row][i].setFocus();
				return;
			} else {
				if (nxt_comboArray[nxt_row][i] != null) {
					nxt_comboArray[nxt_row][i].setFocus();
					return;
				}
			}
		}
		if (++nxt_row < nxt_textArray.length) {
			for (int i = 0; i < nxt_textArray[nxt_row].length; i++) {
				if (nxt_textArray[nxt_row][i] != null
						&& nxt_textArray[nxt_row][i].getEditable()) {
					nxt_textArray[nxt_row][i].setFocus();
					return;
				} else {
					if (nxt_comboArray[nxt_row][i] != null) {
						nxt_comboArray[nxt_row][i].setFocus();
						return;
					}
				}
			}
		}
		// With no later cell left, a progress shell is opened; showProgress runs its own event
		// loop, so this call returns only after that shell is disposed.
		showProgress(true);
	}

	/**
	 * Handles Traverse, FocusOut and FocusIn for one editor cell, whose position and rules arrive
	 * as arguments; the widget kind is told apart by its toString text.
	 */
	final void handleEditorEvent(Event event, Table hee_table, String hee_fmt,
			String hee_fmt2, int hee_preci, boolean hee_free,
			String hee_select, String hee_relational, boolean hee_notBlank,
			String hee_cloneCondition, int hee_row, int hee_col,
			Text[][] hee_textArray, CCombo[][] hee_comboArray) {
		switch (event.type) {
		case SWT.Traverse:
			switch (event.detail) {
			// On Return the value is validated. If it passes, focus moves on; if not, the same
			// editor is focused again so the user stays on the rejected value.
			case SWT.TRAVERSE_RETURN:
				String tre_widgetName = event.widget.toString();
				boolean tre_case0 = validateEditor(tre_widgetName, hee_table,
						hee_fmt, hee_fmt2, hee_preci, hee_free, hee_select,
						hee_relational, hee_notBlank, hee_cloneCondition,
						hee_row, hee_col, hee_textArray, hee_comboArray);
				if (tre_case0) {
					if (event.detail != SWT.TRAVERSE_ESCAPE) {
						focusNext(hee_textArray, hee_comboArray, hee_row,
								hee_col);
					}
				} else {
					if (tre_widgetName.contains("Text")
							&& hee_textArray[hee_row][hee_col] != null) {
						hee_textArray[hee_row][hee_col].setFocus();
					} else {
						if (hee_comboArray[hee_row][hee_col] != null) {
							hee_comboArray[hee_row][hee_col].setFocus();
						}
					}
				}
				break;
			}
			break;
		// A cell that loses focus is painted yellow, marking it as visited.
		case SWT.FocusOut:
			String mec_elementName = event.widget.toString();
			if (mec_elementName.contains("Text")) {
				if (hee_textArray[hee_row][hee_col] != null) {
					hee_textArray[hee_row][hee_col].setBackground(new Color(
							display, new RGB(255, 255, 0)));
				}
			} else if (mec_elementName.contains("CCombo")) {
				if (hee_comboArray[hee_row][hee_col] != null) {
					hee_comboArray[hee_row][hee_col].setBackground(new Color(
							display, new RGB(255, 255, 0)));
				}
			}
			break;
		case SWT.FocusIn:
			String fic_elementName = event.widget.toString();
			if (fic_elementName.contains("Text")) {
				// An editable Text gets the caret at the end, then selects all of its text and
				// turns orange; a read-only Text turns green and passes focus on, so tabbing skips
				// read-only cells.
				if (hee_textArray[hee_row][hee_col] != null
						&& hee_textArray[hee_row][hee_col].getEditable()) {
					hee_textArray[hee_row][hee_col].setSelection(hee_textArray[hee_row][hee_col].getText().length());
					hee_textArray[hee_row][hee_col].setBackground(new Color(
							display, new RGB(255, 128, 0)));
					hee_textArray[hee_row][hee_col].selectAll();
				} else {
					hee_textArray[hee_row][hee_col].setBackground(new Color(
							display, new RGB(0, 255, 128)));
					focusNext(hee_textArray, hee_comboArray, hee_row, hee_col);
				}
			} else if (fic_elementName.contains("CCombo")) {
				if (hee_comboArray[hee_row][hee_col] == null) {
					hee_comboArray[hee_row][hee_col].setBackground(new Color(
							display, new RGB(0, 255, 128)));
					focusNext(hee_textArray, hee_comboArray, hee_row, hee_col);
				} else {
					hee_comboArray[hee_row][hee_col].setBackground(new Color(
							display, new RGB(255, 128, 0)));
				}
			}
			break;
		}
	}

	/**
	 * Filters single typed characters by a type code. Multi-character input and deletions (empty
	 * text) pass untouched, u and l only change case, and an empty or unknown code does nothing.
	 */
	static void filterInput(VerifyEvent verifyEvent, String typePattern) {
		if (verifyEvent.text.length() == 1 && typePattern.length() > 0) {
			if (typePattern.equals("u")) {
				verifyEvent.text = verifyEvent.text.toUpperCase();
			} else {
				if (typePattern.equals("l")) {
					verifyEvent.text = verifyEvent.text.toLowerCase();
				} else if (typePattern.equals("i")) {
					String filterText = "0123456789";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("d")) {
					String filterText = "0123456789.";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("I")) {
					String filterText = "-0123456789";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("D")) {
					String filterText = "-0123456789.";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("t")) {
					String filterText = "0123456789:";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("T")) {
					String filterText = "0123456789:/ ";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("s")) {
					String filterText = "0123456789_";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				} else if (typePattern.equals("c")) {
					String filterText = "0123456789/";
					if (filterText.indexOf(verifyEvent.text) < 0) {
						verifyEvent.doit = false;
					}
				}
			}
		}
	}

	/**
	 * Handles function and arrow keys in an editor. F1 runs the cell's lookup or opens its
	 * multi-select dialog, F2 runs the phrase lookup, and up or down validate before moving.
	 */
	final void handleEditorKey(KeyEvent event, Table hek_table, String hek_fmt,
			String hek_fmt2, int hek_preci, String hek_select,
			boolean hek_free, String hek_dialog, String hek_relational,
			String hek_cloneCondition, boolean hek_notBlank, String hek_fill,
			int hek_row, int hek_col, Text[][] hek_textArray,
			CCombo[][] hek_comboArray) {
		String hek_widgetName = event.widget.toString();
		if (event.keyCode == SWT.F1) {
			// A select lookup wins over a dialog; after the lookup the value is validated and
			// focus moves to the next cell.
			if (hek_widgetName.contains("Text") && hek_select.length() > 0) {
				runLookup(hek_textArray, hek_select,
						((Text) event.widget).getText(), hek_row, hek_col);
				String iF_fillValue = hek_textArray[hek_row][hek_col].getText();

				hek_textArray[hek_row][hek_col].setText(iF_fillValue);
				validateEditor(hek_widgetName, hek_table, hek_fmt, hek_fmt2,
						hek_preci, hek_free, hek_relational, hek_cloneCondition,
						hek_notBlank, hek_fill, hek_row, hek_col,
						hek_textArray, hek_comboArray);
				focusNext(hek_textArray, hek_comboArray, hek_row, hek_col);
			} else if (hek_widgetName.contains("Text") && hek_dialog.length() > 0) {
				// The dialog runs on a new thread, and the cell is then copied to the table and
				// focus moved on.
				new Thread(new MultiSelectDialog(window, hek_dialog,
						hek_textArray, hek_row, hek_col)).start();
				copyCellToTable(hek_table, hek_row, hek_col, hek_textArray);
				focusNext(hek_textArray, hek_comboArray, hek_row, hek_col);
			}
		} else if (event.keyCode == SWT.F2 && hek_widgetName.contains("Text")) {
			runLookup(hek_textArray, "phrase",
					((Text) event.widget).getText(), hek_row, hek_col);
			String iF_fillValue = hek_textArray[hek_row][hek_col].getText();

			hek_textArray[hek_row][hek_col].setText(iF_fillValue);
			validateEditor(hek_widgetName, hek_table, hek_fmt, hek_fmt2,
					hek_preci, hek_free, hek_relational, hek_cloneCondition,
					hek_notBlank, hek_fill, hek_row, hek_col,
					hek_textArray, hek_comboArray);
			focusNext(hek_textArray, hek_comboArray, hek_row, hek_col);
		} else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP
				|| event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
			validateEditor(hek_widgetName, hek_table, hek_fmt, hek_fmt2,
					hek_preci, hek_free, hek_relational, hek_cloneCondition,
					hek_notBlank, hek_fill, hek_row, hek_col,
					hek_textArray, hek_comboArray);
			if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
				focusPrevious(hek_textArray, hek_comboArray, hek_row, hek_col);
			} else {
				if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
					// In the lower grid, the down arrow goes straight to the same column of the
					// next row when there is one; otherwise it falls back to focusNext.
					if (hek_textArray == lowerTexts
							&& hek_row + 1 < hek_textArray.length) {
						hek_textArray[hek_row + 1][hek_col].setFocus();
					} else {
						focusNext(hek_textArray, hek_comboArray, hek_row,
								hek_col);
					}
				}
			}
		}
	}

	/**
	 * Normalises, checks and stores one editor value. It returns whether validateField accepted it
	 * and the lookup and not-blank checks passed; along the way it rewrites the editor, mirrors it
	 * into the table and recalculates totals.
	 */
	final boolean validateEditor(String iF_elementName, Table iF_table,
			String iF_fmt, String iF_fmt2, int iF_preci, boolean iF_free,
			String iF_select, String iF_relational, boolean iF_notBlank,
			String iF_fill, int iF_row, int iF_col, Text[][] iF_textArray,
			CCombo[][] iF_comboArray) {
		boolean CheckResult = false;
		String iF_result;
		if (iF_elementName.contains("Text")) {
			/* iF_fill: "begin,capacity,targetColumn" splits an over-long entry into the target column */
			if (iF_fill.length() > 0) {
				String[] iF_fillArray = iF_fill.replace(",", "@").split("@");
				String iF_selString = iF_textArray[iF_row][iF_col].getText();
				// Example with fill 4,6,5: entering ABCD123456 (length 10 = 4 + 6) copies 123456
				// into column 5 unless that cell already has 6 characters, then cuts the entry to
				// ABCD. An entry longer than 4 is cut even when it is not exactly 10 long, and a
				// negative target only skips the copy.
				if (iF_fillArray.length == 3) {
					int iF_begIndex = Integer.valueOf(iF_fillArray[0]);
					int iF_capacity = Integer.valueOf(iF_fillArray[1]);
					int iF_targetColumn = Integer.valueOf(iF_fillArray[2]);
					if (iF_targetColumn >= 0) {
						if (iF_selString.length() == iF_begIndex + iF_capacity) {
							if (iF_textArray[iF_row][iF_targetColumn].getText().length() != iF_capacity) {
								iF_textArray[iF_row][iF_targetColumn].setText(iF_selString.substring(iF_begIndex));
							}
						}
					}
					if (iF_selString.length() > iF_begIndex) {
						iF_textArray[iF_row][iF_col].setText(iF_selString.substring(0, iF_begIndex));
					}
				}
			}
			String iF_selString = iF_textArray[iF_row][iF_col].getText();
			// Real rules verify

			if ((iF_fmt.equals("date") || iF_fmt.equals("date_adv")
					|| iF_fmt.equals("date_out")) && iF_selString.length() >= 3
					&& iF_selString.length() < 10 && iF_selString.contains("/")) {
				String[] array = iF_selString.replace("/", "@@").split("@@");
				if (array.length == 2) {
					String _y = DbUtil.currentYear();
					String _m = array[0];
					String _d = array[1];
					if (_m.length() == 1)
						_m = "0" + _m;
					if (_d.length() == 1)
						_d = "0" + _d;
					String result = _y + "/" + _m + "/" + _d;
					if (result.length() == 10) {
						iF_textArray[iF_row][iF_col].setText(_y + "/" + _m + "/" + _d);
						iF_selString = _y + "/" + _m + "/" + _d;
					}
				} else if (array.length == 3) {
					String _y = array[0];
					String _m = array[1];
					String _d = array[2];
					if (_y.length() == 2)
						_y = "20" + _y;
					if (_m.length() == 1)
						_m = "0" + _m;
					if (_d.length() == 1)
						_d = "0" + _d;
					String result = _y + "/" + _m + "/" + _d;
					if (result.length() == 10) {
						iF_textArray[iF_row][iF_col].setText(_y + "/" + _m + "/" + _d);
						iF_selString = _y + "/" + _m + "/" + _d;
					}
				}
			}
			// A rejected value becomes the empty string, so the later steps clear the cell instead
			// of keeping invalid text.
			CheckResult = RecordSql.validateField(window, iF_fmt, iF_selString, true, iF_free);
			iF_result = (CheckResult ? iF_selString : "");
		} else {
			// For a CCombo the checked value is written back to the combo and into the table cell,
			// and that column is repacked.
			String iF_selString = iF_comboArray[iF_row][iF_col].getText();
			CheckResult = RecordSql.validateField(window, iF_fmt, iF_selString, true, iF_free);
			iF_result = (CheckResult ? iF_selString : "");
			iF_comboArray[iF_row][iF_col].setText(iF_result);
			if (iF_comboArray[iF_row][iF_col] != null) {
				iF_table.getItems()[iF_row].setText(iF_col, iF_comboArray[iF_row][iF_col].getText());
				iF_table.getColumn(iF_col).pack();
			}
		}
		// Both branches end by writing the result into the Text at the same position, so a Text
		// must exist there even for a combo cell.
		iF_textArray[iF_row][iF_col].setText(iF_result);
		copyCellToTable(iF_table, iF_row, iF_col, iF_textArray);
		// Unless the second format contains var, the shown text is passed through
		// DbUtil.formatCurrency with iF_preci after the copy above, so the table keeps the
		// unformatted value.
		if (!iF_fmt2.contains("var")) {
			iF_textArray[iF_row][iF_col].setText(DbUtil.formatCurrency(iF_textArray[iF_row][iF_col].getText(), iF_preci));
		}
		/* 如果是欄位帶值 */
		if (iF_select.length() > 0) {
			if (iF_result.length() > 0) {
				String iF_newField = RecordSql.lookupValue(conn, iF_select, iF_result);
				if (iF_newField == null) {
					MessageBox messageBox = new MessageBox(window,
							SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("");
					messageBox.setMessage("無此編號 : " + iF_result + "\n\n");
					messageBox.open();
					CheckResult = false;
				} else {
					iF_textArray[iF_row][iF_col + 1].setText(iF_newField);
					if (iF_newField.length() > 0)
						copyCellToTable(iF_table, iF_row, iF_col + 1,
								iF_textArray);
				}
			} else {
				iF_textArray[iF_row][iF_col + 1].setText("");
			}
		}
		/* iF_relational: "table,keyColumn,valueColumn,targetColumn" fills an empty or zero target from the database */
		if (iF_relational.length() != 0 && iF_result.length() != 0) {
			String[] iF_relArray = iF_relational.replace(",", "@").split("@");
			if (iF_relArray.length >= 4) {
				String iF_relTable = iF_relArray[0];
				String iF_keyColumn = iF_relArray[1];
				String iF_valueColumn = iF_relArray[2];
				// Example with t,k,v,4 and result A1: the first row of select v from t where k=?
				// with A1 bound fills column 4 only if that cell is empty or a number equal to
				// zero, such as 0.00, so a cell holding 12 is kept. Query errors are only printed
				// and do not change the result.
				int iF_relTarget = Integer.valueOf(iF_relArray[3]);
				PreparedStatement statement = null;
				try {
					statement = conn.prepareStatement("select " + iF_valueColumn
							+ " from " + iF_relTable + " where " + iF_keyColumn
							+ "=?");
					statement.setString(1, iF_result);
					String iF_value = "";
					ResultSet resultSet = statement.executeQuery();
					if (resultSet.next()) {
						iF_value = resultSet.getString(1);
					}
					resultSet.close();
					if (iF_value.length() > 0
							&& iF_relTarget >= 0
							&& (iF_textArray[iF_row][iF_relTarget].getText().length() == 0
									|| DbUtil.isNumeric(iF_textArray[iF_row][iF_relTarget].getText())
									&& Double.valueOf(iF_textArray[iF_row][iF_relTarget].getText()).doubleValue() == 0.0)) {
						iF_textArray[iF_row][iF_relTarget].setText(iF_value);
					}
				} catch (Exception ex) {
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
		}
		// Required fields fail with a message when the final value is empty, including a value
		// that validation just cleared.
		if (iF_notBlank) {
			if (iF_result.length() == 0) {
				MessageBox messageBox = new MessageBox(window, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("");
				messageBox.setMessage("此欄位必須要有資料!!" + "\n\n");
				messageBox.open();
				CheckResult = false;
			}
		}
		// Totals are recalculated from both grids after every check, and for the lower grid
		// columns 4, 5 and 6 of the row are then mirrored into the table.
		RecordDao.recalcTotals(detailTexts, lowerTexts);
		if (iF_table == lowerTable) {
			copyCellToTable(lowerTable, iF_row, 4, lowerTexts);
			copyCellToTable(lowerTable, iF_row, 5, lowerTexts);
			copyCellToTable(lowerTable, iF_row, 6, lowerTexts);
		}
		return CheckResult;
	}

	/**
	 * Copies an editor's text into the matching table cell and repacks that column; a null editor
	 * leaves the table unchanged, and cc_row must be an existing item index.
	 */
	final void copyCellToTable(Table cc_table, int cc_row, int cc_col,
			Text[][] cc_textArray) {
		if (cc_textArray[cc_row][cc_col] != null) {

			// 更新text至tab清單

			TableItem[] items = cc_table.getItems();
			items[cc_row].setText(cc_col, cc_textArray[cc_row][cc_col].getText());
			TableColumn tableColumn = cc_table.getColumn(cc_col);
			tableColumn.pack();
		}
	}

	/**
	 * Opens the picker that matches the select code and writes the chosen value back into the
	 * cell, then focuses it. Date-like codes use the date-time picker, prd_cust_id and any other
	 * non-empty code use the quick-select window, and an empty code does nothing.
	 */
	final void runLookup(Text[][] rl_textArray, String rl_select,
			String rl_outpieValue, int rl_row, int rl_col) {
		if (rl_select.equals("date") || rl_select.equals("date_time")
				|| rl_select.equals("time") || rl_select.equals("shift")
				|| rl_select.equals("month") || rl_select.equals("month_tw")) {
			// The picker is offset from the window: for a 1920x972 window, left = x + (1920 - 486)
			// / 2 = x + 717 and top = y + (972 - 486) / 2 = y + 243.
			int iF_left = window.getBounds().x
					+ Math.max(0, (window.getBounds().width - window.getBounds().height / 2) / 2);
			int iF_top = window.getBounds().y
					+ Math.max(0, (window.getBounds().height - window.getBounds().height / 2) / 2);
			new Thread(new DateTimePickerDialog(window, iF_left, iF_top,
					rl_select, rl_outpieValue)).start();
			// The answer is read from DatabaseManager.queryState: the string null clears the
			// field, a non-empty value replaces it, and an empty value leaves the field unchanged.
			String iF_result = DatabaseManager.queryState.getValue();
			if (iF_result.equals("null")) {
				rl_textArray[rl_row][rl_col].setText("");
			} else if (iF_result.length() > 0) {
				rl_textArray[rl_row][rl_col].setText(iF_result);
			}
			rl_textArray[rl_row][rl_col].setFocus();
		} else {
			if (rl_select.equals("prd_cust_id")) {
				// For prd_cust_id the detail value in row 3, column 2 is sent first, joined to the
				// typed text with @@.
				String iF_set = detailTexts[3][2].getText() + "@@"
						+ rl_outpieValue;
				new Thread(new QuickSelectWindow(window, rl_select, iF_set)).start();
				Vector iF_result = DatabaseManager.queryState.getResults();
				if (iF_result.size() > 0) {
					String outValue = (String) iF_result.get(0);
					if (outValue.equals("null")) {
						rl_textArray[rl_row][rl_col].setText("");
					} else if (outValue.length() > 0) {
						rl_textArray[rl_row][rl_col].setText(outValue);
					}
				}
				rl_textArray[rl_row][rl_col].setFocus();
			} else if (rl_select.length() > 0) {
				// A (-1) mark is removed from the code, and the same column of the previous row is
				// prepended: on row 2, with X above and Y typed, the window receives X@@Y, while
				// on row 0 only Y is sent.
				if (rl_select.contains("(-1)")) {
					rl_select = rl_select.replace("(-1)", "");
					if (rl_row - 1 >= 0) {
						rl_outpieValue = rl_textArray[rl_row - 1][rl_col].getText()
								+ "@@" + rl_outpieValue;
					}
				}
				new Thread(new QuickSelectWindow(window, rl_select,
						rl_outpieValue)).start();
				Vector iF_result = DatabaseManager.queryState.getResults();
				if (iF_result.size() > 0) {
					String outValue = (String) iF_result.get(0);
					if (outValue.equals("null")) {
						rl_textArray[rl_row][rl_col].setText("");
					} else if (outValue.length() > 0) {
						rl_textArray[rl_row][rl_col].setText(outValue);
					}
				}
				rl_textArray[rl_row][rl_col].setFocus();
			}
		}
	}

	/**
	 * Makes room for a new row at index at: rows from at down to the second-to-last are copied one
	 * row down, from the bottom up, so no row is overwritten before it is copied. The last row's
	 * old content is lost, column 0 is never touched, and row at is blanked and focused at column
	 * 1.
	 */
	static void shiftRowsDown(Text[][] texts, int at) {
		for (int i = texts.length - 2; i >= at; i--) {
			for (int j = 1; j < texts[i].length; j++) {
				String fieldText = texts[i][j].getText();
				// Example with 5 rows and at = 2: row 3 goes to row 4, then row 2 goes to row 3,
				// then row 2 is cleared.
				texts[i + 1][j].setText(fieldText);
			}
		}
		for (int i = 1; i < texts[at].length; i++) {
			texts[at][i].setText("");
		}
		texts[at][1].setFocus();
	}

	/**
	 * Blanks every cell of one row except column 0; each of those cells must hold a Text.
	 */
	static void clearRow(Text[][] rs_textArray, int rs_row) {
		for (int i = 1; i < rs_textArray[rs_row].length; i++) {
			rs_textArray[rs_row][i].setText("");
		}
	}

	/**
	 * Writes the edited detail values back into the selected master row. Only detail rows listed
	 * in the form's column indexes are copied, filling master cells in order, and a definition
	 * with a non-empty slot 13 also writes its translation into the next cell.
	 */
	final void syncSelectedRows() {
		if (masterTable.getItemCount() == 0) {
			return;
		}
		int[] refColumns = RecordDao.getColumnIndexes(formName);
		boolean f = false;
		int m = 0;
		for (int detailRow = 0; detailRow < detailTable.getItemCount(); detailRow++) {
			String refValue = detailTexts[detailRow][2].getText();
			String refTranslation = detailTexts[detailRow][3].getText();
			f = false;
			for (int i = 0; i < refColumns.length; i++) {
				if (detailRow == refColumns[i]) {
					f = true;
					break;
				}
			}
			if (!f)
				continue;
			// Example with indexes {0, 2}, where only definition 2 has slot 13 set: master cell 0
			// gets detail row 0, cell 1 gets detail row 2's value and cell 2 gets its translation.
			masterTable.getItem(selectedRow).setText(m, refValue);
			m++;
			if (((String[]) masterColumns.get(detailRow))[13].length() > 0) {
				masterTable.getItem(selectedRow).setText(m, refTranslation);
				m++;
			}
		}
	}

	/**
	 * Shows a 300x60 indeterminate progress shell centred on the first monitor, e.g. at x + 810, y
	 * + 510 on a 1920x1080 screen. It starts ProgressUpdateThread with the flag and blocks in its
	 * own event loop until that shell is disposed; any exception is ignored.
	 */
	final void showProgress(boolean isFinish) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			int defaultWidth = 300;
			int defaultHeight = 60;
			shell.setSize(defaultWidth, defaultHeight);
			shell.setBounds(
					monitors[0].getBounds().x
							+ Math.max(0,
									(monitors[0].getBounds().width - defaultWidth) / 2),
					monitors[0].getBounds().y
							+ Math.max(0,
									(monitors[0].getBounds().height - defaultHeight) / 2),
					defaultWidth, defaultHeight);

			shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, defaultWidth - 20, defaultHeight - 14);
			new ProgressUpdateThread(this, display, bar, shell, isFinish)
					.start();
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
	 * The flag has an inverted sense: false enters edit mode, disabling the master area, tool bars
	 * and browse buttons and enabling the edit buttons; true restores browsing and the original
	 * detail title.
	 */
	final void setEditMode(boolean setting) {
		if (!setting) {
			summaryGroup.setEnabled(false);
			toolBarGroup.setEnabled(false);
			saveButton.setEnabled(true);
			discardButton.setEnabled(true);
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
			// While editing, the detail group title shows the end-edit hint in place of the
			// prompt.
			detailGroup.setText("按<Esc>結束編輯");
		} else {
			summaryGroup.setEnabled(true);
			toolBarGroup.setEnabled(true);
			saveButton.setEnabled(false);
			discardButton.setEnabled(false);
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
			detailGroup.setText(prompt);
		}
	}

	/**
	 * Refuses to continue for a record whose detail void_time value is filled, showing a message,
	 * and otherwise passes the record's date to ConfigHolder.checkDateLimit, returning its answer.
	 */
	final boolean confirmAndVerify() {
		String voidTime = RecordSql.getTableValue(masterColumns, "void_time", detailTable, 2);
		if (voidTime.length() > 0) {
			MessageBox messageBox = new MessageBox(window, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("本單已作廢" + "\n\n");
			messageBox.open(); // show window message
			return false;
		}
		String date = RecordSql.getTableValue(masterColumns, "date", detailTable, 2);
		if (!ConfigHolder.checkDateLimit(window, date)) {
			return false;
		}
		return true;
	}

}
