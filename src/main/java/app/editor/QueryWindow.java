/*
 * Builds and runs an SWT window for one named query: a checkbox table of its rows in the left
 * column, an edit form for the selected row in the right column, and a strip of toolbar buttons
 * beneath both. The constructor loads column metadata, adds default filters for three known query
 * names, fetches the rows, selects the last one and loads per-field descriptors for it. It then
 * builds every widget, attaches listener objects that each receive this window, opens the shell
 * and blocks in the SWT event loop until the shell is disposed. refreshTable, selectRow,
 * refreshFields and setEditMode keep the table, the remembered row values and the form in step,
 * and share the package-visible fields with those listeners.
 */
package app.editor;

import java.sql.Connection;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.forms.RecordStore;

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
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * SWT window that lists the rows of a query table and edits the fields of the selected row.
 */
public final class QueryWindow extends Thread implements Runnable {
	Shell shell;
	Display display;
	private Cursor cursor;
	private Composite mainPanel, tablePanel, buttonPanel, detailPanel, fieldPanel, actionPanel, toolPanel;
	Table table;
	/**
	 * rows holds one String[] per table row, given straight to TableItem.setText. results holds
	 * one String[] per form field, read at indexes 0 to 5. columnDefs holds one String[] per
	 * column, read at index 4 (length), 6 (input mask) and 13 (second field).
	 */
	Vector rows, results, columnDefs;
	Connection conn;
	int pageSize = 16;
	String whereClause = "";
	/**
	 * Read only once, when each sortable header gets its tooltip, so changing it later does not
	 * update existing tooltips.
	 */
	int dir = SWT.UP;
	int selectedRow = 0;
	String queryName;
	/**
	 * Values of the remembered row; refreshTable searches rows for a match against these to
	 * restore the selection.
	 */
	Vector selectedRowData = new Vector();
	Vector params;
	private Button upButton, downButton, saveButton, discardButton, editButton, keyboardButton,
			selectAllButton, deselectAllButton, reverseSelectButton, rangeButton;
	private ToolBar[] toolBars;
	Label[] labels;
	private Label[] valueLabels;
	Text[] textFields;
	private Text[] secondTextFields; 
	/**
	 * Two buttons per field, [i][0] for the no choice and [i][1] for the yes choice; both stay
	 * null for fields that are not yes/no choices.
	 */
	Button[][] yesNoButtons;
	Button[] lookupButtons;
	private Button[] extraButtons;
	int activeIndex = -1;
	String mode = "";
	/**
	 * Does all loading and building, then runs the event loop, so it returns only once the window
	 * is closed or an exception is caught. widthRatio scales the primary monitor's width.
	 */
	public QueryWindow(final Shell parent, final String title, Connection conn, String queryName, 
			double widthRatio, double heightRatio1, double heightRatio2, boolean showSecondFactor) {
		this.conn = conn;
		this.queryName = queryName;
		// Extra header specs for the three known queries, passed to readColumnMetadata; any other
		// query name passes null.
		String[] otherHeaderNames = (queryName.equals("d_exchange_month")) ? 
				new String[] { "日期%(x)(u)(r)#date#", "幣別%(r)#currency_id#", "匯率%D(4)" }
				: queryName.equals("d_exchange_paragraph") ?
				new String[] { "日期%(x)(u)(r)#date#", "幣別%(r)#currency_id#",
						"匯率(買進)%D(4)", "匯率(賣出)%D(4)" }: queryName.equals("d_safe") ? 
				new String[] { "公司代碼%(u)(r)(x)#station#", "年月份%#(i)(r)(x)#month#", 
						"產品編號%(r)(x)#prd_id#", "開始日期_需求%(x)", "結束日期_需求%(x)", 
						"開始日期_領用%(x)", "結束日期_領用%(x)", "安全存量_需求%(x)", 
						"安全存量_領用%(x)", "核定安全存量%(i)", "最佳採購批量%(i)", 
						"請購日數%(i)", "採購日數%(i)", "驗收日數%(i)", "運送日數%(i)",
						"製造日數%(i)", "等級%D(2)", "備註%"} : null;
		String guiTitle = this.queryName;
		Vector filters = new Vector();
		// Each filter is {column, from, to}. For both exchange queries the range runs from
		// year/01/01 to year/12/31, where year is the first four characters of DbUtil.getDate().
		// That string must be at least four characters long, or substring throws.
		if (guiTitle.equals("d_exchange_month")) {
			String dt = DbUtil.getDate();
			String d1 = dt.substring(0, 4) + "/01/01";
			String d2 = dt.substring(0, 4) + "/12/31";
			filters.addElement(new String[] { "date", d1, d2 });
		} else if (guiTitle.equals("d_exchange_paragraph")) 	{
			String dt = DbUtil.getDate();
			String d1 = dt.substring(0, 4) + "/01/01";
			String d2 = dt.substring(0, 4) + "/12/31";
			filters.addElement(new String[] { "date", d1, d2 });
		}  else if (guiTitle.equals("d_safe")) 	{
			// d_safe filters to the current station id and to a single period, with from equal to
			// to.
			String d1 = DatabaseManager.configHolder.getPeriod();
			String d2 = d1;
			filters.addElement(new String[] { "station_id", DatabaseManager.config.getCurrentStationId(), DatabaseManager.config.getCurrentStationId() });
			filters.addElement(new String[] { "month", d1, d2 });
		}
		// The load is a chain: column metadata, merged with the default filters into params,
		// turned into a where clause, then used to fetch the rows.
		columnDefs = RecordStore.readColumnMetadata(this.conn, this.queryName, otherHeaderNames);
		params = RecordStore.mergeSelections(columnDefs, filters);
		whereClause = DbUtil.buildWhereClause(this.queryName, params); 
		rows = DbUtil.runWithProgress(this.conn, this.queryName, columnDefs, whereClause);
		// Starts on the last row. With no rows it uses 0, and getRowValues is still asked for row
		// 0.
		selectedRow = rows.size() > 0 ? rows.size() - 1 : 0;
		selectedRowData = DbUtil.getRowValues(columnDefs, rows, selectedRow);          
		results = DbUtil.loadColumnDescriptors(this.conn, this.queryName, columnDefs, selectedRowData);
		// Both checks return before any widget exists, so the widget fields stay null and the
		// other methods of this class must not be called.
		if (results.size() == 0) {
			System.err.println(this.queryName + " get vResult size=0");
			return;	
		}
		// The form indexes columnDefs and results in parallel. For example, 18 column defs with 17
		// results would read past the end of results, so the two sizes must be equal.
		if (columnDefs.size() != results.size()) {
			System.err.println(this.queryName + " " + columnDefs.size() + " " + results.size());
			return;
		}
		String tabName = this.queryName;
		Vector vButtonCaption = new Vector();
		// Captions of the extra per-query buttons. With none, extraButtons stays null, and that
		// widens rangeButton to a full row.
		if (tabName.equals("d_exchange_month") || tabName.equals("d_exchange_paragraph")) {    
			vButtonCaption.addElement("快速新增");	
		}else if (tabName.equals("d_safe")) {        
			vButtonCaption.addElement("計算安全量");	
			vButtonCaption.addElement("複製檔案");	
		} 
		if (vButtonCaption.size() == 0) {
			extraButtons = null;
		} else {
			extraButtons =new Button[vButtonCaption.size()];       
		}		
		try {
			display = Display.getDefault();
			shell = new Shell(parent, SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);			
			Monitor mon[] = display.getMonitors();			
			// Example on a 1920x1080 monitor with widthRatio 0.8: width 1536 and height round(972)
			// = 972, placed at x+192, y+54. On a 1280x720 monitor with 0.5, both are raised to the
			// 1024x768 minimum and the top is clamped to y+0, since (720-768)/2 is negative.
			int scWidth = (int)Math.round(widthRatio * mon[0].getBounds().width);
			int scHeight = (int)Math.round(0.9 * mon[0].getBounds().height);
			if (scWidth < 1024) scWidth = 1024;
			if (scHeight < 768) scHeight = 768;
			int iLeft = mon[0].getBounds().x + Math.max(0, (mon[0].getBounds().width - scWidth) / 2); 
			int iTop = mon[0].getBounds().y + Math.max(0, (mon[0].getBounds().height - scHeight) / 2);
			shell.setLayout(new GridLayout(1, false));
			shell.setSize(scWidth, scHeight);
			shell.setBounds(iLeft, iTop, scWidth, scHeight);
			shell.setBackground(new Color(display, new RGB(0, 64, 0)));
			shell.setText(title);
			shell.setLayout(new FillLayout(SWT.HORIZONTAL));
			GridLayout layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 2;
			// Only the last layout set takes effect: a two-column grid with no margins or spacing.
			// mainPanel and detailPanel share one row, and toolPanel spans both columns.
			shell.setLayout(layout);		
			shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			mainPanel = new Composite(shell, SWT.NONE);
			mainPanel.setLayout(new GridLayout(1, false));
			mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			mainPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			GridLayout mainPanelLayout = new GridLayout();
			mainPanelLayout.horizontalSpacing = 0;
			mainPanelLayout.verticalSpacing = 0;
			mainPanelLayout.marginBottom = 0;
			mainPanelLayout.marginLeft = 0;
			mainPanelLayout.marginRight = 0;
			mainPanelLayout.marginTop = 0;
			mainPanelLayout.numColumns = 1;
			mainPanel.setLayout(mainPanelLayout);
			tablePanel = new Composite(mainPanel, SWT.NONE);
			tablePanel.setLayout(new GridLayout(1, false));
			tablePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			tablePanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			GridLayout tablePanelLayout = new GridLayout();
			tablePanelLayout.horizontalSpacing = 0;
			tablePanelLayout.verticalSpacing = 0;
			tablePanelLayout.marginBottom = 0;
			tablePanelLayout.marginLeft = 0;
			tablePanelLayout.marginRight = 0;
			tablePanelLayout.marginTop = 0;
			tablePanelLayout.numColumns = 1;
			tablePanel.setLayout(tablePanelLayout);
			// CHECK gives each row a checkbox for the select-all, deselect-all and reverse
			// buttons. VIRTUAL pairs with the SetData listener added below.
			table = new Table(tablePanel, SWT.CHECK|SWT.SINGLE|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION|SWT.VIRTUAL);
			GridData gd = new GridData(GridData.FILL_BOTH);
			table.setLayoutData(gd);
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));	
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Each display entry holds the header text at [0] and the column type at [1].
			Vector theColumnDefs = RecordStore.toDisplayRows(columnDefs);
			TableColumn[] tableColumns = new TableColumn[theColumnDefs.size()];
			for (int i = 0; i < tableColumns.length; i++) {
				int idx = i;
				String headerText = ((String[]) theColumnDefs.get(i))[0];
				String columnType = ((String[]) theColumnDefs.get(i))[1];
				// Columns whose type starts with int, num or float are right-aligned; all others
				// are left-aligned.
				tableColumns[i] = new TableColumn(table, 
						columnType.startsWith("int") || columnType.startsWith("num") 
						|| columnType.startsWith("float") ? SWT.RIGHT : SWT.LEFT);
				tableColumns[i].setResizable(true);
				tableColumns[i].setText(headerText);
				// The initial width splits 40% of the window width evenly, e.g. 1536 * 0.4 / 8
				// columns = 76 px. packColumns later sizes the columns to their content.
				tableColumns[i].setWidth((int) (scWidth * 0.4 / tableColumns.length));
				ClockTask clockSort = new ClockTask(this, idx);	
				// Headers containing "|" get no sort listener and no tooltip.
				if (!tableColumns[i].getText().contains("|")) {
					tableColumns[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
					tableColumns[i].addListener(SWT.Selection, clockSort);	
				}
			} 
			table.setSortColumn(tableColumns[0]);
			table.setSortDirection(SWT.UP);			
			table.setFont(DatabaseManager.fontRegistry.getFont(12));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			// related listeners established
			table.addListener(SWT.SetData, new VirtualTableListener(this));
			table.addListener(SWT.MeasureItem, new MeasureItemListener(this));
			table.addListener(SWT.Selection, new TableSelectionListener(this));
			table.addListener(SWT.EraseItem, new RowPaintListener(this));

			// buttons established
			buttonPanel = new Composite(mainPanel, SWT.NONE);
			buttonPanel.setLayout(new GridLayout(1, false));
			buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1));
			buttonPanel.setBackground(new Color(display, new RGB(255, 255, 208))); 
			GridLayout btnPanelLayout = new GridLayout();
			btnPanelLayout.horizontalSpacing = 2;
			btnPanelLayout.verticalSpacing = 0;
			btnPanelLayout.marginBottom = 0;
			btnPanelLayout.marginLeft = 0;
			btnPanelLayout.marginRight = 0;
			btnPanelLayout.marginTop = 0;
			// Three columns: the three selection buttons fill the first row. rangeButton spans all
			// three when there are no extra buttons; for d_safe it shares the second row with the
			// two extra buttons.
			btnPanelLayout.numColumns = 3;
			buttonPanel.setLayout(btnPanelLayout);      
			selectAllButton = new Button(buttonPanel, SWT.PUSH|SWT.BORDER);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");  
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new SelectAllListener(this));
			deselectAllButton = new Button(buttonPanel, SWT.PUSH|SWT.BORDER);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選"); 
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new DeselectAllListener(this));
			reverseSelectButton = new Button(buttonPanel, SWT.PUSH|SWT.BORDER);
			reverseSelectButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			reverseSelectButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			reverseSelectButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			reverseSelectButton.setText("反向選"); 
			reverseSelectButton.setCursor(cursor);
			reverseSelectButton.addSelectionListener(new ToggleAllListener(this));
			rangeButton = new Button(buttonPanel, SWT.PUSH|SWT.BORDER);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 
					extraButtons == null ? 3 : 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range")); 
			rangeButton.setText("顯示範圍");  
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new ImportSelectionListener(this));
			if (extraButtons != null) {
				for (int i = 0; i < extraButtons.length; i++) {
					String caption = (String) vButtonCaption.get(i);
					extraButtons[i] = new Button(buttonPanel, SWT.PUSH|SWT.BORDER);
					extraButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
					extraButtons[i].setFont(DatabaseManager.fontRegistry.getFont(12));
					// With the current captions none contains the import text, so every extra
					// button gets the Call image.
					extraButtons[i].setImage(caption.contains("匯入") 
							? DatabaseManager.imageRegistry.getImageByName("Excel") : DatabaseManager.imageRegistry.getImageByName("Call")); 
					extraButtons[i].setText(caption);
					extraButtons[i].setCursor(cursor);
					// The caption and window title go to the listener, so one listener class
					// serves every extra button.
					extraButtons[i].addSelectionListener(new ToolbarActionListener(this, caption, title));
				}          
			}
			detailPanel = new Composite(shell, SWT.NONE);
			detailPanel.setLayout(new GridLayout(1, false));
			detailPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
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
			fieldPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			fieldPanel.setBackground(new Color(display, new RGB(206, 206, 255)));	
			GridLayout fieldPanelLayout = new GridLayout();
			fieldPanelLayout.horizontalSpacing = 3;
			fieldPanelLayout.verticalSpacing = 3;
			fieldPanelLayout.marginBottom = 0;
			fieldPanelLayout.marginLeft = 0;
			fieldPanelLayout.marginRight = 0;
			fieldPanelLayout.marginTop = 0;		
			// Seven columns per field row: label, value label, the text field's span, the two
			// yes/no buttons, the second field and the lookup button. Example: a yes/no field with
			// a second field gives 1+1+1+2+1+1 = 7, and a plain field without one gives 1+1+4+1 =
			// 7.
			fieldPanelLayout.numColumns = 7;
			fieldPanel.setLayout(fieldPanelLayout);
			// The form stays disabled until setEditMode(true).
			fieldPanel.setEnabled(false);
			labels = new Label[results.size()];
			valueLabels = new Label[results.size()];
			textFields = new Text[results.size()];
			secondTextFields = new Text[results.size()]; 
			lookupButtons = new Button[results.size()];
			yesNoButtons = new Button[results.size()][2];  
			for (int i = 0; i < results.size(); i++) {
				int idx = i;
				// r[0] is the label, r[1] the value label, r[2] the text field, r[3] the second
				// field, r[4] the lookup key and r[5] the extended options.
				String[] r = ((String[]) results.get(i));
				String inputMask = ((String[]) columnDefs.get(i))[6];
				String secondField = ((String[]) columnDefs.get(i))[13];
				String firstTableName = r[4];
				String extendedOptions = r[5];
				labels[i] = new Label(fieldPanel, SWT.CENTER);
				labels[i].setText(r[0]);
				labels[i].setFont(DatabaseManager.fontRegistry.getFont(8));
				labels[i].setForeground(new Color(display, new RGB(255, 0, 0)));
				labels[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
				labels[i].setBackground(fieldPanel.getBackground());
				valueLabels[i] = new Label(fieldPanel, SWT.LEFT);
				valueLabels[i].setText(r[1]);
				valueLabels[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				valueLabels[i].setBackground(new Color(display, new RGB(0, 255, 0)));
				valueLabels[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
				// A field is a yes/no choice only when its options contain one of these two exact
				// pairs. The 0/1 pair gets radio buttons and the N/Y pair gets check buttons.
				boolean shouldChoose = extendedOptions.contains("0=否,1=是") 
						|| extendedOptions.contains("N=否,Y=是");
				boolean thirdColumnEmpty = secondField.length() > 0 ? false : true;
				// The length must parse as an integer, or the outer catch ends the build. Lengths
				// are capped at 25, so 40 becomes 25 and 10 stays 10.
				int fieldLen = Integer.valueOf(((String[]) columnDefs.get(i))[4]).intValue();
				fieldLen = fieldLen < 25 ? fieldLen : 25;
				textFields[i] = new Text(fieldPanel, SWT.BORDER);			
				// the text field fills the columns left free by the yes/no buttons and the second field
				textFields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 
						shouldChoose ? (thirdColumnEmpty ? 2 : 1) : (thirdColumnEmpty ? 4 : 3), 1));
				textFields[i].setTextLimit(shouldChoose ? 1 : fieldLen);
				textFields[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				textFields[i].setText(r[2]);     
				if (shouldChoose) {
					// Clearing the lookup key hides the lookup button of a choice field.
					// firstTableName was read earlier, so the lookup listener still gets the
					// original value.
					r[4] = "";
					for (int j = 0; j <= 1; j++) {  
						int jdx = j;
						yesNoButtons[idx][j] = new Button(fieldPanel, 
								extendedOptions.contains("0=否,1=是") ? SWT.RADIO : SWT.CHECK);
						yesNoButtons[idx][j].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
						yesNoButtons[idx][j].setFont(DatabaseManager.fontRegistry.getFont(14));
						yesNoButtons[idx][j].setText(j == 0 ? " 否 " : " 是 ");
						yesNoButtons[idx][j].setCursor(cursor);
						// Button 0 is selected for a value of "0" or "N", and button 1 for "1" or
						// "Y"; any other value leaves both unselected. refreshFields repeats this
						// same rule.
						if (r[2].equals(String.valueOf(j)) || (j == 0 && r[2].equals("N"))
								|| (j == 1 && r[2].equals("Y"))) {   
							yesNoButtons[idx][j].setSelection(true);   
						} else {    
							yesNoButtons[idx][j].setSelection(false);
						}
						yesNoButtons[idx][j].addSelectionListener(new ToggleSelectionListener(this, jdx, idx, extendedOptions));
					}
				}	
				if (secondField.length() > 0) {
					secondTextFields[i] = new Text(fieldPanel, SWT.NONE);
					secondTextFields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
					// The second field takes at most six characters and borrows the panel
					// background, so it reads like a label.
					secondTextFields[i].setTextLimit(6);
					secondTextFields[i].setFont(DatabaseManager.fontRegistry.getFont(12));
					secondTextFields[i].setText(r[3]);
					secondTextFields[i].setBackground(fieldPanel.getBackground());
					secondTextFields[i].setForeground(new Color(display, new RGB(255, 0, 0)));				
				}
				// Every field gets a lookup button so the seven-column grid stays aligned; it is
				// shown only when the lookup key is non-empty.
				lookupButtons[i] = new Button(fieldPanel, SWT.PUSH|SWT.BORDER);
				lookupButtons[i].setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
				lookupButtons[i].setFont(DatabaseManager.fontRegistry.getFont(12)); 
				lookupButtons[i].setCursor(cursor);

				if (r[4].length() > 0) {
					// The call_id key gets the Search image; any other key gets the choice image.
					if (r[4].equals("call_id")) {
						lookupButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
					} else {
						lookupButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("choice"));
					}
					lookupButtons[i].setVisible(true);          		 
				} else {
					lookupButtons[i].setVisible(false);
				}
				lookupButtons[i].addSelectionListener(new LookupSelectionListener(this, firstTableName, extendedOptions, parent, idx));

				// constructs listeners
				FieldFocusListener focusListener = new FieldFocusListener(this, idx);
				InputMaskVerifyListener verifyListener = new InputMaskVerifyListener(this, inputMask);
				FieldNavigationKeyListener keyListener = new FieldNavigationKeyListener(this, idx);
				textFields[i].addKeyListener(keyListener);     
				textFields[i].addFocusListener(focusListener);
				textFields[i].addVerifyListener(verifyListener);		
			}
			actionPanel = new Composite(detailPanel, SWT.NONE);
			actionPanel.setLayout(new GridLayout(1, false));
			actionPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
			actionPanel.setBackground(new Color(display, new RGB(0, 128, 128)));
			GridLayout actionPanelLayout = new GridLayout();
			actionPanelLayout.horizontalSpacing = 5;
			actionPanelLayout.verticalSpacing = 0;
			actionPanelLayout.marginBottom = 0;
			actionPanelLayout.marginLeft = 0;
			actionPanelLayout.marginRight = 0;
			actionPanelLayout.marginTop = 0;		
			// Six columns for edit, up, down, discard, save and the keyboard button.
			actionPanelLayout.numColumns = 6;
			actionPanel.setLayout(actionPanelLayout);
			editButton = new Button(actionPanel, SWT.PUSH|SWT.BORDER);
			editButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			editButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			editButton.setImage(DatabaseManager.imageRegistry.getImageByName("modify"));
			editButton.setText("編輯");
			editButton.setCursor(cursor);
			// The starting enabled states match setEditMode(false): only edit is active.
			editButton.setEnabled(true);
			editButton.addSelectionListener(new RefreshSelectionListener(this));
			upButton = new Button(actionPanel, SWT.PUSH|SWT.BORDER);
			upButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			upButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			upButton.setImage(DatabaseManager.imageRegistry.getImageByName("arrow_up"));
			upButton.setText("上");
			upButton.setCursor(cursor);
			upButton.setEnabled(false);
			upButton.addSelectionListener(new PreviousFieldListener(this));
			downButton = new Button(actionPanel, SWT.PUSH|SWT.BORDER);
			downButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			downButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			downButton.setImage(DatabaseManager.imageRegistry.getImageByName("arrow_down"));
			downButton.setText("下");
			downButton.setCursor(cursor);
			downButton.setEnabled(false);
			downButton.addSelectionListener(new NextFieldListener(this));
			discardButton = new Button(actionPanel, SWT.PUSH|SWT.BORDER);
			discardButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave")); 
			discardButton.setText("不存檔");
			discardButton.setCursor(cursor);
			discardButton.setEnabled(false);
			discardButton.addSelectionListener(new ReloadSelectionListener(this));
			saveButton = new Button(actionPanel, SWT.PUSH|SWT.BORDER);
			saveButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔");
			saveButton.setCursor(cursor);
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new ValidateSaveListener(this));
			keyboardButton = new Button(actionPanel, SWT.PUSH|SWT.BORDER);
			keyboardButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			keyboardButton.setFont(DatabaseManager.fontRegistry.getFont(12));
			keyboardButton.setImage(DatabaseManager.imageRegistry.getImageByName("keyboard_icon"));
			keyboardButton.setCursor(cursor);
			keyboardButton.setEnabled(false);
			keyboardButton.addSelectionListener(new FieldPickerListener(this, parent));
			// Tags and images pair up by index, and the loop below builds exactly 11 toolbars, so
			// both arrays must keep 11 entries.
			String[] vToolbarTags = { "整理", "往上", "往下", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開" };
			Image[] vToolbarImages = new Image[] { DatabaseManager.imageRegistry.getImageByName("Reflush"), DatabaseManager.imageRegistry.getImageByName("arrow_up"), 
					DatabaseManager.imageRegistry.getImageByName("arrow_down"), DatabaseManager.imageRegistry.getImageByName("Page_up"), DatabaseManager.imageRegistry.getImageByName("Page_down"), 
					DatabaseManager.imageRegistry.getImageByName("Page_top"), DatabaseManager.imageRegistry.getImageByName("Page_bott"), DatabaseManager.imageRegistry.getImageByName("Plus"), 
					DatabaseManager.imageRegistry.getImageByName("Delete24"), DatabaseManager.imageRegistry.getImageByName("Excel"), DatabaseManager.imageRegistry.getImageByName("Quit")};
			toolPanel = new Group(shell, SWT.NONE);
			toolPanel.setLayout(new GridLayout(1, false));
			toolPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
			GridLayout toolPanelLayout = new GridLayout();			
			toolPanelLayout.numColumns = 11;
			toolPanel.setLayout(toolPanelLayout);
			toolPanel.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree2"));
			toolBars = new ToolBar[11];	
			for (int i = 0; i < 11; i++) {
				toolBars[i] = new ToolBar(toolPanel, SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[i].setBackground(new Color(display, new RGB(255, 128, 64)));
				toolBars[i].setCursor(cursor);				
				ToolItem unitToolItem = new ToolItem(toolBars[i], SWT.PUSH);
				unitToolItem.setText(vToolbarTags[i]);
				unitToolItem.setImage(vToolbarImages[i]);
				// The listener gets the item itself so it can tell which of the 11 buttons fired.
				unitToolItem.addSelectionListener(new ToolbarListener(this, unitToolItem, title));
			}	
			shell.addListener(SWT.Traverse, new SelectionVetoListener(this));
			shell.open();
			// Fills the table after the shell opens, selecting and scrolling to selectedRow.
			refreshTable(); 
			// Blocks here until the shell is disposed, which is why the constructor does not
			// return earlier.
			while (!shell.isDisposed()) {  
				if (!display.readAndDispatch()) display.sleep();  
			}			
		} catch (Exception ex) {
			// Logs the class and method name with the exception, then falls through so the parent
			// is re-enabled.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1]
					.getMethodName() + "  : " + ex);
		}   
		parent.setEnabled(true);
	}
	private void packColumns(Table table) {
		// Every column is created resizable, so each one is packed to its content.
		for (TableColumn tableColumn : table.getColumns()) {
			if (tableColumn.getResizable()) {
				tableColumn.pack();				
			}			
		}
	}
	/**
	 * Rebuilds all items from rows. The first row that matches selectedRowData becomes
	 * selectedRow; if none matches, the previous index is kept.
	 */
	final void refreshTable() {
		table.removeAll();
		// Drawing is suspended while items are added, so the table repaints once at the end.
		table.setRedraw(false); 
		boolean selected = false;
		for (int row = 0; row < rows.size(); row++) {   
			TableItem tableItem = new TableItem(table, SWT.NONE);      
			tableItem.setText((String[]) rows.get(row)); 
			// Called after the new item exists, so rowMatches can compare against the row just
			// added; selected stops later matches from replacing the first.
			if (!selected && selectedRowData.size() > 0 && RecordStore.rowMatches(columnDefs, selectedRowData, table, row)) {  
				selectedRow = row;
				selected = true;
			}
		} 
		table.setRedraw(true);		
		table.setTopIndex(selectedRow);
		table.setSelection(selectedRow);
		packColumns(table);
	}
	/**
	 * true locks the table side and the toolbar, and unlocks the form and its action buttons
	 * except edit; false reverses every change. The parameter shadows the String field mode, which
	 * stays unchanged.
	 */
	final void setEditMode(boolean mode) {
		if (mode) {
			detailPanel.setBackground(new Color(display, new RGB(255, 200, 255)));
			fieldPanel.setBackground(new Color(display, new RGB(255, 200, 255)));
			actionPanel.setBackground(new Color(display, new RGB(255, 0, 0)));
			editButton.setEnabled(false);
			mainPanel.setEnabled(false);
			toolPanel.setEnabled(false);
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			discardButton.setEnabled(true);
			saveButton.setEnabled(true);
			keyboardButton.setEnabled(true);
			fieldPanel.setEnabled(true);
		} else {
			detailPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			fieldPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			actionPanel.setBackground(new Color(display, new RGB(0, 128, 128)));
			editButton.setEnabled(true);
			mainPanel.setEnabled(true);
			toolPanel.setEnabled(true);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			discardButton.setEnabled(false);
			saveButton.setEnabled(false);
			keyboardButton.setEnabled(false);
			fieldPanel.setEnabled(false);
		}
	}
	/**
	 * Values are read from the table item rather than from rows, so they follow the displayed
	 * order. Descriptors are reloaded before the form is refreshed.
	 */
	final void selectRow(int row) {
		table.setTopIndex(row);
		table.select(row);
		table.setSelection(row);
		selectedRowData = DbUtil.getTableRowValues(columnDefs, table, row);
		// The new results must again match columnDefs in size, or refreshFields indexes past its
		// end.
		results = DbUtil.loadColumnDescriptors(conn, queryName, columnDefs, selectedRowData);
		refreshFields();   
	}
	/**
	 * Updates only the text fields, the second fields and the yes/no selections. Labels, value
	 * labels and lookup visibility keep the values set when the form was built.
	 */
	final void refreshFields() {
		for (int i = 0; i < columnDefs.size(); i++) {   
			String[] r = ((String[]) results.get(i)); 
			textFields[i].setText(r[2]);
			// The entry is null when the column has no second field.
			if (secondTextFields[i] != null)
				secondTextFields[i].setText(r[3]);
			for (int j = 0; j <= 1; j++) {
				if (yesNoButtons[i][j] != null) {
					if (r[2].equals(String.valueOf(j)) || (j == 0 && r[2].equals("N"))
							|| (j == 1 && r[2].equals("Y"))) {   
						yesNoButtons[i][j].setSelection(true);   
					} else {    
						yesNoButtons[i][j].setSelection(false);
					}
				}
			}
		}		
	}
}
