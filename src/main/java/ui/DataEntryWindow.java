/*
 * Builds and runs an SWT data-entry window for one form code, with a record table on the left, a
 * grid of detail fields on the right, a summary table below, and rows of action and toolbar
 * buttons. The constructor loads column specs and rows through RecordStore, builds every widget,
 * and hands each listener object a reference to this window. It then runs the SWT event loop
 * itself, so it does not return until the shell is disposed. The listeners reach back into the
 * package-private fields, such as the tables, the row vectors, valueTexts, choiceButtons and
 * gridTexts. setEditMode switches between browsing records and editing the detail fields. The
 * static and instance focus, validation and row-shift helpers work on a Text[][] grid addressed by
 * row index and field index.
 */
package ui;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * All widget construction and the event loop happen in the constructor, so creating an instance
 * blocks the calling thread until the window closes; the Thread superclass is never started in
 * this class.
 */
public final class DataEntryWindow extends Thread implements Runnable {
	Shell mainShell;
	Display display;
	private Cursor cursor;
	/**
	 * Containers are kept as fields so setEditMode can recolour and enable or disable them after
	 * construction.
	 */
	private Composite leftPanel, tableHolder, tableButtonPanel, detailPanel, fieldPanel, actionPanel, toolGroup;
	Table mainTable;
	/**
	 * mainRows backs the left table; detailRows holds one String[] per column spec for the current
	 * record; summaryRows backs the lower table; columnDefs and summaryColumnDefs are the column
	 * specs for formCode and reportType.
	 */
	Vector mainRows, detailRows, summaryRows, columnDefs; Vector<String[]> summaryColumnDefs;
	Connection conn;
	int defaultLength = 13;
	/**
	 * Filter string built by RecordStore.buildDateFilter and passed to loadWithProgress when the
	 * main rows are loaded.
	 */
	String keyValue = "";
	/**
	 * dir only picks the sort tooltip text here; currentRow is the main-table index of the record
	 * shown in the detail fields.
	 */
	int dir = SWT.UP, currentRow = 0;
	String formCode, reportType;
	/**
	 * selectedRow holds the key values of the current record and is used to fetch its detail and
	 * summary rows and to find it again in fillMainTable.
	 */
	Vector selectedRow = new Vector(), queryFilters;
	private Button moveUpButton, moveDownButton, saveButton, discardButton,
			editButton, keyboardButton, insertRowButton, deleteRowButton,
			selectAllButton, deselectAllButton, invertSelectionButton,showRangeButton;
	private ToolBar[] toolBars;
	Label[] fieldLabels;
	private Label[] descLabels;
	/**
	 * The arrays from fieldLabels through lookupButtons are all indexed by detail row, i.e. by
	 * column spec position.
	 */
	Text[] valueTexts;
	private Text[] extraTexts;
	/**
	 * Two buttons per detail row, index 0 for the first option and 1 for the second; both stay
	 * null for rows that are not two-option fields.
	 */
	Button[][] choiceButtons;
	Button[] lookupButtons;
	private Button[] actionButtons;
	int selectedIndex = -1;
	int[] lastSelection = { -1, -1 };
	String mode = "";
	private Composite summaryPanel;
	Table summaryTable;
	/**
	 * Editable grid used by the validation and focus helpers; it is not filled in this class.
	 */
	Text[][] gridTexts;
	/**
	 * When summaryRows has at least this many rows, the virtual summary table is first sized to
	 * exactly this item count.
	 */
	int summaryRowLimit = 8;
	
	/**
	 * Loads the form's data, builds the window, and then blocks in the event loop. The margin
	 * rates and the isReturn and isUnlock flags are not read in this body; isAdmin only gates two
	 * toolbar buttons.
	 */
	public DataEntryWindow(Shell parentShell, String title, Connection c,String formName,String reportTypeName, double marginTopRate, double marginBottomRate, double marginMidRate,boolean isAdmin,boolean isReturn,boolean isUnlock) {
		conn = c;
		formCode = formName;
		reportType= reportTypeName;
		String[] columnNames = RecordStore.columnLabelsFor(formCode);
	
		String replaceText = formCode;
		Vector queryFilterValues = new Vector();
		
		// Three form codes get a made_id range filter whose lower bound starts with the last two
		// digits of the current year minus two. For a year value of 1234 the padded year is
		// "1232", so d_mc gets "32" plus twelve zeros and d_mc1 gets "L32" plus eleven zeros. The
		// upper bounds are sixteen 9s, or "L"/"M" plus fifteen 9s.
		if (replaceText.equals("d_mc")) {
			String pWyear = DbUtil.padIntTo(Integer.valueOf(DbUtil.currentYear()).intValue() - 2, 4);
			String pWPlast = pWyear.substring(2) + DbUtil.repeatString("0", 12);
			String pWNlast = DbUtil.repeatString("9", 16);
			queryFilterValues.addElement(new String[] { "made_id", pWPlast, pWNlast });
		} else if (replaceText.equals("d_mc1")) {
			String pWyear = DbUtil.padIntTo(Integer.valueOf(DbUtil.currentYear()).intValue() - 2, 4);
			String pWPlast = "L" + pWyear.substring(2) + DbUtil.repeatString("0", 11);
			String pWNlast = "L" + DbUtil.repeatString("9", 15);
			queryFilterValues.addElement(new String[] { "made_id", pWPlast, pWNlast });
		} else if (replaceText.equals("d_mc2")) {
			String pWyear = DbUtil.padIntTo(Integer.valueOf(DbUtil.currentYear()).intValue() - 2, 4);
			String pWPlast = "M" + pWyear.substring(2) + DbUtil.repeatString("0", 11);
			String pWNlast = "M" + DbUtil.repeatString("9", 15);
			queryFilterValues.addElement(new String[] { "made_id", pWPlast, pWNlast });
		}
		
		// The column specs are read first because the filter, the row loading and the detail fetch
		// below all take them as input.
		columnDefs = RecordStore.readColumnSpecs(conn,formCode,columnNames);
		queryFilters = RecordStore.buildEditableFields(columnDefs, queryFilterValues);
		keyValue = RecordStore.buildDateFilter(formCode,queryFilters);

		mainRows = RecordStore.loadWithProgress(conn,formCode,columnDefs,keyValue);
		// Starts on the last loaded row; with no rows it stays at 0, and rowValues is still called
		// for that index.
		currentRow = mainRows.size() > 0 ? mainRows.size() - 1 : 0;
		selectedRow= RecordStore.rowValues(columnDefs,mainRows,currentRow);
		detailRows= RecordStore.fetchRecord(conn,formCode,columnDefs,selectedRow);

		// The detail grid needs exactly one detail row per column spec, because refreshDetailTexts
		// indexes both by the same position. When either check fails, the constructor returns
		// before any shell is created.
		if (detailRows.size() == 0) {
			System.err.println(formCode + " get vResult size=0");
			return;
		} else if (columnDefs.size() != detailRows.size()) {
			System.err.println(formCode + " " + columnDefs.size() + " " + detailRows.size());
			return;
		}
		
		Vector buttonListVector = new Vector();
		// Report types ending in "detl" or "detlp" each get two extra report buttons. Any other
		// report type gets none, which leaves actionButtons null and makes the range button span
		// all three columns.
		if (reportType.endsWith("detl")) {
			buttonListVector.addElement("\u5217\u5370\u5206\u55ae\u901a\u77e5_T-045");
			buttonListVector.addElement("\u5217\u5370\u88fd\u4ee4\u901a\u77e5_T-207");
		} else if (reportType.endsWith("detlp")) {
			buttonListVector.addElement("\u6bdb\u6ce1SCHEDULE");
			buttonListVector.addElement("\u6210\u54c1SCHEDULE");
		}

		Vector relatedReports = buttonListVector;	
		if (buttonListVector.size() == 0) 
		{ actionButtons = null;
		} 
		else 
		{	actionButtons = new Button[buttonListVector.size()];
		}
		
		String[] summaryColumnNames =RecordStore.columnLabelsFor(reportType);
		summaryColumnDefs = RecordStore.readColumnSpecs(conn,reportType,summaryColumnNames);

		// Summary rows are loaded for the selected record using both spec lists, so they follow
		// the record picked above.
		summaryRows = RecordStore.loadDetailRows(conn,reportType,summaryColumnDefs,columnDefs, selectedRow);
		try {
				display = Display.getDefault();
				mainShell = new Shell(parentShell,SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
				cursor = new Cursor(display, SWT.CURSOR_HAND);
				Monitor[] monitors = display.getMonitors();
				// Window size is the first monitor's width and 95% of its height, raised to at
				// least 1024x768, and centred with non-negative offsets. For example, a 1920x1080
				// monitor gives 1920x1026 at y offset 27, while an 800x600 monitor gives 1024x768
				// at offset 0,0.
				int width = Math.round(monitors[0].getBounds().width );
				int height = (int) Math.round(monitors[0].getBounds().height * 0.95);
				width = width < 1024 ? 1024 : width;
				height = height < 768 ? 768 : height;
				mainShell.setLayout(new GridLayout(1, false));
				mainShell.setSize(width, height);
				int x     = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width  - width)  / 2);
				int y     = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - height) / 2);
				mainShell.setBounds(x, y, width, height);
				mainShell.setBackground(new Color(display, new RGB(0, 64, 0)));
				mainShell.setText(title);
				// The shell's layout is replaced three times; only the two-column GridLayout set
				// below takes effect, with the left and detail panels in the first row and the
				// summary, action and tool panels spanning both columns.
				mainShell.setLayout(new FillLayout(SWT.HORIZONTAL));
				GridLayout mainPanelLayout = new GridLayout();
				mainPanelLayout.horizontalSpacing = 0;
				mainPanelLayout.verticalSpacing = 0;
				mainPanelLayout.marginBottom = 0;
				mainPanelLayout.marginLeft = 0;
				mainPanelLayout.marginRight = 0;
				mainPanelLayout.marginTop = 0;
				mainPanelLayout.numColumns = 2;
				mainShell.setLayout(mainPanelLayout);
				mainShell.setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, true, 1, 1));
	//主Table
				leftPanel = new Composite(mainShell, SWT.NONE);
				leftPanel.setLayout(new GridLayout(1, false));
				leftPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				leftPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
				GridLayout leftPanelLayout = new GridLayout();
				leftPanelLayout.horizontalSpacing = 0;
				leftPanelLayout.verticalSpacing = 0;
				leftPanelLayout.marginBottom = 0;
				leftPanelLayout.marginLeft = 0;
				leftPanelLayout.marginRight = 0;
				leftPanelLayout.marginTop = 0;
				leftPanelLayout.numColumns = 1;
				leftPanel.setLayout(leftPanelLayout);
				tableHolder = new Composite(leftPanel, SWT.NONE);
				tableHolder.setLayout(new GridLayout(1, false));tableHolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				tableHolder.setBackground(new Color(display, new RGB(206, 206, 255)));
				GridLayout tableHolderLayout = new GridLayout();
				tableHolderLayout.horizontalSpacing = 0;
				tableHolderLayout.verticalSpacing = 0;
				tableHolderLayout.marginBottom = 0;
				tableHolderLayout.marginLeft = 0;
				tableHolderLayout.marginRight = 0;
				tableHolderLayout.marginTop = 0;
				tableHolderLayout.numColumns = 1;
				tableHolder.setLayout(tableHolderLayout);
				// Single-selection table with check boxes; item text comes from mainRows through
				// fillMainTable, and the SetData, MeasureItem, Selection and EraseItem listeners
				// all receive this window.
				mainTable = new Table(tableHolder,SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
				GridData gridData21 = new GridData(GridData.FILL_BOTH);
				mainTable.setLayoutData(gridData21);
				mainTable.setBackground(new Color(display, new RGB(255, 255, 208)));
				mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				mainTable.setLayoutData(new GridData(GridData.FILL,GridData.FILL, true, true, 1, 1));
		//載入欄位
				Vector vLabel=RecordStore.columnsForSelection(formCode,columnDefs );
				TableColumn column[] = new TableColumn[vLabel.size()];
//載入TABLE & 動態排序
				for (int i = 0; i < column.length; i++) {
					final int index = i;
					String s = ((String[])vLabel.get(i))[0];
					String type=((String[])vLabel.get(i))[1];
					// Column types starting with int, num or float are right-aligned; the summary
					// table below tests with contains instead of startsWith.
					column[index] = new TableColumn(mainTable, (type.startsWith("int") || type.startsWith("num") || type.startsWith("float")) ? SWT.RIGHT : SWT.LEFT);
					column[index].setResizable(true);column[index].setText(s);
					// Initial width splits half the window width evenly, for example 1920 px over
					// 8 columns gives 120 px each. packColumns later resizes every resizable
					// column to fit its content.
					column[index].setWidth((int) (width * 0.5 / column.length));
					
					Listener sortListener = new ProgressDialogListener(this,index);
					// Headers that contain "|" get no sort listener and no tooltip.
					if (!column[index].getText().contains("|")) {
						column[index].setToolTipText((dir == SWT.UP ? "\u9806\u5411" : "\u9006\u5411") + "\u6392\u5e8f");
						column[index].addListener(SWT.Selection,sortListener);
					}
				}
				// The first column is marked as the sort column, ascending, before any listener
				// has run.
				mainTable.setSortColumn(column[0]);
				mainTable.setSortDirection(SWT.UP);
				mainTable.setFont(DatabaseManager.fontRegistry.getFont(12));
				mainTable.setHeaderVisible(true);
				mainTable.setLinesVisible(true);
				mainTable.addListener(SWT.SetData,new TableRowPopulateListener(this));
				mainTable.addListener(SWT.MeasureItem,new RowHeightListener2(this));
				mainTable.addListener(SWT.Selection, new SelectionHandler(this));
				mainTable.addListener(SWT.EraseItem,new RowPaintListener(this));
	//TABLE下面按鈕
				tableButtonPanel= new Composite(leftPanel, SWT.NONE);
				tableButtonPanel.setLayout(new GridLayout(1, false));
				tableButtonPanel.setLayoutData(new GridData(GridData.FILL,SWT.BOTTOM, true, false, 3, 1));
				tableButtonPanel.setBackground(new Color(display, new RGB(255, 255, 208)));
				GridLayout gridLayout10 = new GridLayout();
				gridLayout10.horizontalSpacing = 2;gridLayout10.verticalSpacing = 0;gridLayout10.marginBottom = 0;gridLayout10.marginLeft = 0;gridLayout10.marginRight = 0;gridLayout10.marginTop = 0;gridLayout10.numColumns = 3;
				tableButtonPanel.setLayout(gridLayout10);
				selectAllButton= new Button(tableButtonPanel, SWT.PUSH | SWT.BORDER);
				selectAllButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
				selectAllButton.setText("\u5168\u9078");
				selectAllButton.setCursor(cursor);
				selectAllButton.addSelectionListener(new SelectAllAdapter(this));
				deselectAllButton = new Button(tableButtonPanel, SWT.PUSH | SWT.BORDER);
				deselectAllButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
				deselectAllButton.setText("\u5168\u4e0d\u9078");
				deselectAllButton.setCursor(cursor);
				deselectAllButton.addSelectionListener(new ClearAllAdapter(this));
				invertSelectionButton = new Button(tableButtonPanel, SWT.PUSH | SWT.BORDER);
				invertSelectionButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				invertSelectionButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				invertSelectionButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
				invertSelectionButton.setText("\u53cd\u5411\u9078");
				invertSelectionButton.setCursor(cursor);
				invertSelectionButton.addSelectionListener(new InvertSelectionAdapter(this));
				showRangeButton =new Button(tableButtonPanel,SWT.PUSH | SWT.BORDER);
				// When there are no report buttons, the range button spans three cells so the
				// three-column button row stays filled.
				showRangeButton.setLayoutData(new GridData( GridData.FILL, GridData.FILL, true, true,actionButtons==null?3:1,1));
				showRangeButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				showRangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
				showRangeButton.setText("\u986f\u793a\u7bc4\u570d");
				showRangeButton.setCursor(cursor);
				showRangeButton.addSelectionListener(new RefreshAdapter(this));
				if(actionButtons != null)
				for (int i = 0; i < actionButtons.length; i++) {
					final String m=(String) relatedReports.get(i);
					actionButtons[i] = new Button(tableButtonPanel, SWT.PUSH | SWT.BORDER);
					actionButtons[i].setLayoutData(new GridData( GridData.FILL, GridData.FILL, true, true,1,1));
					actionButtons[i].setFont(DatabaseManager.fontRegistry.getFont(12));
					// The icon choice depends on whether the label contains a given substring; the
					// two labels added above never contain it, so both get the "Call" image.
					actionButtons[i].setImage(m.contains("\u532f\u5165")?DatabaseManager.imageRegistry.getImageByName("Excel"):DatabaseManager.imageRegistry.getImageByName("Call"));
					actionButtons[i].setText(m);
					actionButtons[i].setCursor(cursor);
					actionButtons[i].addSelectionListener(new ReportButtonListener(this,m));
				}
	//單身
				detailPanel = new Composite(mainShell, SWT.NONE);
				detailPanel.setLayout(new GridLayout(1, false));
				detailPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				detailPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
				GridLayout detailPanelLayout = new GridLayout();
				detailPanelLayout.horizontalSpacing = 0;
				detailPanelLayout.verticalSpacing = 0;
				detailPanelLayout.marginBottom = 0;
				detailPanelLayout.marginLeft = 0;
				detailPanelLayout.marginRight = 0;
				detailPanelLayout.marginTop = 0;
				detailPanelLayout.numColumns = 1;
				detailPanel.setLayout(detailPanelLayout);
				fieldPanel = new Composite(detailPanel, SWT.NONE);
				fieldPanel.setLayout(new GridLayout(1, false));
				fieldPanel.setLayoutData(new GridData(GridData.FILL, SWT.TOP,true, true, 1, 1));
				fieldPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
				GridLayout gridLayout12 = new GridLayout();
				gridLayout12.horizontalSpacing = 3;
				gridLayout12.verticalSpacing = 3;
				gridLayout12.marginBottom = 0;
				gridLayout12.marginLeft = 0;
				gridLayout12.marginRight = 0;
				gridLayout12.marginTop = 0;
				gridLayout12.numColumns = 7;
				fieldPanel.setLayout(gridLayout12);
				// The detail fields start disabled and are only enabled by setEditMode(true).
				fieldPanel.setEnabled(false);
				fieldLabels=new Label[detailRows.size()];
				descLabels=new Label[detailRows.size()];
				valueTexts=new Text[detailRows.size()];
				extraTexts=new Text[detailRows.size()];
				lookupButtons= new Button[detailRows.size()];
				choiceButtons= new Button[detailRows.size()][2];
	//載入單身細節
				
				
				for (int row = 0; row < detailRows.size(); row++) {
					final int rowIndex = row;
					final String[] s = (String[]) detailRows.get(row);
					// Column spec index 6 is passed to the InputMaskVerifier, and index 13 is the
					// fill-column spec that decides whether an extra text is created.
					final String mask=((String[]) columnDefs.get(row))[6];
					final String fillColumn=((String[]) columnDefs.get(row))[13];
	
					// Detail row layout: index 0 label text, 1 description, 2 value, 3 fill value,
					// 4 lookup code, 5 option list.
					final String options=s[5];
					final String lookupCode=s[4];
						
					fieldLabels[row] = new Label(fieldPanel, SWT.CENTER);
					fieldLabels[row].setText(s[0]);
					fieldLabels[row].setFont(DatabaseManager.fontRegistry.getFont(8));
					fieldLabels[row].setForeground(new Color(display, new RGB(255, 0, 0)));
					fieldLabels[row].setLayoutData(new GridData(SWT.LEFT,SWT.CENTER, false, false, 1, 1));
					fieldLabels[row].setBackground(fieldPanel.getBackground());	
					descLabels[row] = new Label(fieldPanel, SWT.LEFT);
					descLabels[row].setText(s[1]);
					descLabels[row].setFont(DatabaseManager.fontRegistry.getFont(12));
					descLabels[row].setBackground(new Color(display, new RGB(0, 255, 0)));
					descLabels[row].setLayoutData(new GridData(SWT.LEFT,SWT.CENTER, false, false, 1, 1));
					
					// A field counts as two-option when its option list contains either of two
					// fixed patterns; the first pattern produces radio buttons and the second
					// check boxes.
					boolean isBooleanType = options.contains("0=\u5426,1=\u662f")|| options.contains("N=\u5426,Y=\u662f");
					boolean noFillColumn=fillColumn.length()>0?false:true;
					
					// Spec index 4 is parsed as the field length, capped at 25 for the text limit.
					// Two-option fields allow one character. A non-numeric value here throws and
					// is caught by the outer handler.
					int len = Integer.valueOf(((String[])columnDefs.get(row))[4]).intValue();
					len=(len>=25)?25:len;
					valueTexts[row] = new Text(fieldPanel, SWT.BORDER);
					valueTexts[row].setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, true, isBooleanType ? (noFillColumn ? 2 : 1) : (noFillColumn ? 4 : 3), 1));
					valueTexts[row].setTextLimit(isBooleanType?1:len);
					valueTexts[row].setFont(DatabaseManager.fontRegistry.getFont(12));
					valueTexts[row].setText(s[2]);
	//Yes/No buttons
					if(isBooleanType) {
						// Clearing the lookup code hides this row's lookup button below, but
						// lookupCode was captured beforehand, so the button's listener still gets
						// the original code.
						s[4]="";
						for (int r = 0; r <= 1; r++) {
							final int r1 = r;
							choiceButtons[row][r] = new Button(fieldPanel, options.contains("0=\u5426,1=\u662f") ? SWT.RADIO : SWT.CHECK);
							choiceButtons[row][r].setLayoutData(new GridData(	SWT.LEFT,SWT.CENTER, false, true, 1, 1));
							choiceButtons[row][r].setFont(DatabaseManager.fontRegistry.getFont(14));
							choiceButtons[row][r].setText(r==0?" \u5426 ":" \u662f ");
							choiceButtons[row][r].setCursor(cursor);
							// A button is selected when the stored value is its index as a string
							// ("0" or "1"), or "N" for the first button and "Y" for the second;
							// any other value leaves both unselected.
							if(s[2].equals(String.valueOf(r))||(r==0&&s[2].equals("N"))||(r==1&&s[2].equals("Y")))
							{	choiceButtons[row][r].setSelection(true);
							}else
							{	choiceButtons[row][r].setSelection(false);
							}
							
							choiceButtons[row][r].addSelectionListener(new YesNoRadioListener(this,r1,rowIndex,options));
						}
					}			
	//補值欄位				
					if (fillColumn.length() > 0) 
					{
						// The extra text exists only for rows with a fill column, so extraTexts
						// entries are null elsewhere and refreshDetailTexts checks for that.
						extraTexts[row] = new Text(fieldPanel, SWT.NONE);
						extraTexts[row].setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, true, 1, 1));
						extraTexts[row].setTextLimit(6);
						extraTexts[row].setFont(DatabaseManager.fontRegistry.getFont(12));
						extraTexts[row].setText(s[3]);
						extraTexts[row].setBackground(fieldPanel.getBackground());	
						extraTexts[row].setForeground(new Color(display,new RGB(255, 0, 0)));
						
					}
	//選擇按鈕
					lookupButtons[row] = new Button(fieldPanel, SWT.PUSH | SWT.BORDER);
					lookupButtons[row].setLayoutData(	new GridData(SWT.RIGHT,SWT.CENTER, false, true, 1, 1));
					lookupButtons[row].setFont(DatabaseManager.fontRegistry.getFont(12));
					lookupButtons[row].setCursor(cursor);
					
					// The button is always created so the seven-cell row stays aligned, but it is
					// only visible when a lookup code remains; "call_id" gets a search icon and
					// every other code the "choice" icon.
					if (s[4].length() > 0) {
						if(s[4].equals("call_id"))lookupButtons[row].setImage(DatabaseManager.imageRegistry.getImageByName("Search"));else
						lookupButtons[row].setImage(DatabaseManager.imageRegistry.getImageByName("choice"));
						lookupButtons[row].setVisible(true);
					} else {
						lookupButtons[row].setVisible(false);
					}
					lookupButtons[row].addSelectionListener(new LookupButtonListener(this,lookupCode,options,parentShell,rowIndex));
					final TextFocusListener textFocusListener = new TextFocusListener(this, rowIndex);
					final InputMaskVerifier verifyListener=new InputMaskVerifier(this,mask);
					final FieldKeyListener keyListener = new FieldKeyListener(this, rowIndex);
					valueTexts[row].addKeyListener(keyListener);
					valueTexts[row].addFocusListener(textFocusListener);
					valueTexts[row].addVerifyListener(verifyListener);
				}
	//細表單身
				summaryPanel = new Composite(mainShell, SWT.NONE);
				summaryPanel.setLayout(new GridLayout(1, false));
				summaryPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,	true, false, 2, 1));summaryPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
				GridLayout summaryPanelLayout = new GridLayout();
				summaryPanelLayout.horizontalSpacing = 0;summaryPanelLayout.verticalSpacing = 0;summaryPanelLayout.marginBottom = 0;summaryPanelLayout.marginLeft = 0;summaryPanelLayout.marginRight = 0;summaryPanelLayout.marginTop = 0;summaryPanelLayout.numColumns = 1;
				summaryPanel.setLayout(summaryPanelLayout);
				// Virtual, single-selection summary table with check boxes, filled by
				// fillSummaryTable and backed by the SetData and MeasureItem listeners.
				summaryTable = new Table(summaryPanel,SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
				GridData gridData26 = new GridData(GridData.FILL_BOTH);
				summaryTable.setLayoutData(gridData26);
				summaryTable.setBackground(new Color(display, new RGB(255, 255, 208)));
				summaryTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				summaryTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				Vector vLabel2=RecordStore.buildHeaderLabels(summaryColumnDefs);
				TableColumn summaryColumn[] = new TableColumn[vLabel2.size()];
	//載入欄位
				for (int i = 0; i < summaryColumn.length; i++) {
					final int index = i;
					String s = ((String[])vLabel2.get(i))[0];
					String type=((String[])vLabel2.get(i))[1];
					summaryColumn[index] = new TableColumn(summaryTable, (type.contains("int") || type.contains("num") || type.contains("float")) ? SWT.RIGHT : SWT.LEFT);
					summaryColumn[index].setResizable(true);
					// A header containing either of two marker characters has the marker removed
					// from its text and gets the matching status image instead.
					if(s.contains("\u203b")) {s=s.replace("\u203b", "");summaryColumn[index].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));}else
						if(s.contains("\u32a3")) {s=s.replace("\u32a3", "");summaryColumn[index].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));}
					summaryColumn[index].setText(s);
					summaryColumn[index].setWidth((int) (width * 0.5 / summaryColumn.length));
				}

				summaryTable.setFont(DatabaseManager.fontRegistry.getFont(12));
				summaryTable.setHeaderVisible(true);
				summaryTable.setLinesVisible(true);
				summaryTable.addListener(SWT.SetData,	new TableItemSetListener(this));
				summaryTable.addListener(SWT.MeasureItem,new RowHeightListener(this));
				// Only caps the initial item count when there are at least summaryRowLimit rows;
				// fillSummaryTable then rebuilds the items from all rows.
				if(summaryRows.size()>=summaryRowLimit )summaryTable.setItemCount(summaryRowLimit);
	//下方button
				actionPanel = new Composite(mainShell, SWT.NONE);
				actionPanel.setLayout(new GridLayout(1, false));
				actionPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,	true, false, 2, 1));
				actionPanel.setBackground(new Color(display, new RGB(0, 128, 128)));
				GridLayout actionPanelLayout = new GridLayout();
				actionPanelLayout.horizontalSpacing = 5;actionPanelLayout.verticalSpacing = 0;actionPanelLayout.marginBottom = 0;actionPanelLayout.marginLeft = 0;actionPanelLayout.marginRight = 0;actionPanelLayout.marginTop = 0;actionPanelLayout.numColumns = 8;
				actionPanel.setLayout(actionPanelLayout);
				insertRowButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				insertRowButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				insertRowButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				insertRowButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
				insertRowButton.setText("\u63d2\u5165\u4e00\u884c");
				insertRowButton.setCursor(cursor);
				// Every row and navigation button except Edit starts disabled, matching
				// setEditMode(false).
				insertRowButton.setEnabled(false);
				insertRowButton.addSelectionListener(new InsertRowListener(this));
				deleteRowButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				deleteRowButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				deleteRowButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				deleteRowButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
				deleteRowButton.setText("\u522a\u9664\u884c");
				deleteRowButton.setCursor(cursor);
				deleteRowButton.setEnabled(false);
				deleteRowButton.addSelectionListener(new DeleteRowListener(this));
				keyboardButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				keyboardButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				keyboardButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				keyboardButton.setImage(DatabaseManager.imageRegistry.getImageByName("keyboard_icon"));
				keyboardButton.setCursor(cursor);
				keyboardButton.setEnabled(false);
				keyboardButton.addSelectionListener(new SearchButtonListener(this,parentShell));
				moveUpButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				moveUpButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
				moveUpButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				moveUpButton.setImage(DatabaseManager.imageRegistry.getImageByName("arrow_up"));
				moveUpButton.setText("\u4e0a");
				moveUpButton.setCursor(cursor);
				moveUpButton.setEnabled(false);
				moveUpButton.addSelectionListener(new PrevFieldListener(this));
				moveDownButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				moveDownButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				moveDownButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				moveDownButton.setImage(DatabaseManager.imageRegistry.getImageByName("arrow_down"));
				moveDownButton.setText("\u4e0b");
				moveDownButton.setCursor(cursor);
				moveDownButton.setEnabled(false);
				moveDownButton.addSelectionListener(new NextFieldListener(this));
				editButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				editButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				editButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				editButton.setImage(DatabaseManager.imageRegistry.getImageByName("modify"));
				editButton.setText("\u7de8\u8f2f");
				editButton.setCursor(cursor);
				editButton.setEnabled(true);
				editButton.addSelectionListener(new EditRecordListener(this));
				discardButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				discardButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				discardButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
				discardButton.setText("\u4e0d\u5b58\u6a94");
				discardButton.setCursor(cursor);
				discardButton.setEnabled(false);
				discardButton.addSelectionListener(new ReloadListener(this));
				saveButton = new Button(actionPanel, SWT.PUSH | SWT.BORDER);
				saveButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
				saveButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
				saveButton.setText("\u5b58\u6a94");
				saveButton.setCursor(cursor);
				saveButton.setEnabled(false);
				saveButton.addSelectionListener(new ValidateAndSaveAdapter(this));
	//瀏覽視窗按鈕
				String[] toolBarNames = new String[] {"\u6574\u7406","\u5f80\u4e0a","\u5f80\u4e0b","\u4e0a\u9801","\u4e0b\u9801","\u524d\u7aef","\u672b\u7aef","\u65b0\u589e","\u522a\u9664","\u8f49\u6a94","\u96e2\u958b" };
				Image[] images = new Image[] {
						DatabaseManager.imageRegistry.getImageByName("Reflush"),
						DatabaseManager.imageRegistry.getImageByName("arrow_up"),
						DatabaseManager.imageRegistry.getImageByName("arrow_down"),
						DatabaseManager.imageRegistry.getImageByName("Page_up"),
						DatabaseManager.imageRegistry.getImageByName("Page_down"),
						DatabaseManager.imageRegistry.getImageByName("Page_top"),
						DatabaseManager.imageRegistry.getImageByName("Page_bott"),
						DatabaseManager.imageRegistry.getImageByName("Plus"),
						DatabaseManager.imageRegistry.getImageByName("Delete24"),
						DatabaseManager.imageRegistry.getImageByName("Excel"),
						DatabaseManager.imageRegistry.getImageByName("Quit")
				};
				toolGroup = new Group(mainShell, SWT.NONE);
				toolGroup.setLayout(new GridLayout(1, false));
				toolGroup.setLayoutData(new GridData(GridData.FILL,SWT.BOTTOM, true, false, 2, 1));
				GridLayout toolGoupLayout = new GridLayout();
				toolGoupLayout.numColumns = 11;
				toolGroup.setLayout(toolGoupLayout);
				toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree2"));
				toolBars = new ToolBar[toolBarNames.length];
				for (int index = 0; index < toolBarNames.length; index++) {
					toolBars[index] = new ToolBar(toolGroup,SWT.FLAT);
					toolBars[index].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
					toolBars[index].setFont(DatabaseManager.fontRegistry.getFont(12));
					toolBars[index].setBackground(new Color(display, new RGB(255, 128, 64)));
					toolBars[index].setCursor(cursor);
					ToolItem toolItem = new ToolItem(toolBars[index], SWT.PUSH);
					toolItem.setText(toolBarNames[index]);
					toolItem.setImage(images[index]);
					// Tool items at index 7 and 8 are disabled for non-admin users by disabling
					// their whole ToolBar.
					if((index==7|| index==8)&&(isAdmin!=true)) {
						toolBars[index].setEnabled(false);
					}					
					toolItem.addSelectionListener(new ToolbarActionAdapter(this,toolItem,title));
				}
				mainShell.addListener(SWT.Traverse, new SelectionSuppressor(this));
				mainShell.open();
	
				// The tables are filled only after the shell is open, so fillMainTable can scroll
				// to and select currentRow.
				fillMainTable();
				refreshSummary();
		//顯示
				while (!mainShell.isDisposed()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
		}catch (Exception e) {
			// Any exception during setup or the event loop is only logged with the class and
			// method name, and then execution continues to the line below.
			System.err.println(app.common.SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		}
		// re-enable the parent shell once this window has closed
			parentShell.setEnabled(true);
	}

	/**
	 * Packs each resizable column to fit its header and cell text; every column created in this
	 * class is resizable, so this replaces the initial even widths.
	 */
	private void packColumns(Table t) {
		TableColumn[] columns = t.getColumns();
		for ( int i=0, n=columns.length; i<n; i++ ) {
			final TableColumn column = columns[i];
			if ( column.getResizable() ) {
				final TableColumn column2 = column;
				column.pack();
			}
		}
	}


	/**
	 * Rebuilds every main-table item from mainRows with redraw suspended. currentRow becomes the
	 * first row that RecordStore.rowMatches reports as equal to selectedRow; if none matches, or
	 * selectedRow is empty, currentRow keeps its previous value.
	 */
	final void fillMainTable() {
		mainTable.removeAll();
		mainTable.setRedraw(false);
		boolean bFind = false;
		for (int i = 0; i < mainRows.size(); i++) {
				TableItem item = new TableItem(mainTable, SWT.NONE);
				item.setText((String[])mainRows.get(i));
				if( (!bFind) && selectedRow.size()>0 && RecordStore.rowMatches(columnDefs,selectedRow,mainTable,i))
				{	currentRow = i;
					bFind = true;
				}
		}
		mainTable.setRedraw(true);
		// Scrolls the current row into view and selects it; with an empty table this addresses
		// index currentRow of no items.
		mainTable.setTopIndex(currentRow);
		mainTable.setSelection(currentRow);
		packColumns(mainTable);
	}

	final void refreshSummary() {
				fillSummaryTable(summaryRows);
	}
	
	/**
	 * Rebuilds the summary table from the given rows and colours cells by header: two exact header
	 * texts get blue and purple, and headers containing a third text get red.
	 */
	final void fillSummaryTable(Vector rows) {
		summaryTable.removeAll();
		summaryTable.setRedraw(false);
		for (int i = 0; i < rows.size(); i++) {
				TableItem item = new TableItem(summaryTable, SWT.NONE);
				item.setText((String[])rows.get(i));
				for(int k=0;k<summaryTable.getColumnCount();k++) 
				{
					if(summaryTable.getColumn(k).getText().equals("\u6578\u91cf"))
					item.setForeground(k, new Color(display,new RGB(0, 0, 255))); else
					if(summaryTable.getColumn(k).getText().equals("\u55ae\u50f9"))
					item.setForeground(k, new Color(display, new RGB(128, 0, 128))); else
					if(summaryTable.getColumn(k).getText().contains("\u91d1\u984d"))
					item.setForeground(k, new Color(display, new RGB(255, 0, 0)));
				}
		}
		summaryTable.setRedraw(true);
		packColumns(summaryTable);
	}
			
	

	/**
	 * true enters edit mode: the detail, field and action panels are recoloured, the record table
	 * and toolbar are disabled so the record cannot change mid-edit, and the field and row buttons
	 * are enabled. false restores the browse colours and enable states set in the constructor.
	 */
	final void setEditMode(boolean b) {
		
		if (b) {
			detailPanel.setBackground(new Color(display, new RGB(255, 200, 255)));
			fieldPanel.setBackground(new Color(display, new RGB(255, 200, 255)));
			actionPanel.setBackground(new Color(display, new RGB(255, 0, 0)));
			editButton.setEnabled(false);
			leftPanel.setEnabled(false);
			toolGroup.setEnabled(false);
			moveUpButton.setEnabled(true);
			moveDownButton.setEnabled(true);
			discardButton.setEnabled(true);
			saveButton.setEnabled(true);
			keyboardButton.setEnabled(true);
			fieldPanel.setEnabled(true);
			insertRowButton.setEnabled(true);
			deleteRowButton.setEnabled(true);
		} else {
			detailPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			fieldPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			actionPanel.setBackground(new Color(display, new RGB(0, 128, 128)));
			editButton.setEnabled(true);
			leftPanel.setEnabled(true);
			toolGroup.setEnabled(true);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			discardButton.setEnabled(false);
			saveButton.setEnabled(false);
			keyboardButton.setEnabled(false);
			fieldPanel.setEnabled(false);
			insertRowButton.setEnabled(false);
			deleteRowButton.setEnabled(false);
		}
	}

	/**
	 * Makes row i current. It scrolls to and selects the row, reads its key values from the table,
	 * fetches the record's detail rows, and pushes them into the field widgets. It does not check
	 * that the new detailRows has one entry per column spec.
	 */
	final void selectRow(int i) {
		mainTable.setTopIndex(i);
		mainTable.select(i);
		mainTable.setSelection(i);
		selectedRow = RecordStore.tableRowValues(columnDefs,mainTable,i);
		detailRows=RecordStore.fetchRecord(conn,formCode, columnDefs,selectedRow);
		refreshDetailTexts();
	}
	
	/**
	 * Copies the value and fill value of each detail row into its widgets and re-derives the
	 * choice button selection with the same "0"/"1"/"N"/"Y" rule as the constructor. It skips the
	 * null fill texts and choice buttons of rows that lack them.
	 */
	final void refreshDetailTexts() {
		for (int i = 0; i < columnDefs.size(); i++) {
			String[] s = (String[]) detailRows.get(i);
			valueTexts[i].setText(s[2]);
			if (extraTexts[i] != null) {
				extraTexts[i].setText(s[3]);
			}
			for (int r = 0; r <= 1; r++) {
				if (choiceButtons[i][r] != null) {
					if(s[2].equals(String.valueOf(r))||(r==0&&s[2].equals("N"))||(r==1&&s[2].equals("Y")))
					{	choiceButtons[i][r].setSelection(true);
					}else
					{	choiceButtons[i][r].setSelection(false);
					}
	
				}
			}
		}
	}

	/**
	 * Moves focus to the previous editable cell: first leftward in the same row, then to the first
	 * editable cell of the previous row. At row 0, focus goes to the last enabled detail value
	 * text instead.
	 */
	final void focusPrevious(Text[][] textCtrls, int rIdx, int fldIdx) {
		// first, look in the same row
		for (int i = fldIdx - 1; i >= 0; i--) {
			if (textCtrls[rIdx][i] != null && textCtrls[rIdx][i].getEditable()) {
				textCtrls[rIdx][i].setFocus();
				return;
			}
		}
		// second look in the previous rows
		rIdx--;
		if (rIdx >= 0) {
			// Searches the previous row from its first field forward, so focus lands on that row's
			// first editable cell, not its last.
			for (int i = 0; i < textCtrls[rIdx].length; i++) {
				if (textCtrls[rIdx][i] != null && textCtrls[rIdx][i].getEditable()) {
					textCtrls[rIdx][i].setFocus();
					return;
				}
			}
		}  else {
			// third, get the last control
			for (int i = valueTexts.length - 1; i >= 0; i--) {
				if (valueTexts[i].getEnabled()) {
					valueTexts[i].setFocus();
					return;
				}
			}
		}
	}

	/**
	 * Moves focus to the next editable cell in the same column below rIdx; nothing happens if none
	 * is found.
	 */
	static void focusDown(Text[][] gridTexts, int rIdx, int fldIdx) {
		// look down the same column in the following rows
		for (int i = rIdx + 1; i < gridTexts.length; i++) {
			if (gridTexts[i][fldIdx] != null && gridTexts[i][fldIdx].getEditable()) {
				gridTexts[i][fldIdx].setFocus();
				return;
			}
		}
	}

	/**
	 * Moves focus to the next editable cell to the right, then to the first editable cell of the
	 * next row; at the last row nothing happens.
	 */
	static void focusNext(Text[][] gridTexts, int rIdx, int fldIdx) {
		// first, look in the same row
		for (int i = fldIdx + 1; i < gridTexts[rIdx].length; i++) {
			if (gridTexts[rIdx][i] != null && gridTexts[rIdx][i].getEditable()) {
				gridTexts[rIdx][i].setFocus();
				return;
			}
		}

		// second look in the next rows
		rIdx++;
		if (rIdx < gridTexts.length) {
			for (int i = 0; i < gridTexts[rIdx].length; i++) {
				if (gridTexts[rIdx][i] != null && gridTexts[rIdx][i].getEditable()) {
					gridTexts[rIdx][i].setFocus();
					return;
				}
			}
		}
	}

	/**
	 * Validates the grid cell at rIdx/fldIdx after an edit. It fills product name and spec for
	 * certain forms, resolves the description through a lookup, and copies columns from a keyed
	 * record. It returns false only when the lookup finds no record for a non-empty value.
	 */
	final boolean validateField(Table full,String select,String fillColumn,int rIdx, int fldIdx, Text[][] gridTexts) {
		boolean ok = true;
		String newValue = gridTexts[rIdx][fldIdx].getText();
		// For these two forms the product id sits in summary-table field 2. An empty id clears
		// fields 2 to 4. Otherwise, fields 3 and 4 are filled from getNameUnit entries 0 and 1
		// only when they are still empty, and all three cells are copied back into the table.
		if ((formCode.equals("d_matr_out") || formCode.equals("d_matr_outb") )&& full == summaryTable && fldIdx == 2) {
			String prdId = gridTexts[rIdx][fldIdx].getText();
			if (prdId.length() == 0) {
				gridTexts[rIdx][fldIdx].setText("");
				for (int j = fldIdx; j <= fldIdx + 2; j++) {
					gridTexts[rIdx][j].setText("");
				}
			} else if (prdId.length() > 0) {
				String[] queryId = ReportPrinter.getNameUnit(prdId);
				String prdName = gridTexts[rIdx][fldIdx + 1].getText();
				String prdSpec = gridTexts[rIdx][fldIdx + 2].getText();
				gridTexts[rIdx][fldIdx + 1].setText(prdName.length() == 0 ? queryId[0] : prdName);
				gridTexts[rIdx][fldIdx + 2].setText(prdSpec.length() == 0 ? queryId[1] : prdSpec);
				updateTableCell(summaryTable, rIdx, fldIdx, gridTexts);
				updateTableCell(summaryTable, rIdx, fldIdx + 1, gridTexts);
				updateTableCell(summaryTable, rIdx, fldIdx + 2, gridTexts);
			}
		}
		
		// The same product fill as above, but for these forms the id is field 1, so fields 1 to 3
		// are affected.
		if ((formCode.equals("d_mpd_in") || formCode.equals("d_mpd_io") )&& full == summaryTable && fldIdx == 1) {
			String prdId = gridTexts[rIdx][fldIdx].getText();
			if (prdId.length() == 0) {
				gridTexts[rIdx][fldIdx].setText("");
				for (int j = fldIdx; j <= fldIdx + 2; j++) {
					gridTexts[rIdx][j].setText("");
				}
			} else if (prdId.length() > 0) {
				String[] queryId = ReportPrinter.getNameUnit(prdId);
				String prdName = gridTexts[rIdx][fldIdx + 1].getText();
				String prdSpec = gridTexts[rIdx][fldIdx + 2].getText();
				gridTexts[rIdx][fldIdx + 1].setText(prdName.length() == 0 ? queryId[0] : prdName);
				gridTexts[rIdx][fldIdx + 2].setText(prdSpec.length() == 0 ? queryId[1] : prdSpec);
				updateTableCell(summaryTable, rIdx, fldIdx, gridTexts);
				updateTableCell(summaryTable, rIdx, fldIdx + 1, gridTexts);
				updateTableCell(summaryTable, rIdx, fldIdx + 2, gridTexts);
			}
		}
		
		// With a lookup code, a non-empty value is resolved to a description written into the next
		// field. A null result shows a message and fails validation, and an empty description is
		// not copied to the table. An empty value clears the description field.
		if (select.length() > 0) {
			if (newValue.length() > 0) {
				String desc = RecordStore.lookupValue(conn,select,newValue);
				if (desc == null) {	
					app.picker.MessageDialogs.showInfo(mainShell,full.getColumn(fldIdx).getText() + " \u7121 "+newValue+" \u8cc7\u6599\n\u53ef\u6309F1\u67e5\u8a62", true);	
					ok = false;}
				else { gridTexts[rIdx][fldIdx+1].setText(desc);
						if(desc.length()>0) updateTableCell(full, rIdx, fldIdx + 1,gridTexts);
				}
			} else {
				gridTexts[rIdx][fldIdx+1].setText("");
			}
			
		} 
		// fillColumn: table,keyColumn,column,index[,column,index[,column,index]]
		// copies the matching columns of the keyed record into the row's fields
		if(ok==true&&fillColumn.length()>0) {
			String[] fillSpec;
			// Commas become "@" before splitting, so either separator is accepted. For example,
			// "tbl,key,colA,3,colB,5" gives 6 parts, so colA goes to field 3 and colB to field 5;
			// with 8 or more parts a third column is read.
			if (newValue.length() != 0 && (fillSpec = fillColumn.replace(",", "@").split("@")).length >= 4) {
				String fillTable = fillSpec[0];
				String keyColumn = fillSpec[1];
				String firstColumn = fillSpec[2];
				int firstIdx = Integer.valueOf(fillSpec[3]);
				String secondColumn = "";
				String thirdColumn = "";
				int secondIdx = -1;
				int thirdIdx = -1;
				if (fillSpec.length >= 6) {
					secondColumn = fillSpec[4];
					secondIdx = Integer.valueOf(fillSpec[5]);
				}
				if (fillSpec.length >= 8) {
					thirdColumn = fillSpec[6];
					thirdIdx = Integer.valueOf(fillSpec[7]);
				}
				PreparedStatement statement = null;
				try {
					// The column and table names come from the fill spec and are concatenated into
					// the SQL, while the typed value is bound as the single parameter.
					statement = conn.prepareStatement("select " + firstColumn
							+ (secondColumn.length() > 0 ? "," + secondColumn : "")
							+ (thirdColumn.length() > 0 ? "," + thirdColumn : "")
							+ " from " + fillTable + " where " + keyColumn + "=?");
					statement.setString(1, newValue);
					String firstValue = "";
					String secondValue = "";
					String thirdValue = "";
					ResultSet rs = statement.executeQuery();
					if (rs.next()) {
						firstValue = rs.getString(1);
						if (secondColumn.length() > 0) {
							secondValue = rs.getString(2);
						}
						if (thirdColumn.length() > 0) {
							thirdValue = rs.getString(3);
						}
					}
					rs.close();
					// Only non-empty results overwrite grid fields, so a missing record leaves the
					// existing text unchanged.
					if (firstValue.length() > 0) {
						gridTexts[rIdx][firstIdx].setText(firstValue);
					}
					if (secondValue.length() > 0) {
						gridTexts[rIdx][secondIdx].setText(secondValue);
					}
					if (thirdValue.length() > 0) {
						gridTexts[rIdx][thirdIdx].setText(thirdValue);
					}
				} catch (Exception e) {
					System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
				} finally {
					try {
						statement.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// The totals check runs after every validation and is given the gridTexts field, not the
		// grid parameter passed to this method.
		RecordStore.validateTotals(mainShell,formCode,reportType,valueTexts,this.gridTexts,false);
		
		return ok;
	}	
	
	/**
	 * Copies the edited text into the matching table item cell and repacks that column; null grid
	 * cells are skipped.
	 */
	private void updateTableCell(Table full, int rIdx, int fldIdx, Text[][] gridTexts) {
		if (gridTexts[rIdx][fldIdx] != null) {
			full.getItems()[rIdx].setText(fldIdx, gridTexts[rIdx][fldIdx].getText());
			TableColumn column=full.getColumn(fldIdx);
			column.pack();
		}
	}
	
	/**
	 * Opens a picker for the cell at rIdx/fldIdx and writes its result back. Date-like codes use
	 * DateTimePickerDialog, product ids on three forms use QuickSelectWindow with extra fills, and
	 * any other non-empty code uses QuickSelectWindow. Each picker is started on a new thread, and
	 * the result is then read from DatabaseManager.queryState.
	 */
	final void lookupValue(Text[][] gridTexts, String select, int rIdx, int fldIdx) {
		String text = gridTexts[rIdx][fldIdx].getText();
		if (select.equals("date")||select.equals("date_time")||select.equals("time")||select.equals("shift")||select.equals("month")||select.equals("month_tw") ) {
			// The picker is positioned inside the window, offset by half of the remaining space
			// after subtracting half the shell height. For a 1920x1026 shell at 0,27, x = (1920 -
			// 513) / 2 = 703 and y = 27 + (1026 - 513) / 2 = 283.
			int shellx=mainShell.getBounds().x+ Math.max(0, (mainShell.getBounds().width - (mainShell.getBounds().height/2))/2);
			int shelly=mainShell.getBounds().y+ Math.max(0, (mainShell.getBounds().height- (mainShell.getBounds().height/2))/2);
			new Thread(new DateTimePickerDialog(mainShell, shellx,shelly,select,text)).start();
			String newDate=DatabaseManager.queryState.getValue();
			// The string "null" means clear the field; an empty result leaves the field unchanged.
			if(newDate.equals("null")) gridTexts[rIdx][fldIdx].setText("");else
			if(newDate.length()>0)
			{
				gridTexts[rIdx][fldIdx].setText(newDate);
			}
			gridTexts[rIdx][fldIdx].setFocus();
		}else
		if ((formCode.equals("d_matr_out") || formCode.equals("d_matr_outb") || formCode.equals("d_mpd_in")) && select.equals("prd_id")) {
			new Thread(new QuickSelectWindow(mainShell,select,text)).start();
			Vector v =DatabaseManager.queryState.getResults();
			// Result entry 0 is the product id. An empty id clears the id and the next two fields
			// and returns without moving focus. Otherwise name and spec are filled when empty, as
			// in validateField, and entry 2 goes to field +5 for d_matr_out or field +4 for
			// d_matr_outb.
			if (v.size() > 0) 
			{	String pk = (String)v.get(0);
				if (pk.length() == 0) 
				{	gridTexts[rIdx][fldIdx].setText("");
					for (int j = fldIdx; j <= fldIdx + 2; j++){ gridTexts[rIdx][j].setText("");}
					return;
				} 
				else if(pk.length()>0)
				{	gridTexts[rIdx][fldIdx].setText(pk);
				
					String[] queryId = ReportPrinter.getNameUnit(pk);
					String prdName = gridTexts[rIdx][fldIdx + 1].getText();
					String prdSpec = gridTexts[rIdx][fldIdx + 2].getText();
					gridTexts[rIdx][fldIdx + 1].setText(prdName.length() == 0 ? queryId[0] : prdName);
					gridTexts[rIdx][fldIdx + 2].setText(prdSpec.length() == 0 ? queryId[1] : prdSpec);
					updateTableCell(summaryTable, rIdx, fldIdx, gridTexts);
					updateTableCell(summaryTable, rIdx, fldIdx + 1, gridTexts);
					updateTableCell(summaryTable, rIdx, fldIdx + 2, gridTexts);
		
					if(formCode.equals("d_matr_out"))
					{	gridTexts[rIdx][fldIdx + 5].setText((String)v.get(2));
					}else if(formCode.equals("d_matr_outb"))
					{	gridTexts[rIdx][fldIdx + 4].setText((String)v.get(2));
					}
				}
			}
		}else
		if (select.length() > 0) {
			new Thread(new QuickSelectWindow(mainShell,select,text)).start();
			Vector v =DatabaseManager.queryState.getResults();
			if (v.size() > 0) 
			{	String pk = (String)v.get(0);
				// The string "null" clears the field; any other non-empty id replaces it, and an
				// empty id leaves it unchanged.
				if (pk.equals("null")) 
				{	gridTexts[rIdx][fldIdx].setText("");
						
				} else if(pk.length()>0)
				{	gridTexts[rIdx][fldIdx].setText(pk);
				}
			}
			gridTexts[rIdx][fldIdx].setFocus();			
		}
	}

	/**
	 * Opens an empty row at insertRow by copying each row's fields from column 1 up into the row
	 * below, working upward from the second-to-last row. The last row's old contents are
	 * overwritten and column 0 is never moved. For 4 rows with insertRow 1, row 2 goes to 3, row 1
	 * goes to 2, then row 1 is cleared and focused at column 1.
	 */
	static void shiftRowsDown(Text[][] gridTexts, int insertRow) {
		for (int i = gridTexts.length - 2; i >= insertRow; i--) {
			for (int j = 1; j < gridTexts[i].length; j++) {
				String s = gridTexts[i][j].getText();
				gridTexts[i + 1][j].setText(s);
			}
		}
		for (int i = 1; i < gridTexts[insertRow].length; i++) {
			gridTexts[insertRow][i].setText("");
		}
		gridTexts[insertRow][1].setFocus();
	}

	/**
	 * Blanks every field of the row except column 0; the rows below are not shifted up.
	 */
	static void clearRow(Text[][] gridTexts, int deleteRow) {
		for (int i = 1; i < gridTexts[deleteRow].length; i++) {
			gridTexts[deleteRow][i].setText("");
		}
	}

}
