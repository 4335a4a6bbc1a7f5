/*
 * Builds and runs an SWT editor for one database table. The constructor reads column definitions
 * and rows through TableDataUtil, lays out a check-box table with three button groups, and fills
 * it. It then runs its own event loop until the window is disposed, and re-enables the parent
 * shell. Cell clicks, column headers, buttons and toolbar items are wired to separate listener
 * classes; each receives this instance and works on its package-visible fields such as table,
 * rows, fieldList and highlightKeys. During cell editing, filterInput screens keystrokes,
 * validateAndFill checks a value and fills dependent fields, chooseValue opens pickers, and
 * focusNext hands off to showProgress, which runs a SaveThread behind a progress shell. setEditing
 * switches the buttons between browsing and editing states.
 */
package app.dbtable;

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
import app.orders.TableDataHelper;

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
 * Although it extends Thread, all the UI shown here is built and dispatched inside the
 * constructor, which does not return until the window is disposed.
 */
public final class TableEditWindow extends Thread implements Runnable {
	Shell		window;
	Shell		shell;		// the same shell, read under this name by the listeners
	Display		display;
	private Cursor		cursor;
	/**
	 * Index 0 holds the table with the save, discard and hint row, index 1 the selection and
	 * search buttons, and index 2 the navigation toolbars.
	 */
	Group[]		groups = new Group[3];
	Table		table;
	/**
	 * Each element is a String[] of cell texts for one row, as cast in fillTable.
	 */
	Vector		rows;
	Vector		fieldList;
	/**
	 * Cell texts of the row to keep in focus; fillTable selects the first row matching them, and
	 * replaces them with the focused row's texts when no row matches.
	 */
	Vector		highlightKeys = new Vector();
	Connection	conn;
	/**
	 * Recomputed by fitColumns from the laid-out table height; 20 holds only until the first fill.
	 */
	int			visibleRows = 20;		// visible table row count
	String		whereClause = "";
	/**
	 * Initial sort direction; it also picks the ascending or descending wording of the header
	 * tooltips.
	 */
	int			dir = SWT.UP;
	int			focusRow = 0;
	String		tableName;
	String		readOnlyColumns = "";
	Vector		sortKeys;
	Vector		keyColumns;
	private Button saveButton;
	private Button discardButton;
	private Label hintLabel;
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button invertButton;
	private Button rangeButton;
	private Button searchButton;
	private Button[] callButtons;
	private ToolBar[] toolBars;
	boolean		editMode = false;
	boolean		changed = false;
	Vector		pendingEdits = new Vector();
	Text[]		textFields;
	CCombo[]	comboFields;

	// Table Editor Window
	public TableEditWindow(Shell parent, String title, Connection connection, String tableName, boolean edit, boolean select, double screenWidthRatio, double screenHeightRatio) {

		Random random = new Random();
		// Yields 1, 2 or 3, so the groups use one of the background images "Stone1" to "Stone3".
		int partIndex = random.nextInt(3) + 1;

		conn = connection;
		this.tableName = tableName;

		// editable columns ( "@" = none )
		if (tableName.startsWith("d_order_qc"))
			readOnlyColumns = "@7@8@";

		// column name supplement
		String[] nameSupplements = null;

		// For d_order_qc tables these labels are passed to readColumnDefinitions along with the
		// database columns, which interprets their "%" suffixes.
		if (tableName.startsWith("d_order_qc"))
			nameSupplements =	new String[] {
										"通知單號%(x)",
										"製單日期%(x)",
										"客戶編號%(x)",
										"客戶簡稱%(x)",
										"訂單製令%(x)",
										"客戶訂單編號%(x)",
										"客戶產品編號%(x)",
										"備註-品管/包裝%",
										"Item%(i)",
										"報表產品編號1%(x)",
										"報表產品編號2%(x)",
										"報表產品類型%(x)",
										"REMARK1%(x)",
										"REMARK2%(x)",
										"REMARK3%(x)",
										"REMARK4%(x)",
										"出廠附件1%(x)",
										"出廠附件2%(x)",
										"出廠附件3%(x)",
										"出廠附件4%(x)",
										"出廠附件5%(x)",
										"菲包裝代碼%(x)",
										"台包裝代碼%(x)",
										"P1%(x)",
										"P2%(x)",
										"P3%(x)",
										"P4%(x)",
										"P2指標包材料號%(x)",
										"P2_BOX%(x)",
										"KG1%(x)",
										"KG2%(x)",
										"KG3%(x)",
										"KG4%(x)",
										"L1%(x)",
										"L2%(x)",
										"L3%(x)",
										"L4%(x)",
										"條碼1%(x)",
										"條碼2%(x)",
										"條碼3%(x)",
										"條碼4%(x)",
										"L1-1_CUS_PN%(x)",
										"L1-2_CUS_PN%(x)",
										"L1-3_CUS_PN%(x)",
										"L1-4_CUS_PN%(x)",
										"L1R%(x)",
										"L2-1_CUS_PN%(x)",
										"L2-2_CUS_PN%(x)",
										"L2-3_CUS_PN%(x)",
										"L2-4_CUS_PN%(x)",
										"L2R%(x)",
										"L3-1_CUS_PN%(x)",
										"L3-2_CUS_PN%(x)",
										"L3-3_CUS_PN%(x)",
										"L3-4_CUS_PN%(x)",
										"L3R%(x)",
										"L4-1_CUS_PN%(x)",
										"L4-2_CUS_PN%(x)",
										"L4-3_CUS_PN%(x)",
										"L4-4_CUS_PN%(x)",
										"L4R%(x)",
										"TYPE%(x)",
										"STOCK NO%(x)",
										"LOT_Q%(x)",
									};

		// extra button names
		Vector modeButtons = new Vector();

		// An empty list leaves callButtons null, which the layout and setEditing treat as having
		// no extra buttons.
		if (modeButtons.size() == 0)
			callButtons = null;
		else
			callButtons = new Button[modeButtons.size()];

		// key column indices ( start from 0 )
		int[] keyColumnIndices = new int[1];

		// The default new int[1] holds index 0, so the first column is the key unless a d_order_qc
		// table overrides it with column 1.
		if (tableName.startsWith("d_order_qc"))
			keyColumnIndices = new int[] { 1 };

		// user setting rows
		Vector userSettings = new Vector();							// Vector <String[]>

		// Adds a settings row of "notice" plus the configured notice type and value, which
		// mergeRowSettings folds into the sort keys.
		if (tableName.startsWith("d_order_qc")) {
			String code = DatabaseManager.configHolder.getNoticeType();
			String tranShort = DatabaseManager.configHolder.getNoticeValue();
			userSettings.addElement( new String[]{ "notice", code, tranShort } );
		}

		// get column definition
		fieldList = TableDataUtil.readColumnDefinitions(conn, tableName, nameSupplements);

		// sort keys with user settings
		sortKeys = TableDataUtil.mergeRowSettings(fieldList, userSettings);

		// get key columns' name
		keyColumns = TableDataUtil.selectColumns(fieldList, keyColumnIndices);

		// where clause
		whereClause = TableDataUtil.buildWhereClause(tableName, sortKeys);

		// get rows
		rows = TableDataUtil.showProgressAndLoad(conn, tableName, fieldList, whereClause);

		// The data is already loaded at this point, and the loading calls must keep their order.
		// fieldList feeds sortKeys and keyColumns, sortKeys feeds the where clause, and fieldList
		// with the where clause feeds the row load. Resetting focusRow makes the first fill start
		// at the top row.
		focusRow = 0;

		// prepare table
		try {

			// Everything below runs inside one try; an exception in building or running the window
			// is printed, and the constructor falls through to re-enable the parent.
			display = Display.getDefault();
			window = new Shell(parent, SWT.BORDER | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.CLOSE);
			shell = window;
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			int screenWidth = (int)Math.round((double)(display.getMonitors())[0].getBounds().width);
			// The window takes the full width and 90% of the height of the first monitor, so a
			// 1920 x 1080 monitor gives 1920 x 972.
			int screenHeight = (int)Math.round((display.getMonitors())[0].getBounds().height * 0.9);

			GridLayout gridLayout = new GridLayout(1,false);
			window.setLayout(gridLayout);
			window.setSize(screenWidth, screenHeight);

			int screenX = display.getMonitors()[0].getBounds().x;
			int xCoord = screenX + Math.max(0, (display.getMonitors()[0].getBounds().width - screenWidth) / 2);
			int screenY = display.getMonitors()[0].getBounds().y;
			// Centres on the first monitor; with the sizes above, the x offset is 0 and the y
			// offset is (1080 - 972) / 2 = 54.
			int yCoord = screenY + Math.max(0, (display.getMonitors()[0].getBounds().height - screenHeight) / 2);

			window.setBounds(xCoord, yCoord, screenWidth, screenHeight);
			window.setBackground(new Color(display, new RGB(0, 0, 255)));
			window.setText(title);

			FillLayout layout = new FillLayout();
			layout.type = SWT.HORIZONTAL;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.spacing = 0;

			Composite c = new Composite(window, SWT.NONE);
			c.setLayout(layout);
			c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			GridLayout gridLayout2 = new GridLayout();
			gridLayout2.makeColumnsEqualWidth = true;
			gridLayout2.verticalSpacing = 0;
			gridLayout2.horizontalSpacing = 0;
			gridLayout2.numColumns = 1;
			// This grid layout replaces the FillLayout set just above, so the three groups stack
			// vertically in one column.
			c.setLayout(gridLayout2);

			groups[0] = new Group(c, SWT.NULL);
			groups[0].setLayout(new GridLayout(3, false));
			groups[0].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			groups[0].setText("");
			groups[0].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + partIndex));

			// SWT.CHECK gives every row a check box, and SWT.SINGLE allows only one highlighted
			// row at a time.
			table = new Table(groups[0], SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
			GridData gd = new GridData(GridData.FILL_BOTH);
			table.setLayoutData(gd);
			// The second setLayoutData replaces the first, so the table spans all three grid
			// columns of its group above the save, discard and hint widgets.
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

			// Each entry is a String[] whose element 0 is the header text and element 1 the column
			// type.
			Vector columnDisplayList = TableDataUtil.buildDisplayRows(fieldList);

			// prepare column
			TableColumn[] columns = new TableColumn[columnDisplayList.size()];

			for (int i = 0 ; i < columns.length ; i++) {

				final int index = i;
				String cell = ((String[])(columnDisplayList.get(i)))[ 0 ];
				// Types starting with "int" or "num" make the column right-aligned below; all
				// other types are left-aligned.
				String type = ((String[])(columnDisplayList.get(i)))[ 1 ];

				// prepare column ( int / num -> column right align )
				columns[ i ] = new TableColumn(table, type.startsWith("int") || type.startsWith("num") ? SWT.RIGHT : SWT.LEFT);
				columns[ i ].setResizable(true);
				String header = cell;

				// A "※" in the header is removed from the visible text and replaced by the "M_x"
				// image on the column.
				if (header.contains("※")) {
					header = header.replace("※", "");
					columns[ i ].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));								// "M_x" for complex edit column
				}

				columns[ i ].setText(header);
				// The starting width splits the screen evenly, e.g. 1920 / 64 = 30 pixels per
				// column; fitColumns later packs every column to its content.
				columns[ i ].setWidth(screenWidth / columns.length);

				ColumnSortListener sorter = new ColumnSortListener(this, index);

				// Headers containing "|" get neither the sort listener nor the tooltip, so
				// clicking them does not sort.
				if (!columns[ i ].getText().contains("|")) {
					// dir is still SWT.UP when this runs, so every sortable header shows the
					// ascending wording.
					columns[ i ].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
					columns[ i ].addListener(SWT.Selection, sorter);
				}
			}

			// sort column
			table.setSortColumn(columns[ 0 ]);
			// This only shows the arrow on the first column; rows stay in the order they were
			// loaded.
			table.setSortDirection(SWT.UP);

			table.setFont(DatabaseManager.fontRegistry.getFont(12));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			// supply item data ( virtual table )
			table.addListener(SWT.SetData, new CellRefreshListener(this));

			// measure item size
			table.addListener(SWT.MeasureItem, new CellHeightListener(this));

			// track selection
			table.addListener(SWT.Selection, new SelectionIndexTracker(this));

			// add click listener for cell edit
			table.addListener(SWT.MouseDown, new RowClickListener(this, false));

			// Save and discard start disabled; setEditing(false) enables them while a cell is
			// being edited.
			saveButton = new Button(groups[0], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new ModeOnListener(this));

			discardButton = new Button(groups[0], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			discardButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			discardButton.setText("不存檔結束");
			discardButton.setCursor(cursor);
			discardButton.setEnabled(false);
			discardButton.addSelectionListener(new ModeOffListener(this));

			hintLabel = new Label(groups[0], SWT.NULL);
			hintLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
			hintLabel.setFont(DatabaseManager.fontRegistry.getFont(11));
			hintLabel.setText("※修改資料直接點選欄位" + "※");

			// Replaces the edit hint with a read-only notice when readOnlyColumns is exactly "@".
			if (readOnlyColumns.equals("@"))
				hintLabel.setText("※本資料不能修改※");

			hintLabel.setForeground(new Color(display,new RGB(255, 0, 0)));

			groups[1] = new Group(c, SWT.NULL);
			GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
			groups[1].setLayoutData(gd2);
			// Five grid columns for the five fixed buttons plus one per extra button, so all of
			// them share one row.
			groups[1].setLayout(new GridLayout(5 + (callButtons == null ? 0 : callButtons.length), true));
			groups[1].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + partIndex));

			// Only this table gets an explanatory label spanning the whole row; it is created
			// before the buttons so it sits above them.
			if (tableName.equals("d_advance_sms_assem")) {
				Label label = new Label(groups[1], SWT.LEFT);
				label.setFont(DatabaseManager.fontRegistry.getFont(12));
				label.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
				label.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 5 + (callButtons == null ? 0 : callButtons.length), 1));
				label.setText("簡訊內容代碼\n\n@car : 表示會代入客戶編號(車號) @name : 表示會代入車主或簡稱 @time : 表示會代入預約時間\n\n@station_name : 表示會代入公司簡稱 @station_tel : 表示會代入公司連絡電話\n");
				label.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone3"));
			}

			selectAllButton = new Button(groups[1], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new CheckAllListener(this));

			deselectAllButton = new Button(groups[1], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new UncheckAllListener(this));

			invertButton = new Button(groups[1], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			invertButton.setText("反向選");
			invertButton.setCursor(cursor);
			invertButton.addSelectionListener(new InvertSelectionListener(this));

			rangeButton = new Button(groups[1], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
			rangeButton.setText("顯示範圍");
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new ReloadListener(this));

			searchButton = new Button(groups[1], SWT.PUSH | SWT.LEFT | SWT.BORDER);
			searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(8));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(new SearchListener(this));

			// extra buttons ( UNUSED if callButtons = null )
			if (callButtons != null) {
				// Each extra button takes its text from modeButtons at the same index and gets a
				// NoOpSelectionListener.
				for (int i = 0 ; i < callButtons.length ; i++) {
					final String callName = (String)modeButtons.get(i);
					callButtons[i] = new Button(groups[1], SWT.CENTER | SWT.BORDER | SWT.PUSH);
					callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
					callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
					callButtons[i].setText(callName);
					callButtons[i].setCursor(cursor);
					callButtons[i].addSelectionListener(new NoOpSelectionListener(this));
				}
			}

			// tool bar button
			String[] buttons = {"整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開"};

			// Images are matched to the labels in buttons by position, so both arrays must keep
			// the same order and length of nine.
			Image[] images = {  DatabaseManager.imageRegistry.getImageByName("Reflush"),
								DatabaseManager.imageRegistry.getImageByName("Page_up"),
								DatabaseManager.imageRegistry.getImageByName("Page_down"),
								DatabaseManager.imageRegistry.getImageByName("Page_top"),
								DatabaseManager.imageRegistry.getImageByName("Page_bott"),
								DatabaseManager.imageRegistry.getImageByName("Plus"),
								DatabaseManager.imageRegistry.getImageByName("Delete24"),
								DatabaseManager.imageRegistry.getImageByName("Excel"),
								DatabaseManager.imageRegistry.getImageByName("Quit") };

			groups[2] = new Group(c, SWT.NULL);
			groups[2].setLayout(new GridLayout(1, false));
			groups[2].setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
			GridLayout gridLayout5 = new GridLayout();
			// Nine grid columns put the nine toolbars in one row; this layout replaces the one set
			// three lines above.
			gridLayout5.numColumns = 9;
			groups[2].setLayout(gridLayout5);
			groups[2].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));

			toolBars = new ToolBar[buttons.length];

			for (int i = 0 ; i < toolBars.length ; i++) {

				// Each item gets its own ToolBar, so setEditing can enable or disable each one
				// separately.
				toolBars[i] = new ToolBar(groups[2], SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(10));
				toolBars[i].setBackground(new Color(display, new RGB(128, 255, 0)));
				toolBars[i].setCursor(cursor);

				ToolItem toolItem = new ToolItem(toolBars[i], SWT.PUSH);
				toolItem.setText(buttons[i]);
				toolItem.setImage(images[i]);

				// Indices 5 and 6 are add and delete; they are disabled whenever any marker string
				// is set, including the d_order_qc case.
				if (readOnlyColumns.length() > 0 && (i == 5 || i == 6))			// 新增 / 刪除
					toolItem.setEnabled(false);

				// The listener receives this window's computed position and size along with the
				// connection, table name and title.
				toolItem.addSelectionListener(new ToolbarActionListener(this, toolItem, xCoord, yCoord, screenWidth, screenHeight, conn, tableName, title));
			}

			// key traversal listener
			window.addListener(SWT.Traverse, new SuppressEditListener(this));

			// Opening first gives the table its real size, which fitColumns uses for visibleRows.
			// pack then shrinks the window to its preferred size, so setBounds restores the
			// computed position and size.
			window.open();
			fillTable();
			window.pack();
			window.setBounds(screenX + Math.max(0, (display.getMonitors()[0].getBounds().width - screenWidth) / 2),
								screenY + Math.max(0, (display.getMonitors()[0].getBounds().height - screenHeight) / 2),
								screenWidth, screenHeight);

			// message loop
			while(!window.isDisposed()) {
		  		// Keeps the constructor inside its own dispatch loop until the window is disposed,
		  		// so the caller waits until the editor closes.
		  		if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception e) {
			// Element 1 of the current stack trace is the method that is running, so the log names
			// where the failure was caught.
			System.err.println(SqlUtil.getClassName() + "." + java.lang.Thread.currentThread().getStackTrace()[ 1 ].getMethodName() + "  : " + e);
		}

		// Reached after the loop ends or after a failure, so the parent is enabled again in both
		// cases.
		parent.setEnabled(true);
	}

	// fill table
	final void fillTable() {

		// Rebuilds every item from rows; redraw is off during the loop so the table paints once at
		// the end.
		table.removeAll();
		table.setRedraw(false);

		boolean found = false;

		for (int i = 0 ; i < rows.size() ; i++) {
			TableItem item = new TableItem(table, SWT.NULL);
			item.setText((String[])rows.get(i));

			// set background color for editable cell
			for (int j = 0 ; j < table.getColumnCount() ; j++) {
				// Colours cell j light green when no markers are set at all or when "@j@" appears
				// in readOnlyColumns; with "@7@8@" only columns 7 and 8 are coloured.
				if (readOnlyColumns.length() == 0 || (readOnlyColumns.length() > 0 && readOnlyColumns.contains("@" + j + "@")))
					item.setBackground(j, new Color(display, new RGB(187, 255, 187)));
			}

			// Only the first row matching highlightKeys becomes focusRow; if none match, focusRow
			// keeps its earlier value.
			if (!found && highlightKeys.size() > 0) {
				if (TableDataUtil.rowMatchesTable(fieldList, highlightKeys, table, i)) {
					focusRow = i;
					found = true;
				}
			}

			// set foreground color for total ( cell )
			if (item.getText(0).contains("合計"))
				item.setForeground(new Color(display, new RGB(255, 0, 0)));
		}

		table.setRedraw(true);
		// Scrolls so the focused row is at the top and selects it.
		table.setTopIndex(focusRow);
		// When no row matched, the focused row's texts become the new highlightKeys, so the next
		// refill returns to the same row.
		table.setSelection(focusRow);

		// if "highlightKeys" not got and set
		if (!found)
			highlightKeys = TableDataUtil.readRowTexts(fieldList, table, focusRow);

		// The title shows the item count, e.g. "總筆數 120" for 120 rows; setEditing(true) restores
		// this text when browsing resumes.
		groups[0].setText("總筆數 " + table.getItemCount());

		// fit column size
		fitColumns(table);
	}

	// fit column size
	final void fitColumns(Table table) {

		for (TableColumn column : table.getColumns())
			column.pack();

		// get visible rows
		visibleRows = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth());
	}

	// move cursor to previous field
	static void focusPrevious(Text[] textFields, CCombo[] comboFields, int currentCol) {

		// search previous field that is editable
		for (int i = currentCol - 1 ; i >= 0 ; i--) {
			// Walks backward from the column before currentCol. A text field counts only if it is
			// editable, while any non-null combo counts. If nothing qualifies, focus stays where
			// it is.
			if (textFields[i] != null && textFields[i].getEditable()) {
				textFields[i].setFocus();
				return;
			}
			else if (comboFields[i] != null) {
				comboFields[i].setFocus();
				return;
			}
		}
	}

	// move cursor to next field
	final void focusNext(Text[] textFields, CCombo[] comboFields, int currentCol) {

		// search next field that is editable
		for (int i = currentCol + 1 ; i < textFields.length ; i++) {
			// Same search going forward; comboFields is read at each index below
			// textFields.length. Running off the end calls showProgress(true), which saves with
			// closing to follow.
			if (textFields[i] != null && textFields[i].getEditable()) {
				textFields[i].setFocus();
				return;
			}
			else if (comboFields[i] != null) {
				comboFields[i].setFocus();
				return;
			}
		}

		// the cursor had come to the end of table now
		showProgress(true);
	}

	// keyboard input filter ( single character input only )
	static void filterInput(VerifyEvent e, String type) {

		// Only single-character insertions are filtered; pastes of several characters, deletions
		// with empty text, and an empty type pass through unchanged.
		if (e.text.length() != 1 || type.length() < 1)
			return;

		// "u" and "l" change case instead of rejecting. The other letters reject characters
		// outside their set by clearing doit, e.g. type "i" rejects "a" but accepts "7". Unknown
		// letters accept everything.
		if (type.equals("u"))
			e.text = e.text.toUpperCase();
		else if (type.equals("l"))
			e.text = e.text.toLowerCase();
		else if (type.equals("i")) {				// only digit
			if ("0123456789".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("d")) {				// digit and decimal point
			if ("0123456789.".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("I")) {				// signed digit
			// Only the character set is checked, not position, so "12-3" can be typed one key at a
			// time under "I".
			if ("-0123456789".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("D")) {				// signed digit and decimal point
			if ("-0123456789.".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("t")) {				// only time text
			if ("0123456789:".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("T")) {				// at most date with time
			if ("0123456789:/ ".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("s")) {				// digit and underscore
			if ("0123456789_".indexOf(e.text) < 0)
				e.doit = false;
		}
		else if (type.equals("c")) {				// digit and slash
			if ("0123456789/".indexOf(e.text) < 0)
				e.doit = false;
		}
	}

	// validate input value and fill with expanded value ( if input is code )
	final boolean validateAndFill(String modeType, Table table, String columnName, String columnFeature, int dec, boolean canBeBlank, String tableName, String correlateCodes, boolean isEssential, String truncates, int rowIndex, int colIndex, Text[] textFields, CCombo[] comboFields) {

		// Returns false when validateFieldValue rejects the value, the lookup finds no match, or a
		// required value is empty; a rejected value is cleared before it is written back.
		boolean correct = true;
		String newValue = "";

		if (modeType.contains("Text") && truncates.length() > 0) {
			// 0: remain length / 1: spare length / 2: next col
			String[] splits = truncates.replace(",", "@").split("@");
			String base = textFields[colIndex].getText();

			// truncates is "remain,spare,next". With "10,5,3" and a 15-character entry, field 3
			// gets the last 5 characters unless it already holds 5, and this field keeps the first
			// 10. Entries of 11 to 14 characters are only cut to 10; a negative next column skips
			// the split.
			if (splits.length == 3) {
				int remain = Integer.valueOf(splits[0]);
				int spare = Integer.valueOf(splits[1]);
				int nextCol = Integer.valueOf(splits[2]);
				if (nextCol >= 0 && base.length() == remain + spare && textFields[nextCol].getText().length() != spare)
					textFields[nextCol].setText(base.substring(remain));
				if (base.length() > remain)
					textFields[colIndex].setText(base.substring(0, remain));
			}
		}

		// Text columns read from textFields and combo columns from comboFields; in the combo case
		// the checked value is also written to the table cell and its column repacked.
		if (modeType.contains("Text")) {
			newValue = textFields[colIndex].getText();
			correct = TableDataUtil.validateFieldValue(window, columnName, newValue, true, canBeBlank);
			if (!correct)
				newValue = "";
		}
		else {
			newValue = comboFields[colIndex].getText();
			correct = TableDataUtil.validateFieldValue(window, columnName, newValue, true, canBeBlank);
			if (!correct)
				newValue = "";
			comboFields[colIndex].setText(newValue);

			// refresh combo cell
			if (comboFields[ colIndex ] != null) {
				table.getItems()[rowIndex].setText(colIndex, comboFields[ colIndex ].getText());
				table.getColumn(colIndex).pack();
			}
		}

		// Both branches write the checked value into textFields at colIndex, which refreshCell
		// copies into the table. Columns whose feature lacks "var" are then reformatted by
		// DbUtil.formatCurrency with dec, after the refresh, so the table keeps the unformatted
		// text.
		textFields[colIndex].setText(newValue);

		// refresh cell
		refreshCell(table, rowIndex, colIndex, textFields);

		// set currency format
		if (!columnFeature.contains("var"))
			textFields[colIndex].setText(DbUtil.formatCurrency(textFields[colIndex].getText(), dec));

		// fill in matched value for correlation column
		if (tableName.length() > 0) {
			// Here tableName is the parameter naming a lookup table, not the field. A match goes
			// into the next column; no match shows an error and makes the result false. An empty
			// value clears the next column instead.
			if (newValue.length() > 0) {
				String name = TableDataUtil.lookupValue(conn, tableName, newValue);
				if (name == null) {
					MessageBox box = new MessageBox(window,	SWT.ICON_ERROR | SWT.OK);
					box.setText("");
					box.setMessage("無此編號 : " + newValue + "\n\n");

					box.open();
					correct = false;
				}
				else {
					// fill in correlation value
					textFields[colIndex + 1].setText(name);
					if (name.length() > 0)
						refreshCell(table, rowIndex, colIndex + 1, textFields);
				}
			}
			else
				textFields[colIndex + 1].setText("");
		}

		// fill in matched value for correlation codes
		// 0: table / 1: key column / 2: value column / 3: target col / 4: second target col or extra column / 5: extra column / 6: extra target col
		String[] codes;
		// For example "cust,code,name,4" runs "select name from cust where code=?" with the
		// entered value and copies the result into field 4.
		if (correlateCodes.length() != 0 && newValue.length() != 0 && (codes = correlateCodes.replace(",", "@").split("@")).length >= 4) {
			String codeTable = codes[0];
			String keyColumn = codes[1];
			String valueColumn = codes[2];
			int targetCol = Integer.valueOf(codes[3]);
			int secondCol = -1;
			String extraColumn = "";
			int extraCol = -1;

			// A numeric fifth part is a second target column; otherwise it names an extra column
			// to select. A sixth part always names the extra column, and a seventh its target
			// field.
			if (codes.length >= 5) {
				if (DbUtil.isNumeric(codes[4]))
					secondCol = Integer.valueOf(codes[4]);
				else
					extraColumn = codes[4];
			}
			if (codes.length >= 6)
				extraColumn = codes[5];
			if (codes.length >= 7)
				extraCol = Integer.valueOf(codes[6]);

			PreparedStatement statement = null;
			try {
				// Only the entered value is bound as a parameter; the table and column names come
				// from correlateCodes.
				statement = conn.prepareStatement("select " + valueColumn + (extraColumn.length() > 0 ? "," + extraColumn : "") + " from " + codeTable + " where " + keyColumn + "=?");
				statement.setString(1, newValue);
				String value = "";
				String extraValue = "";
				ResultSet rs = statement.executeQuery();
				// Only the first matching row is used; with no match both values stay empty and
				// nothing is filled.
				if (rs.next()) {
					value = rs.getString(1);
					if (extraColumn.length() > 0)
						extraValue = rs.getString(2);
				}
				rs.close();

				// fill only empty or zero fields
				if (value.length() > 0 && targetCol >= 0) {
					// A target is filled only when it is empty or holds a number equal to zero, so
					// "0" or "0.00" is replaced but text such as "12" is kept.
					if (textFields[targetCol].getText().length() == 0 || DbUtil.isNumeric(textFields[targetCol].getText()) && Double.valueOf(textFields[targetCol].getText()).doubleValue() == 0.0)
						textFields[targetCol].setText(value);
					if (secondCol >= 0 && (textFields[secondCol].getText().length() == 0 || DbUtil.isNumeric(textFields[secondCol].getText()) && Double.valueOf(textFields[secondCol].getText()).doubleValue() == 0.0))
						textFields[secondCol].setText(value);
				}
				if (extraValue.length() > 0 && extraCol >= 0 && (textFields[extraCol].getText().length() == 0 || DbUtil.isNumeric(textFields[extraCol].getText()) && Double.valueOf(textFields[extraCol].getText()).doubleValue() == 0.0))
					textFields[extraCol].setText(extraValue);
			}
			catch (Exception e) {
				// A database error is printed and ends the correlation fill; the method still goes
				// on to the required-value check.
				System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[ 1 ].getMethodName() + "  : " + e);
			}
			finally {
				try {
					statement.close();
				}
				catch (Exception e) {}
			}
		}

		// check essential data
		if (isEssential && newValue.length() == 0) {
			// A required column with an empty value shows an error and makes the result false,
			// even if validation passed.
			MessageBox box = new MessageBox(window,	SWT.ICON_ERROR | SWT.OK);
			box.setText("");
			box.setMessage("此欄位必須要有資料!!" + "\n\n");

			box.open();
			correct = false;
		}

		// recalculate special column
		TableDataHelper.recalcFormulaFields(this.tableName, fieldList, textFields);

		// Formula columns were recalculated from the field texts, using the window's own table
		// name, before this return, whether or not the checks passed.
		return correct;
	}

	// refresh table display
	final void refreshCell(Table table, int index, int col, Text[] fields) {
		// Copies the field text into the table cell and repacks that column; columns with no text
		// field are skipped.
		if (fields[ col ] != null) {
			table.getItems()[index].setText(col, fields[ col ].getText());
			table.getColumn(col).pack();
		}
	}

	// call QuickSelectWindow
	final void chooseValue(Text[] fields, String parameter, String correlation, int col) {

		// Date, time, shift and month parameters open DateTimePickerDialog; "webfile" parameters
		// open a file chooser with an optional upload; any other non-empty parameter opens
		// QuickSelectWindow; an empty one does nothing.
		if (parameter.equals("date") || parameter.equals("date_time") || parameter.equals("time") || parameter.equals("shift") || parameter.equals("month") || parameter.equals("month_tw")) {

			// Centres a box half the window height wide; a window at (0, 54) of 1920 x 972 gives x
			// = (1920 - 486) / 2 = 717 and y = 54 + 243 = 297.
			int x = window.getBounds().x + Math.max(0, (window.getBounds().width - window.getBounds().height / 2) / 2);
			int y = window.getBounds().y + Math.max(0, (window.getBounds().height - window.getBounds().height / 2) / 2);

			DateTimePickerDialog window2 = new DateTimePickerDialog(window, x, y, parameter, correlation);
			new Thread(window2).start();

			// The dialog runs on a new thread and the result is read from
			// DatabaseManager.queryState; the text "null" clears the field, and an empty result
			// leaves it unchanged.
			String value = DatabaseManager.queryState.getValue();

			// cancelled
			if (value.equals("null"))
				fields[col].setText("");
			else if (value.length() > 0)
				fields[col].setText(value);
		}
		else if (parameter.contains("webfile")) {						// for text only now

			// The chooser starts in the configured work directory and shows all files.
			FileDialog dialog = new FileDialog(window, SWT.SINGLE);
			dialog.setText("選擇檔案");
			dialog.setFilterPath(DatabaseManager.config.getWorkDir());
			String[] filterExt = { "*.*" };
			dialog.setFilterExtensions(filterExt);
			String selected = dialog.open();

			if (selected != null) {

				// build full paths of selected files
				String[] fileNames = dialog.getFileNames();
				String temp = "";

				// Each name becomes a full path in place, adding a separator when the filter path
				// lacks one; temp keeps the bare last name for the field.
				for (int i = 0 ; i < fileNames.length ; i++) {
					String filterPath = dialog.getFilterPath();
					temp = fileNames[ i ];
					if (filterPath.charAt(filterPath.length() - 1) != File.separatorChar)
						filterPath = filterPath + File.separatorChar;
					fileNames[ i ] = filterPath + fileNames[ i ];
				}

				// The field gets the bare name with "/" replaced by "-", and focus moves to it
				// before the upload question.
				if (temp.length() > 0) {

					// prepare file name
					fields[col].setText(temp.replace("/", "-"));
					fields[col].setFocus();

					MessageBox questionBox = new MessageBox(window,
																SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					questionBox.setText("");
					questionBox.setMessage("是否要將檔案傳至網路主機 ?\n");
					int choice = questionBox.open();

					// upload to network host
					if (choice == SWT.YES) {
						// overwrite existing file?
						MessageBox questionBox2 = new MessageBox(window,
																		SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						questionBox2.setText("");
						questionBox2.setMessage("原有檔是否覆蓋 ?\n");
						// The answer to the overwrite question is passed to the upload as its
						// overwrite flag.
						choice = questionBox2.open();

						String host = DatabaseManager.config.getFtpHost();
						String user = "supervisor";
						String pass = DatabaseManager.config.getFtpPassword();
						String path = "products";
						// The remote folder defaults to "products"; a parameter such as
						// "webfile,images" uploads to "images" instead.
						if (parameter.contains(",")) {
							String[] split = parameter.replace(",", "@").split("@");
							path = split[1];
						}

						// result 0: success
						int result = FtpProgressDialog.uploadWithProgress(window, host, user, pass, fileNames, path, choice == SWT.YES);

						// Result 0 shows a success message; any other value shows a failure
						// message.
						MessageBox resultBox = new MessageBox(window,
																	(result == 0 ? SWT.ICON_INFORMATION :
																	SWT.ICON_ERROR | SWT.OK));
						resultBox.setText("");
						resultBox.setMessage("傳送結果 : " + (result == 0 ? "成功" : "失敗") + "\n");

						resultBox.open();
					}
				}
			}
		}
		else if (parameter.length() > 0) {

			QuickSelectWindow window2 = new QuickSelectWindow(window, parameter, correlation);
			new Thread(window2).start();

			// Only the first selected value is used; "null" clears the field and an empty string
			// leaves it unchanged.
			Vector selections = DatabaseManager.queryState.getResults();
			int selectedCount = selections.size();

			if (selectedCount > 0) {
				String value = (String)selections.get(0);

				// null = cancelled
				if (value.equals("null"))
					fields[col].setText("");
				else if (value.length() > 0)
					fields[col].setText(value);
			}
		}
	}

	// show progress for save
	final void showProgress(boolean isCloseFollowing) {

		try {
			final Display display = Display.getDefault();
			final Shell shell = new Shell(SWT.BORDER);

			Monitor[] monitors = display.getMonitors();
			int screenWidth = monitors[0].getBounds().width;
			int screenHeight = monitors[0].getBounds().height;
			int progressWidth = 300;
			int progressHeight = 60;

			shell.setSize(progressWidth, progressHeight);

			// Centres the 300 x 60 shell on the first monitor; on 1920 x 1080 it sits at (810,
			// 510).
			int xCoord = monitors[0].getBounds().x + Math.max(0, (screenWidth - progressWidth) / 2);
			int yCoord = monitors[0].getBounds().y + Math.max(0, (screenHeight - progressHeight) / 2);
			shell.setBounds(xCoord, yCoord, progressWidth, progressHeight);					// center

			shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

			// fixed-size progress window ( display while save )
			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			// The bar is inset 6 pixels from the shell's left and top edges.
			bar.setBounds(6, 6, progressWidth - 20, progressHeight - 14);

			// start save thread
			SaveThread saveThread = new SaveThread(this, display, bar, shell, isCloseFollowing);
			// SaveThread gets the display, bar, shell and close flag; the save runs on that thread
			// while this method dispatches events.
			saveThread.start();

			shell.setActive();
			shell.open();

			// This nested loop returns only once the progress shell is disposed; this method never
			// disposes it itself.
			while(!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch(Exception e) {
			// Any exception ends the method with no message.
			return;
		}
	}

	// set status for edit mode
	final void setEditing(boolean edit) {

		// Passing false enters the editing state: only save and discard work, and the title tells
		// the user to press Esc; passing true restores browsing and the row-count title.
		if (!edit) {					// editing: only save / discard available

			hintLabel.setVisible(false);
			saveButton.setEnabled(true);
			discardButton.setEnabled(true);

			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
			invertButton.setEnabled(false);
			rangeButton.setEnabled(false);
			searchButton.setEnabled(false);

			if (callButtons != null) {
				for (int i = 0 ; i < callButtons.length ; i++)
					callButtons[i].setEnabled(false);
			}

			for (int i = 0 ; i < toolBars.length ; i++)
				toolBars[i].setEnabled(false);

			groups[0].setText("按<Esc>結束編輯");
		}
		else {							// browsing
			hintLabel.setVisible(true);
			saveButton.setEnabled(false);
			discardButton.setEnabled(false);

			selectAllButton.setEnabled(true);
			deselectAllButton.setEnabled(true);
			invertButton.setEnabled(true);
			rangeButton.setEnabled(true);
			searchButton.setEnabled(true);

			if (callButtons != null) {
				for (int i = 0 ; i < callButtons.length ; i++)
					callButtons[i].setEnabled(true);
			}

			// Enabling a ToolBar does not re-enable add and delete items that were disabled on the
			// items themselves during construction.
			for (int i = 0 ; i < toolBars.length ; i++)
				toolBars[i].setEnabled(true);

			groups[0].setText("總筆數 " + table.getItemCount());
		}
	}
}
