/*
 * Builds and runs an SWT window for one database table with a master list on the left, an editable
 * record form and a detail grid on the right, and an 11-item toolbar along the bottom. The
 * constructor reads column definitions, rows, the current record's values and the detail rows
 * through DbQueries. It then builds every widget, opens the shell and runs the event loop, so it
 * returns only after the window is disposed. Listener objects each receive this instance and work
 * on its package-visible fields, such as rows, keyValues, resultRows, valueFields and
 * detailFields. The helper methods below reload the two tables, switch between view and edit mode,
 * move to a row, step focus through a two-dimensional grid of Text fields and fill related fields
 * from lookups.
 */
package app.form;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.picker.MessageDialogs;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * All of the window's work happens inside the constructor, including the event loop. No run method
 * is declared here, so starting this object as a thread does nothing beyond Thread's default.
 */
public final class ReportWindow extends Thread implements Runnable {

    // Window and layout components.
    Shell mainShell;
    /**
     * Shared by every Color and Cursor created here and by the listener classes through this
     * instance.
     */
    Display display;
    private Cursor cursor;
    /**
     * contentPanel holds the master list and its buttons, detailPanel holds the form and the
     * detail grid, and toolGroup is the bottom toolbar. setEditMode enables and disables these as
     * whole groups.
     */
    private Composite contentPanel, tablePanel, buttonPanel, detailPanel, inputPanel, toolPanel, toolGroup;
    
    // Primary and detail table rendering attributes.
    Table mainTable;
    
    /**
     * Each element is a String[] holding one row's cell texts. reloadMainTable copies them into
     * mainTable items in order.
     */
    Vector rows; // primary tableData.
    /**
     * resultRows has one String[] per entry in columnDefs, used by index: [0] is the label, [1]
     * the value label, [2] the field value, [3] the secondary value, [4] the lookup table and [5]
     * the lookup value. summaryRows holds the detail-table rows.
     */
    Vector  resultRows, summaryRows, columnDefs; Vector<String[]> masterRows;
    /**
     * The same connection is passed to every DbQueries call and to the prepared statement in
     * applyLookup.
     */
    Connection conn;
    /**
     * dir is read only once, to choose the header tooltip text. selectedRow starts at the last row
     * and is then reset by reloadMainTable to the row that matches keyValues.
     */
    int fieldLimit=16, dir=SWT.UP, selectedRow=0;
    /**
     * Built once in the constructor from queryColumns and passed to loadWithProgress.
     */
    String tableName,masterTableName, whereClause = "";
    /**
     * Holds the key values of the record shown in the form. It is replaced by moveToRow and used
     * by reloadMainTable to find the row to reselect.
     */
    Vector keyValues=new Vector(); // record PK
    /**
     * Result of filterEditableColumns over columnDefs and the stock filter. It is used only to
     * build whereClause.
     */
    Vector	queryColumns; 	
    // Field controllers and entry components.
    private Button upButton, downButton, saveButton, discardButton, editButton, keyboardButton,insertRowButton, deleteRowButton,selectAllButton, deselectAllButton, invertSelectionButton, rangeButton;
    /**
     * Holds one ToolBar per bottom item, so each item takes its own cell in the 11-column group.
     */
    private ToolBar toolBars[];
    /**
     * fieldLabels, valueLabels, valueFields, secondaryFields, lookupButtons and choiceButtons are
     * parallel arrays. Index i in each belongs to resultRows element i.
     */
    Label fieldLabels[];
	private Label valueLabels[];
	/**
	 * Package-visible so the key, focus and lookup listeners and DbQueries.computeTotals can read
	 * and write the form values.
	 */
	Text valueFields[];
	private Text secondaryFields[];
	/**
	 * The second dimension is always 2: [0] is the "否" button and [1] is the "是" button. Both
	 * entries stay null for fields that are not boolean.
	 */
	Button choiceButtons[][], lookupButtons[];
	/**
	 * null when the table has no extra action labels. The layout of rangeButton tests for this.
	 */
	private Button actionButtons[];
    
    // Selection state.
    int selectedColumn=-1, selectedCell[]={-1,-1};
    /**
     * Initialised to an empty string and not otherwise used in this class.
     */
    String  mode="";
    
    private Composite bottomPanel;

    // Data grid controls and detail selection bindings.
    Table detailTable;
    /**
     * Grid of detail entry fields indexed [row][column]. The focus helpers, shiftRowsDown,
     * clearRow and applyLookup take a grid of this shape.
     */
    Text [][] detailFields;
    
    // detail rows shown at start
    int pageSize=10;
    

	/**
	 * colorWidth, toolkitWidth, windowWidth, filter, brorrow and printMode are accepted but not
	 * read in this body. The parent shell is used as the owner of mainShell, is passed to the
	 * lookup and search listeners, and is re-enabled at the end.
	 */
	public ReportWindow(Shell shell, final String title, Connection conn, String tableName, 
			String masterTableName, double colorWidth, double toolkitWidth, double windowWidth ,
				boolean filter, boolean brorrow, boolean printMode) {
			this.conn = conn;
			this.tableName = tableName;
			this.masterTableName = masterTableName;
			// get visible columns
			String tableData[]=DbQueries.getFormColumnDefs(this.tableName);
			String tbName=this.tableName;
			// Each filter entry is {column, low, high}. Here both bounds are the configured stock
			// id, which limits the rows to one stock.
			Vector vFilter=new Vector();
			// These are prefix tests, so "d_matr_out" and "d_matr_outb" both match this first
			// branch. Tables with none of the three prefixes get an empty filter.
			if(tbName.startsWith("d_matr")){
				vFilter.addElement(new String[]{"stk_id", 
					DatabaseManager.configHolder.getStockId(), DatabaseManager.configHolder.getStockId()});
			}
			else if(tbName.startsWith("d_mpd_in")){
				vFilter.addElement(new String[]{"stk_id", 
					DatabaseManager.configHolder.getStockId(), DatabaseManager.configHolder.getStockId()});
			}
			else if(tbName.startsWith("d_mpd_io")){
				// The "d_mpd_io" tables filter on stk_id2 rather than stk_id.
				vFilter.addElement(new String[]{"stk_id2", 
					DatabaseManager.configHolder.getStockId(), DatabaseManager.configHolder.getStockId()});
			}
			// A final copy, so the same vector can be handed to filterEditableColumns.
			final Vector finalVFilter=vFilter;
			// get columns of table
			columnDefs=DbQueries.loadColumnMetadata(conn, this.tableName, tableData);
			// The order matters: columnDefs must be loaded before it can be filtered into
			// queryColumns, and queryColumns is needed to build whereClause.
			queryColumns=DbQueries.filterEditableColumns(columnDefs, finalVFilter);
			// build condition
			whereClause=DbQueries.buildWhereClause(this.tableName, queryColumns);
			// get table rows
			 rows=DbQueries.loadWithProgress(conn, this.tableName, columnDefs, whereClause);
			// move to last row
			this.selectedRow=(rows.size()>0)?rows.size()-1:0;
			// get PK
			keyValues=DbQueries.rowValuesAt(columnDefs, rows, selectedRow);
			// get result defs
			 resultRows=DbQueries.fetchRecordValues(conn, this.tableName, columnDefs, keyValues);
			// When no record values are found, construction stops before any widget exists. The
			// return also skips the shell.setEnabled(true) call at the end of the constructor.
			if(resultRows.size()==0){
				System.err.println(tableName+" get vResult size=0");
				return;
			}
			// Every per-field widget array is sized from resultRows, while refreshValueFields
			// loops over columnDefs. The two vectors must therefore have the same length;
			// otherwise the window is not built.
			if(columnDefs.size()!=resultRows.size()){
				System.err.println(tableName+" "+columnDefs.size()+" "+resultRows.size());
				return;
			}
			/*--------判斷顯示告示項目 --------*/
			String tbNameLimit=this.tableName;
			// Exact name matches choose extra print buttons. "d_matr_out" gets none, and so does
			// any other table name.
			Vector actionItems=new Vector();
			if(tbNameLimit.equals("d_matr_out")){
				// no extra buttons
			}else if(tbNameLimit.equals("d_mpd_in")){
				actionItems.addElement("列印入庫單");
			}else if(tbNameLimit.equals("d_mpd_io")){
				actionItems.addElement("列印調撥單");
			}
			final Vector buttonTitles=actionItems;
			// When the array is null, rangeButton spans the full row of buttonPanel.
			if(actionItems.size()==0)this.actionButtons=null;
			else this.actionButtons=new Button[actionItems.size()];

			//get show recordset's master settings
			String masterColumnDefs[]=DbQueries.getFormColumnDefs(this.masterTableName);
			// masterRows holds the column metadata of masterTableName. buildColumnLabels later
			// turns it into the detail-table headers.
			masterRows=DbQueries.loadColumnMetadata(conn, this.masterTableName, masterColumnDefs);
			// summaryRows depends on both column sets and on keyValues, so it must be loaded after
			// the current record's key is known.
			summaryRows=DbQueries.fetchSequencedRows(conn, this.masterTableName, masterRows, columnDefs, keyValues);

			try {
				display = Display.getDefault();
				// The shell is a child of the caller's shell, with close, minimise, maximise and
				// resize controls.
				mainShell = new Shell(shell, SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);

				// A single hand cursor is shared by every button and toolbar in the window.
				cursor=new Cursor(display,SWT.CURSOR_HAND);

				 // 取第一個螢幕大小
				int shell_width=Math.round(display.getMonitors()[0].getBounds().width);
				// The size comes from the first monitor only: its full width and 90% of its
				// height.
				int shell_height=(int) Math.round(display.getMonitors()[0].getBounds().height * 0.9);
				// 阻止 shell開太小
				int min_h=1024, min_y=768;
				// The size is raised to at least 1024 by 768. For example, a 1280x1024 monitor
				// gives 1280 by round(921.6)=922, and a 1366x768 monitor gives 1366 by 768 because
				// 691 is raised to the minimum.
				shell_width=(shell_width<min_h)? min_h: shell_width;
				shell_height=(shell_height<min_y)? min_y : shell_height;

				final int shell_size[]={shell_width, shell_height};
				mainShell.setLayout(new GridLayout(1, false));
				mainShell.setSize( shell_size[0], shell_size[1]);
				// 置中校正
				int shift_x=Math.max(0, (display.getMonitors()[0].getBounds().width-shell_size[0])/2);
				int shift_y=Math.max(0, (display.getMonitors()[0].getBounds().height-shell_size[1])/2);
				mainShell.setBounds(display.getMonitors()[0].getBounds().x+shift_x, 
						display.getMonitors()[0].getBounds().y+shift_y,	shell_size[0], shell_size[1]);
				mainShell.setBackground(new Color(display, new RGB(0 , 64, 0)));
				mainShell.setText(title);

				
				// 3段的layout
				mainShell.setLayout(new FillLayout(SWT.HORIZONTAL));
				// Each setLayout call replaces the one before, so this two-column GridLayout is
				// the one in effect. Column 1 holds contentPanel, column 2 holds detailPanel, and
				// toolGroup spans both columns underneath.
				GridLayout gridLayout_4 = new GridLayout();
				gridLayout_4.horizontalSpacing = 0;
				gridLayout_4.verticalSpacing = 0;
				gridLayout_4.marginBottom = 0;
				gridLayout_4.marginLeft = 0;
				gridLayout_4.marginRight = 0;
				gridLayout_4.marginTop = 0;
			    gridLayout_4.numColumns = 2;
				mainShell.setLayout(gridLayout_4);
				GridData gridData_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				mainShell.setLayoutData(gridData_3);

				//  資料table 部份
				contentPanel = new Composite(mainShell, SWT.NONE);
				// contentPanel is the left column of the shell grid. It stacks tablePanel above
				// buttonPanel with zero spacing.
				contentPanel.setLayout(new GridLayout(1, false));
				contentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				contentPanel.setBackground(new Color(display, new RGB(206 , 206, 255)));
				GridLayout gridLayout6 = new GridLayout();
				gridLayout6.horizontalSpacing = 0;
				gridLayout6.verticalSpacing = 0;
				gridLayout6.marginBottom = 0;
				gridLayout6.marginLeft = 0;
				gridLayout6.marginRight = 0;
				gridLayout6.marginTop = 0;
				gridLayout6.numColumns = 1;
				contentPanel.setLayout(gridLayout6);
				// 資料子面板
				tablePanel = new Composite(contentPanel, SWT.NONE);
				tablePanel.setLayout(new GridLayout(1, false));
				tablePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				tablePanel.setBackground(new Color(display, new RGB(206 , 206, 255)));

				GridLayout gridLayout_1 = new GridLayout();
				gridLayout_1.horizontalSpacing = 0;
				gridLayout_1.verticalSpacing = 0;
				gridLayout_1.marginBottom = 0;
				gridLayout_1.marginLeft = 0;
				gridLayout_1.marginRight = 0;
				gridLayout_1.marginTop = 0;
				gridLayout_1.numColumns = 1;
				tablePanel.setLayout(gridLayout_1);

				// 資料table
				mainTable = new Table(tablePanel, SWT.VIRTUAL | SWT.CHECK | SWT.SINGLE | SWT.H_SCROLL | SWT.FULL_SELECTION|SWT.BORDER);
				// The second setLayoutData call below replaces this GridData. Rows are added as
				// real items by reloadMainTable even though the table is VIRTUAL.
				GridData gridData_4 = new GridData(GridData.FILL_BOTH);
				mainTable.setLayoutData( gridData_4 );
				mainTable.setBackground(new Color(display, new RGB(255 , 255, 208)));
				mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				mainTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

				// 取得 column settings
				Vector columnDescription= DbQueries.selectedColumnHeaders(this.tableName, columnDefs);//取出欄標題

				// 初始化 select 清單 table, column widths 佔 35%
				TableColumn columns[]=new TableColumn[columnDescription.size()] ;
				
				// build columns
				for ( int i=0, n=columns.length; i<n; i++ ) {	
					// The loop index is copied into a final variable so the listener created in
					// this iteration is bound to its own column.
					final int column=i;
					String column_name=((String[]) columnDescription.get(i))[0];// column
					String column_type=((String[]) columnDescription.get(i))[1];// column type
					
					// Column types that start with int, num or float are right-aligned. The detail
					// table tests with contains instead of startsWith.
					if(column_type.startsWith("int") || column_type.startsWith("num") || column_type.startsWith("float")){
						columns[i] = new TableColumn( mainTable, SWT.RIGHT );
					}else{
						columns[i] = new TableColumn( mainTable, SWT.LEFT );
					}
					columns[i].setResizable( true );
					columns[i].setText( column_name );
					// Each column initially gets an equal share of 35% of the shell width. For
					// example, 1280*0.35/7 = 64 pixels for 7 columns. packColumns later resizes
					// every resizable column to fit its content.
					columns[i].setWidth((int) ( shell_size[0]*0.35/columns.length ) );

					// event listener
					ColumnSortListener columnSortListener=new ColumnSortListener(this, column);
					// Headers containing "|" get neither a tooltip nor a sort listener, so
					// clicking them does nothing.
					if ( !columns[i].getText().contains("|")) {
						// The tooltip text is fixed from dir at build time. dir starts at SWT.UP,
						// so the first text is used.
						columns[i].setToolTipText( ((dir==SWT.UP) ? "順向" : "逆向")+"排序" );
						columns[i].addListener(SWT.Selection, columnSortListener);  // 對標題按下去會有的動作
					}
				}

				// table設定 header, lines
				mainTable.setSortColumn( columns[0] );
				// Only the sort indicator is set here, showing the first column as ascending. The
				// order of the rows comes from the query.
				mainTable.setSortDirection( SWT.UP );
				
				mainTable.setFont(DatabaseManager.fontRegistry.getFont(12));
				mainTable.setHeaderVisible( true );
				mainTable.setLinesVisible( true );

				// table listeners
				mainTable.addListener(SWT.SetData, new TableRowLoader(this));
				// Each of the four listeners gets this window and works on its fields. They handle
				// item data requests, row height, row selection and custom erasing.
				mainTable.addListener(SWT.MeasureItem,new RowHeightListener(this) );
				mainTable.addListener(SWT.Selection, new RowSelectListener(this));
				mainTable.addListener(SWT.EraseItem, new TableCustomDrawListener(this));
				
				// 以下為按鈕區
				buttonPanel = new Composite(contentPanel,SWT.NONE);
				// buttonPanel spans 3 columns in its GridData while its parent contentPanel has
				// only 1.
				buttonPanel.setLayout(new GridLayout(1, false));
				buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1));
				buttonPanel.setBackground(new Color(display, new RGB(255 , 255, 208)));
				GridLayout gridLayout2=new GridLayout();
				gridLayout2.horizontalSpacing = 2;
				gridLayout2.verticalSpacing = 0;
				gridLayout2.marginBottom = 0;
				gridLayout2.marginLeft = 0;
				gridLayout2.marginRight = 0;
				gridLayout2.marginTop = 0;
				// There are three columns: select all, deselect all and invert take the first row.
				// The range button and any action buttons follow on the next row.
				gridLayout2.numColumns=3;
				buttonPanel.setLayout(gridLayout2);

				// button
				this.selectAllButton = new Button(buttonPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				selectAllButton.setLayoutData( gridData_1 );
				selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				selectAllButton.setImage( DatabaseManager.imageRegistry.getImageByName("Select") );
				selectAllButton.setText("全選");
				selectAllButton.setCursor(cursor);
				// event adapter
				SelectAllAdapter selectAllAdapter=new SelectAllAdapter(this);
				selectAllButton.addSelectionListener(selectAllAdapter);

				this.deselectAllButton = new Button(buttonPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				deselectAllButton.setLayoutData( gridData_2 );
				deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				deselectAllButton.setImage( DatabaseManager.imageRegistry.getImageByName("Stop") );
				deselectAllButton.setText("全不選");
				deselectAllButton.setCursor( cursor );
				// event adapter 
				DeselectAllAdapter deselectAllAdapter=new DeselectAllAdapter(this);
				deselectAllButton.addSelectionListener(deselectAllAdapter);

				this.invertSelectionButton = new Button(buttonPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_15 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				invertSelectionButton.setLayoutData( gridData_15 );
				invertSelectionButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				invertSelectionButton.setImage( DatabaseManager.imageRegistry.getImageByName("Return"));
				invertSelectionButton.setText("反向選");
				invertSelectionButton.setCursor(cursor);
				// event
				InvertSelectionAdapter invertSelectionAdapter=new InvertSelectionAdapter(this);
				invertSelectionButton.addSelectionListener(invertSelectionAdapter);

				this.rangeButton=new Button(buttonPanel,SWT.PUSH | SWT.BORDER);
				// The span is 3 with no action buttons. With one action button the span is 1, so
				// the range button and the print button share the second row.
				GridData gridData_10 = new GridData(SWT.FILL, SWT.FILL, true, true, (actionButtons==null)?3:1, 1);
				rangeButton.setLayoutData( gridData_10 );
				rangeButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				rangeButton.setImage( DatabaseManager.imageRegistry.getImageByName("Range"));
				rangeButton.setText("顯示範圍");
				rangeButton.setCursor(cursor);
				// event

				ReloadAdapter reloadAdapter=new ReloadAdapter(this);
				// The range button reloads through ReloadAdapter with this window.
				rangeButton.addSelectionListener( reloadAdapter );

				// 其他按鈕
				if(actionButtons!=null){
					// There is one button per label in buttonTitles, and the index i is the same
					// in both.
					for(int i=0;i<actionButtons.length;i++){
						final String actionEvent=(String) buttonTitles.get(i);
						actionButtons[i]=new Button(buttonPanel,SWT.PUSH | SWT.BORDER);
						GridData gridData=new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
						actionButtons[i].setLayoutData( gridData );
						actionButtons[i].setFont(DatabaseManager.fontRegistry.getFont(12));
						// The icon depends only on whether the label contains "匯入".
						actionButtons[i].setImage((actionEvent.contains("匯入"))? 
								DatabaseManager.imageRegistry.getImageByName("Excel"): DatabaseManager.imageRegistry.getImageByName("Call") );
						actionButtons[i].setText(actionEvent);
						actionButtons[i].setCursor(cursor);
						// The label itself is handed to the listener, which can use it to tell the
						// actions apart.
						actionButtons[i].addSelectionListener(new PrintSelectionListener(this, actionEvent));
					}
				}
				
				// detail
				this.detailPanel = new Composite(mainShell, SWT.NONE);
				// detailPanel is the right column of the shell grid. It stacks inputPanel,
				// bottomPanel and toolPanel.
				this.detailPanel.setLayout(new GridLayout(1, false));
				this.detailPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				this.detailPanel.setBackground(new Color(display, new RGB(206 , 206, 255)));
				GridLayout detailLayout = new GridLayout();
				detailLayout.horizontalSpacing = 0;
				detailLayout.verticalSpacing = 0;
				detailLayout.marginBottom = 0;
				detailLayout.marginLeft = 0;
				detailLayout.marginRight = 0;
				detailLayout.marginTop = 0;
				detailLayout.numColumns = 1;
				this.detailPanel.setLayout(detailLayout);

				// 輸入區
				this.inputPanel = new Composite(this.detailPanel, SWT.NONE);
				// inputPanel is created disabled. setEditMode(true) is the only method here that
				// enables it.
				this.inputPanel.setLayout(new GridLayout(1, false));
				this.inputPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
				this.inputPanel.setBackground(new Color(display, new RGB(206 , 206, 255)));
				GridLayout iLayout = new GridLayout();
				iLayout.horizontalSpacing = 3;
				iLayout.verticalSpacing = 3;
				iLayout.marginBottom = 0;
				iLayout.marginLeft = 0;
				iLayout.marginRight = 0;
				iLayout.marginTop = 0;
				// Every field row fills exactly these 7 cells: label, value label, value field
				// span, two choice buttons when boolean, a secondary field when auto-filled, and
				// the lookup button.
				iLayout.numColumns = 7;
				inputPanel.setLayout(iLayout);
				inputPanel.setEnabled(false);

				// 欄位名稱
				this.fieldLabels=new Label[resultRows.size()];
				// All six arrays share the length of resultRows, which the earlier check made
				// equal to columnDefs.size().
				this.valueLabels=new Label[resultRows.size()];
				this.valueFields=new Text[resultRows.size()];
				this.secondaryFields=new Text[resultRows.size()];
				this.lookupButtons=new Button[resultRows.size()];
				// Rows for non-boolean fields keep null entries here. refreshValueFields checks
				// for null before touching them.
				this.choiceButtons=new Button[resultRows.size()][2]; 
				for ( int i=0; i <resultRows.size(); i++ ) {
					final int row=i;
					String[] columnDescriptions=(String[]) resultRows.get(i);
					// The filter type comes from columnDefs element [6] and the auto-fill column
					// from element [13], while the lookup table and value come from the resultRows
					// entry.
					final String filterType=((String[]) columnDefs.get(i)) [6];
					final String autoFillColumn=((String[])columnDefs.get(i))[13];
					final String pkTableName=columnDescriptions[4];
					final String pkValue=columnDescriptions[5];
					this.fieldLabels[i]=new Label(inputPanel,SWT.CENTER); // label 名稱
					this.fieldLabels[i].setText(columnDescriptions[0]);
					this.fieldLabels[i].setFont( DatabaseManager.fontRegistry.getFont( 8 ) );
					this.fieldLabels[i].setForeground(new Color(display, new RGB(255 , 0, 0)));
					this.fieldLabels[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
					this.fieldLabels[i].setBackground(inputPanel.getBackground());

					this.valueLabels[i]=new Label(inputPanel,SWT.LEFT); //label 值
					this.valueLabels[i].setText(columnDescriptions[1]);
					this.valueLabels[i].setFont( DatabaseManager.fontRegistry.getFont( 12 ) );
					this.valueLabels[i].setBackground(
							new Color(display, new RGB(0 , 255, 0)));
					this.valueLabels[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

					// value set
					boolean logicField=(pkValue.contains("0=否,1=是") || pkValue.contains("N=否,Y=是"))? 
							true: false;
					// A field counts as boolean when its lookup value contains either option list.
					// The "0=否,1=是" list gives radio buttons and the other list gives check boxes.
					final boolean boolField=logicField;
					boolean hasAutoFill=(autoFillColumn.length()>0)?true:false;
					// column length from definition, capped at 25
					int formDefinedLength = Integer.valueOf(
							((String[]) columnDefs.get(i))[4]).intValue();
					// The text limit is the defined length capped at 25: a length of 40 gives 25
					// and a length of 10 gives 10. A non-numeric length makes Integer.valueOf
					// throw, and the outer catch then ends construction.
					int fillLength=(formDefinedLength>=25)? 25: formDefinedLength;
					// value
					valueFields[i]=new Text(inputPanel,SWT.BORDER); 
					GridData gridData=new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
					// The span keeps every row at 7 cells. Boolean with auto-fill is 1+1+1+2+1+1,
					// boolean alone is 1+1+2+2+1, auto-fill alone is 1+1+3+1+1, and neither is
					// 1+1+4+1.
					gridData.horizontalSpan=(boolField)?(hasAutoFill?1:2):(hasAutoFill?3:4);
					valueFields[i].setLayoutData(gridData);
					// Boolean fields accept a single character, such as 0, 1, N or Y.
					valueFields[i].setTextLimit((boolField)?1:fillLength);
					valueFields[i].setFont(DatabaseManager.fontRegistry.getFont(12));
					valueFields[i].setText(columnDescriptions[2]);
					if(boolField){
						// Clearing the lookup table entry makes displayLookup below false, so the
						// lookup button of a boolean field stays hidden.
						columnDescriptions[4]="";
						// 加 button 
						for(int j=0;j<=1;j++){
							final int value=j;
							this.choiceButtons[i][j]=
								new Button(inputPanel,
										(pkValue.contains("0=否,1=是"))?SWT.RADIO:SWT.CHECK );
							choiceButtons[i][j].setLayoutData(
									new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
							choiceButtons[i][j].setFont( DatabaseManager.fontRegistry.getFont( 14 ) );
							choiceButtons[i][j].setText((j==0)?" 否 ":" 是 ");
							choiceButtons[i][j].setCursor(cursor);
							// A stored value of "0" or "N" selects button 0, and a value of "1" or
							// "Y" selects button 1. Any other value leaves both unselected.
							// refreshValueFields repeats this same test.
							if(columnDescriptions[2].equals(String.valueOf(j)) || 
									(j==0 && columnDescriptions[2].equals("N")) ||	
										(j==1 && columnDescriptions[2].equals("Y"))){
								choiceButtons[i][j].setSelection(true);
							}
							else{
								choiceButtons[i][j].setSelection(false);
							}
							// click listener
							choiceButtons[i][j].addSelectionListener(new YesNoSelector(this, value, row, pkValue));
						}
					}// end of bolField

					
					// 連結到的<欄位>
					if(autoFillColumn.length()>0){
						// for multi-part value
						this.secondaryFields[i]=new Text(inputPanel,SWT.NONE); 
						// The secondary field is created only when an auto-fill column exists.
						// Otherwise secondaryFields[i] stays null, and refreshValueFields checks
						// for that.
						GridData secondaryData=new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
						secondaryFields[i].setLayoutData(secondaryData);
						// The secondary field shows the related value and is limited to 6
						// characters. It takes the panel background so it looks like a label.
						secondaryFields[i].setTextLimit(6);
						secondaryFields[i].setFont(DatabaseManager.fontRegistry.getFont(12));
						secondaryFields[i].setText(columnDescriptions[3]);
						secondaryFields[i].setBackground( inputPanel.getBackground() );
						secondaryFields[i].setForeground(new Color(display, new RGB(255 , 0, 0)));
					}//end of multi-part value

					// 按鈕
					lookupButtons[i]=new Button(inputPanel,SWT.PUSH | SWT.BORDER);
					// The button is always created so every row keeps its 7 cells. A hidden button
					// still takes its grid cell, because its GridData is not excluded.
					GridData lookupData=new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1);
					lookupButtons[i].setLayoutData(lookupData);
					lookupButtons[i].setFont( DatabaseManager.fontRegistry.getFont( 12 ) );
					lookupButtons[i].setCursor(cursor);
					boolean displayLookup=(columnDescriptions[4].length()>0)?true:false;
					if(displayLookup){
							// A lookup table named "call_id" gets the Search icon, and any other
							// table gets the choice icon.
							if(columnDescriptions[4].equals("call_id")){
								lookupButtons[i].setImage( DatabaseManager.imageRegistry.getImageByName("Search"));
							}else{
								lookupButtons[i].setImage( DatabaseManager.imageRegistry.getImageByName("choice"));
							}
							lookupButtons[i].setVisible(true);
					}else {
							lookupButtons[i].setVisible(false);
					}
					// The listener is added even to hidden buttons. It receives the lookup table,
					// the lookup value, the parent shell and the field row.
					lookupButtons[i].addSelectionListener(new LookupClickListener(this, pkTableName, pkValue, shell, row));

					// event
					FieldFocusListener focusListener=new FieldFocusListener(this, row);
					InputFilter inputFilter=new InputFilter(this, filterType);
					KeyNavigator keyNavigator=new KeyNavigator(this, row);
					valueFields[i].addKeyListener(keyNavigator);
					valueFields[i].addFocusListener(focusListener);
					valueFields[i].addVerifyListener(inputFilter);
				}
			
				// 明細區
				bottomPanel = new Composite(this.detailPanel, SWT.NONE);
				// bottomPanel takes the remaining height of detailPanel between the form and the
				// tool buttons.
				bottomPanel.setLayout(new GridLayout(1, false));
				bottomPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				bottomPanel.setBackground(new Color(display, new RGB(206 , 206, 255)));
				GridLayout blayout = new GridLayout();
				blayout.horizontalSpacing = 3;
				blayout.verticalSpacing = 3;
				blayout.marginBottom = 0;
				blayout.marginLeft = 0;
				blayout.marginRight = 0;
				blayout.marginTop = 0;
				blayout.numColumns = 1;
				bottomPanel.setLayout(blayout);
				// 明細table
				detailTable = new Table(bottomPanel, SWT.VIRTUAL | SWT.CHECK | SWT.SINGLE | SWT.H_SCROLL | SWT.FULL_SELECTION|SWT.BORDER);
				// As in mainTable, the layout data is replaced just below, and rows are added as
				// real items by fillDetailTable.
				GridData gridData = new GridData(GridData.FILL_BOTH);
				detailTable.setLayoutData( gridData );
				detailTable.setBackground(new Color(display, new RGB(255 , 255, 208)));	
				detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

				// 取得 column settings
				Vector detailColumnDescription= DbQueries.buildColumnLabels(masterRows);//取出欄標題
				
				// 初始化 select 清單 table, column widths 佔 65%
				TableColumn detailColunms[]=new TableColumn[detailColumnDescription.size()] ;
				
				// build columns
				for ( int i=0, n=detailColunms.length; i<n; i++ ) {				
					// Headers and their types come from buildColumnLabels applied to masterRows.
					String column_name=(((String[]) detailColumnDescription.get(i))[0]);// column
					String column_type=(((String[]) detailColumnDescription.get(i))[1]);// column type
					
					// A type that contains int, num or float anywhere makes the column
					// right-aligned.
					if(column_type.contains("int") || column_type.contains("num") || column_type.contains("float")){
						detailColunms[i] = new TableColumn( detailTable, SWT.RIGHT );
					}else{
						detailColunms[i] = new TableColumn( detailTable, SWT.LEFT );
					}
					detailColunms[i].setResizable( true );
					// A leading marker symbol is removed from the header text and shown as an icon
					// instead. The symbols ※ and ㊣ map to the M_x and M_ok images.
					if(column_name.contains("※")){
						column_name=column_name.replace("※", "");
						detailColunms[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
					}//新增註記
					else if(column_name.contains("㊣")){
						column_name=column_name.replace("㊣", "");
						detailColunms[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
					}//新增註記
					detailColunms[i].setText( column_name );
					// Columns start with equal shares of 65% of the shell width. For example,
					// 1280*0.65/5 = 166 pixels for 5 columns. packColumns then resizes them to
					// fit.
					detailColunms[i].setWidth((int) ( shell_size[0]*0.65/detailColunms.length ) );
				}

				detailTable.setFont(DatabaseManager.fontRegistry.getFont(12));
				detailTable.setHeaderVisible( true );
				detailTable.setLinesVisible( true );

				// table listeners
				detailTable.addListener(SWT.SetData, new TableRowRefresher(this));
				// Both listeners receive this window, for item data requests and row height.
				detailTable.addListener(SWT.MeasureItem,new RowHeightAdjuster(this) );


				// 明細表格高度
				if(summaryRows.size() >= pageSize){
					// This count matters only until fillDetailTable runs after open. That method
					// removes all items and adds one per row of summaryRows.
					detailTable.setItemCount(pageSize); 
				}//end of if pageSize 
							
				// toolPanel is the bar of detail-edit buttons under the grid. Its background
				// colour also signals the mode, as setEditMode shows.
				this.toolPanel = new Composite(this.detailPanel,SWT.NONE);
				toolPanel.setLayout(new GridLayout(1, false));
				toolPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
				toolPanel.setBackground(new Color(display, new RGB(0 , 128, 128)));
				GridLayout layout2=new GridLayout();
				layout2.horizontalSpacing = 5;
				layout2.verticalSpacing = 0;
				layout2.marginBottom = 0;
				layout2.marginLeft = 0;
				layout2.marginRight = 0;
				layout2.marginTop = 0;
				// Eight buttons in 4 columns give two rows: insert, delete, keyboard and up, then
				// edit, discard, save and down.
				layout2.numColumns=4;
				toolPanel.setLayout(layout2);

				// button
				this.insertRowButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_16 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				insertRowButton.setLayoutData( gridData_16 );
				insertRowButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				insertRowButton.setImage( DatabaseManager.imageRegistry.getImageByName("Row_insert") );
				insertRowButton.setText("插入一行");
				insertRowButton.setCursor(cursor);
				// Insert and delete, like the other detail-edit buttons here, start disabled.
				// setEditMode(true) enables them.
				insertRowButton.setEnabled(false);
				InsertRowListener insertRowListener=new InsertRowListener(this);
				insertRowButton.addSelectionListener(insertRowListener);

				// button 
				this.deleteRowButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_13 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				deleteRowButton.setLayoutData( gridData_13 );
				deleteRowButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				deleteRowButton.setImage( DatabaseManager.imageRegistry.getImageByName("Row_delete") );
				deleteRowButton.setText("刪除行");
				deleteRowButton.setCursor(cursor);
				deleteRowButton.setEnabled(false);
				DeleteRowListener deleteRowListener=new DeleteRowListener(this);
				deleteRowButton.addSelectionListener(deleteRowListener);

				// button 
				keyboardButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_8 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				keyboardButton.setLayoutData( gridData_8 );
				keyboardButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				keyboardButton.setImage( DatabaseManager.imageRegistry.getImageByName("keyboard_icon"));
				keyboardButton.setCursor(cursor);
				keyboardButton.setEnabled(false);
				// The keyboard button's listener also gets the parent shell.
				SearchListener keyboardListener=new SearchListener(this, shell);
				keyboardButton.addSelectionListener(keyboardListener);

				// button 
				this.upButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_5 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				upButton.setLayoutData( gridData_5 );
				upButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				upButton.setImage( DatabaseManager.imageRegistry.getImageByName("arrow_up") );
				upButton.setText("上");
				upButton.setCursor(cursor);
				upButton.setEnabled(false);
				PrevFieldListener upButtonListener=new PrevFieldListener(this);
				upButton.addSelectionListener(upButtonListener);

				// button 修改
				this.editButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_11 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				editButton.setLayoutData( gridData_11 );
				editButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				editButton.setImage( DatabaseManager.imageRegistry.getImageByName("modify"));
				editButton.setText("編輯");
				editButton.setCursor(cursor);
				// Edit is the only tool button enabled in view mode. setEditMode keeps it opposite
				// to the other seven.
				editButton.setEnabled(true);
				EditListener editListener=new EditListener(this);
				editButton.addSelectionListener(editListener);

				// button 不存檔[放棄編輯]
				this.discardButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_12 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				discardButton.setLayoutData( gridData_12 );
				discardButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				discardButton.setImage( DatabaseManager.imageRegistry.getImageByName("Nosave"));
				discardButton.setText("不存檔");
				discardButton.setCursor(cursor);
				discardButton.setEnabled(false);
				// Discarding is handled by RefreshListener.
				RefreshListener refreshListener=new RefreshListener(this);
				discardButton.addSelectionListener(refreshListener);

				// button
				this.saveButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_9 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				saveButton.setLayoutData( gridData_9 );
				saveButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				saveButton.setImage( DatabaseManager.imageRegistry.getImageByName("Save") );
				saveButton.setText("存檔");
				saveButton.setCursor(cursor);
				saveButton.setEnabled(false);
				SaveSelectionListener saveSelectionListener=new SaveSelectionListener(this);
				saveButton.addSelectionListener(saveSelectionListener);

				// button
				this.downButton = new Button(toolPanel,SWT.PUSH | SWT.BORDER);
				GridData gridData_14 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				downButton.setLayoutData( gridData_14 );
				downButton.setFont(DatabaseManager.fontRegistry.getFont(12));
				downButton.setImage( DatabaseManager.imageRegistry.getImageByName("arrow_down") );
				downButton.setText("下");
				downButton.setCursor(cursor);
				downButton.setEnabled(false);
	
				NavigationSelectionListener navigationSelectionListener=new NavigationSelectionListener(this);
				// The down button uses NavigationSelectionListener, while the up button uses
				// PrevFieldListener.
				downButton.addSelectionListener(navigationSelectionListener);

				//底部工具列項目
				String toolbarTitle[]={"整理", "往上", "往下", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔", "離開"};
				// Icons are matched to toolbarTitle by index, so the two arrays must stay in the
				// same order with 11 entries each.
				Image imageicon[]={
						DatabaseManager.imageRegistry.getImageByName("Reflush"),DatabaseManager.imageRegistry.getImageByName("arrow_up"), DatabaseManager.imageRegistry.getImageByName("arrow_down"),
						DatabaseManager.imageRegistry.getImageByName("Page_up"), DatabaseManager.imageRegistry.getImageByName("Page_down"),
						DatabaseManager.imageRegistry.getImageByName("Page_top"), DatabaseManager.imageRegistry.getImageByName("Page_bott"),
						DatabaseManager.imageRegistry.getImageByName("Plus"),DatabaseManager.imageRegistry.getImageByName("Delete24"),
						DatabaseManager.imageRegistry.getImageByName("Excel"),DatabaseManager.imageRegistry.getImageByName("Quit")};

				// 底部工具列
				toolGroup = new Group(mainShell, SWT.NONE);
				// toolGroup spans both shell columns at the bottom. Its 11 layout columns match
				// the 11 toolbars created below.
				toolGroup.setLayout(new GridLayout(1, false));
				toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
				GridLayout layout3=new GridLayout();
				layout3.numColumns=11; // 按鈕數目
				toolGroup.setLayout(layout3);
				toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree2"));
				toolBars=new ToolBar[11]; // 11 button
				for ( int i=0; i< toolBars.length; i++ ) { // 11欄
					toolBars[i] = new ToolBar(toolGroup, SWT.FLAT);
					toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
					toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
					toolBars[i].setBackground(new Color(display, new RGB(255 , 128, 64)));
					toolBars[i].setCursor(cursor);
					ToolItem item = new ToolItem(toolBars[i], SWT.PUSH);
					item.setText(toolbarTitle[i]);
					item.setImage(imageicon[i]);
					// 底部工具列按鈕事件監聽
					ToolbarSelectionListener toolbarSelectionListener=new ToolbarSelectionListener(this, item, title);
					item.addSelectionListener(toolbarSelectionListener);
				}

				// The Traverse listener on the shell is given this window.
				mainShell.addListener(SWT.Traverse, new EventVetoListener(this)); // 主面板

				// The shell is opened before the tables are filled. The reloads then also pack the
				// columns to their content.
				mainShell.open();
				// refresh main table
				reloadMainTable();
				// refresh detail table
				reloadDetailTable();

				// main window shell loop
				while ( !mainShell.isDisposed( ) ) {// loop 1
					// This is the standard SWT read-and-dispatch loop. The constructor blocks here
					// until mainShell is disposed.
					if ( !display.readAndDispatch( ) ) display.sleep( );
				}
			}catch ( Exception e ) {// Exception loop 1
				// The class and method name are logged with the exception. Construction then falls
				// through to re-enabling the parent shell.
				System.err.println(SqlUtil.getClassName()+"." 
					+ Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " + e);
			}
		// The parent shell passed in is re-enabled after the window closes or after an exception.
		shell.setEnabled(true);
		}

	private void packColumns(Table table) {
		 // Every column in this class is created resizable, so this packs all of them and replaces
		 // the percentage widths with content widths.
		 for ( TableColumn column:table.getColumns() ) {
			 if ( column.getResizable() ) {
					column.pack();
				}
			 }//end of for
	}
	
	//mainTable 重新整理
	final void reloadMainTable(){
		// All items are removed first. Redraw is then suspended while one item is created per
		// element of rows.
		mainTable.removeAll( );
		mainTable.setRedraw(false);
		// The flag makes only the first row whose key matches keyValues become the selection.
		boolean changedColor=false;
		
		for(int i=0;i<rows.size();i++){
			TableItem item=new TableItem(mainTable, SWT.NONE);
			item.setText((String[]) rows.get(i));
			
			// 回到上次 mainTable 選定的 row
			if((!changedColor) && keyValues.size()>0 && DbQueries.rowMatchesTable(columnDefs, keyValues, mainTable, i)){
				// If no row matches keyValues, selectedRow keeps its previous value, which starts
				// as the last row index.
				selectedRow=i;
				changedColor=true;
			}
		}//end of for
		mainTable.setRedraw(true);
		// Scrolls the chosen row to the top and selects it. With rows empty, selectedRow is 0 on a
		// table with no items.
		mainTable.setTopIndex(selectedRow);
		mainTable.setSelection(selectedRow);
		
		// pack
		packColumns(mainTable);
	}

	//detailTable 重新整理
	final void reloadDetailTable(){
		// Refills the detail grid from summaryRows as it currently stands.
		fillDetailTable(summaryRows);
	}//end of detailTable

	//detailTable 重新整理
	final void fillDetailTable(Vector vDetails){
        // Any Vector of String[] rows can be shown here; each element becomes one item.
        detailTable.removeAll();
        detailTable.setRedraw(false);
        for(int i=0;i<vDetails.size();i++){
            TableItem item=new TableItem(detailTable, SWT.NONE);
            item.setText((String[]) vDetails.get(i));
            // 指定欄標題名稱, 數量/單價/金額 顏色顯示
            for(int j=0; j< detailTable.getColumnCount(); j++){
                // Headers are matched by text: an exact "數量" is blue, an exact "單價" is purple, and
                // any header containing "金額" is red. A new Color is created for each matching
                // cell.
                if ( detailTable.getColumn(j).getText().equals("數量") ){
                    item.setForeground(j,new Color(display, new RGB(0 , 0, 255)));
                }else if( detailTable.getColumn(j).getText().equals("單價")){
                    item.setForeground(j, new Color(display, new RGB(128 , 0, 128)));
                }else if( detailTable.getColumn(j).getText().contains("金額")){
                    item.setForeground(j, new Color(display, new RGB(255 , 0, 0)));
                }
            }
        }//end of for
        detailTable.setRedraw(true);
        packColumns(detailTable);
	}//end of fillDetailTable

	// detail 編輯狀態
	final void setEditMode(boolean editStatus){
		// Edit mode locks the left list and the bottom toolbar and enables the form and
		// detail-edit buttons. View mode does the reverse. Both branches set every control they
		// touch, so repeated calls leave the same state.
		if(editStatus){
			// SAVE MODE
			detailPanel.setBackground(new Color(display, new RGB(255, 200 , 255)));
			inputPanel.setBackground(new Color(display, new RGB(255, 200 , 255)));
			toolPanel.setBackground(new Color(display, new RGB(255, 0, 0)));
			
			// change button state
			editButton.setEnabled(false);
			contentPanel.setEnabled(false);
			toolGroup.setEnabled(false);
			// detail start
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			discardButton.setEnabled(true);
			saveButton.setEnabled(true);
			keyboardButton.setEnabled(true);
			// 輸入區
			this.inputPanel.setEnabled(true);
			this.insertRowButton.setEnabled(true);
			this.deleteRowButton.setEnabled(true);
		}//end of if save status
		else{ 
			// view mode
			detailPanel.setBackground(new Color(display, new RGB(206 , 206, 255)));
			inputPanel.setBackground(new Color(display, new RGB(206 , 206, 255)));
			toolPanel.setBackground(new Color(display, new RGB(0 , 128, 128)));
			
			// WAIT MODE
			editButton.setEnabled(true);
			
			// detail start
			this.contentPanel.setEnabled(true);
			this.toolGroup.setEnabled(true);
			
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			discardButton.setEnabled(false);
			saveButton.setEnabled(false);
			keyboardButton.setEnabled(false);
			// 輸入區
			inputPanel.setEnabled(false);
			insertRowButton.setEnabled(false);
			deleteRowButton.setEnabled(false);
		}// end of else wait status
		
	}// end of setEditMode
	
	// 移到<第n筆>
	final void moveToRow(int rowNo){
		// rowNo must be a valid item index of mainTable. selectedRow is not changed here;
		// reloadMainTable finds the row again from keyValues.
		mainTable.setTopIndex(rowNo);
		mainTable.select(rowNo);
		mainTable.setSelection(rowNo);
		
		// 更新 PkValue
		keyValues=DbQueries.readTableRow(columnDefs, mainTable, rowNo);
		// 更新 vResult
		this.resultRows=DbQueries.fetchRecordValues(conn, this.tableName, columnDefs, keyValues);
		// 存入value field
		refreshValueFields();
	}//end of movetoRow
	
	// 更新欄位值
	final void refreshValueFields(){
		// The loop runs over columnDefs but indexes resultRows and the widget arrays with the same
		// j. The newly fetched resultRows must have the same length as columnDefs.
		for(int j=0;j<columnDefs.size();j++){
			String[] columnDescriptions=(String[]) resultRows.get(j);
			// 欄位值
			 valueFields[j].setText(columnDescriptions[2]);
			// 旁邊連帶欄位值
			 if(secondaryFields[j]!=null) secondaryFields[j].setText(columnDescriptions[3]);

			 //check button selection
			 for(int i=0;i<=1;i++){
					// Only boolean fields have buttons here. The selection rule is the same as
					// when the buttons were built.
					if(choiceButtons[j][i]!=null){
						 boolean foreignKey=
								 ((columnDescriptions[2].equals(String.valueOf(i)) || 
								  (i==0 && columnDescriptions[2].equals("N")) ||	
								  	(i==1 && columnDescriptions[2].equals("Y"))))?true:false;
							if(foreignKey){
								choiceButtons[j][i].setSelection(true);
							}
							else{
								choiceButtons[j][i].setSelection(false);
							}	
					}//end of choice buttons is enable
				}// end of for 2
			
		}//end of for
	}

	// 移至前一 focus
	final void focusPreviousField(Text[][] fields, int i,int j){
		// Focus first moves left along row i from j-1 to the nearest editable field. Failing that,
		// it goes to the first editable field of row i-1. If i was already 0, it goes to the last
		// enabled valueFields entry. For example, from [2][1] with [2][0] null, focus goes to the
		// first editable field of row 1.
		boolean isEnabled=false, isEditable=false, ready;
		for(int m=j-1;m>=0;m--){
			ready=(fields[i][m]!=null)?true:false;
			isEditable=(ready&&fields[i][m].getEditable())?true:false;
			if(isEditable){
				fields[i][m].setFocus();
				return;
			}
		}//end of same row for

		// previous row, else back to the value fields
		if(--i>=0){
			for(int n=0;n<fields[i].length;n++){
				ready=(fields[i][n]!=null)?true:false;
				isEditable=(ready&&fields[i][n].getEditable())?true:false;
				if(isEditable){
					fields[i][n].setFocus();
					return;
				}////end of if
			}//end of for
			
		}else{
			// At the top row, focus leaves the grid and goes back to the form, searching the value
			// fields from the last one.
			for(int l=valueFields.length-1;l>=0;l--){
				isEnabled=(valueFields[l].getEnabled())?true:false;
				if(isEnabled){
					valueFields[l].setFocus();
					break;
				}////end of if
			}//end of l
		}
	}//end of focusPreviousField


	// 移至下一列同欄
	static void focusBelow(Text fields[][], int i, int j){
		// Only the same column j is searched, downward from row i+1. If no editable field is
		// found, focus stays where it is.
		for(int m=i+1;m<fields.length;m++){
			boolean ready=(fields[m][j]!=null)?true:false;
			boolean isEditable=(ready&&fields[m][j].getEditable())?true:false;
			if(isEditable){
				fields[m][j].setFocus();
				break;
			}
		}//end of for
	}

	// 移至下一個 field
	static void focusNext(Text fields[][], int i, int j){
		// Focus moves right along row i. Failing that, it goes to the first editable field of row
		// i+1. Past the last row nothing happens.
		for(int m=j+1;m<fields[i].length;m++){
			boolean ready=(fields[i][m]!=null)?true:false;
			boolean ev_editable=(ready&&fields[i][m].getEditable())?true:false;
			if(ev_editable){
				fields[i][m].setFocus();
				return;
			}
		}//end of same i row for
		
		if(++i<fields.length){
			for(int n=0;n<fields[i].length;n++){
				boolean ready=(fields[i][n]!=null)?true:false;
				boolean ev_editable=(ready&&fields[i][n].getEditable())?true:false;
				if(ev_editable){
					fields[i][n].setFocus();
					break;
				}
			}//end of nested for
		}
	}

	// 按下需檢查欄[F1]
	final boolean applyLookup(Table formTable,String pkTable, String pValue, 
			final int row, final int j, final Text fields[][]){
		// Returns false only when the lookup-table check below finds no match. The table-specific
		// product fills run first, then the lookup-table and lookup-value fills, and the totals
		// are recomputed on every call.
		boolean verified=true;
		// The text is captured before the table-specific steps below change any fields. The later
		// lookup steps use this captured text.
		String writtenText=fields[row][j].getText();

		// product name 產品名稱
		if((tableName.equals("d_matr_out")||tableName.equals("d_matr_outb")) && formTable==detailTable && j==2){
			String detailPrdId;
			// An empty product id clears three cells, from j to j+2. The product id at column j is
			// cleared together with its name and unit.
			if((detailPrdId=fields[row][j].getText()).length()==0){
				fields[row][j].setText("");
				for(int i=j;i<=(j+2);i++) {
					fields[row][i].setText("");
				}
			}else if(detailPrdId.length()>0 ){
				// The name and unit are filled only into empty cells, so text the user already
				// typed in j+1 or j+2 is kept.
				String[] getNameUnit=StockReport.getProductNameUnit(detailPrdId);				
				String prdName=fields[row][j+1].getText();
				String prdDose=fields[row][j+2].getText();
				
				fields[row][j+1].setText((prdName.length()==0)?getNameUnit[0]:prdName);
				fields[row][j+2].setText((prdDose.length()==0)?getNameUnit[1]:prdDose);
				// refreshCell copies each changed field into the matching detailTable item so the
				// grid shows the new text.
				refreshCell(detailTable, row, j, fields);
				refreshCell(detailTable, row, j+1, fields);
				refreshCell(detailTable, row, j+2, fields);
			}
		}
		// mpd_in
		String dcondw1="";
		// dcondw1 is assigned inside the condition, so the short-circuit leaves it empty unless
		// the earlier tests pass.
		if(tableName.equals("d_mpd_in") && formTable==detailTable && j==1 && (dcondw1=fields[row][j].getText()).length()>0 ){
				String detailPrdId=dcondw1;
				if(detailPrdId.length()>0){
					// For "d_mpd_in" column 1, the product id found from this value is written to
					// column 2 only if that cell is empty. The name and unit then go to columns 3
					// and 4.
					String prdId=StockReport.findPrdIdByMade(detailPrdId);
					String prdNew=fields[row][j+1].getText();
					if(prdNew.length()==0){
						fields[row][j+1].setText(prdId);
						prdNew=prdId;// update
					}
					refreshCell(detailTable, row, j+1, fields);
					
					if(prdNew.length()>0){
						String[] getNameUnit=StockReport.getProductNameUnit(prdNew);					
						String prdName=fields[row][j+2].getText();
						String prdDose=fields[row][j+3].getText();
						
						fields[row][j+2].setText((prdName.length()==0)?getNameUnit[0]:prdName);
						fields[row][j+3].setText((prdDose.length()==0)?getNameUnit[1]:prdDose);
						refreshCell(detailTable, row, j+2, fields);
						refreshCell(detailTable, row, j+3, fields);
					}			
				}
			}
		// product name 產品名稱
		if(tableName.equals("d_mpd_in") && formTable==detailTable && j==2 ){
			String detailPrdId;
			if((detailPrdId=fields[row][j].getText()).length()==0){
				fields[row][j].setText("");
				for(int i=j;i<=(j+2);i++) {
					fields[row][i].setText("");
				}
			}else if(detailPrdId.length()>0 ){
				String[] getNameUnit=StockReport.getProductNameUnit(detailPrdId);					
				String prdName=fields[row][j+1].getText();
				String prdDose=fields[row][j+2].getText();
				
				fields[row][j+1].setText((prdName.length()==0)?getNameUnit[0]:prdName);
				fields[row][j+2].setText((prdDose.length()==0)?getNameUnit[1]:prdDose);
				refreshCell(detailTable, row, j, fields);
				refreshCell(detailTable, row, j+1, fields);
				refreshCell(detailTable, row, j+2, fields);
			}
		}
		
		// mpd_io
		if(tableName.equals("d_mpd_io") && formTable==detailTable && j==1 ){
			String detailPrdId;
			if((detailPrdId=fields[row][j].getText()).length()==0){
				fields[row][j].setText("");
				for(int i=j;i<=(j+2);i++) {
					fields[row][i].setText("");
				}
			}else if(detailPrdId.length()>0 ){
				String[] getNameUnit=StockReport.getProductNameUnit(detailPrdId);					
				String prdName=fields[row][j+1].getText();
				String prdDose=fields[row][j+2].getText();
				
				fields[row][j+1].setText((prdName.length()==0)?getNameUnit[0]:prdName);
				fields[row][j+2].setText((prdDose.length()==0)?getNameUnit[1]:prdDose);
				refreshCell(detailTable, row, j, fields);
				refreshCell(detailTable, row, j+1, fields);
				refreshCell(detailTable, row, j+2, fields);
			}
		}

		// A non-empty lookup table checks the captured text. A miss shows a message and marks the
		// result unverified. Otherwise the found value goes to column j+1. With an empty text the
		// lookup is skipped and fKey stays "", which clears j+1 without refreshing the grid.
		if(pkTable.length()>0){
			String fKey="";
			if(writtenText.length()>0 && (fKey=DbQueries.lookupValue(conn, pkTable, writtenText))==null){
				MessageDialogs.showInfo( mainShell, 
						formTable.getColumn(j).getText()+" 無 "+writtenText+" 資料\n可按F1查詢", true );
				verified=false;
			}else{
				fields[row][j+1].setText(fKey);
				if(fKey.length()>0)
					refreshCell(formTable, row, j+1, fields);
			}
		}// 按下需檢查欄[F1] done
		
		// 按下需檢查欄[F1]
		if( verified && pValue.length()>0 ){
 			String pKey="";
			String subTable="";
			String subField="";
			String xField="";
			int xFieldNumber=-1;
			String yField="";
			int yFieldNumber=-1;
			int keyFieldNumber=-1; // secondary field
			// The lookup value is split on "," and "@" and must give at least 4 parts: table, key
			// column, x column and x index. Six parts add a y column and index, and eight parts
			// add a third column and index. For example, "tbl,id,name,3" runs "select name from
			// tbl where id=?" and writes the result to fields[row][3].
			if( pValue.length() != 0	&& writtenText.length() != 0&& 
					(pValue.replace( ",", "@" )).split( "@" ).length >= 4) { 
						String fieldValues[]= (pValue.replace( ",", "@" )).split( "@" );
						subTable=fieldValues[0];
						subField=fieldValues[1];
						xField=fieldValues[2];
						// The index parts must be numeric. Integer.valueOf runs outside the try
						// below, so a NumberFormatException reaches the caller.
						xFieldNumber=Integer.valueOf(fieldValues[3]);
						if(fieldValues.length>=6){
							yField=fieldValues[4];
							yFieldNumber=Integer.valueOf(fieldValues[5]);
						}
						if(fieldValues.length>=8){
							pKey=fieldValues[6];
							keyFieldNumber=Integer.valueOf(fieldValues[7]);
						}
						
						PreparedStatement stmt=null;
						try {
							String xVal="";
							String yVal="";
							String pVal="";
							// The table and column names are joined into the SQL text from the
							// lookup value, while the captured text is bound as the only
							// parameter.
							String sql="select "+xField+((yField.length()>0)?","+yField:"")+
								 ((pKey.length()>0)?","+pKey:"")+
									 " from "+subTable+" where "+subField+"=?";
							stmt=conn.prepareStatement(sql);
							stmt.setString(1, writtenText);
							ResultSet rs=stmt.executeQuery();
							// Only the first matching row is read. With no match, all three values
							// stay "" and no field is changed.
							if(rs.next()){
								xVal=rs.getString(1);
								if(yField.length()>0) yVal=rs.getString(2);
								if(pKey.length()>0) pVal=rs.getString(3);
							}
							rs.close();
							
							// A value is written to its target field only when it is non-empty.
							if(xVal.length()>0) fields[row][xFieldNumber].setText(xVal);
							if(yVal.length()>0) fields[row][yFieldNumber].setText(yVal);
							if(pVal.length()>0) fields[row][keyFieldNumber].setText(pVal);
						} catch (Exception e) {
							System.err.println(SqlUtil.getClassName()+"." 
									+ Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " + e);
						}finally{
							try {
								stmt.close();
							} catch (Exception e) {
							}
						}
				}// end of if data valid
		}// end of 按下需檢查欄[F1]
		
		// 重新計算 total
		DbQueries.computeTotals(tableName, valueFields, detailFields);
		// Totals are recomputed from valueFields and detailFields whether or not the check passed.
		return verified;
	}

	// 更新<單筆>
	private void refreshCell(Table formTable, int row, int j, Text fields[][]) {
		// Null cells are skipped. formTable must already have an item at index row. The column is
		// packed again after each write.
		if(fields[row][j]!=null){
			formTable.getItems()[row].setText(j, fields[row][j].getText());
			TableColumn column=formTable.getColumn(j);
			column.pack();
		}
	}
	
	// 按F1鍵事件
	final void openLookup(final Text fields[][], 
			String pkValue, final int row, final int j){
		// pkValue picks one of three paths: date-like types open DateTimePickerDialog, "prd_id" in
		// the four stock tables opens QuickSelectWindow, and any other non-empty value opens a
		// generic QuickSelectWindow. Each path reads its answer from DatabaseManager.queryState.
		final String writtenText=fields[row][j].getText();

		//--------------日期型態欄位--------------
		if( pkValue.equals("date") || pkValue.equals("date_time") || pkValue.equals("time") || 
				pkValue.equals("shift") || pkValue.equals("month") || pkValue.equals("month_tw")){
			// The picker is placed inside mainShell, clamped at 0. For a 1280x922 shell, x =
			// (1280-461)/2 = 409 and y = (922-461)/2 = 230 from the shell's origin.
			int shiftX=Math.max(0, (mainShell.getBounds( ).width-mainShell.getBounds( ).height/2)/2);
			int shiftY=Math.max(0, (mainShell.getBounds( ).height-mainShell.getBounds( ).height/2)/2);

			new Thread(new DateTimePickerDialog(mainShell, mainShell.getBounds( ).x+shiftX, 
					mainShell.getBounds( ).y+shiftY, pkValue, writtenText)).start();
			String datePicker=DatabaseManager.queryState.getValue();
			// The string "null" from the picker clears the field, an empty string leaves it
			// unchanged, and anything else replaces it.
			if(datePicker.equals("null")){
				fields[row][j].setText("");
			}else if(datePicker.length()>0){
				fields[row][j].setText(datePicker);
			}
			
			// 移動 focus
			fields[row][j].setFocus();
			return;
		}//end of date fields

		// 產品代號
		if((tableName.equals("d_matr_out")||tableName.equals("d_matr_outb")||
				tableName.equals("d_mpd_in")||tableName.equals("d_mpd_io"))&&
						pkValue.equals("prd_id")){ 
			// Only the first returned value is used. An empty list leaves the fields unchanged.
			new Thread(new QuickSelectWindow(mainShell, pkValue, writtenText)).start();
			Vector vPrdId = DatabaseManager.queryState.getResults();
			if(vPrdId.size()>0){
				String prdId=(String) vPrdId.get(0);
				// An empty pick clears the id, name and unit cells, j to j+2. A non-empty pick
				// fills the name and unit only where they are empty, as applyLookup does.
				if(prdId.length()==0){ // remove empty
					fields[row][j].setText("");
					for(int i=j;i<=(j+2);i++) {
						fields[row][i].setText("");
					}
				}else if(prdId.length()>0 ){ // add forms
					fields[row][j].setText(prdId);
					// 更新明細單 2 產品名稱&劑量
					String[] getNameUnit=StockReport.getProductNameUnit(prdId);					
					String prdName=fields[row][j+1].getText();
					String prdDose=fields[row][j+2].getText();
					fields[row][j+1].setText((prdName.length()==0)?getNameUnit[0]:prdName);
					fields[row][j+2].setText((prdDose.length()==0)?getNameUnit[1]:prdDose);
					refreshCell(detailTable, row, j, fields);
					refreshCell(detailTable, row, j+1, fields);
					refreshCell(detailTable, row, j+2, fields);
					if(! tableName.equals("d_matr_out") ) return;
				}
			}
			return;
		}//end of done

		// 其他表格需選檢查欄[F1]
		if(pkValue.length()>0){
			// This path applies to any other non-empty lookup value. An empty lookup value makes
			// the method do nothing.
			new Thread(new QuickSelectWindow(mainShell, pkValue, writtenText)).start();
			Vector vResult;
			if((vResult = DatabaseManager.queryState.getResults()).size()>0){
				String pickData=(String) vResult.get(0);
				// As with the date picker, the string "null" clears the field and a non-empty pick
				// replaces it.
				if(pickData.equals("null")){
					fields[row][j].setText("");
				}else if(pickData.length()>0){
					fields[row][j].setText(pickData);
				}
			}
			
			// 移動 focus
			fields[row][j].setFocus();		
		}
	}//end of openLookup

	// 插入&刪除行
	// move down
	static void shiftRowsDown(
			Text fields[][], int row){
		// Copies columns 1 and up of each row down one row, working from the second-to-last row up
		// to row, so the last row's old contents are overwritten. Column 0 is not moved. For
		// example, with 5 rows and row=2, row 3 goes to 4 and row 2 goes to 3, then row 2 is
		// cleared. Every cell in columns 1 and up must be non-null.
		for(int i=fields.length-2;i>=row;i--){
			for(int j=1;j<fields[i].length;j++){
				String value=fields[i][j].getText();
				fields[i+1][j].setText(value);
			}// description
		}//next row
		
		// clear row[i]
		for(int j=1;j<fields[row].length;j++){
			fields[row][j].setText("");
		}// description
		// Focus goes to the first movable column of the cleared row so entry can start there.
		fields[row][1].setFocus();
		
	}// end of shiftRowsDown
	
	// clear row
	static void clearRow( Text fields[][], int row){
		// clear row[i]
		for(int j=1;j<fields[row].length;j++){
			// Only columns 1 and up are cleared; column 0 keeps its text, just as in
			// shiftRowsDown.
			fields[row][j].setText("");
		}// description
	}// end of clearRow
	
} // public class
