/*
 * Opens a window for browsing and editing the records of one form together with the detail rows of
 * a second form. The constructor reads the column definitions and data through SalesRecordStore
 * and BomUtil, then builds four areas: a checkable list of records, a field-by-field edit table, a
 * detail table and a bottom toolbar. It fills the three tables and runs its own event loop until
 * the window closes. The listener classes get this instance and call back into its package-private
 * fields and methods. Field edits go through handleFieldEvent or handleKeyEvent into
 * validateAndLookup, which checks the value, copies it into the table cell and recalculates;
 * moveFocusForward and moveFocusBack walk the edit grid and then the detail grid.
 */
package app.bom;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.report.ui.ConfigHolder;
import app.common.DatabaseManager;
import app.common.FtpProgressDialog;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;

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
 * All window building and the event loop run inside the constructor, so creating an instance
 * blocks the calling thread until the window is disposed.
 */
public final class RecordEditor extends Thread implements Runnable {

	/**
	 * The editor's own shell, created as a child of the shell passed to the constructor; message
	 * boxes and pickers use it as their parent.
	 */
	Shell window;

	Display display;

	/**
	 * One hand cursor, shared by every button, every toolbar and editTable.
	 */
	private Cursor cursor;

	private Group toolGroup, summaryGroup, columnGroup;

	Group editGroup;

	/**
	 * rowTable lists the records, editTable holds one line per field of the selected record, and
	 * summaryTable holds that record's detail rows.
	 */
	Table rowTable, summaryTable, editTable;

	/**
	 * Each element of rows and summaryRows is a String[] that becomes one table item's cell texts.
	 * Each element of columnDefs is a String[] definition for one field; fillRowValues reads its
	 * index 13.
	 */
	Vector rows, summaryRows, columnDefs;

	Vector detailColumnDefs;

	/**
	 * Holds one String[] per line of editTable. reloadEditTable treats it as parallel to
	 * columnDefs by index.
	 */
	Vector editRows;

	Connection conn;

	int smallGap = 10, mediumGap = 20, largeGap = 12;

	/**
	 * Where clause built from keyFields and handed to loadWithProgress to select the records shown
	 * in rowTable.
	 */
	String keyExpression = "";

	/**
	 * dir only picks the sort tooltip text when the columns are built. selectedRow is the rowTable
	 * index of the record being edited; reloadRowTable moves it to the row that matches
	 * keyIndexes.
	 */
	int dir = SWT.UP, selectedRow = 0;

	String formName, detailFormName;

	private String prompt;

	/**
	 * keyIndexes holds the values of the selected record and keys both the field query and the
	 * detail query. It starts empty, and reloadRowTable searches for a matching row only when it
	 * holds values.
	 */
	Vector keyIndexes = new Vector(), keyFields, summaryIndexes;

	/**
	 * pendingSave is the flag that an Escape in a validated field passes on to showProgressDialog.
	 */
	boolean pendingSave = false, busy = false;

	/**
	 * setEditMode enables or disables all of these together. callButtons stays null when the form
	 * has no table titles, and every loop over it checks for that.
	 */
	private Button saveButton, discardButton, insertButton, deleteButton,
			assembleButton, selectAllButton, deselectAllButton,
			invertSelectButton, rangeButton, searchButton, callButtons[];

	/**
	 * Holds one toolbar for each of the nine bottom actions, in the same order as the labels and
	 * images built in the constructor.
	 */
	private ToolBar toolBars[];

	/**
	 * Indexed as [field line][column]. Column 2 is the value cell that focus moves between, and
	 * fillRowValues reads columns 2 and 3.
	 */
	Text[][] editTexts;

	CCombo[][] editCombos;

	/**
	 * Indexed as [detail row][column]. When focus comes from the last field line, moveFocusForward
	 * enters detail row 0 at column 1, so column 0 is skipped.
	 */
	Text[][] detailTexts;

	CCombo[][] detailCombos;

	/**
	 * Loads all data first, then builds the widgets, fills the tables and pumps events until the
	 * window is disposed. If either definition list is still empty after a second read, it returns
	 * before any widget exists and does not reach the re-enabling of shell at the end. An
	 * exception while building or dispatching is printed, and shell is then re-enabled.
	 */
	public RecordEditor(Shell shell, String title, Connection conn,
			String formName, String detailFormName, boolean detailCount,
			boolean tiNo, double shellWidth, double shellHeight,
			double outerGap, boolean multiSelect, int textLimit) {

		Random random = new Random();
		// nextInt(3) gives 0 to 2, so imageNo is 1 to 3. It selects which of the "Tree" and
		// "Stone" background images the groups use, and all the groups use the same number.
		int imageNo = random.nextInt(3) + 1;

		this.conn = conn;
		this.formName = formName;
		this.detailFormName = detailFormName;

		// Column name arrays for the main form and the detail form; each is passed to
		// readColumnDefs for its own form.
		String[] columnNames = BomUtil.getColumnNames(formName);
		String[] detailColumnNames = BomUtil.getColumnNames(detailFormName);

		Vector tableTitles = BomUtil.getTableTitles(formName);
		// One call button is created per table title. With no titles, callButtons is null and no
		// call buttons are built.
		if (tableTitles.size() == 0)
			callButtons = null;
		else
			callButtons = new Button[tableTitles.size()];

		int[] indexes = BomUtil.getBufferIndexes(formName);
		Vector lookups = BomUtil.getLookupColumns(formName);
		// Each definition list is read a second time when the first read returns nothing.
		columnDefs = SalesRecordStore.readColumnDefs(conn, formName, columnNames);
		if (columnDefs.size() == 0)
			columnDefs = SalesRecordStore.readColumnDefs(conn, formName, columnNames);
		detailColumnDefs = SalesRecordStore.readColumnDefs(conn, detailFormName, detailColumnNames);
		if (detailColumnDefs.size() == 0)
			detailColumnDefs = SalesRecordStore.readColumnDefs(conn, detailFormName, detailColumnNames);
		if (columnDefs.size() == 0 || detailColumnDefs.size() == 0)
			return;

		prompt = "※修改資料直接點選欄位" + "※";

		// The order matters: keyFields comes from markEnabledRows and feeds the range where
		// clause, and loadWithProgress needs that clause to load rows.
		keyFields = SalesRecordStore.markEnabledRows(columnDefs, lookups);
		keyExpression = SalesRecordStore.buildRangeWhere(formName, keyFields);
		summaryIndexes = SalesRecordStore.pickRowsByIndex(columnDefs, indexes);
		rows = SalesRecordStore.loadWithProgress(conn, formName, columnDefs, keyExpression);

		// Starting at row 0 makes the first loaded record's values the key for both the field
		// query and the detail query below.
		selectedRow = 0;

		keyIndexes = SalesRecordStore.rowValuesAt(columnDefs, rows, selectedRow);

		editRows = SalesRecordStore.queryFieldValues(conn, formName, columnDefs, keyIndexes);

		summaryRows = SalesRecordStore.queryDetailRows(conn, detailFormName, detailColumnDefs, columnDefs, keyIndexes);

		try {

			display = Display.getDefault();
			window = new Shell(shell, SWT.CLOSE | SWT.MIN | SWT.BORDER);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			Monitor defaultMonitor[] = display.getMonitors();
			// The window takes the full width and 90% of the height of the first monitor. For a
			// 1920×1080 monitor that is 1920×972.
			int windowWidth = Math.round(defaultMonitor[0].getBounds().width * 1);
			int windowHeight = (int) Math.round(defaultMonitor[0].getBounds().height * 0.90);

			window.setLayout(new GridLayout(1, false));
			window.setSize(windowWidth, windowHeight);

			// Centres the window on monitor 0 and never lets the offset go negative. In the
			// 1920×1080 example, x is the monitor's x plus 0 and y is the monitor's y plus
			// (1080−972)/2 = 54.
			int x = defaultMonitor[0].getBounds().x
					+ Math.max(0, (defaultMonitor[0].getBounds().width - windowWidth) / 2);
			int y = defaultMonitor[0].getBounds().y
					+ Math.max(0, (defaultMonitor[0].getBounds().height - windowHeight) / 2);

			window.setBounds(x, y, windowWidth, windowHeight);
			window.setBackground(new Color(display, new RGB(255, 0, 0)));
			window.setText(title);

			Composite composite = new Composite(window, SWT.NONE);
			// The FillLayout is replaced by a two-column GridLayout a few lines later. That places
			// toolGroup and editGroup side by side, while summaryGroup and columnGroup span both
			// columns.
			composite.setLayout(new FillLayout(SWT.HORIZONTAL));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			composite.setLayout(gridLayout);

			Image image = DatabaseManager.imageRegistry.getImageByName("Tree" + imageNo);
			composite.setBackgroundImage(image);

			toolGroup = new Group(composite, SWT.NONE);
			// Five grid columns: the record table spans all five, and the five selection buttons
			// fill the row beneath it. Call buttons wrap onto further rows.
			toolGroup.setLayout(new GridLayout(5, false));
			toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			toolGroup.setText("");

			image = DatabaseManager.imageRegistry.getImageByName("Tree" + imageNo);
			toolGroup.setBackgroundImage(image);

			// The table is VIRTUAL with a SetData listener, yet reloadRowTable creates every item
			// itself. SWT.CHECK lets the select-all, deselect-all and invert buttons work on
			// checked rows.
			rowTable = new Table(toolGroup, SWT.BORDER | SWT.VIRTUAL
					| SWT.SINGLE | SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL);

			GridData gridData = new GridData(GridData.FILL_BOTH);
			rowTable.setLayoutData(gridData);
			rowTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			rowTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// This replaces the layout data set two lines earlier, so the table spans all five
			// columns of toolGroup.
			rowTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

			String[] columnTitles;
			// Each element is a String[] with the header text at [0] and the SQL type at [1].
			// Types starting with "int" or "num" are right-aligned.
			Vector columList = SalesRecordStore.pickColumnPairs(formName, columnDefs);

			TableColumn uploadColumns[] = new TableColumn[columList.size()];
			for (int i = 0; i < uploadColumns.length; i++) {

				columnTitles = (String[]) columList.get(i);
				String columnTitle = columnTitles[0];

				if (columnTitles[1].startsWith("int") || columnTitles[1].startsWith("num"))
					uploadColumns[i] = new TableColumn(rowTable, SWT.RIGHT);
				else
					uploadColumns[i] = new TableColumn(rowTable, SWT.LEFT);
				uploadColumns[i].setResizable(true);
				uploadColumns[i].setText(columnTitle);
				// The columns share 46% of the window width. With 1920 pixels and 8 columns, each
				// starts at 1920×0.46/8 = 110 pixels, but packColumns later resizes them to their
				// content.
				uploadColumns[i].setWidth((int) (windowWidth * 0.46 / uploadColumns.length));

				// Headers that contain "|" get no sort tooltip and no sort listener. Every other
				// column gets a ClockTask that carries its column index.
				if (!uploadColumns[i].getText().contains("|")) {
					uploadColumns[i].setToolTipText((dir == SWT.UP) ? "順向排序" : "逆向排序");
					uploadColumns[i].addListener(SWT.Selection, new ClockTask(this, i));
				}
			}

			// The initial sort mark sits on the first column. If pickColumnPairs returns no
			// columns, this index throws and the catch at the end of the constructor ends
			// construction.
			rowTable.setSortColumn(uploadColumns[0]);
			rowTable.setSortDirection(SWT.UP);
			rowTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			rowTable.setHeaderVisible(true);
			rowTable.setLinesVisible(true);
			rowTable.addListener(SWT.SetData, new PrimaryRowRefresher(this));
			rowTable.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));
			rowTable.addListener(SWT.Selection, new RowSelectionListener(this));

			selectAllButton = new Button(toolGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new SelectAllListener(this));

			deselectAllButton = new Button(toolGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new DeselectAllListener(this));

			invertSelectButton = new Button(toolGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			invertSelectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			invertSelectButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			invertSelectButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			invertSelectButton.setText("反向選");
			invertSelectButton.setCursor(cursor);
			invertSelectButton.addSelectionListener(new InvertSelectListener(this));

			rangeButton = new Button(toolGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new RangeListener(this));

			searchButton = new Button(toolGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(new SearchListener(this));

			// Each call button passes its own title text to its CopySelectionListener.
			if (callButtons != null) {

				for (int i = 0; i < callButtons.length; i++) {

					String buttonText = (String) tableTitles.get(i);

					callButtons[i] = new Button(toolGroup, SWT.PUSH | SWT.BORDER | SWT.CENTER);
					callButtons[i].setLayoutData(new GridData(SWT.FILL,
							SWT.CENTER, true, false, 1, 1));
					callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
					callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
					callButtons[i].setText(buttonText);
					callButtons[i].setCursor(cursor);
					callButtons[i].addSelectionListener(new CopySelectionListener(this, buttonText));
				}
			}

			// Its caption shows prompt while browsing; setEditMode replaces it with the Escape
			// hint while editing.
			editGroup = new Group(composite, SWT.NONE);
			editGroup.setLayout(new GridLayout(5, false));
			editGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			editGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
			editGroup.setText(prompt);
			editGroup.setEnabled(true);

			image = DatabaseManager.imageRegistry.getImageByName("Tree" + imageNo);
			editGroup.setBackgroundImage(image);

			editTable = new Table(editGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL | SWT.H_SCROLL);

			gridData = new GridData(GridData.FILL_BOTH);
			editTable.setLayoutData(gridData);
			editTable.setCursor(cursor);
			editTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			editTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			editTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

			// The edit table has four columns; only column 0 is centred. The value cell is column
			// 2 and the mapped value is column 3.
			String[] groupTitles = {" ", "欄位名稱※",
					"設定值", "對應值※" };

			TableColumn groupColumns[] = new TableColumn[groupTitles.length];
			for (int i = 0; i < groupColumns.length; i++) {
				groupColumns[i] = new TableColumn(editTable, (i == 0) ? SWT.CENTER : SWT.LEFT);
				groupColumns[i].setText(groupTitles[i]);
				// The four columns share 54% of the width, the part that the record table's 46%
				// leaves over.
				groupColumns[i].setWidth((int) (windowWidth * 0.54 / groupColumns.length));
				groupColumns[i].setResizable(true);
			}

			editTable.setFont(DatabaseManager.fontRegistry.getFont(11));
			editTable.setHeaderVisible(true);
			editTable.setLinesVisible(true);
			editTable.addListener(SWT.SetData, new ItemTextRefresher(this));
			editTable.addListener(SWT.MouseDown,
					new CellClickListener(this, 0, false));
			editTable.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));
			// The item count comes from editRows. reloadEditTable later rebuilds the items
			// explicitly.
			editTable.setItemCount(editRows.size());

			ShellCloseListener closeListener = new ShellCloseListener(this);
			// The close listener is handed to TooltipListener rather than being registered on the
			// window here.
			TooltipListener tooltipListener = new TooltipListener(this, closeListener);
			editTable.addListener(SWT.Dispose, tooltipListener);
			editTable.addListener(SWT.MouseMove, tooltipListener);
			editTable.addListener(SWT.MouseHover, tooltipListener);

			saveButton = new Button(editGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			// All five edit buttons start disabled; setEditMode(false) enables them when editing
			// starts. The assemble button is also hidden.
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new EnableEditListener(this));

			discardButton = new Button(editGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			discardButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			discardButton.setText("不存檔結束");
			discardButton.setCursor(cursor);
			discardButton.setEnabled(false);
			discardButton.addSelectionListener(new DisableEditListener(this));

			insertButton = new Button(editGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			insertButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			insertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
			insertButton.setText("插入");
			insertButton.setCursor(cursor);
			insertButton.setEnabled(false);
			insertButton.addSelectionListener(new InsertRowListener(this));

			deleteButton = new Button(editGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			deleteButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
			deleteButton.setText("刪除");
			deleteButton.setCursor(cursor);
			deleteButton.setEnabled(false);
			deleteButton.addSelectionListener(new DeleteRowListener(this));

			assembleButton = new Button(editGroup, SWT.PUSH | SWT.LEFT | SWT.BORDER);
			assembleButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			assembleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Assemble"));
			assembleButton.setText("引用套餐");
			assembleButton.setCursor(cursor);
			assembleButton.setEnabled(false);
			assembleButton.addSelectionListener(new FillDataListener(this));
			assembleButton.setVisible(false);

			summaryGroup = new Group(composite, SWT.NONE);
			summaryGroup.setLayout(new GridLayout(1, false));
			summaryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			summaryGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
			summaryGroup.setText("");
			summaryGroup.setEnabled(true);

			image = DatabaseManager.imageRegistry.getImageByName("Stone" + imageNo);
			summaryGroup.setBackgroundImage(image);

			summaryTable = new Table(summaryGroup, SWT.BORDER | SWT.VIRTUAL
					| SWT.SINGLE | SWT.FULL_SELECTION | SWT.CHECK | SWT.H_SCROLL);

			gridData = new GridData(GridData.FILL_BOTH);
			summaryTable.setLayoutData(gridData);
			summaryTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			summaryTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			summaryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			// Each element is a String[] with the title at [0] and the type at [1]. Unlike the
			// record table, a type containing "int", "num" or "float" anywhere is right-aligned.
			Vector displayRows = SalesRecordStore.buildDisplayRows(detailColumnDefs);

			TableColumn summaryColumns[] = new TableColumn[displayRows.size()];
			for (int i = 0; i < summaryColumns.length; i++) {

				columnTitles = (String[]) displayRows.get(i);
				String columnTitle = columnTitles[0];
				if (columnTitles[1].contains("int") || columnTitles[1].contains("num") || columnTitles[1].contains("float"))
					summaryColumns[i] = new TableColumn(summaryTable, SWT.RIGHT);
				else
					summaryColumns[i] = new TableColumn(summaryTable, SWT.LEFT);
				summaryColumns[i].setResizable(true);
				// A marker in a detail title is swapped for an icon. A title "X※" shows as "X"
				// with the M_x image, and "X㊣" shows as "X" with the M_ok image.
				if (columnTitle.contains("※")) {
					columnTitle = columnTitle.replace("※", "");
					Image images = DatabaseManager.imageRegistry.getImageByName("M_x");
					summaryColumns[i].setImage(images);
				} else if (columnTitle.contains("㊣")) {
					columnTitle = columnTitle.replace("㊣", "");
					Image images = DatabaseManager.imageRegistry.getImageByName("M_ok");
					summaryColumns[i].setImage(images);
				}
				summaryColumns[i].setText(columnTitle);
				summaryColumns[i].setWidth((int) (windowWidth * 0.54 / summaryColumns.length));
			}

			summaryTable.setFont(DatabaseManager.fontRegistry.getFont(12));
			summaryTable.setHeaderVisible(true);
			summaryTable.setLinesVisible(true);
			summaryTable.addListener(SWT.SetData, new SecondaryRowRefresher(this));
			summaryTable.addListener(SWT.MeasureItem, new CellHeightMeasurer(this));
			summaryTable.addListener(SWT.Selection, new CellActivateListener(this));
			summaryTable.addListener(SWT.MouseDown, new CellClickListener2(this, 0, false));

			// Labels and images are parallel arrays of nine, matched by index. Adding an action
			// means extending both arrays and the nine-column layout of columnGroup.
			String group[] = {"整理", "上頁",
					"下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開" };

			Image images[] = {
					DatabaseManager.imageRegistry.getImageByName("Reflush"),
					DatabaseManager.imageRegistry.getImageByName("Page_up"),
					DatabaseManager.imageRegistry.getImageByName("Page_down"),
					DatabaseManager.imageRegistry.getImageByName("Page_top"),
					DatabaseManager.imageRegistry.getImageByName("Page_bott"),
					DatabaseManager.imageRegistry.getImageByName("Plus"),
					DatabaseManager.imageRegistry.getImageByName("Delete24"),
					DatabaseManager.imageRegistry.getImageByName("Excel"),
					DatabaseManager.imageRegistry.getImageByName("Quit") };

			columnGroup = new Group(composite, SWT.NONE);
			columnGroup.setLayout(new GridLayout(1, false));
			columnGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
			// The one-column GridLayout set above is replaced by nine columns, so each toolbar
			// gets its own column on a single row.
			GridLayout layout = new GridLayout();
			layout.numColumns = 9;
			columnGroup.setLayout(layout);

			image = DatabaseManager.imageRegistry.getImageByName("Tree4");
			columnGroup.setBackgroundImage(image);

			toolBars = new ToolBar[group.length];
			for (int i = 0; i < group.length; i++) {

				toolBars[i] = new ToolBar(columnGroup, SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[i].setBackground(new Color(display, new RGB(128, 255, 0)));
				toolBars[i].setCursor(cursor);

				ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
				toolItem.setText(group[i]);
				toolItem.setImage(images[i]);
				// Each tool item's listener receives the item itself and the window title, to tell
				// the actions apart.
				toolItem.addSelectionListener(new ToolItemSelectionListener(this, toolItem, title));
			}

			window.addListener(SWT.Traverse, new ShellTraverseListener(this));

			// The tables are filled only after the window is open. reloadRowTable runs first
			// because it fixes selectedRow.
			window.open();

			reloadRowTable();
			reloadEditTable();
			reloadSummaryTable();

			// Local event loop: the constructor returns only after the window is disposed.
			while (!window.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

		} catch (Exception exception) {
			// Prints the class name, the method name and the exception; construction or dispatch
			// simply stops at that point.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + exception);
		}
		shell.setEnabled(true);
		return;
	}

	/**
	 * Sizes every column to its content, replacing the proportional widths set when the table was
	 * built.
	 */
	final void packColumns(Table table) {

		TableColumn[] columns = table.getColumns();
		for (int i = 0, n = columns.length; i < n; i++) {

			columns[i].pack();
		}
	}

	/**
	 * Rebuilds every record item and selects the first one whose cells match keyIndexes; for
	 * example, a match at row 5 sets selectedRow to 5 and scrolls it to the top. With no match,
	 * selectedRow keeps its old value. Columns whose header contains "金額" are drawn in red. A cell
	 * ending in ".jpg" (in any case) is shown as a 54×66 image with its text cleared, and the text
	 * is cleared even when loading the image fails.
	 */
	final void reloadRowTable() {

		rowTable.removeAll();
		rowTable.setRedraw(false);

		boolean found = false;
		for (int i = 0; i < rows.size(); i++) {

			TableItem item = new TableItem(rowTable, SWT.NONE);
			item.setText((String[]) rows.get(i));

			if (!found && keyIndexes.size() > 0 && SalesRecordStore.rowMatchesTable(columnDefs, keyIndexes, rowTable, i)) {
				selectedRow = i;
				found = true;
			}

			for (int j = 0; j < rowTable.getColumnCount(); j++) {

				if (rowTable.getColumn(j).getText().contains("金額"))
					item.setForeground(j, new Color(display, new RGB(255, 0, 0)));

				if (item.getText(j).toLowerCase().endsWith(".jpg")) {

					Image image = SqlUtil.loadImage(item.getText(j), 54, 66);
					if (image != null)
						item.setImage(j, image);
					item.setText(j, "");
				}
			}
		}

		rowTable.setRedraw(true);
		// Scrolls to and selects the matched row. Without a match this uses the previous
		// selectedRow, which must still be below the new item count.
		rowTable.setTopIndex(selectedRow);
		rowTable.setSelection(selectedRow);

		if (!found)
			SalesRecordStore.tableRowValues(columnDefs, rowTable, selectedRow);

		// The group caption shows the total item count.
		toolGroup.setText("總筆數 " + rowTable.getItemCount());
		packColumns(rowTable);
	}

	/**
	 * Builds one item per editRows entry. BomUtil.colorRow receives the line index k, so editRows
	 * and columnDefs must stay in the same order.
	 */
	final void reloadEditTable() {

		editTable.removeAll();
		editTable.setRedraw(false);

		for (int k = 0; k < editRows.size(); k++) {

			TableItem item = new TableItem(editTable, SWT.NONE);
			item.setText((String[]) editRows.get(k));
			BomUtil.colorRow(columnDefs, item, k);
		}

		editTable.setRedraw(true);
		packColumns(editTable);
	}

	/**
	 * Colours detail cells by exact header text: "數量" blue, "單價" purple and "金額" red. The record
	 * table instead uses a contains test for "金額".
	 */
	final void reloadSummaryTable() {

		summaryTable.removeAll();
		summaryTable.setRedraw(false);

		for (int i = 0; i < summaryRows.size(); i++) {

			TableItem item2 = new TableItem(summaryTable, SWT.NONE);
			item2.setText((String[]) summaryRows.get(i));

			for (int j = 0; j < summaryTable.getColumnCount(); j++) {

				if (summaryTable.getColumn(j).getText().equals("數量"))
					item2.setForeground(j, new Color(display, new RGB(0, 0, 255)));
				else if (summaryTable.getColumn(j).getText().equals("單價"))
					item2.setForeground(j, new Color(display, new RGB(128, 0, 128)));
				else if (summaryTable.getColumn(j).getText().equals("金額"))
					item2.setForeground(j, new Color(display, new RGB(255, 0, 0)));
			}
		}

		summaryTable.setRedraw(true);
		packColumns(summaryTable);
	}

	/**
	 * For editTexts, i is the field line, and the search runs up through earlier lines for a
	 * column-2 cell that is an editable Text or a combo. For the detail grid it checks cells left
	 * of column j in row i, then the row above from column 0 onward, and finally the last editable
	 * value cell of editTexts. For example, from detail row 2, column 3 it tries columns 2, 1 and
	 * 0, then row 1 from column 0.
	 */
	private void moveFocusBack(Text[][] texts, CCombo[][] combos, int i, int j) {

		if (texts == editTexts) {
			for (int col = i - 1; col >= 0; col--)
				if (texts[col][2] != null && texts[col][2].getEditable()) {
					texts[col][2].setFocus();
					return;
				} else if (combos[col][2] != null) {
					combos[col][2].setFocus();
					return;
				}
		} else {

			for (int col = j - 1; col >= 0; col--)
				if (texts[i][col] != null && texts[i][col].getEditable()) {
					texts[i][col].setFocus();
					return;
				} else if (combos[i][col] != null) {
					combos[i][col].setFocus();
					return;
				}

			if (--i >= 0)
				for (int col = 0; col < texts[i].length; col++)
					if (texts[i][col] != null && texts[i][col].getEditable()) {
						texts[i][col].setFocus();
						return;
					} else if (combos[i][col] != null) {
						combos[i][col].setFocus();
						return;
					}

			for (int col = editTexts.length - 1; col >= 0; col--)
				if (editTexts[col][2].getEditable()) {
					editTexts[col][2].setFocus();
					return;
				}
		}
	}

	/**
	 * In editTexts it moves down to the next focusable value cell, and after the last one it
	 * enters detail row 0 from column 1. In the detail grid it moves right along row i, then to
	 * the next row from column 0. Past the last detail cell it calls showProgressDialog(true). A
	 * non-editable Text is skipped only when that position has no combo.
	 */
	final void moveFocusForward(Text[][]texts, CCombo[][]combos, int i, int j) {

		if (texts == editTexts) {
			for (int col = i + 1; col < texts.length; col++)
				if (texts[col][2] != null && texts[col][2].getEditable()) {
					texts[col][2].setFocus();
					return;
				} else if (combos[col][2] != null) {
					combos[col][2].setFocus();
					return;
				}

			if (detailTexts != null)
				for (int col = 1; col < detailTexts[0].length; col++)
					if (detailTexts[0][col] != null && detailTexts[0][col].getEditable()) {
						detailTexts[0][col].setFocus();
						return;
					} else if (detailCombos[0][col] != null) {
						detailCombos[0][col].setFocus();
						return;
					}

		} else {

			for (int col = j + 1; col < texts[i].length; col++)
				if (texts[i][col] != null && texts[i][col].getEditable()) {
					texts[i][col].setFocus();
					return;
				} else if (combos[i][col] != null) {
					combos[i][col].setFocus();
					return;
				}

			if (++i < texts.length)
				for (int col = 0; col < texts[i].length; col++)
					if (texts[i][col] != null && texts[i][col].getEditable()) {
						texts[i][col].setFocus();
						return;
					} else if (combos[i][col] != null) {
						combos[i][col].setFocus();
						return;
					}

			showProgressDialog(true);
		}
	}

	/**
	 * Return and Escape validate the field: on success Escape calls
	 * showProgressDialog(pendingSave) and Return moves forward, and on failure the same cell gets
	 * focus again. The widget kind comes from its toString containing "Text" or "CCombo". Losing
	 * focus colours the cell yellow. Gaining focus colours an editable Text orange and selects all
	 * of it; a non-editable one turns green and passes focus on.
	 */
	final void handleFieldEvent(Event event, Table table, String formName,
			String detailFormName, int index, boolean detailCount,
			String listColumns, String autoCopyTrigger, boolean tiNo,
			String rangeColumns, int isdetail, int count, Text[][] texts,
			CCombo[][] combos) {

		if ((event.type == SWT.Traverse) && (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ESCAPE)) {

			String whichOne = event.widget.toString();
			boolean pass = validateAndLookup(whichOne, table, formName,
					detailFormName, index, detailCount, listColumns,
					autoCopyTrigger, tiNo, rangeColumns, isdetail, count, texts, combos);

			if (pass) {

				if (event.detail == SWT.TRAVERSE_ESCAPE)
					showProgressDialog(pendingSave);
				else
					moveFocusForward(texts, combos, isdetail, count);

			} else if (whichOne.contains("Text") && (texts[isdetail][count] != null)) {
				texts[isdetail][count].setFocus();

			} else if (combos[isdetail][count] != null) {
				combos[isdetail][count].setFocus();
			}

		} else if (event.type == SWT.FocusOut) {

			String whichOne = event.widget.toString();
			if (whichOne.contains("Text")) {

				if (texts[isdetail][count] != null)
					texts[isdetail][count].setBackground(new Color(display, new RGB(255, 255, 0)));

			} else if (whichOne.contains("CCombo")) {

				if (combos[isdetail][count] != null)
					combos[isdetail][count].setBackground(new Color(display, new RGB(255, 255, 0)));
			}

		} else if (event.type == SWT.FocusIn) {

			String whichOne = event.widget.toString();
			if (whichOne.contains("Text")) {

				if (texts[isdetail][count] != null && texts[isdetail][count].getEditable()) {

					// The caret is placed at the end first, but selectAll two lines below replaces
					// that with a full selection.
					texts[isdetail][count].setSelection(texts[isdetail][count].getText().length());
					texts[isdetail][count].setBackground(new Color(display, new RGB(255, 128, 0)));
					texts[isdetail][count].selectAll();
				} else {
					texts[isdetail][count].setBackground(new Color(display, new RGB(0, 255, 128)));
					moveFocusForward(texts, combos, isdetail, count);
				}

			} else if (whichOne.contains("CCombo")) {

				if (combos[isdetail][count] == null) {
					combos[isdetail][count].setBackground(new Color(display, new RGB(0, 255, 128)));
					moveFocusForward(texts, combos, isdetail, count);
				} else {
					combos[isdetail][count].setBackground(new Color(display, new RGB(255, 128, 0)));
				}
			}
		}
	}

	/**
	 * Filters only single typed characters, so pasted strings and deletions (empty text) pass
	 * unchanged. "u" and "l" change case. The others limit input to digits plus extras: "d" allows
	 * a dot, "I" and "D" a minus sign, "t" a colon, "T" a colon, slash and space, "s" an
	 * underscore and "c" a slash. For example, typing "a" in an "i" cell sets doit to false.
	 * Unknown codes accept everything.
	 */
	static void filterInput(VerifyEvent event, String cellType) {

		if ((event.text.length() == 1) && (cellType.length() > 0)) {
			if (cellType.equals("u")) {
				event.text = event.text.toUpperCase();
			} else if (cellType.equals("l")) {
				event.text = event.text.toLowerCase();
			} else if (cellType.equals("i")) {
				if ("0123456789".indexOf(event.text) < 0)
					event.doit = false;
			} else if (cellType.equals("d")) {
				if (("0123456789.".indexOf(event.text) < 0))
					event.doit = false;
			} else if (cellType.equals("I")) {
				if ("-0123456789".indexOf(event.text) < 0)
					event.doit = false;
			} else if (cellType.equals("D")) {
				if (("-0123456789.".indexOf(event.text) < 0))
					event.doit = false;
			} else if (cellType.equals("t")) {
				if ("0123456789:".indexOf(event.text) < 0)
					event.doit = false;
			} else if (cellType.equals("T")) {
				if ("0123456789:/ ".indexOf(event.text) < 0)
					event.doit = false;
			} else if (cellType.equals("s")) {
				if ("0123456789_".indexOf(event.text) < 0)
					event.doit = false;
			} else if (cellType.equals("c")) {
				if ("0123456789/".indexOf(event.text) < 0)
					event.doit = false;
			}
		}
	}

	/**
	 * ranges is used as the column index throughout. F1 opens the range picker when rangeTrigger
	 * is set, otherwise the multi-select list when listColumns is set. F2 opens the phrase picker.
	 * After a pick the cell is validated and focus moves on. Up and down arrows validate, then
	 * move; down in the detail grid goes straight to the same column of the next row when one
	 * exists.
	 */
	final void handleKeyEvent(KeyEvent event, Table table, String formName,
			String detailFormName, int index, String rangeTrigger, boolean tiNo,
			String listColumns, String detailTrigger,
			String autoCopyTrigger, boolean detailCount, String rangeColumns,
			int isdetail, int ranges, Text[][] texts, CCombo[][] combos) {

		String whichOne = event.widget.toString();

		if (event.keyCode == SWT.F1) {

			if (whichOne.contains("Text") && (rangeTrigger.length() > 0)) {
				handleFieldAction(texts, rangeTrigger,
						((Text) event.widget).getText(), isdetail, ranges);
				// Reads the cell and writes the same text back before validation.
				String value = texts[isdetail][ranges].getText();
				texts[isdetail][ranges].setText(value);
				validateAndLookup(whichOne, table, formName, detailFormName, index, tiNo, detailTrigger,
						autoCopyTrigger, detailCount, rangeColumns, isdetail, ranges, texts, combos);
				moveFocusForward(texts, combos, isdetail, ranges);

			} else if (whichOne.contains("Text") && (listColumns.length() > 0)) {

				// The dialog runs on a new thread, and syncCell copies whatever the cell holds at
				// that moment into the table.
				new Thread(new MultiSelectDialog(window, listColumns, texts, isdetail, ranges)).start();
				syncCell(table, isdetail, ranges, texts);
				moveFocusForward(texts, combos, isdetail, ranges);
			}

		} else if (event.keyCode == SWT.F2 && whichOne.contains("Text")) {

			handleFieldAction(texts, "phrase",
					((Text) event.widget).getText(), isdetail, ranges);
			String value = texts[isdetail][ranges].getText();
			texts[isdetail][ranges].setText(value);
			validateAndLookup(whichOne, table, formName, detailFormName, index, tiNo, detailTrigger,
					autoCopyTrigger, detailCount, rangeColumns, isdetail, ranges, texts, combos);
			moveFocusForward(texts, combos, isdetail, ranges);

		} else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP
				|| event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {

			validateAndLookup(whichOne, table, formName, detailFormName, index, tiNo, detailTrigger,
					autoCopyTrigger, detailCount, rangeColumns, isdetail, ranges, texts, combos);

			if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP)
				moveFocusBack(texts, combos, isdetail, ranges);
			else if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {

				if ((texts == detailTexts) && ((isdetail + 1) < texts.length)) {
					texts[(isdetail + 1)][ranges].setFocus();
					return;
				}
				moveFocusForward(texts, combos, isdetail, ranges);
			}
		}
	}

	/**
	 * The parameters formName and detailFormName hide the fields of the same name; the final
	 * recalculation uses the fields through this. It splits the value if needed, validates it,
	 * copies it into the table cell, formats it, does the list lookup and the auto-copy, checks
	 * the required rule, and then recalculates. It returns false when validation, the lookup or
	 * the required check fails.
	 */
	final boolean validateAndLookup(String whichOne, Table table,
			String formName, String detailFormName, int index,
			boolean detailCount, String listColumns, String autoCopyTrigger,
			boolean tiNo, String rangeColumns, int isdetail, int count, Text[][] texts, CCombo[][] combos) {

		boolean pass = true, showUpdate = true;

		if (whichOne.contains("Text") && (rangeColumns.length() > 0)) {
			// rangeColumns holds three integers split on commas or "@": the length of the first
			// part, the length of the second part, and the target column. With "4,3,5" and the
			// value "ABCD123" (length 7 = 4+3), column 5 gets "123" unless it already holds 3
			// characters, and the cell keeps "ABCD". Any value longer than 4 is cut to 4.
			String columns[] = rangeColumns.replace(",", "@").split("@");
			String originalValue = texts[isdetail][count].getText();
			if (columns.length == 3) {
				int lengthA = Integer.valueOf(columns[0]);
				int lengthB = Integer.valueOf(columns[1]);
				int count2 = Integer.valueOf(columns[2]);
				if (count2 >= 0 && originalValue.length() == (lengthA + lengthB)) {
					if (texts[isdetail][count2].getText().length() != lengthB)
						texts[isdetail][count2].setText(originalValue.substring(lengthA));
				}
				if (originalValue.length() > lengthA)
					texts[isdetail][count].setText(originalValue.substring(0, lengthA));
			}
		}

		String value;
		if (whichOne.contains("Text")) {
			String originalValue = texts[isdetail][count].getText();
			pass = SalesRecordStore.validateField(window, formName, originalValue, showUpdate, detailCount);
			// A value that fails validation becomes empty, so the following steps write an empty
			// cell.
			value = pass ? originalValue : "";

		} else {
			String originalValue = combos[isdetail][count].getText();
			pass = SalesRecordStore.validateField(window, formName, originalValue, showUpdate, detailCount);
			value = pass ? originalValue : "";
			// For a combo the validated text also goes straight into the table item at row
			// isdetail, column count. The Text at the same position is then set as well.
			combos[isdetail][count].setText(value);
			if (combos[isdetail][count] != null) {
				table.getItems()[isdetail].setText(count, combos[isdetail][count].getText());
				table.getColumn(count).pack();
			}
		}
		texts[isdetail][count].setText(value);
		syncCell(table, isdetail, count, texts);

		// Values are formatted through formatCurrency with index unless the detail form name
		// contains "var". autoCopyColumn passes a decimal-places setting in that same argument
		// position.
		if (!detailFormName.contains("var"))
			texts[isdetail][count].setText(DbUtil.formatCurrency(texts[isdetail][count].getText(), index));

		// With a lookup spec, a non-empty value is looked up and the result goes into the next
		// column (count + 1). A null result shows an error box and fails the check. An empty value
		// clears the next column.
		if (listColumns.length() > 0) {

			if (value.length() > 0) {

				String replace = SalesRecordStore.lookupColumn(conn, listColumns, value);
				if (replace == null) {

					MessageBox box = new MessageBox(window, SWT.OK | SWT.ICON_ERROR);
					box.setText("");
					box.setMessage("無此編號 : " + value + "\n\n");
					box.open();
					pass = false;

				} else {

					texts[isdetail][count + 1].setText(replace);
					if (replace.length() > 0)
						syncCell(table, isdetail, count + 1, texts);
				}
			} else
				texts[isdetail][count + 1].setText("");
		}

		autoCopyColumn(conn, autoCopyTrigger, value, texts, isdetail);

		// tiNo marks a required field: an empty value shows an error box and fails the check.
		if (tiNo && (value.length() == 0)) {
			MessageBox box = new MessageBox(window, SWT.OK | SWT.ICON_ERROR);
			box.setText("");
			box.setMessage("此欄位必須要有資料!!\n\n");
			box.open();
			pass = false;
		}

		// Recalculates from the field and detail grids after every validation, whether it passed
		// or not.
		BomUtil.recalculate(this.formName, this.detailFormName, columnDefs, detailColumnDefs, editTexts, detailTexts);
		return pass;
	}

	// Looks up the entered value in another table and fills up to three cells of the row with the result.
	static void autoCopyColumn(Connection conn, String rangeColumns, String value,
			Text[][] texts, int isdetail) {

		boolean okay = ((rangeColumns.length() != 0) && (value.length() != 0));
		if (okay) {

			// The spec splits on commas or "@" into table, key column, result column and target
			// column, optionally followed by a condition column and its target (six parts), and
			// then a third column and its target (eight parts). Lengths of 5 or 7 use only the
			// first four. For example, "item,code,name,2" selects name from item where code equals
			// the value and writes it to column 2.
			String pairs[] = rangeColumns.replace(",", "@").split("@");
			if (pairs.length >= 4) {

				String table = pairs[0];
				String whereColumn = pairs[1];
				String setColumn = pairs[2];
				int setCount = Integer.valueOf(pairs[3]);
				String condition = "", setColumn2 = "";
				int setCount2 = -1, setCount3 = -1;
				if (pairs.length == 6) {
					condition = pairs[4];
					setCount2 = Integer.valueOf(pairs[5]);

				} else if (pairs.length == 8) {
					condition = pairs[4];
					setCount2 = Integer.valueOf(pairs[5]);
					setColumn2 = pairs[6];
					setCount3 = Integer.valueOf(pairs[7]);
				}

				PreparedStatement stmt = null;
				ResultSet result;
				try {

					// The result column comes first, then the condition column, then the third
					// column, matching getString positions 1, 2 and 3 below. The entered value is
					// bound as a statement parameter.
					stmt = conn.prepareStatement("select " + setColumn + (condition.length() > 0 ? ("," + condition) : "")
							+ (setColumn2.length() > 0 ? ("," + setColumn2) : "")
							+ " from " + table
							+ " where " + whereColumn + "=?");
					stmt.setString(1, value);
					String setValue = "", setValue2 = "", setValue3 = "";
					// Only the first matching row is used; with no row all three values stay empty
					// and no cell changes.
					if ((result = stmt.executeQuery()).next()) {

						setValue = result.getString(1);
						if (condition.length() > 0)
							setValue2 = result.getString(2);
						if (setColumn2.length() > 0)
							setValue3 = result.getString(3);
					}
					result.close();

					// The first target is always overwritten, the second only when it is empty,
					// and the third when it is empty or parses to zero, formatted with the invoice
					// decimal places. A non-numeric third target makes Double.valueOf throw, and
					// that is printed by the catch below.
					if (setValue.length() > 0)
						texts[isdetail][setCount].setText(setValue);
					if ((setValue2.length() > 0)
							&& texts[isdetail][setCount2].getText().length() == 0)
						texts[isdetail][setCount2].setText(setValue2);
					if ((setValue3.length() > 0)
							&& ((texts[isdetail][setCount3].getText().length() == 0) || (Double.valueOf(texts[isdetail][setCount3].getText()) == 0.0)))
						texts[isdetail][setCount3].setText(DbUtil.formatCurrency(setValue3, DatabaseManager.invoiceSettingsList.getDecimalPlaces()));

				} catch (Exception error) {
					System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + error);

				} finally {
					// Any error while closing the statement is ignored.
					try {
						stmt.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	/**
	 * Copies one cell's text into the table item at row isdetail, column count, then packs that
	 * column. A null cell leaves the table as it is. The table needs at least isdetail+1 items.
	 */
	final void syncCell(Table table, int isdetail, int count, Text[][] texts) {

		if (texts[isdetail][count] != null) {
			table.getItems()[isdetail].setText(count, texts[isdetail][count].getText());
			table.getColumn(count).pack();
		}
	}

	/**
	 * Chooses a picker by keyword: date and time kinds open DateTimePickerDialog, any spec
	 * containing "webfile" opens a file chooser with an optional upload, and any other non-empty
	 * spec opens QuickSelectWindow. For both pickers, a result of "null" clears the cell, an empty
	 * result leaves it unchanged, and anything else replaces it.
	 */
	final void handleFieldAction(Text[][] texts, String listColumns, String value, int isdetail, int count) {

		if (listColumns.equals("date") || listColumns.equals("date_time")
				|| listColumns.equals("time") || listColumns.equals("shift")
				|| listColumns.equals("month") || listColumns.equals("month_tw")) {
			// Places the picker at the window's origin plus half the space left by a box half the
			// window's height. For a 1920×972 window at (0, 0), x = (1920−486)/2 = 717 and y =
			// (972−486)/2 = 243.
			int x = this.window.getBounds().x
					+ Math.max(0, (this.window.getBounds().width - this.window.getBounds().height / 2) / 2);
			int y = this.window.getBounds().y
					+ Math.max(0,
							(this.window.getBounds().height - this.window.getBounds().height / 2) / 2);
			// The picker runs on a new thread, and the result is read from
			// DatabaseManager.queryState straight after the thread starts.
			new Thread(new DateTimePickerDialog(this.window, x, y, listColumns, value)).start();
			value = DatabaseManager.queryState.getValue();
			if (value.equals("null"))
				texts[isdetail][count].setText("");
			else if (value.length() > 0)
				texts[isdetail][count].setText(value);
			texts[isdetail][count].setFocus();

		} else if (listColumns.contains("webfile")) {

			FileDialog dialog = new FileDialog(this.window, SWT.SINGLE);
			dialog.setText("選擇檔案");
			dialog.setFilterPath(DatabaseManager.config.getWorkDir());
			dialog.setFilterExtensions(new String[] {"*.*"});

			String selectedFile = dialog.open();
			if (selectedFile != null) {

				String fileName = "";
				String selectedFiles[] = dialog.getFileNames();

				// Turns each chosen name into a full path, adding a separator when the filter path
				// lacks one. fileName keeps the last bare name for the cell.
				for (int i = 0, n = selectedFiles.length; i < n; i++) {

					String filterPath = dialog.getFilterPath();
					fileName = selectedFiles[i];
					if (filterPath.charAt(filterPath.length() - 1) != File.separatorChar)
						filterPath += File.separatorChar;
					selectedFiles[i] = filterPath + selectedFiles[i];
				}

				if (fileName.length() > 0) {

					// The cell gets the bare file name with any "/" replaced by "-".
					texts[isdetail][count].setText(fileName.replace("/", "-"));
					texts[isdetail][count].setFocus();

					MessageBox okBox = new MessageBox(this.window, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					okBox.setText("");
					okBox.setMessage("是否要將檔案傳至網路主機 ?\n");
					if (okBox.open() == SWT.YES) {

						int reply = SWT.NO;
						okBox = new MessageBox(this.window, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						okBox.setText("");
						okBox.setMessage("原有檔是否覆蓋 ?\n");
						if (okBox.open() == SWT.YES) {
							reply = SWT.YES;
						}

						String ftpHost = DatabaseManager.config.getFtpHost();
						String ftpUser = "supervisor";
						String ftpPassword = DatabaseManager.config.getFtpPassword();
						String ftpPath = "products";
						// The remote folder is "products" unless the spec has a second part. For
						// example, "webfile,images" uploads to "images".
						if (listColumns.contains(","))
							ftpPath = listColumns.replace(",", "@").split("@")[1];
						int errorCode = FtpProgressDialog.uploadWithProgress(this.window, ftpHost, ftpUser, ftpPassword, selectedFiles, ftpPath,
								(reply == SWT.YES));

						// An error code of 0 is reported as success with an information icon;
						// anything else is reported as failure.
						okBox = new MessageBox(this.window,
								(errorCode == 0) ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR);
						okBox.setText("");
						okBox.setMessage("傳送結果 : "
								+ ((errorCode == 0) ? "成功" : "失敗")
								+ "\n");
						okBox.open();
					}
				}
			}

		} else if (listColumns.length() > 0) {

			// A "(-1)" marker is removed from the spec and, when a previous row exists, the value
			// is sent as the previous row's same-column text, then "@@", then the current value.
			if (listColumns.contains("(-1)")) {
				listColumns = listColumns.replace("(-1)", "");
				if ((isdetail - 1) >= 0)
					value = texts[isdetail - 1][count].getText() + "@@" + value;
			}

			new Thread(new QuickSelectWindow(this.window, listColumns, value))
					.start();
			Vector values = DatabaseManager.queryState.getResults();
			if (values.size() > 0) {

				value = (String) values.get(0);
				if (value.equals("null"))
					texts[isdetail][count].setText("");
				else if (value.length() > 0)
					texts[isdetail][count].setText(value);
			}
			texts[isdetail][count].setFocus();
		}
	}

	/**
	 * Opens an empty row at count by copying rows from the bottom up, so no row is overwritten
	 * before it is copied; the last row's contents are lost. For 5 rows and count 2, row 3 goes to
	 * row 4, row 2 goes to row 3, then row 2 is cleared. Column 0 is never touched, and focus goes
	 * to column 1.
	 */
	static void insertRow(Text[][] texts, int count) {

		for (int row = texts.length - 2; row >= count; row--)
			for (int col = 1; col < texts[row].length; col++) {

				String columnValue = texts[row][col].getText();
				texts[row + 1][col].setText(columnValue);
			}

		for (int col = 1; col < texts[count].length; col++)
			texts[count][col].setText("");
		texts[count][1].setFocus();
	}

	/**
	 * Clears every column except column 0 of the given row.
	 */
	static void clearRow(Text[][] texts, int count) {

		for (int col = 1; col < texts[count].length; col++)
			texts[count][col].setText("");
	}

	final void fillRowValues() {

		if (rowTable.getItemCount() == 0)
			return;

		int indexes[] = BomUtil.getTrackedIndexes(formName);

		int pos = 0;
		for (int i = 0; i < editTable.getItemCount(); i++) {

			String value1 = editTexts[i][2].getText();
			String value2 = editTexts[i][3].getText();

			for (int j = 0; j < indexes.length; j++) {

				if (i == indexes[j]) {

					rowTable.getItem(selectedRow).setText(pos, value1);
					pos += 1;

					if (((String[]) columnDefs.get(i))[13].length() > 0) {
						rowTable.getItem(selectedRow).setText(pos, value2);
						pos += 1;
					}
					break;
				}
			}
		}
	}

	/**
	 * Shows an indeterminate progress bar in a borderless 300×60 shell centred on monitor 0 (at
	 * offset 810, 510 on a 1920×1080 monitor). It starts a ProgressController with pending and
	 * blocks in a nested event loop until that shell is disposed. Exceptions here are swallowed.
	 */
	final void showProgressDialog(boolean pending) {

		try {
			final Display display = Display.getDefault();
			final Shell shell = new Shell(SWT.BORDER);
			Monitor defaultMonitor[] = display.getMonitors();

			shell.setSize(300, 60);
			shell.setBounds(
					defaultMonitor[0].getBounds().x
							+ Math.max(0, (defaultMonitor[0].getBounds().width - 300) / 2),
					defaultMonitor[0].getBounds().y
							+ Math.max(0, (defaultMonitor[0].getBounds().height - 60) / 2),
					300, 60);
			Image image = DatabaseManager.imageRegistry.getImageByName("Tree3");
			shell.setBackgroundImage(image);

			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 280, 46);

			new ProgressController(this, display, bar, shell, pending).start();

			shell.setActive();
			shell.open();

			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}

		} catch (Exception exception) {

		}
	}

	/**
	 * false starts editing: browsing controls, call buttons and toolbars are disabled, the five
	 * edit buttons are enabled, and the caption shows the Escape hint. true reverses each of these
	 * and restores prompt.
	 */
	final void setEditMode(boolean mode) {

		if (!mode) {

			toolGroup.setEnabled(false);
			columnGroup.setEnabled(false);
			saveButton.setEnabled(true);
			discardButton.setEnabled(true);
			insertButton.setEnabled(true);
			deleteButton.setEnabled(true);
			assembleButton.setEnabled(true);
			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
			invertSelectButton.setEnabled(false);
			rangeButton.setEnabled(false);
			searchButton.setEnabled(false);

			if (callButtons != null)
				for (int i = 0; i < callButtons.length; i++)
					callButtons[i].setEnabled(false);

			for (int i = 0; i < toolBars.length; i++)
				toolBars[i].setEnabled(false);

			editGroup.setText("按<Esc>結束編輯");

		} else {

			toolGroup.setEnabled(true);
			columnGroup.setEnabled(true);
			saveButton.setEnabled(false);
			discardButton.setEnabled(false);
			insertButton.setEnabled(false);
			deleteButton.setEnabled(false);
			assembleButton.setEnabled(false);
			selectAllButton.setEnabled(true);
			deselectAllButton.setEnabled(true);
			invertSelectButton.setEnabled(true);
			rangeButton.setEnabled(true);
			searchButton.setEnabled(true);

			if (callButtons != null)
				for (int i = 0; i < callButtons.length; i++)
					callButtons[i].setEnabled(true);

			for (int i = 0; i < toolBars.length; i++)
				toolBars[i].setEnabled(true);
			
			editGroup.setText(prompt);
		}
	}

	/**
	 * Refuses to save when the void_time field's value (edit column 2) is non-empty, with an error
	 * box. Otherwise it returns whatever ConfigHolder.checkDateLimit says about the date field's
	 * value.
	 */
	final boolean canSave() {

		String voidTime = SalesRecordStore.cellTextByName(columnDefs, "void_time", editTable, 2);
		if (voidTime.length() > 0) {

			MessageBox box = new MessageBox(window, SWT.OK | SWT.ICON_ERROR);
			box.setText("");
			box.setMessage("本單已作廢" + "\n\n");
			box.open();
			return false;
		}

		String date = SalesRecordStore.cellTextByName(columnDefs, "date", editTable, 2);
		if (!ConfigHolder.checkDateLimit(window, date))
			return false;
		return true;
	}

}
