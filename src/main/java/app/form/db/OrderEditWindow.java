/*
 * Builds and runs a full-screen SWT window for browsing and editing records of one report type,
 * with a second layout type supplying summary lines. The constructor reads column metadata for
 * both layouts, queries the main rows with a range condition, picks a row to highlight, and loads
 * that row's detail values and summary rows. It then lays out the main list, the detail table, the
 * summary table and a toolbar, fills the three tables and blocks in the event loop until the shell
 * is disposed. Listener objects receive `this` and call back into the package-level methods, where
 * edits go from editor widgets through validateField into the tables via syncCellToTable. Focus
 * moves across the detailTexts/summaryTexts grids with focusNext and focusPrevious, and
 * setEditMode switches the buttons between browse and edit states.
 */
package app.form.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.SqlUtil;
import app.common.DatabaseManager;
import app.editor.DbUtil;
import app.editor2.RecordDao;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.table2.MultiSelectDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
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
 * The whole window lifecycle, from loading data to running the event loop, happens inside the
 * constructor, so creating an instance blocks the caller until the shell closes.
 */
public final class OrderEditWindow extends Thread implements Runnable {

	Shell shell;
	Display display;
	private Cursor cursor;

	Table mainTable;
	Table detailTable;
	Table summaryTable;

	Group detailGroup;

	/**
	 * Each element is a String[] that fillMainTable writes as one main-table row, in the order the
	 * query returned.
	 */
	Vector mainRows;
	/**
	 * One String[] per detail-table row; fillDetailTable pairs row r with columnDefs entry r to
	 * choose its colours and marker.
	 */
	Vector detailRows;
	Vector summaryRows;

	Vector columnDefs;
	Vector summaryColumnDefs;

	Connection conn;

	int pageSize = 10;
	/**
	 * Item count given to the detail table in the constructor; fillDetailTable later clears those
	 * items and adds one per detailRows entry.
	 */
	int detailRowCount = 15;
	int defaultWidth = 12;

	String whereClause = "";
	/**
	 * Only read for the sort tooltip text; it is SWT.UP when the columns are built.
	 */
	int dir = SWT.UP;

	/**
	 * Index into mainTable of the highlighted record. The constructor starts it at the last row,
	 * and fillMainTable moves it to the first row matching highlightKeys.
	 */
	int selectedRow = 0;

	String reportType;
	String summaryType;

	/**
	 * Key values for the highlighted record, built from columnDefs and the row at selectedRow;
	 * they drive the detail and summary loads and the row match in fillMainTable.
	 */
	Vector highlightKeys = new Vector();

	Vector visibleColumns;
	Vector dataColumns;

	private Button[] callButtons;
	private Button saveButton;
	private Button insertButton;
	private Button deleteButton;
	private Button bundleButton;
	private Button discardButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button invertSelectionButton;
	private Button rangeButton;
	private Button searchButton;
	private ToolBar[] toolBars;

	boolean isEditing;
	boolean editLocked = false;

	String statusText = "";

	private Group listGroup;
	private Group toolGroup;
	private Group summaryGroup;
	private String prompt;

	/**
	 * Editor widgets indexed [row][col], with nulls where a cell has no widget; in the detail grid
	 * column 2 holds the value, and detailTexts[4][2] is read as the customer id for made_id,
	 * prd_cust_id and address lookups.
	 */
	Text[][] detailTexts;
	CCombo[][] detailCombos;
	Text[][] summaryTexts;
	CCombo[][] summaryCombos;

	/**
	 * Only parentShell, title, dbConn, reportType and summaryType are read here; the remaining
	 * parameters are not used in this constructor.
	 */
	public OrderEditWindow(Shell parentShell, String title,

			Connection dbConn,
			String reportType,
			String summaryType,
			boolean isShowList,
			boolean isQueryMode,
			double totalBulkQty,
			double totalSheetQty,
			double totalPrice,
			boolean isSelectAll,
			int pages) {

		Random random = new Random();
		// Picks 1, 2 or 3, so the background images used are "Tree1" to "Tree3" and "Stone1" to
		// "Stone3".
		int treeIndex = random.nextInt(3) + 1;

		conn = dbConn;
		this.reportType = reportType;
		this.summaryType = summaryType;

		// Layout parameter arrays for each type, passed on to readColumnMetadata.
		String[] detailParams = RecordDao.getFormLayout(this.reportType);
		String[] summaryParams = RecordDao.getFormLayout(this.summaryType);

		// 內建批次按鈕名稱
		Vector buttonNames = new Vector();
		// Batch buttons exist only for the exact type "d_prd_oub"; for any other type buttonNames
		// stays empty and callButtons is left null.
		if (this.reportType.equals("d_prd_oub")) {
			buttonNames.addElement("\u5ba2\u6236\u7de8\u865f");
			buttonNames.addElement("\u5ba2\u6236\u7522\u54c1\u7de8\u865f");
			buttonNames.addElement("\u92b7\u8ca8\u55ae");
			buttonNames.addElement("\u92b7\u9000\u55ae\u5217\u5370");
		}

		if (buttonNames.size() == 0) {
			callButtons = null;
		} else {
			callButtons = new Button[buttonNames.size()];
		}

		// One-element array handed to pickColumns; its content is not read again in this class.
		int[] columnCounter = new int[1];

		Vector staticSearchValues = new Vector();

		// startsWith means longer type names that begin with "d_prd_oub" also get the fixed
		// station and customer filters, not just the exact name.
		if (this.reportType.startsWith("d_prd_oub")) {
			String stationId = DatabaseManager.config.getCurrentStationId();
			if (DatabaseManager.config.getCurrentStationId().length() > 0) {
				stationId = DatabaseManager.config.getCurrentStationId();
			}

			String custId = DatabaseManager.configHolder.getCustomerId();

			// Each filter entry is {column, value, value}, with the same value in both trailing
			// slots; mergeOptions folds these into the search columns used by buildRangeCondition.
			staticSearchValues.addElement(new String[] {"station_id",
					stationId, stationId});
			staticSearchValues.addElement(new String[] {"cust_id", custId,
					custId});
		}

		// If the first read returns no columns, one more read is tried; should either layout still
		// be empty, no window is built and parentShell.setEnabled(true) is never reached.
		columnDefs = FormDbUtil.readColumnMetadata(conn,
				this.reportType, detailParams);
		if (columnDefs.size() == 0) {
			columnDefs = FormDbUtil.readColumnMetadata(conn,
					this.reportType, detailParams);
		}

		// 設定摘要欄位
		summaryColumnDefs = FormDbUtil.readColumnMetadata(conn,
				this.summaryType, summaryParams);
		if (summaryColumnDefs.size() == 0) {
			summaryColumnDefs = FormDbUtil.readColumnMetadata(conn,
					this.summaryType, summaryParams);
		}

		if (columnDefs.size() != 0 && summaryColumnDefs.size() != 0) {
			// Prompt shown as the detail group title in browse mode; setEditMode puts it back when
			// leaving edit mode.
			prompt = "\u203b\u4fee\u6539\u8cc7\u6599\u76f4\u63a5\u9ede\u9078\u6b04\u4f4d" + "\u203b";

			visibleColumns = FormDbUtil.mergeOptions(columnDefs, staticSearchValues);
			whereClause = FormDbUtil.buildRangeCondition(this.reportType, visibleColumns);
			dataColumns = FormDbUtil.pickColumns(columnDefs, columnCounter);

			mainRows = FormDbUtil.queryWithProgress(conn, this.reportType, columnDefs, whereClause);

			// Highlights the newest row: with 25 rows selectedRow becomes 24, and with none it
			// stays 0.
			selectedRow = mainRows.size() > 0 ? mainRows.size() - 1 : 0;

			// The key, detail and summary loads must run in this order, since each later load
			// takes highlightKeys built from the row just chosen.
			highlightKeys = FormDbUtil.buildPlaceholderRow(columnDefs, mainRows, selectedRow);

			detailRows = FormDbUtil.loadFormValues(conn,
					this.reportType, columnDefs, highlightKeys);

			summaryRows = FormDbUtil.loadSequencedRows(conn,
					this.summaryType, summaryColumnDefs, columnDefs, highlightKeys);

			try {
				display = Display.getDefault();

				// The shell has minimise and close buttons only, with no resize trim; its size is
				// fixed below.
				shell = new Shell(parentShell, SWT.BORDER | SWT.MIN | SWT.CLOSE);
				cursor = new Cursor(display, SWT.CURSOR_HAND);

				Monitor monitor = display.getMonitors()[0];
				Rectangle monitorRect = monitor.getBounds();

				// 寬度為螢幕寬，高度為螢幕高的 90%
				int shellWidth = (int) Math.round((double) monitorRect.width);
				// On a 1920x1080 monitor this gives 1920x972, and the centring below yields x
				// offset 0 and y offset (1080 - 972) / 2 = 54.
				int shellHeight = (int) Math.round(monitorRect.height * 0.9);

				GridLayout mainLayout;
				mainLayout = new GridLayout(1, false);

				shell.setLayout(mainLayout);
				shell.setSize(shellWidth, shellHeight);

				// 螢幕置於中間
				int shellX = monitorRect.x + Math.max(0, (monitorRect.width - shellWidth) / 2);
				int shellY = monitorRect.y + Math.max(0, (monitorRect.height - shellHeight) / 2);
				shell.setBounds(shellX, shellY, shellWidth, shellHeight);

				shell.setBackground(new Color(display, new RGB(255, 0, 0)));
				shell.setText(title);

				Composite composite;
				composite = new Composite(shell, SWT.NONE);
				// This FillLayout is replaced by the two-column GridLayout set a few lines below,
				// so listGroup and detailGroup sit side by side and the summary and tool groups
				// span both columns.
				composite.setLayout(new FillLayout(SWT.HORIZONTAL));
				composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						true, 1, 1));

				GridLayout mainLayout2;
				mainLayout2 = new GridLayout();
				mainLayout2.numColumns = 2;
				composite.setLayout(mainLayout2);
				composite.setBackgroundImage(DatabaseManager.imageRegistry
						.getImageByName("Tree" + treeIndex));

				/* t1 */

				listGroup = new Group(composite, SWT.NONE);
				// Five columns, so the table (span 5) takes a full row and the buttons added after
				// it wrap five to a row.
				listGroup.setLayout(new GridLayout(5, false));
				listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						true));
				listGroup.setText("");
				listGroup.setBackgroundImage(DatabaseManager.imageRegistry
						.getImageByName("Tree" + treeIndex));

				// CHECK adds a check box per row, used by the select-all, deselect and invert
				// buttons.
				mainTable = new Table(listGroup, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL
						| SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
				GridData gd_listTable1;
				gd_listTable1 = new GridData(GridData.FILL_BOTH);
				mainTable.setLayoutData(gd_listTable1);
				mainTable.setBackground(new Color(display, new RGB(255, 255, 208)));
				mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				// This second layout data replaces the FILL_BOTH one set above and adds the
				// five-column span.
				mainTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

				Vector selectedColumns = FormDbUtil.collectSelectedRows(this.reportType, columnDefs);
				TableColumn[] t1c = new TableColumn[selectedColumns.size()];
				for (int i = 0; i < t1c.length; i++) {

					final int columnNo = i;

					String columnName = ((String[]) selectedColumns.get(i))[0];
					String columnType = ((String[]) selectedColumns.get(i))[1];

					int styleRight = SWT.RIGHT;
					int styleLeft = SWT.LEFT;

					// Only types whose names start with "int" or "num" are right-aligned here,
					// while the summary table uses a wider contains test that also covers "float".
					int t1c_style = columnType.startsWith("int") || columnType.startsWith("num") ? styleRight : styleLeft;

					t1c[i] = new TableColumn(mainTable, t1c_style);
					t1c[i].setResizable(true);
					t1c[i].setText(columnName);
					// The columns share half the shell width: with a 1920-pixel shell and 8
					// columns each starts 120 pixels wide, before packColumns resizes them to fit.
					t1c[i].setWidth((int) (shellWidth * 0.50 / t1c.length));

					SortClickListener sortClickListener = new SortClickListener(this, columnNo);

					// 欄位名稱不含「|」時才可排序
					if (!t1c[i].getText().contains("|")) {
						// Headers containing "|" get neither a tooltip nor a sort listener; the
						// tooltip text is fixed when built and follows the direction held in dir
						// at that moment.
						t1c[i].setToolTipText((dir == SWT.UP ? "\u9806\u5411" : "\u9006\u5411") + "\u6392\u5e8f");
						t1c[i].addListener(SWT.Selection, sortClickListener);
					}
				}

				mainTable.setSortColumn(t1c[0]);
				mainTable.setSortDirection(SWT.UP);
				mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
				mainTable.setHeaderVisible(true);
				mainTable.setLinesVisible(true);
				// SetData, MeasureItem and Selection events are handled by listener objects that
				// are given this window so they can read its tables and row vectors.
				mainTable.addListener(SWT.SetData, new RefreshTableListener(
						this));
				mainTable
						.addListener(SWT.MeasureItem, new AutoHeightListener(this));
				mainTable.addListener(SWT.Selection, new TableSelectionListener(
						this));

				selectAllButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				selectAllButton.setLayoutData(new GridData(SWT.FILL,
						SWT.CENTER, true, false, 1, 1));
				selectAllButton.setFont(DatabaseManager.fontRegistry
						.getFont(9));
				selectAllButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Select"));
				selectAllButton.setText("\u5168\u9078");
				selectAllButton.setCursor(cursor);
				selectAllButton.addSelectionListener(new SelectAllAdapter(
						this));

				deselectAllButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				deselectAllButton.setLayoutData(new GridData(SWT.FILL,
						SWT.CENTER, true, false, 1, 1));
				deselectAllButton.setFont(DatabaseManager.fontRegistry
						.getFont(9));
				deselectAllButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Stop"));
				deselectAllButton.setText("\u5168\u4e0d\u9078");
				deselectAllButton.setCursor(cursor);
				deselectAllButton
						.addSelectionListener(new DeselectAllAdapter(this));

				invertSelectionButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				invertSelectionButton.setLayoutData(new GridData(SWT.FILL,
						SWT.CENTER, true, false, 1, 1));
				invertSelectionButton.setFont(DatabaseManager.fontRegistry
						.getFont(9));
				invertSelectionButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Return"));
				invertSelectionButton.setText("\u53cd\u5411\u9078");
				invertSelectionButton.setCursor(cursor);
				invertSelectionButton
						.addSelectionListener(new InvertSelectionAdapter(this));

				rangeButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false, 1, 1));
				rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				rangeButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Range"));
				rangeButton.setText("\u7bc4\u570d");
				rangeButton.setCursor(cursor);
				// The range button is wired to ImportAdapter.
				rangeButton.addSelectionListener(new ImportAdapter(this));

				searchButton = new Button(listGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false, 1, 1));
				searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				searchButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Search"));
				searchButton.setText("\u641c\u5c0b");
				searchButton.setCursor(cursor);
				searchButton.addSelectionListener(new SearchAdapter(this));

				// 內建輸出批次
				if (callButtons != null) {
					for (int i = 0; i < callButtons.length; i++) {
						final String buttonName = (String) buttonNames.get(i);

						// The label is passed to PrintSelectionListener so one listener class can
						// tell which batch button fired.
						callButtons[i] = new Button(listGroup, SWT.PUSH
								| SWT.BORDER | SWT.CENTER);
						callButtons[i].setLayoutData(new GridData(SWT.FILL,
								SWT.CENTER, true, false, 1, 1));
						callButtons[i].setFont(DatabaseManager.fontRegistry
								.getFont(9));
						callButtons[i].setImage(DatabaseManager.imageRegistry
								.getImageByName("Call"));
						callButtons[i].setText(buttonName);
						callButtons[i].setCursor(cursor);
						callButtons[i]
								.addSelectionListener(new PrintSelectionListener(this, buttonName));
					}
				}

				/* t2 */

				GridLayout gl_compositeL1;

				// Right-hand column of the main grid; its title is the prompt in browse mode and
				// an Esc hint in edit mode.
				detailGroup = new Group(composite, SWT.NONE);
				gl_compositeL1 = new GridLayout(5, false);
				detailGroup.setLayout(gl_compositeL1);
				detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
						true, true));
				detailGroup.setFont(DatabaseManager.fontRegistry.getFont(
						10));
				detailGroup.setText(prompt);
				detailGroup.setEnabled(true);
				detailGroup.setBackgroundImage(DatabaseManager.imageRegistry
						.getImageByName("Tree" + treeIndex));

				detailTable = new Table(detailGroup, SWT.SINGLE | SWT.H_SCROLL
						| SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
				GridData gd_detailTable_t1;
				gd_detailTable_t1 = new GridData(GridData.FILL_BOTH);
				detailTable.setLayoutData(gd_detailTable_t1);
				detailTable.setCursor(cursor);
				detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
				detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

				// Column 0 takes the marker symbol that fillDetailTable picks; columns 1 to 3 hold
				// the field label, the value and the paired value.
				final String[] columnHeaders = new String[] {
						" ", "\u6b04\u4f4d\u540d\u7a31\u203b", "\u8a2d\u5b9a\u503c", "\u5c0d\u61c9\u503c\u203b" };

				TableColumn[] t2c = new TableColumn[columnHeaders.length];
				for (int i = 0; i < t2c.length; i++) {
					t2c[i] = new TableColumn(detailTable,
							i == 0 ? SWT.CENTER : SWT.LEFT);
					t2c[i].setText(columnHeaders[i]);
					// Four columns share half the shell width, so each starts at 1920 * 0.5 / 4 =
					// 240 pixels on a 1920-pixel shell.
					t2c[i].setWidth((int) (shellWidth * 0.50 / 4.0));
					t2c[i].setResizable(true);
				}

				detailTable.setFont(DatabaseManager.fontRegistry
						.getFont(9));
				detailTable.setHeaderVisible(true);
				detailTable.setLinesVisible(true);
				detailTable.addListener(SWT.SetData, new SetDataListener(this));
				detailTable.addListener(SWT.MouseDown, new MouseClickListener(
						this, 0, false));
				detailTable.addListener(SWT.MeasureItem,
						new MeasureItemListener(this));
				detailTable.setItemCount(detailRows.size());

				DisposeTipListener disposeTipListener;
				disposeTipListener = new DisposeTipListener(this);

				TooltipListener tooltipListener;
				// The tooltip listener is given the dispose listener and is registered for
				// Dispose, MouseMove and MouseHover on the detail table.
				tooltipListener = new TooltipListener(this, disposeTipListener);

				detailTable.addListener(SWT.Dispose, tooltipListener);
				detailTable.addListener(SWT.MouseMove, tooltipListener);
				detailTable.addListener(SWT.MouseHover, tooltipListener);

				detailTable.setItemCount(detailRowCount);

				// Edit-mode buttons start disabled and only setEditMode(false) enables them.
				saveButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
						true, false, 1, 1));
				saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				saveButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Save"));
				saveButton.setText("\u5b58\u6a94\u7d50\u675f");
				saveButton.setCursor(cursor);
				saveButton.setEnabled(false);
				saveButton.addSelectionListener(new SelectAllListener(this));

				discardButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				discardButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
						true, false, 1, 1));
				discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				discardButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Nosave"));
				discardButton.setText("\u4e0d\u5b58\u6a94\u7d50\u675f");
				discardButton.setCursor(cursor);
				discardButton.setEnabled(false);
				discardButton.addSelectionListener(new DeselectAllListener(
						this));

				insertButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
						true, false, 1, 1));
				insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				insertButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Row_insert"));
				insertButton.setText("\u63d2\u5165");
				insertButton.setCursor(cursor);
				insertButton.setEnabled(false);
				insertButton.addSelectionListener(new InsertLineListener(this));

				deleteButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				deleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
						true, false, 1, 1));
				deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				deleteButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Row_delete"));
				deleteButton.setText("\u522a\u9664");
				deleteButton.setCursor(cursor);
				deleteButton.setEnabled(false);
				deleteButton.addSelectionListener(new DeleteLineListener(this));

				bundleButton = new Button(detailGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
				bundleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
						true, false, 1, 1));
				bundleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
				bundleButton.setImage(DatabaseManager.imageRegistry
						.getImageByName("Assemble"));
				bundleButton.setText("\u5f15\u7528\u5957\u9910");
				bundleButton.setCursor(cursor);
				bundleButton.setEnabled(false);
				bundleButton.addSelectionListener(new NoOpSelectionListener(
						this));

				// 車檢項目 -> 套餐
				if (this.reportType.equals("d_cust_recomm")) {
					// The bundle button shows only for "d_cust_recomm", with a different label;
					// for every other type it stays hidden, though setEditMode still toggles
					// whether it is enabled.
					bundleButton.setVisible(true);
					bundleButton.setText("\u5f15\u7528\u8eca\u6aa2\u9805\u76ee");
				} else {
					bundleButton.setVisible(false);
				}

				// Spans both grid columns beneath the list and detail groups.
				summaryGroup = new Group(composite, SWT.NONE);
				summaryGroup.setLayout(new GridLayout(1, false));
				summaryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
						true, true, 2, 1));
				summaryGroup.setFont(DatabaseManager.fontRegistry.getFont(
						8));
				summaryGroup.setText("");
				summaryGroup.setEnabled(true);
				summaryGroup.setBackgroundImage(DatabaseManager.imageRegistry
						.getImageByName("Stone" + treeIndex));

				summaryTable = new Table(summaryGroup, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL
						| SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
				GridData gd_t3a;
				gd_t3a = new GridData(GridData.FILL_BOTH);
				summaryTable.setLayoutData(gd_t3a);
				summaryTable.setBackground(new Color(display, new RGB(255, 255, 208)));
				summaryTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				summaryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

				Vector printColumns = FormDbUtil.buildPrintRows(summaryColumnDefs);
				TableColumn[] t3ac = new TableColumn[printColumns.size()];
				for (int i = 0; i < t3ac.length; i++) {
					String columnName = ((String[]) printColumns.get(i))[0];
					String columnType = ((String[]) printColumns.get(i))[1];

					int styleRight = SWT.RIGHT;
					int styleLeft = SWT.LEFT;

					// Matching with contains instead of a prefix also right-aligns types like
					// "float" and ones that embed "int" or "num" mid-name.
					int t3ac_style = columnType.contains("int") || columnType.contains("num") || columnType.contains("float") ? styleRight : styleLeft;

					t3ac[i] = new TableColumn(summaryTable, t3ac_style);
					t3ac[i].setResizable(true);

					// A header may carry one of two marker characters; the marker is removed from
					// the text and shown as the "M_x" or "M_ok" image instead.
					if (columnName.contains("\u203b")) {
						columnName = columnName.replace("\u203b", "");
						t3ac[i].setImage(DatabaseManager.imageRegistry
								.getImageByName("M_x"));
					}
					else if (columnName.contains("\u32a3")) {
						columnName = columnName.replace("\u32a3", "");
						t3ac[i].setImage(DatabaseManager.imageRegistry
								.getImageByName("M_ok"));
					}

					t3ac[i].setText(columnName);
					t3ac[i].setWidth((int) (shellWidth * 0.50 / t3ac.length));
				}

				summaryTable.setFont(DatabaseManager.fontRegistry
						.getFont(11));
				summaryTable.setHeaderVisible(true);
				summaryTable.setLinesVisible(true);
				summaryTable.addListener(SWT.SetData,
						new RefreshSecondTableListener(this));
				summaryTable
						.addListener(SWT.MeasureItem, new FixedHeightMeasureListener(this));
				summaryTable.addListener(SWT.Selection, new KeyActionListener(this));
				summaryTable.addListener(SWT.MouseDown, new ItemClickListener(this, 0, false));

				// Nine labels are matched by index with the nine images below, and the tool
				// group's nine-column grid keeps them on one row.
				String[] toolBarButtonNames = new String[] { "\u6574\u7406",
						"\u4e0a\u9801", "\u4e0b\u9801", "\u524d\u7aef", "\u672b\u7aef", "\u65b0\u589e",
						"\u522a\u9664", "\u8f49\u6a94", "\u96e2\u958b" };

				Image[] toolbarImages = new Image[] {
						DatabaseManager.imageRegistry.getImageByName("Reflush"),
						DatabaseManager.imageRegistry.getImageByName("Page_up"),
						DatabaseManager.imageRegistry.getImageByName("Page_down"),
						DatabaseManager.imageRegistry.getImageByName("Page_top"),
						DatabaseManager.imageRegistry.getImageByName("Page_bott"),
						DatabaseManager.imageRegistry.getImageByName("Plus"),
						DatabaseManager.imageRegistry.getImageByName("Delete24"),
						DatabaseManager.imageRegistry.getImageByName("Excel"),
						DatabaseManager.imageRegistry.getImageByName("Quit"), };

				toolGroup = new Group(composite, SWT.NONE);
				toolGroup.setLayout(new GridLayout(1, false));
				toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true,
						false, 2, 1));
				GridLayout gl_compositeL2;
				gl_compositeL2 = new GridLayout();
				gl_compositeL2.numColumns = 9;
				toolGroup.setLayout(gl_compositeL2);
				toolGroup.setBackgroundImage(DatabaseManager.imageRegistry
						.getImageByName("Tree4"));

				toolBars = new ToolBar[toolBarButtonNames.length];
				for (int i = 0; i < toolBars.length; i++) {
					final String itemName = toolBarButtonNames[i];
					final Image image = toolbarImages[i];

					toolBars[i] = new ToolBar(toolGroup, SWT.FLAT);
					toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP,
							true, true, 1, 1));
					toolBars[i].setFont(DatabaseManager.fontRegistry
							.getFont(12));
					toolBars[i].setBackground(new Color(display, new RGB(
							128, 255, 0)));
					toolBars[i].setCursor(cursor);

					ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
					toolItem.setText(itemName);
					toolItem.setImage(image);
					// Every toolbar item shares one listener class, which gets the item itself and
					// the window title to tell the actions apart.
					toolItem.addSelectionListener(new ToolbarListener(this, toolItem, title));
				}

				// Traverse events on the whole shell, such as Esc or Enter, go to
				// DetailFilterListener.
				shell.addListener(SWT.Traverse, new DetailFilterListener(this));

				shell.open();

				// The tables are filled only after the shell is open, and in this order:
				// fillMainTable may move selectedRow before the other two are drawn.
				fillMainTable();
				fillDetailTable();
				fillSummaryTable();

				// Standard SWT loop; it keeps the constructor running until the shell is disposed.
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
			}
			catch (Exception e) {
				// Any exception while building or running the window is reported to stderr as
				// class and method name plus the exception, and the window setup stops there.
				System.err.println(SqlUtil.getClassName() + "."
						+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
			}

			// Runs both after a normal close and after a caught exception, so the parent is
			// enabled again either way.
			parentShell.setEnabled(true);

		}
	}

	/**
	 * Sizes every column to its content; called after each full fill and, for single columns,
	 * after each cell sync.
	 */
	final void packColumns(Table table) {
		TableColumn[] columns = table.getColumns();

		for (TableColumn column : columns) {
			column.pack();
		}
	}

	final void fillMainTable() {

		// Rebuilds every item from mainRows, with redrawing paused during the loop so the table is
		// not repainted once per row.
		mainTable.removeAll();
		mainTable.setRedraw(false);

		boolean found = false;

		for (int row = 0; row < mainRows.size(); row++) {

			TableItem tableItem = new TableItem(mainTable, SWT.NONE);
			tableItem.setText((String[]) mainRows.get(row));

			// Only the first row that matches highlightKeys is taken, and it replaces the default
			// selectedRow; with empty keys the default is kept.
			if (!found && highlightKeys.size() > 0
					&& FormDbUtil.rowMatchesTable(columnDefs, highlightKeys,
							mainTable, row)) {
				selectedRow = row;
				found = true;
			}

			for (int col = 0; col < mainTable.getColumnCount(); col++) {
				// 金額欄位以紅色顯示
				if (mainTable.getColumn(col).getText()
						.contains("\u91d1\u984d")) {
					// Columns whose header contains one fixed label are shown in red in every row.
					tableItem.setForeground(col,
							new Color(display, new RGB(255, 0, 0)));
				}

				// 有影像檔時 填入圖檔
				if (tableItem.getText(col).toLowerCase().endsWith(".jpg")) {
					// A cell whose value ends in ".jpg" in any letter case is shown as a 54x66
					// image; the text is cleared even if loading returns null, leaving the cell
					// empty.
					Image image;
					if ((image = SqlUtil.loadImage(tableItem.getText(col), 54, 66)) != null) {
						tableItem.setImage(col, image);
					}

					tableItem.setText(col, "");
				}
			}

		}

		mainTable.setRedraw(true);
		// Scrolls the highlighted row to the top and selects it.
		mainTable.setTopIndex(selectedRow);

		mainTable.setSelection(selectedRow);

		if (!found) {
			// When no row matched the keys, the row at selectedRow is passed to readTableRow.
			FormDbUtil.readTableRow(columnDefs, mainTable, selectedRow);
		}

		// The group title shows the item count after the rebuild.
		listGroup.setText("\u7e3d\u7b46\u6578 " + mainTable.getItemCount());

		packColumns(mainTable);
	}

	final void fillDetailTable() {
		detailTable.removeAll();

		// 不重畫
		detailTable.setRedraw(false);

		// Detail row r is styled from columnDefs entry r, so detailRows and columnDefs must line
		// up one to one and columnDefs needs at least as many entries.
		for (int row = 0; row < detailRows.size(); row++) {

			TableItem tableItem2 = new TableItem(detailTable, SWT.NONE);
			tableItem2.setText((String[]) detailRows.get(row));

			Vector columnDefs = this.columnDefs;
			int r = row;

			TableItem t2 = tableItem2;

			// Color
			Color mint = new Color(Display.getDefault(), new RGB(0, 255, 128));
			Color red = new Color(Display.getDefault(), new RGB(255, 0, 0));
			Color maroon = new Color(Display.getDefault(), new RGB(128, 0, 64));
			Color blue = new Color(Display.getDefault(), new RGB(0, 0, 255));

			String fieldName = ((String[]) columnDefs.get(r))[0];
			String colType = ((String[]) columnDefs.get(r))[3];
			String markDef = ((String[]) columnDefs.get(r))[9];
			// Metadata slot 10 marks a key field when it equals "y" in either case; such a field's
			// label in column 1 is drawn in red.
			boolean isPK = ((String[]) columnDefs.get(r))[10].toLowerCase()
					.equals("y") ? true : false;

			String externObject = ((String[]) columnDefs.get(r))[11];
			String internObject = ((String[]) columnDefs.get(r))[12];

			t2.setForeground(0, blue);
			t2.setBackground(1, mint);
			t2.setForeground(3, maroon);

			if (colType.contains("int") || colType.contains("num")) {
				t2.setForeground(2, red);
			}

			if (isPK) {
				t2.setForeground(1, red);
			}

			// The marker follows a priority order: slot 9 equal to "x" wins, then a non-empty
			// field name, then slot 11, then slot 12; if none apply, column 0 keeps the text from
			// the row data.
			if (markDef.equals("x")) {
				t2.setText(0, "\u2605");
			} else if (fieldName.length() > 0) {
				t2.setText(0, "\u2299");
			} else if (externObject.length() > 0) {
				t2.setText(0, "\u2225");
			} else if (internObject.length() > 0) {
				t2.setText(0, "\u2295");
			}
		}

		detailTable.setRedraw(true);

		packColumns(detailTable);
	}

	final void fillSummaryTable() {
		summaryTable.removeAll();

		summaryTable.setRedraw(false);

		for (int row = 0; row < summaryRows.size(); row++) {

			TableItem tableItem = new TableItem(summaryTable, SWT.NONE);
			tableItem.setText((String[]) summaryRows.get(row));

			TableItem t1 = tableItem;

			for (int col = 0; col < summaryTable.getColumnCount(); col++) {
				if (summaryTable.getColumn(col).getText()
						.equals("\u6578\u91cf")) {
					t1.setForeground(col,
							new Color(display, new RGB(0, 0, 255)));
				} else if (summaryTable.getColumn(col).getText()
						.equals("\u55ae\u50f9")) {
					t1.setForeground(col,
							new Color(display, new RGB(128, 0, 128)));
				} else if (summaryTable.getColumn(col).getText()
						.equals("\u91d1\u984d")) {
					t1.setForeground(col,
							new Color(display, new RGB(255, 0, 0)));
				}
			}

		}

		summaryTable.setRedraw(true);

		packColumns(summaryTable);
	}

	private void focusPrevious(Text[][] defaultTexts, CCombo[][] defaultCombos,
			int row, int col) {
		// In the detail grid only column 2 holds editors, so the search goes straight up that
		// column and stops at the first row with an editable Text or any combo, or does nothing if
		// none is found.
		if (defaultTexts == detailTexts) {
			for (int i = row - 1; i >= 0; i--) {
				// A Text that exists but is read-only is skipped in favour of a combo in the same
				// cell, if there is one.
				if (defaultTexts[i][2] != null
						&& defaultTexts[i][2].getEditable()) {
					defaultTexts[i][2].setFocus();
					break;
				} else if (defaultCombos[i][2] != null) {
					defaultCombos[i][2].setFocus();
					break;
				}
			}
			return;
		}

		// For other grids the search first goes left along the current row.
		for (int c = col - 1; c >= 0; c--) {
			if (defaultTexts[row][c] != null
					&& defaultTexts[row][c].getEditable()) {
				defaultTexts[row][c].setFocus();
				return;
			} else if (defaultCombos[row][c] != null) {
				defaultCombos[row][c].setFocus();
				return;
			}
		}

		// If nothing is found, the search moves up one row and scans it from column 0, so it lands
		// on that row's first editable cell, not its last.
		if (--row >= 0) {
			for (int c = 0; c < defaultTexts[row].length; c++) {
				if (defaultTexts[row][c] != null
						&& defaultTexts[row][c].getEditable()) {
					defaultTexts[row][c].setFocus();
					return;
				} else if (defaultCombos[row][c] != null) {
					defaultCombos[row][c].setFocus();
					return;
				}
			}
		}

		// As a last resort focus jumps back to the lowest editable value cell in the detail grid.
		// Example: from summary row 0, column 1, only column 0 of row 0 is checked before falling
		// back here.
		for (int i = detailTexts.length - 1; i >= 0; i--) {
			if (detailTexts[i][2].getEditable()) {
				detailTexts[i][2].setFocus();
				return;
			}
		}
	}

	final void focusNext(Text[][] defaultTexts, CCombo[][] defaultCombos,
			int row, int col) {
		// From the detail grid, focus moves down column 2; past the last detail row it enters
		// summary row 0, starting at column 1, and stops there even if nothing can take focus.
		if (defaultTexts == detailTexts) {
			for (int i = row + 1; i < defaultTexts.length; i++) {
				if (defaultTexts[i][2] != null
						&& defaultTexts[i][2].getEditable()) {
					defaultTexts[i][2].setFocus();
					return;
				} else if (defaultCombos[i][2] != null) {
					defaultCombos[i][2].setFocus();
					return;
				}
			}

			if (summaryTexts != null) {
				for (int i = 1; i < summaryTexts[0].length; i++) {
					if (summaryTexts[0][i] != null
							&& summaryTexts[0][i].getEditable()) {
						summaryTexts[0][i].setFocus();
						return;
					} else if (summaryCombos[0][i] != null) {
						summaryCombos[0][i].setFocus();
						return;
					}
				}
			}

			return;
		}

		// For other grids the search runs right along the current row, then through the next row
		// from column 0.
		for (int c = col + 1; c < defaultTexts[row].length; c++) {
			if (defaultTexts[row][c] != null
					&& defaultTexts[row][c].getEditable()) {
				defaultTexts[row][c].setFocus();
				return;
			} else if (defaultCombos[row][c] != null) {
				defaultCombos[row][c].setFocus();
				return;
			}
		}

		if (++row < defaultTexts.length) {
			for (int c = 0; c < defaultTexts[row].length; c++) {
				if (defaultTexts[row][c] != null
						&& defaultTexts[row][c].getEditable()) {
					defaultTexts[row][c].setFocus();
					return;
				} else if (defaultCombos[row][c] != null) {
					defaultCombos[row][c].setFocus();
					return;
				}
			}
		}

		// Reached when no later editable cell exists in the grid, such as after the last field of
		// the last summary row; showProgress(true) then opens the progress shell and starts a
		// SaveThread.
		showProgress(true);
	}

	final void handleFieldEvent(Event event, Table defaultTable,
			String fieldName, String cetTitle, int scale, boolean isExist,
			String pk_count_sql, String externObject,

			boolean required, String decompose, int row, int col,
			Text[][] defaultTexts, CCombo[][] defaultCombos) {
		// Enter
		if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {

			// The widget kind is told apart by whether its toString contains "Text" or "CCombo".
			String widgetText = event.widget.toString();

			// On Enter the field is validated first: if it passes, focus moves on; otherwise it
			// goes back to the same cell so the value can be corrected.
			if (validateField(widgetText, defaultTable, fieldName, cetTitle,
					scale, isExist, pk_count_sql, externObject, required, decompose, row, col, defaultTexts,
					defaultCombos)) {
				if (event.detail != SWT.TRAVERSE_ESCAPE) {

					focusNext(defaultTexts, defaultCombos, row, col);
				}
			} else {
				if (widgetText.contains("Text") && defaultTexts[row][col] != null) {
					defaultTexts[row][col].setFocus();
				} else if (defaultCombos[row][col] != null) {
					defaultCombos[row][col].setFocus();
				}
			}
		}
		// 離開欄位
		else if (event.type == SWT.FocusOut) {
			// Leaving a field turns its background yellow.
			String widgetText = event.widget.toString();

			if (widgetText.contains("Text")) {
				// 設定背景色為黃
				if (defaultTexts[row][col] != null) {
					defaultTexts[row][col].setBackground(new Color(display, new RGB(255, 255, 0)));
				}

			} else if (widgetText.contains("CCombo") && defaultCombos[row][col] != null) {
				// 設定背景色為黃
				defaultCombos[row][col].setBackground(new Color(display, new RGB(255, 255, 0)));
			}
		}
		// 進入欄位
		else if (event.type == SWT.FocusIn) {
			// Entering a field turns it orange, puts the caret at the end and selects all the
			// text, so the next keystroke replaces the value.
			String widgetText = event.widget.toString();

			if (widgetText.contains("Text")) {
				// 檢查是否可編輯
				if (defaultTexts[row][col] != null && defaultTexts[row][col].getEditable()) {
					defaultTexts[row][col].setSelection(defaultTexts[row][col].getText().length());

					// 設定背景色為橘
					defaultTexts[row][col].setBackground(new Color(display, new RGB(255, 128, 0)));
					// 使文字內容點選效果
					defaultTexts[row][col].selectAll();

				} else {
					// 設定背景色為綠
					defaultTexts[row][col].setBackground(new Color(display, new RGB(0, 255, 128)));
					// A read-only Text is coloured green and focus moves straight on, so read-only
					// cells are skipped when moving with Enter.
					focusNext(defaultTexts, defaultCombos, row, col);
				}

			} else if (widgetText.contains("CCombo")) {
				if (defaultCombos[row][col] != null) {
					// 設定背景色為橘
					defaultCombos[row][col].setBackground(new Color(display, new RGB(255, 128, 0)));
				} else {
					// 設定背景色為綠
					defaultCombos[row][col].setBackground(new Color(display, new RGB(0, 255, 128)));
					focusNext(defaultTexts, defaultCombos, row, col);
				}
			}
		}
	}

	/**
	 * Limits typed characters by the format code in cetTitle; only one-character inserts are
	 * checked, so pastes and deletions (empty text) pass as they are, and unknown codes accept
	 * anything.
	 */
	static void filterInput(VerifyEvent event, String cetTitle) {
		if (event.text.length() == 1) {
			if (cetTitle.length() > 0) {
				// 強制大寫
				if (cetTitle.equals("u")) {
					event.text = event.text.toUpperCase();
				}
				// 強制小寫
				else if (cetTitle.equals("l")) {
					event.text = event.text.toLowerCase();
				}
				// 正整數
				else if (cetTitle.equals("i")) {
					// The check is per character: under "i", typing "a" or "-" sets doit to false
					// and the keystroke is dropped, while "7" goes through.
					if ("0123456789".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 正浮點數
				else if (cetTitle.equals("d")) {
					if ("0123456789.".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 整數(可負)
				else if (cetTitle.equals("I")) {
					if ("-0123456789".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 浮點數(可負)
				else if (cetTitle.equals("D")) {
					if ("-0123456789.".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 時間
				else if (cetTitle.equals("t")) {
					if ("0123456789:".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 日期時間
				else if (cetTitle.equals("T")) {
					if ("0123456789:/ ".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 數字與底線
				else if (cetTitle.equals("s")) {
					if ("0123456789_".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
				// 數字與斜線
				else if (cetTitle.equals("c")) {
					if ("0123456789/".indexOf(event.text) < 0) {
						event.doit = false;
					}
				}
			}
		}
	}

	/**
	 * Handles F1 lookups, F2 phrase lookups and up/down arrows for one editor cell; each branch
	 * except the MultiSelectDialog one validates the cell before moving focus.
	 */
	final void handleKeyEvent(KeyEvent event, Table defaultTable,
			String fieldName, String cetTitle, int scale, String reuseLabel,
			boolean isExist, String valueQuery, String pk_count_sql, String externObject,

			boolean required, String decompose, int row, int col,
			Text[][] defaultTexts, CCombo[][] defaultCombos) {
		String widgetText = event.widget.toString();

		// F1
		if (event.keyCode == SWT.F1) {
			// 有重用碼
			if (widgetText.contains("Text") && reuseLabel.length() > 0) {
				// F1 with a reuse label runs lookupValue with that label as the lookup type and
				// the current text as the search value, then validates and moves on.
				Text text = (Text) event.widget;

				lookupValue(defaultTexts, reuseLabel, text.getText(), row, col);

				String resultText = defaultTexts[row][col].getText();
				defaultTexts[row][col].setText(resultText);

				validateField(widgetText, defaultTable, fieldName, cetTitle,
						scale, isExist, pk_count_sql, externObject, required, decompose, row, col, defaultTexts,
						defaultCombos);

				focusNext(defaultTexts, defaultCombos, row, col);
			}
			// 查詢取值
			else if (widgetText.contains("Text") && valueQuery.length() > 0) {
				// F1 with a value query instead starts a MultiSelectDialog on a new thread, then
				// copies the cell back to the table and moves on without validating.
				new Thread(new MultiSelectDialog(shell, valueQuery,
						defaultTexts, row, col)).start();
				syncCellToTable(defaultTable, row, col, defaultTexts);

				focusNext(defaultTexts, defaultCombos, row, col);
			}
		}
		// F2 片語
		else if (event.keyCode == SWT.F2 && widgetText.contains("Text")) {
			// F2 always uses the "phrase" lookup type.
			Text text = (Text) event.widget;

			lookupValue(defaultTexts, "phrase", text.getText(), row, col);

			String resultText = defaultTexts[row][col].getText();
			defaultTexts[row][col].setText(resultText);

			validateField(widgetText, defaultTable, fieldName, cetTitle,
					scale, isExist, pk_count_sql, externObject, required, decompose, row, col, defaultTexts,
					defaultCombos);

			focusNext(defaultTexts, defaultCombos, row, col);
		}
		// ↑ or ↓
		else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP
				|| event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
			// Both the ARROW_* key codes and the SWT.UP/SWT.DOWN constants are accepted, and the
			// value is validated before focus moves either way.
			validateField(widgetText, defaultTable, fieldName, cetTitle,
					scale, isExist, pk_count_sql, externObject, required, decompose, row, col, defaultTexts,
					defaultCombos);

			if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
				focusPrevious(defaultTexts, defaultCombos, row, col);
			} else if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
				// 表尾明細往下一列同欄
				if (defaultTexts == summaryTexts && row + 1 < defaultTexts.length) {
					// In the summary grid, Down keeps the column and moves to the next row; on the
					// last row, or in other grids, it falls back to focusNext.
					defaultTexts[row + 1][col].setFocus();
				} else {
					focusNext(defaultTexts, defaultCombos, row, col);
				}
			}
		}
	}

	/**
	 * Normalises the value of one editor cell, checks it, copies it into the table and fills
	 * dependent cells; it returns false when a check fails, and the callers then keep focus on the
	 * cell.
	 */
	final boolean validateField(String widgetText, Table defaultTable,
			String fieldName, String cetTitle, int scale, boolean isExist,
			String pk_count_sql, String externObject,

			boolean required, String decompose, int row, int col,
			Text[][] defaultTexts, CCombo[][] defaultCombos) {
		// 拆分欄位內容(起始長度,拆分長度,目標欄)
		if (widgetText.contains("Text") && decompose.length() > 0) {
			// decompose has the form "begin,size,target", e.g. "3,4,5": with "ABC1234" (length 7 =
			// 3 + 4) column 5 gets "1234" unless it already holds 4 characters, and the field is
			// cut to "ABC". A negative target only cuts the field.
			decompose = decompose.replace(",", "@");
			String[] flags = decompose.split("@");

			String completeText = defaultTexts[row][col].getText();

			if (flags.length == 3) {
				int beginIndex = Integer.valueOf(flags[0]);
				int sizeIndex = Integer.valueOf(flags[1]);
				int sizeIndexEnd = Integer.valueOf(flags[2]);

				if (sizeIndexEnd >= 0) {
					if (completeText.length() == beginIndex + sizeIndex) {
						if (defaultTexts[row][sizeIndexEnd].getText().length() != sizeIndex) {
							defaultTexts[row][sizeIndexEnd].setText(completeText.substring(beginIndex));
						}
					}
				}

				if (completeText.length() > beginIndex) {
					defaultTexts[row][col].setText(completeText.substring(0, beginIndex));
				}
			}
		}

		boolean checkRequired;
		String checkText;

		if (widgetText.contains("Text")) {
			checkText = defaultTexts[row][col].getText();

			// For made_id the order lines are looked up with the customer id from
			// detailTexts[4][2]; with at least 9 values and a non-empty first one, values 0 to 7
			// go into columns 1 to 8 and are synced to the summary table.
			if (fieldName.equals("made_id")) {
				String custId;
				custId = detailTexts[4][2].getText();

				Vector values = InvoiceService.loadOrderLines(custId, checkText);
				if (values.size() >= 9) {
					String name = (String) values.get(0);

					if (name.length() > 0) {
						for (int k = 1; k <= 8; k++) {
							defaultTexts[row][k].setText((String) values
									.get(k - 1));
							syncCellToTable(summaryTable, row, k,
									defaultTexts);
						}
					}
				}

				defaultTexts[row][col].setFocus();
			}
			// 日期簡易輸入補齊為 yyyy/MM/dd
			else if ((fieldName.equals("date") || fieldName.equals("date_adv"))
					&& checkText.length() >= 3 && checkText.length() < 10
					&& checkText.contains("/")) {
				// Splitting on "/" after turning it into "@@" gives the date parts; the value is
				// only rewritten if the padded result is exactly 10 characters long.
				String[] flags = checkText.replace("/", "@@").split("@@");

				// 月/日 補上今年
				if (flags.length == 2) {
					// Two parts take the current year: "3/5" becomes year + "/03/05".
					String year = DbUtil.currentYear();
					String month = flags[0];
					String day = flags[1];

					month = month.length() == 1 ? "0" + month : month;
					day = day.length() == 1 ? "0" + day : day;
					String checkText2 = year + "/" + month + "/" + day;

					if (checkText2.length() == 10) {
						defaultTexts[row][col]
								.setText(year + "/" + month + "/" + day);
						checkText = year + "/" + month + "/" + day;
					}

				}
				// 年/月/日 兩碼年補為 20xx
				else if (flags.length == 3) {
					String year = flags[0];
					String month = flags[1];
					String day = flags[2];

					// A two-digit year gets "20" in front: "24/3/5" becomes "2024/03/05".
					// "123/3/5" would give "123/03/05", only 9 characters, so the text stays as
					// typed.
					year = year.length() == 2 ? "20" + year : year;
					month = month.length() == 1 ? "0" + month : month;
					day = day.length() == 1 ? "0" + day : day;
					String checkText2 = year + "/" + month + "/" + day;

					if (checkText2.length() == 10) {
						defaultTexts[row][col]
								.setText(year + "/" + month + "/" + day);
						checkText = year + "/" + month + "/" + day;
					}

				}
			}

			// A value that fails FormDbUtil.validateField is replaced by an empty string, and that
			// empty value is what gets written back and synced to the table.
			checkRequired = FormDbUtil.validateField(shell, fieldName, checkText,
					true, isExist);
			checkText = checkRequired ? checkText : "";
		} else {
			// For a combo the checked value is written back to the combo and straight into the
			// table row, and the column is resized.
			checkText = defaultCombos[row][col].getText();
			checkRequired = FormDbUtil.validateField(shell, fieldName,
					checkText, true, isExist);
			checkText = checkRequired ? checkText : "";

			defaultCombos[row][col].setText(checkText);

			if (defaultCombos[row][col] != null) {
				TableItem tableItem = defaultTable.getItems()[row];
				tableItem.setText(col,
						defaultCombos[row][col].getText());

				TableColumn column = defaultTable.getColumn(col);
				column.pack();
			}
		}

		defaultTexts[row][col].setText(checkText);
		syncCellToTable(defaultTable, row, col, defaultTexts);

		// Unless the format code contains "var", the value is reformatted by DbUtil.formatCurrency
		// using scale.
		if (!cetTitle.contains("var")) {
			defaultTexts[row][col].setText(DbUtil.formatCurrency(
					defaultTexts[row][col].getText(), scale));
		}

		// With a key-count query, a value that is not found shows an error and fails the check; a
		// found value puts the returned description in the next column, and an empty value clears
		// that column.
		if (pk_count_sql.length() > 0) {
			if (checkText.length() > 0) {
				String foreignPrompt = FormDbUtil.queryScalar(conn, pk_count_sql, checkText);
				if (foreignPrompt == null) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("");
					messageBox.setMessage("\u7121\u6b64\u7de8\u865f : " + checkText + "\n\n");
					messageBox.open();

					checkRequired = false;

				} else {
					defaultTexts[row][col + 1].setText(foreignPrompt);

					if (foreignPrompt.length() > 0) {
						syncCellToTable(defaultTable, row, col + 1,
								defaultTexts);
					}
				}
			} else {
				defaultTexts[row][col + 1].setText("");
			}
		}

		// 依外部對照設定(表格,鍵欄位,值欄位,目標欄)自動帶入資料
		String[] referParams;
		// externObject is "table,key,value,target", e.g. "cust,cust_id,cust_name,5": the query
		// becomes "select cust_name from cust where cust_id=?" with the checked value bound as the
		// parameter.
		if (externObject.length() != 0 && checkText.length() != 0
				&& (referParams = externObject.replace(",", "@").split("@")).length >= 4) {
			String referTable = referParams[0];
			String keyColumn = referParams[1];
			String valueColumn = referParams[2];
			int targetCol = Integer.valueOf(referParams[3]);

			PreparedStatement statement = null;
			try {
				statement = conn.prepareStatement("select " + valueColumn + " from "
						+ referTable + " where " + keyColumn + "=?");
				statement.setString(1, checkText);

				String referValue = "";
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next()) {
					referValue = resultSet.getString(1);
				}
				resultSet.close();

				// 目標欄為空或為 0 時才填入
				if (referValue.length() > 0 && targetCol >= 0
						&& (defaultTexts[row][targetCol].getText().length() == 0
								|| DbUtil.isNumeric(defaultTexts[row][targetCol].getText())
								&& Double.valueOf(defaultTexts[row][targetCol].getText()).doubleValue() == 0.0)) {
					// The fetched value goes into the target column only when that cell is empty
					// or holds a number equal to zero, so a value the user already typed is kept.
					defaultTexts[row][targetCol].setText(referValue);
				}
			} catch (Exception e) {
				// A failed lookup is only logged, and validation carries on as if no lookup was
				// set.
				System.err.println(SqlUtil.getClassName() + "."
						+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
			} finally {
				try {
					statement.close();
				} catch (Exception e) {
				}
			}
		}

		// An empty value in a required field shows an error box and fails the check, including
		// when an earlier check cleared the value.
		if (required) {
			if (checkText.length() == 0) {
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("");
				messageBox.setMessage("\u6b64\u6b04\u4f4d\u5fc5\u9808\u8981\u6709\u8cc7\u6599!!\n\n");
				messageBox.open();

				checkRequired = false;
			}
		}

		// 明細重新計算
		RecordDao.recalcTotals(detailTexts, summaryTexts);

		// 表尾
		if (defaultTable == summaryTable) {
			// Summary columns 5 to 9 are copied back to the table after the recalculation, since
			// RecordDao.recalcTotals may have changed them.
			syncCellToTable(summaryTable, row, 5, summaryTexts);
			syncCellToTable(summaryTable, row, 6, summaryTexts);
			syncCellToTable(summaryTable, row, 7, summaryTexts);
			syncCellToTable(summaryTable, row, 8, summaryTexts);
			syncCellToTable(summaryTable, row, 9, summaryTexts);
		}

		return checkRequired;
	}

	/**
	 * Copies one editor's text into the matching table cell and fits the column; cells without an
	 * editor are skipped, and row must be an existing item index.
	 */
	final void syncCellToTable(Table table, int row, int col,
			Text[][] defaultTexts) {
		if (defaultTexts[row][col] != null) {
			TableItem tableItem = table.getItems()[row];
			tableItem.setText(col, defaultTexts[row][col].getText());

			TableColumn column = table.getColumn(col);
			column.pack();
		}
	}

	/**
	 * cetAligment picks the picker: date and time kinds, three named quick-select kinds, or any
	 * other non-empty kind for a generic quick select. Each branch starts the dialog on a new
	 * thread, then reads its result from DatabaseManager.queryState.
	 */
	final void lookupValue(Text[][] defaultTexts, String cetAligment,
			String sign, int row, int col) {

		// Any of these six date and time kinds opens DateTimePickerDialog with the kind and the
		// current text.
		if (cetAligment.equals("date")
				|| cetAligment.equals("date_time")
				|| cetAligment.equals("time")
				|| cetAligment.equals("shift")
				|| cetAligment.equals("month")
				|| cetAligment.equals("month_tw")) {

			int parentShift = shell.getBounds().x;
			int parentWidth = shell.getBounds().width;

			int parentShift2 = shell.getBounds().y;
			int parentHeight = shell.getBounds().height;

			// The offsets use half the shell height as the dialog size: for a shell at (0, 54)
			// sized 1920x972 this gives x = 0 + (1920 - 486) / 2 = 717 and y = 54 + (972 - 486) /
			// 2 = 297.
			int parentX = parentShift
					+ Math.max(0, (parentWidth - parentHeight / 2) / 2);
			int parentY = parentShift2
					+ Math.max(0, (parentHeight - parentHeight / 2) / 2);

			new Thread(new DateTimePickerDialog(shell, parentX,
					parentY, cetAligment, sign)).start();

			String result = DatabaseManager.queryState.getValue();

			// A result of the literal text "null" clears the cell, an empty result leaves it
			// unchanged, and anything else replaces it.
			if (result.equals("null")) {
				defaultTexts[row][col].setText("");
			} else if (result.length() > 0) {
				defaultTexts[row][col].setText(result);
			}

			defaultTexts[row][col].setFocus();

		} else if (cetAligment.equals("made_id")) {
			// The customer id from detailTexts[4][2] is put in front of the search text with "@@"
			// between them.
			sign = detailTexts[4][2].getText() + "@@" + sign;

			new Thread(new QuickSelectWindow(shell, cetAligment, sign)).start();

			Vector values = DatabaseManager.queryState.getResults();

			if (values.size() >= 9) {
				String name = (String) values.get(0);

				if (name.equals("null")) {
					defaultTexts[row][col].setText("");
				} else if (name.length() > 0) {
					// As in validateField, values 0 to 7 fill columns 1 to 8 of the row and are
					// synced to the summary table; at least 9 values are needed.
					for (int k = 1; k <= 8; k++) {
						defaultTexts[row][k].setText((String) values.get(k - 1));
						syncCellToTable(summaryTable, row, k, defaultTexts);
					}
				}
			}

			defaultTexts[row][col].setFocus();

		} else if (cetAligment.equals("prd_cust_id")) {
			// Needs at least 6 values; the first three go into this column and the two to its
			// right.
			sign = detailTexts[4][2].getText() + "@@" + sign;

			new Thread(new QuickSelectWindow(shell, cetAligment, sign)).start();

			Vector values = DatabaseManager.queryState.getResults();

			if (values.size() >= 6) {
				String name = (String) values.get(0);

				if (name.equals("null")) {
					defaultTexts[row][col].setText("");
				} else if (name.length() > 0) {
					defaultTexts[row][col].setText((String) values.get(0));
					defaultTexts[row][col + 1].setText((String) values
							.get(1));
					defaultTexts[row][col + 2].setText((String) values
							.get(2));

					syncCellToTable(summaryTable, row, col, defaultTexts);
					syncCellToTable(summaryTable, row, col + 1,
							defaultTexts);
					syncCellToTable(summaryTable, row, col + 2,
							defaultTexts);
				}
			}

			defaultTexts[row][col].setFocus();

		} else if (cetAligment.equals("address_type2")) {
			// 地址查詢
			sign = detailTexts[4][2].getText() + "@@" + sign;

			// Address lookups also carry the customer id, but the chosen text is synced to the
			// detail table, not the summary table.
			new Thread(new QuickSelectWindow(shell, cetAligment, sign)).start();

			Vector values = DatabaseManager.queryState.getResults();

			if (values.size() > 0) {
				String name = (String) values.get(0);

				if (name.equals("null")) {
					defaultTexts[row][col].setText("");
				} else if (name.length() > 0) {
					defaultTexts[row][col]
							.setText(name);

					syncCellToTable(detailTable, row, col, defaultTexts);
				}
			}

			defaultTexts[row][col].setFocus();

		} else if (cetAligment.length() > 0) {
			// 參考上一列同欄的值
			if (cetAligment.contains("(-1)")) {
				// A "(-1)" suffix is removed from the kind and puts the previous row's value in
				// front of the search text: for "unit(-1)" on row 3 with "kg" above and "x" typed,
				// the kind becomes "unit" and the search text "kg@@x". On row 0 nothing is added.
				cetAligment = cetAligment.replace("(-1)", "");

				if (row - 1 >= 0) {
					String prevValue = defaultTexts[row - 1][col]
							.getText();
					sign = prevValue + "@@" + sign;
				}
			}

			new Thread(new QuickSelectWindow(shell, cetAligment, sign)).start();

			Vector values = DatabaseManager.queryState.getResults();
			if (values.size() > 0) {
				String name = (String) values.get(0);

				if (name.equals("null")) {
					defaultTexts[row][col].setText("");
				} else if (name.length() > 0) {
					defaultTexts[row][col].setText(name);
				}

			}

			defaultTexts[row][col].setFocus();
		}
	}

	/**
	 * Opens an empty row at row by copying rows upward-to-downward from the second-to-last down to
	 * row, so no row is overwritten before it is copied; the last row's contents are lost and
	 * column 0 is never touched.
	 */
	static void shiftRowsDown(Text[][] defaultTexts, int row) {
		// With 5 rows and row = 1: row 3 goes to 4, 2 to 3, 1 to 2, then row 1 is cleared and
		// column 1 gets focus.
		for (int r = defaultTexts.length - 2; r >= row; r--) {
			for (int c = 1; c < defaultTexts[r].length; c++) {
				String fieldValue = defaultTexts[r][c].getText();
				defaultTexts[r + 1][c].setText(fieldValue);
			}
		}

		for (int c = 1; c < defaultTexts[row].length; c++) {
			defaultTexts[row][c].setText("");
		}

		defaultTexts[row][1].setFocus();
	}

	/**
	 * Clears every editor in the row except column 0.
	 */
	static void clearRow(Text[][] defaultTexts, int row) {
		for (int c = 1; c < defaultTexts[row].length; c++) {
			defaultTexts[row][c].setText("");
		}
	}

	/**
	 * Writes the edited detail values back into the selected main-table row; nothing happens if
	 * the main table is empty.
	 */
	final void copyDetailToMain() {
		if (mainTable.getItemCount() == 0)
			return;

		// Lists which detail rows map to main-table columns. Main columns are filled in detail-row
		// order, not in the order of this array.
		int[] indexValue = RecordDao.getFormIndexes(reportType);

		int index = 0;

		for (int row = 0; row < detailTable.getItemCount(); row++) {

			String fieldValue = detailTexts[row][2].getText();
			String fieldValue2 = detailTexts[row][3].getText();

			for (int i = 0; i < indexValue.length; i++) {
				if (row == indexValue[i]) {

					mainTable.getItem(selectedRow).setText(index, fieldValue);
					index++;

					// When metadata slot 13 is non-empty, the paired value from column 3 takes the
					// next main column as well. Example: indexes {0, 2} with a slot-13 label on
					// row 2 write row 0's value to main column 0, row 2's value to column 1 and
					// its paired value to column 2.
					String comboLabel = ((String[]) columnDefs.get(row))[13];

					if (comboLabel.length() > 0) {
						mainTable.getItem(selectedRow).setText(index,
								fieldValue2);
						index++;
					}

					break;
				}
			}
		}
	}

	/**
	 * Shows a 300x60 borderless shell with an indeterminate bar, centred on the first monitor,
	 * while a SaveThread works with this window, the bar and flag.
	 */
	final void showProgress(boolean flag) {
		try {
			Display display = Display.getDefault();

			final Shell progressShell = new Shell(SWT.BORDER);

			Monitor[] monitors = display.getMonitors();
			progressShell.setSize(300, 60);

			// 螢幕置於中間
			Rectangle bounds = monitors[0].getBounds();
			// On a 1920x1080 monitor the shell lands at (810, 510).
			int shellX = bounds.x + Math.max(0, (bounds.width - 300) / 2);
			int shellY = bounds.y + Math.max(0, (bounds.height - 60) / 2);
			progressShell.setBounds(shellX, shellY, 300, 60);

			progressShell.setBackgroundImage(DatabaseManager.imageRegistry
					.getImageByName("Tree3"));

			final ProgressBar progressBar = new ProgressBar(progressShell,
					SWT.HORIZONTAL | SWT.INDETERMINATE);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
			progressBar.setBounds(6, 6, 280, 46);

			// The thread is started before the shell opens and is given the shell so it can act on
			// it.
			new SaveThread(this, display, progressBar, progressShell, flag).start();

			progressShell.setActive();
			progressShell.open();

			// This nested event loop keeps the caller blocked until the progress shell is
			// disposed, while the UI still handles events.
			while (!progressShell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * true switches to browse mode and false to edit mode; the two branches set every button to
	 * opposite states, so list, selection and toolbar actions are never enabled together with
	 * save, discard, insert, delete and bundle.
	 */
	final void setEditMode(boolean isBrowse) {

		// 瀏覽模式
		if (isBrowse) {
			// In browse mode the list and tool groups are usable and the detail title goes back to
			// the prompt.
			listGroup.setEnabled(true);
			toolGroup.setEnabled(true);

			saveButton.setEnabled(false);
			discardButton.setEnabled(false);
			insertButton.setEnabled(false);
			deleteButton.setEnabled(false);
			bundleButton.setEnabled(false);

			selectAllButton.setEnabled(true);
			deselectAllButton.setEnabled(true);
			invertSelectionButton.setEnabled(true);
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
		// 編輯模式
		else {
			// In edit mode the list and tool groups are disabled, so the highlighted record cannot
			// change mid-edit, and the title shows the Esc hint.
			listGroup.setEnabled(false);
			toolGroup.setEnabled(false);

			saveButton.setEnabled(true);
			discardButton.setEnabled(true);
			insertButton.setEnabled(true);
			deleteButton.setEnabled(true);
			bundleButton.setEnabled(true);

			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
			invertSelectionButton.setEnabled(false);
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

			detailGroup.setText("\u6309<Esc>\u7d50\u675f\u7de8\u8f2f");
		}
	}

	final boolean canSave() {
		// Column 2 of the detail table holds the field values read below.
		int dc_index = 2;

		// 作廢
		String void_timeLabel = FormDbUtil.readCellByName(columnDefs,
				"void_time", detailTable,
				dc_index);

		if (void_timeLabel.length() > 0) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("\u672c\u55ae\u5df2\u4f5c\u5ee2\n\n");
			messageBox.open();

			return false;
		}

		// A record passes only if no void time is set and the date passes the configured date
		// limit; the first failure returns false, the void check with its own error box here.
		String dateLabel = FormDbUtil.readCellByName(columnDefs,
				"date", detailTable, dc_index);
		if (!DatabaseManager.configHolder.checkDateLimit(shell,
				dateLabel)) {
			return false;
		}

		return true;
	}

}
