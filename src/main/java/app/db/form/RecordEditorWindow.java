/*
 * Builds and runs a record browser and editor window for one configuration key. The constructor
 * loads column metadata and the matching rows through RecordDb, builds a checkable record table
 * with selection buttons, a four-column field table with save and cancel buttons, and a
 * nine-button toolbar, then runs its own SWT event loop until the shell is disposed. The listener
 * classes receive this object and share its fields: rows, fieldRows, columnInfo, matchFields and
 * selectedRow. The remaining methods refill the tables, move focus between editors, filter
 * keystrokes, validate and propagate an edited value, run per-field pickers, show a progress
 * shell, and switch between browse and edit modes.
 */
package app.db.form;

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
 * Although this extends Thread, all window building and the event loop run inside the constructor,
 * so creating the object blocks the calling thread until the shell is closed.
 */
public final class RecordEditorWindow extends Thread
		implements Runnable {
    /**
     * Index into rows and recordTable of the current record; fillMainTable moves it to the first
     * row matching matchFields, and otherwise it keeps its earlier value.
     */
    int                           selectedRow             = 0;                               //data_table selected row

    Shell                         shell;
    Display                       display;
    private Cursor                cursor;

    Group                         tableGroup;
    Group                         editGroup;
    Group                         toolGroup;
    Table                         recordTable;
    Table                         fieldTable;

    /**
     * One String[] per record, passed directly to TableItem.setText, so each array lines up with
     * recordTable's columns.
     */
    Vector<String[]>              rows;
    /**
     * One String[] per editable field; each supplies the four cells of fieldTable, whose headers
     * are defined in the constructor.
     */
    Vector<String[]>              fieldRows;
    /**
     * Column metadata read from the database; it is passed to almost every RecordDb and
     * PriceTables helper, so its order defines the column order everywhere.
     */
    Vector                        columnInfo;
    Connection                    conn;
    int                           pageSize                = 30;
    /**
     * Set to fieldRows.size() once the field values are loaded.
     */
    int                           rowCount                = 20;
    /**
     * Holds the clause text built from sortFields, which is handed to the initial row query.
     */
    String                        orderBy                 = "";
    /**
     * Initial sort direction; it also chooses the header tooltip text when the columns are
     * created.
     */
    int                           dir                     = SWT.UP;
    String                        configKey;
    /**
     * Values of the current row's match columns. They are used to load fieldRows and to find the
     * same record again after the table is reloaded.
     */
    Vector                        matchFields             = new Vector();
    Vector                        sortFields;
    Vector                        indexFields;
    Button                        saveButton;
    Button                        cancelButton;
    Button                        selectAllButton;
    Button                        deselectAllButton;
    Button                        reverseSelectButton;
    Button                        rangeButton;
    Button                        searchButton;
    Button[]                      callButtons;
    ToolBar[]                     toolBars;
    boolean                       editing                 = false;
    boolean                       dirty                   = false;
    /**
     * Group title shown while browsing; setEditMode restores it when editing ends.
     */
    private String                prompt                  = "";
    /**
     * Editor grids indexed by field row and table column. The focus helpers look only at column 2,
     * the value column.
     */
    Text[][]                      textFields;
    CCombo[][]                    comboFields;
    
	/**
	 * The order of steps matters: metadata comes first, then the key and hidden column subsets,
	 * the clause, the rows, the match values from row 0, and finally that record's field values.
	 * Only after that is the UI built, opened and filled.
	 */
	public RecordEditorWindow(Shell parent, String windowTitle, Connection conn, String configKey, 
			boolean isMarketCls, boolean isCurrent, double costWeight, double priceWeight, double gpWeight, int fileCount) {
		// Yields 1 to 3 and picks one of the "Tree1".."Tree3" background images, shared by the
		// main composite and both groups.
		int random = new Random().nextInt(3)+1;
		this.conn = conn;
		this.configKey = configKey;
		String[] orderColumns = PriceTables.columnNames(this.configKey);
		Vector headers = PriceTables.headerLabels(this.configKey);
		// Stays null when the configuration has no header labels, so each later loop over
		// callButtons checks for null first.
		callButtons = (headers.size() == 0)?null:new Button[headers.size()];
		int[] hiddenColumns = PriceTables.hiddenColumns(this.configKey);
		Vector sortHeaders = PriceTables.keyColumns(this.configKey);
		//取欄位屬性
		columnInfo = RecordDb.readColumnMetadata(this.conn, this.configKey, orderColumns);
		prompt = "※修改資料直接點選欄位※";
		// sortFields and indexFields are subsets of columnInfo. They are chosen by PriceTables'
		// key-column list and its hidden-column indices.
		sortFields = RecordDb.filterEnabledColumns(columnInfo, sortHeaders);
		indexFields = RecordDb.subsetColumns(columnInfo, hiddenColumns);
		orderBy = RecordDb.buildWhereClause(configKey, sortFields);
		//初始查詢資料
		rows = RecordDb.runWithProgressDialog(this.conn, this.configKey, this.columnInfo, this.orderBy);
		//取比對欄位的指定欄位值
		selectedRow = 0;
		// The initial selection is row 0, and the window opens on that record's fields.
		matchFields = RecordDb.rowValuesAt(columnInfo, rows, selectedRow);
		//資料編輯欄位
		fieldRows = RecordDb.loadRecordValues(this.conn, this.configKey, this.columnInfo, matchFields);
		rowCount = fieldRows.size();
		try {
			display = Display.getDefault();
			//shell
			shell = new Shell(parent, SWT.BORDER|SWT.MIN|SWT.CLOSE|SWT.RESIZE);
			cursor = new Cursor(display,SWT.CURSOR_HAND);
			Monitor[] monitors = display.getMonitors();
	        // The window takes the full width and 90% of the height of the first monitor. For
	        // example, on a 1920x1080 monitor the shell is 1920x972; x gets offset 0 and y gets
	        // offset (1080-972)/2 = 54.
	        int shellWidth = Math.round(monitors[0].getBounds().width);
	        int shellHeight = (int) Math.round(monitors[0].getBounds().height * 0.9);
			shell.setLayout(new GridLayout(1, false));
			shell.setSize(shellWidth,shellHeight);
			int x, y;
            x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - shellWidth) / 2);
            y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - shellHeight) / 2);
            shell.setBounds(x,y,shellWidth,shellHeight);
			shell.setBackground(new Color(display,new RGB(0,64,0)));
			shell.setText(windowTitle);
			//group主要容器
			Composite allGroup = new Composite(shell, SWT.NONE);
			// The FillLayout is replaced right away by a two-column GridLayout. The table and edit
			// groups sit side by side, and toolGroup spans both columns below them.
			allGroup.setLayout(new FillLayout(SWT.HORIZONTAL));
			allGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout gl = new GridLayout();
			gl.numColumns=2;
			allGroup.setLayout(gl);
			allGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+random));
			//group表格區
			tableGroup = new Group(allGroup,SWT.NONE);
			tableGroup.setLayout(new GridLayout(4,false));//n columns
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableGroup.setText("");
			tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+random));
			//表格區 - data_table
			recordTable = new Table(tableGroup, SWT.VIRTUAL|SWT.FULL_SELECTION|SWT.BORDER|SWT.H_SCROLL|SWT.CHECK|SWT.SINGLE);
			GridData gd = new GridData(GridData.FILL_BOTH);
			recordTable.setLayoutData(gd);
			recordTable.setBackground(new Color(display,new RGB(255,255,208)));
			recordTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// Replaces the layout data set just above. The table spans all four grid columns of
			// tableGroup, so the buttons created after it wrap four per row underneath.
			recordTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));//設n columns,佔4欄
			Vector headerLabels = RecordDb.selectedColumns(configKey, columnInfo);
			TableColumn[] tableColumns = new TableColumn[headerLabels.size()];
			for (int i=0; i<tableColumns.length; i++){
				int myi = i;
				String label = ((String[])headerLabels.get(i))[0];
				String dataType = ((String[])headerLabels.get(i))[1];
				// Types whose names start with int, num or float are right-aligned. For example,
				// "numeric(10,2)" gets SWT.RIGHT and "varchar" gets SWT.LEFT.
				tableColumns[i] = new TableColumn(recordTable, (dataType.startsWith("int")||dataType.startsWith("num")||dataType.startsWith("float"))?SWT.RIGHT:SWT.LEFT);
				tableColumns[i].setResizable(true);
				tableColumns[i].setText(label);
				// Half the shell width is split evenly across the columns, for example 1920*0.5/8
				// = 120 px for eight columns. fillMainTable later packs each column to its
				// content.
				tableColumns[i].setWidth((int)(shellWidth*0.5/tableColumns.length));
				SortProgressListener labelListener = new SortProgressListener(this, myi);
				// Headers whose label contains "|" get neither a sort listener nor a tooltip.
				if (!tableColumns[i].getText().contains("|")){
					tableColumns[i].setToolTipText((dir==SWT.UP)?"順向排序":"逆向排序");
					tableColumns[i].addListener(SWT.Selection, labelListener);
				}
			}
			// The sort indicator starts on the first column no matter which fields built the
			// clause.
			recordTable.setSortColumn(tableColumns[0]);
			recordTable.setSortDirection(dir);
			recordTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			recordTable.setHeaderVisible(true);
			recordTable.setLinesVisible(true);//set columnline
			recordTable.addListener(SWT.SetData, new ResultRowFiller(this));
			recordTable.addListener(SWT.MeasureItem, new RowHeightListener(this));
			recordTable.addListener(SWT.Selection, new SelectionRefreshListener(this));
			//selectAll
			selectAllButton = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(new SelectAllAdapter(this));
			//deselectAll
			deselectAllButton = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(new DeselectAllAdapter(this));
			//reverseSelect
			reverseSelectButton = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			reverseSelectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			reverseSelectButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			reverseSelectButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			reverseSelectButton.setText("反向選");
			reverseSelectButton.setCursor(cursor);
			reverseSelectButton.addSelectionListener(new InvertSelectionAdapter(this));
			//range
			rangeButton = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);
			rangeButton.addSelectionListener(new LoadDataAdapter(this));
			//search
			searchButton = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(new SearchAdapter(this));
			//button
			if (callButtons!=null){
				for (int i=0; i<callButtons.length; i++){
					final String header = (String)headers.get(i);
					callButtons[i] = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.CENTER);
					callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
					callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
					callButtons[i].setText(header);
					callButtons[i].setCursor(cursor);
					callButtons[i].addSelectionListener(new CopyOrLookupSelector(this,header));
				}
			}
			//group編輯區
			editGroup = new Group(allGroup,SWT.NONE);
			editGroup.setLayout(new GridLayout(2,false));//n columns
			editGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			editGroup.setFont(DatabaseManager.fontRegistry.getFont(9));
			editGroup.setText(prompt);
			editGroup.setEnabled(true);
			editGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+random));
			//表格區 - field_table
			fieldTable = new Table(editGroup, SWT.VIRTUAL|SWT.FULL_SELECTION|SWT.BORDER|SWT.H_SCROLL|SWT.SINGLE);
			GridData gd2 = new GridData(GridData.FILL_BOTH);
			fieldTable.setLayoutData(gd2);
			fieldTable.setCursor(cursor);
			fieldTable.setBackground(new Color(display,new RGB(255,255,208)));
			fieldTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));//設n columns,佔2欄
			// The four headers match the four strings of each fieldRows entry.
			final String[] headerLabels2 = new String[] {
								" ","欄位名稱※","設定值","對應值※",
			};
			int[] headerAlign = new int[] {
								SWT.CENTER,SWT.LEFT,SWT.LEFT,SWT.LEFT,
			};
			TableColumn[] tableColumns2 = new TableColumn[headerLabels2.length];
			for (int i=0; i<tableColumns2.length; i++){
				tableColumns2[i] = new TableColumn(fieldTable, headerAlign[i]);
				tableColumns2[i].setText(headerLabels2[i]);
				// Each of the four columns starts at an eighth of the shell width, for example
				// 1920*0.5/4 = 240 px.
				tableColumns2[i].setWidth((int)(shellWidth*0.5/tableColumns2.length));
				tableColumns2[i].setResizable(true);
			}
			fieldTable.setFont(DatabaseManager.fontRegistry.getFont(9));
			fieldTable.setHeaderVisible(true);
			fieldTable.setLinesVisible(true);//set columnline
			fieldTable.addListener(SWT.SetData, new CachedRowFiller(this));
			fieldTable.addListener(SWT.MouseDown, new CellClickHandler(this, false));
			fieldTable.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));
			// fillFieldTable later removes these items and creates them again with their texts.
			fieldTable.setItemCount(fieldRows.size());
			TooltipDismisser tipClose = new TooltipDismisser(this);
			// A single listener instance handles dispose, mouse-move and hover events, and it
			// holds the dismisser that closes the tip.
			CellTooltipListener tipListener = new CellTooltipListener(this, tipClose);
			fieldTable.addListener(SWT.Dispose, tipListener);
			fieldTable.addListener(SWT.MouseMove, tipListener);
			fieldTable.addListener(SWT.MouseHover, tipListener);
			//save
			saveButton = new Button(editGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
			saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveButton.setText("存檔結束");
			saveButton.setCursor(cursor);
			// Save and cancel stay disabled until setEditMode(false) enables them.
			saveButton.setEnabled(false);
			saveButton.addSelectionListener(new EnableFilterSelector(this));
			//cancel
			cancelButton = new Button(editGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
			cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
			cancelButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			cancelButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			cancelButton.setText("不存檔結束");
			cancelButton.setCursor(cursor);
			cancelButton.setEnabled(false);
			cancelButton.addSelectionListener(new DisableFilterSelector(this));
			//工具列
			final String[] toolLabels = new String[] {"整理","上頁","下頁","前端","末端","新增","刪除","轉檔","離開"};
			Image[] toolImages = new Image[] {
					DatabaseManager.imageRegistry.getImageByName("Reflush"),
					DatabaseManager.imageRegistry.getImageByName("Page_up"),
					DatabaseManager.imageRegistry.getImageByName("Page_down"),
					DatabaseManager.imageRegistry.getImageByName("Page_top"),
					DatabaseManager.imageRegistry.getImageByName("Page_bott"),
					DatabaseManager.imageRegistry.getImageByName("Plus"),
					DatabaseManager.imageRegistry.getImageByName("Delete24"),
					DatabaseManager.imageRegistry.getImageByName("Excel"),
					DatabaseManager.imageRegistry.getImageByName("Quit"),
			};
			toolGroup = new Group(allGroup,SWT.NONE);
			toolGroup.setLayout(new GridLayout(1,false));//n columns
			toolGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));//條橫跨二欄
			GridLayout gl3 = new GridLayout();
			gl3.numColumns=9;
			toolGroup.setLayout(gl3);
			// The toolbar strip always uses "Tree4", unlike the randomly chosen background of the
			// other groups.
			toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+4));
			toolBars = new ToolBar[9];
			for (int i=0; i<toolBars.length; i++){
				toolBars[i] = new ToolBar(toolGroup, SWT.FLAT);
				toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
				toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[i].setBackground(new Color(display,new RGB(128,255,0)));
				toolBars[i].setCursor(cursor);
				ToolItem item = new ToolItem(toolBars[i], SWT.PUSH);
				item.setText(toolLabels[i]);
				item.setImage(toolImages[i]);
				// Each toolbar holds exactly one push item. Its listener receives the item and the
				// window title.
				item.addSelectionListener(new ToolbarActionListener(this,item,windowTitle));
			}
			shell.addListener(SWT.Traverse, new TraverseReturnGuard(this));
			// The shell is opened before the tables are filled. The loop then dispatches events
			// until the shell is disposed, and only then does the constructor return.
			shell.open();
			fillMainTable();
			fillFieldTable();
			while (!shell.isDisposed()){
				if (!display.readAndDispatch()) display.sleep();
			}
		} catch (Exception e2) {
	    	// Logs the class name and the current method name, taken from stack frame 1, together
	    	// with the exception.
	    	System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e2);
		}
		// Runs after the try block, so the parent is re-enabled whether the loop ended normally or
		// by an exception.
		parent.setEnabled(true);
	}
	//pack columns
	final void packColumns(Table table){
		// Resizes each column to fit its header and current cell texts.
		for (final TableColumn myColumn:table.getColumns()){
			myColumn.pack();
		}
	}
	//填入資料表格
	final void fillMainTable(){
		// Rebuilds every item from rows. Redraw is off during the bulk insert and turned back on
		// afterwards.
		recordTable.removeAll();
		recordTable.setRedraw(false);
		boolean resetFlag = false;
		for (int i=0; i<rows.size(); i++){
			TableItem myitem = new TableItem(recordTable, SWT.NONE);
			myitem.setText(rows.get(i));
			//showImages
			for (int j=0;j<recordTable.getColumnCount();j++){
				// A cell ending in ".jpg" in any case gets a 20x20 thumbnail.
				// TableItem.setImage(Image) sets the first column's image, so when several cells
				// match, the last one wins.
				if  (myitem.getText(j).toLowerCase().endsWith(".jpg")){
					myitem.setImage(SqlUtil.loadImage(myitem.getText(j),20,20));
				}
			}
			//show lastRows
			if (myitem.getText(recordTable.getColumnCount()-1).equals("90天前")){
				myitem.setForeground(new Color(display,new RGB(128,0,255)));	
			}
			// resetFlag keeps only the first row matching matchFields, so duplicates further down
			// never move the selection.
			if (!resetFlag && matchFields.size()>0 &&
					RecordDb.rowMatchesTable(columnInfo, matchFields, recordTable, i)){
				selectedRow = i;
				resetFlag = true;
			}
		}
		recordTable.setRedraw(true);
		// Scrolls to and selects selectedRow. If no row matched, this is the index left from
		// before the reload.
		recordTable.setTopIndex(selectedRow);//to display top row cell
		recordTable.setSelection(selectedRow);//display top row cell
		if (!resetFlag){
			RecordDb.tableRowValues(columnInfo, recordTable, selectedRow);
		}
		// Shows the total item count as the group title.
		tableGroup.setText("總筆數 "+recordTable.getItemCount());
		packColumns(recordTable);
	}
	//填入編輯區
	final void fillFieldTable(){
		fieldTable.removeAll();
		fieldTable.setRedraw(false);
		// Each fieldRows entry becomes one item, then PriceTables colors it by its field index.
		for (int i=0; i<fieldRows.size(); i++){
			final TableItem fieldItem = new TableItem(fieldTable, SWT.NONE);
			fieldItem.setText(fieldRows.get(i));
			//現在才要上色
	        PriceTables.colorRow(columnInfo, fieldItem, i);
		}
		fieldTable.setRedraw(true);
		packColumns(fieldTable);
	}
	/**
	 * Walks upward from the row above currentRow. It focuses the first row whose column-2 Text
	 * exists and is editable, or else whose column-2 combo exists. For example, from row 5, where
	 * row 4 has a read-only Text and no combo and row 3 has a combo, focus lands on row 3's combo.
	 * If no row qualifies, nothing happens.
	 */
	static void focusPreviousField(Text[][] fields, CCombo[][] comboFields, int currentRow){
		for (int j=currentRow-1; j>=0; j--){
			if (fields[j][2]!=null && fields[j][2].getEditable()){
				fields[j][2].setFocus();
		    	break;
		    } else if (comboFields[j][2]!=null){
		    	comboFields[j][2].setFocus();
		    	break;
		    }
		}//for
	}
	/**
	 * Same search downward. The difference is that when no editable field follows, it calls
	 * showProgress(true), so leaving the last field starts the save path.
	 */
	final void focusNextField(Text[][] fields, CCombo[][] comboFields, int currentRow){
		for (int j=currentRow+1; j<fields.length; j++){
			if (fields[j][2]!=null && fields[j][2].getEditable()){
				fields[j][2].setFocus();
		    	return;
		    }else if (comboFields[j][2]!=null){
		    	comboFields[j][2].setFocus();
		    	return;
		    }		    
		}//for
		//沒有下一個可編輯欄位時執行
		showProgress(true);
	}
	//設定輸入要求
    static void applyInputFilter(VerifyEvent e, String reg_exp){
	    // Only single-character insertions are checked, so pastes, deletions (empty text) and an
	    // empty code pass unchanged. For example, code "I" accepts "-" and rejects "a" by setting
	    // doit to false. "u" and "l" change the case instead of rejecting, and any unknown code
	    // lets everything through.
	    if (e.text.length()==1 && reg_exp.length()>0){
	    	if (reg_exp.equals("u")){
	    		e.text = e.text.toUpperCase();
		    }else if (reg_exp.equals("l")){
	    		e.text = e.text.toLowerCase();
		    }else if (reg_exp.equals("i") && "0123456789".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("d") && "0123456789.".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("I") && "-0123456789".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("D") && "-0123456789.".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("t") && "0123456789:".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("T") && "0123456789:/ ".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("s") && "0123456789_".indexOf(e.text)<0){
	    		e.doit = false;
		    }else if (reg_exp.equals("c") && "0123456789/".indexOf(e.text)<0){
	    		e.doit = false;
		    }
	    }
    }

    //欄位驗證
	final boolean validateField(String ctrlContent, Table fieldTable, String validInputExpr, String fld_kind, int fld_len, 
			boolean must_verify, String sourceValue, String fieldlist, boolean mustInput, String splitterAssign, int row, int col,
			Text[][] editFields, CCombo[][] comboFields){
		// Commas and "@" both separate the three splitter numbers: kept length, overflow length
		// and overflow column. For example, "4,3,5" with "ABCDEFG" (length 7 = 4+3) copies "EFG"
		// into column 5 unless that field already has length 3, then trims this field to "ABCD".
		// An entry of length 9 is only trimmed.
		boolean passVerify = true;
        if (ctrlContent.contains("Text") && splitterAssign.length()>0){
			splitterAssign = splitterAssign.replace(",", "@");
			String[] pos = splitterAssign.split("@");
			String edContent = editFields[row][col].getText();
			if (pos.length==3){
				int pos0 = Integer.valueOf(pos[0]);
				int pos1 = Integer.valueOf(pos[1]);
				int pos2 = Integer.valueOf(pos[2]);
				if (pos2>=0 && edContent.length()==pos0+pos1 && 
						editFields[row][pos2].getText().length()!=pos1){
					editFields[row][pos2].setText(edContent.substring(pos0));
				}
				if (edContent.length()>pos0){
					editFields[row][col].setText(edContent.substring(0,pos0));
				}
			}
		}
        //先驗證該column有無輸入問題
        String validatedValue = "";
        if (ctrlContent.contains("Text")){
	        String fromValue = editFields[row][col].getText();
	        // The assignment inside the condition stores the check result in passVerify.
	        // validatedValue stays empty when the check fails.
	        if (passVerify = RecordDb.validateFieldValue(
						this.shell, validInputExpr, fromValue, true, must_verify)){
	        	validatedValue = fromValue;
	        }
	    }else{
	        String fromValue = comboFields[row][col].getText();
	        if (passVerify = RecordDb.validateFieldValue(
						this.shell, validInputExpr, fromValue, true, must_verify)){
	        	validatedValue = fromValue;
	        }
	        // A rejected combo value is cleared, and the table cell is updated from the combo.
	        comboFields[row][col].setText(passVerify?fromValue:"");
			updateTableCell(fieldTable, row, col, comboFields);
	    }
        //寫回欄位並更新表格
		editFields[row][col].setText(validatedValue);
		updateTableCell(fieldTable, row, col, editFields);
		//format金額格式
		if (!fld_kind.contains("var")){
			editFields[row][col].setText(DbUtil.formatCurrency(editFields[row][col].getText(),fld_len));
		}
		//該欄位對應值 - lookup_table
        if (sourceValue.length()>0){
            if (validatedValue.length()>0 ){
				String sourceText = RecordDb.lookupValue(conn, sourceValue, validatedValue);
	            if (sourceText==null){
                    MessageBox mbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
                    mbox.setText("");
                    mbox.setMessage("無此編號 : "+validatedValue+"\n"+"\n");
                    mbox.open();
                    passVerify = false;
	            }else{
	            	editFields[row][col+1].setText(sourceText);
	            	if (sourceText.length()>0){
	            		updateTableCell(fieldTable, row, col+1, editFields);
	            	}
	            }
            }else{
	        	editFields[row][col+1].setText("");
            }
        }
        //如果有mapping_field,就set value
        //fieldlist格式: 表格,鍵欄位,取值欄位,目標列[,目標列2或取值欄位2][,取值欄位2][,目標列3]
        String[] mapping;
        // For example, "items,code,price,7" with value "A01" runs "select price from items where
        // code=?" with "A01" bound. A numeric fifth part names a second target row, and a
        // non-numeric one names a second column. A sixth part always sets the second column, and a
        // seventh names the row that receives it.
        if (fieldlist.length()!=0 && validatedValue.length()!=0 &&
        		(mapping = fieldlist.replace(",", "@").split("@")).length>=4){
        	String mapTable = mapping[0];
        	String mapKey = mapping[1];
        	String mapColumn = mapping[2];
        	int targetRow = Integer.valueOf(mapping[3]);
        	int targetRow2 = -1;
        	String mapColumn2 = "";
        	int targetRow3 = -1;
        	if (mapping.length>=5){
        		if (DbUtil.isNumeric(mapping[4])){
        			targetRow2 = Integer.valueOf(mapping[4]);
        		}else{
        			mapColumn2 = mapping[4];
        		}
        	}
        	if (mapping.length>=6){
        		mapColumn2 = mapping[5];
        	}
        	if (mapping.length>=7){
        		targetRow3 = Integer.valueOf(mapping[6]);
        	}
        	PreparedStatement stmt = null;
        	try {
        		stmt = conn.prepareStatement("select "+mapColumn+(mapColumn2.length()>0?","+mapColumn2:"")
        				+" from "+mapTable+" where "+mapKey+"=?");
        		stmt.setString(1, validatedValue);
        		String mapValue = "";
        		String mapValue2 = "";
        		ResultSet rs = stmt.executeQuery();
        		// Only the first result row is used. With no row, both values stay empty and no
        		// target is written.
        		if (rs.next()){
        			mapValue = rs.getString(1);
        			if (mapColumn2.length()>0){
        				mapValue2 = rs.getString(2);
        			}
        		}
        		rs.close();
        		if (mapValue.length()>0 && targetRow>=0){
        			// && binds tighter than ||, so the target is overwritten only when it is
        			// empty, or when it is numeric and equal to zero. Existing non-zero entries
        			// are kept.
        			if (editFields[targetRow][2].getText().length()==0 || DbUtil.isNumeric(editFields[targetRow][2].getText())
        					&& Double.valueOf(editFields[targetRow][2].getText()).doubleValue()==0.0){
        				editFields[targetRow][2].setText(mapValue);
        			}
        			if (targetRow2>=0 && (editFields[targetRow2][2].getText().length()==0
        					|| Double.valueOf(editFields[targetRow2][2].getText()).doubleValue()==0.0)){
        				editFields[targetRow2][2].setText(mapValue);
        			}
        		}
        		if (mapValue2.length()>0 && targetRow3>=0 && (editFields[targetRow3][2].getText().length()==0
        				|| DbUtil.isNumeric(editFields[targetRow3][2].getText())
        				&& Double.valueOf(editFields[targetRow3][2].getText()).doubleValue()==0.0)){
        			editFields[targetRow3][2].setText(mapValue2);
        		}
        	} catch (Exception e) {
        		System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
        	} finally {
        		try {
        			stmt.close();
        		} catch (Exception e) {}
        	}
        }
        //如果字串長度=0,則警告
        if (mustInput && validatedValue.length()==0){
            MessageBox mbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
            mbox.setText("");
            mbox.setMessage("此欄位必須要有資料!!\n"+"\n");
            mbox.open();
            passVerify = false;
        }
        // Derived values are recalculated after every validation, whether or not it passed.
        PriceTables.recalculate(configKey, columnInfo, editFields);
        // False if the value check, the lookup or the mandatory check failed.
        return passVerify;
	}
	//更新table欄位
	final void updateTableCell(Table table, int row, int col, Text[][] editFields){
		// Does nothing when no editor exists at that position. Otherwise it copies the editor text
		// into the cell and packs that column to fit.
		if (editFields[row][col]!=null){
			table.getItems()[row].setText(col, editFields[row][col].getText());
			TableColumn column = table.getColumn(col);
			column.pack();
		}
	}
	final void updateTableCell(Table table, int row, int col, CCombo[][] comboFields){
		// Combo counterpart of the Text overload, with the same null skip and column pack.
		if (comboFields[row][col]!=null){
			table.getItems()[row].setText(col, comboFields[row][col].getText());
			TableColumn column = table.getColumn(col);
			column.pack();
		}
	}
    //執行該欄位quick_select
	final void runFieldAction(Text[][] editFields, String actionString, String headerText2, int row, int col){
		// The picker is placed using half the shell height as its size. For example, a 1920x972
		// shell at (0,54) gives x = (1920-486)/2 = 717 and y = 54+(972-486)/2 = 297.
		if (actionString.equals("date") || actionString.equals("date_time") || actionString.equals("time")
								 || actionString.equals("shift") || actionString.equals("month") || actionString.equals("month_tw")){
		    //create parameters
	        int x = shell.getBounds().x + Math.max(0, (shell.getBounds().width - shell.getBounds().height/2) / 2);
	        int y = shell.getBounds().y + Math.max(0, (shell.getBounds().height - shell.getBounds().height/2) / 2);
	        new Thread(new DateTimePickerDialog( shell, x, y, actionString, headerText2) ).start();
			// The text "null" clears the field, an empty result leaves it unchanged, and any other
			// value replaces it.
			String s = DatabaseManager.queryState.getValue();
			if (s.equals("null")) editFields[row][col].setText("");
			else if (s.length()>0){
				editFields[row][col].setText(s);
	        }
			editFields[row][col].setFocus();
		}else if (actionString.contains("webfile")){
            //用FileDialog來read檔名,讓user自選定位
            FileDialog aDialog =  new FileDialog(shell, SWT.SINGLE);
        	aDialog.setText("選擇檔案");
        	aDialog.setFilterPath(DatabaseManager.config.getWorkDir());
        	aDialog.setFilterExtensions(new String[]{ "*.*" } );
        	String thePath = aDialog.open();
        	if(thePath != null) {
            	// Builds full paths by adding the directory and, only when missing, a trailing
            	// separator. firstPath ends up as the last name in the loop, which is the only
            	// name for a single selection.
            	String[] multiPath = aDialog.getFileNames();//多檔string[]
            	//多檔時,用檔名取代路徑
            	String firstPath = "";
            	for (int i=0, n=multiPath.length; i<n; i++){
            		//append '\'
            		String aPath = aDialog.getFilterPath();
                    char lastChar = aPath.charAt(aPath.length() - 1);
                    firstPath = multiPath[i];
                    if (lastChar != File.separatorChar) {
                    	aPath = aPath + File.separatorChar;
                    }
            		multiPath[i] = aPath+multiPath[i];
            	}
            	if (firstPath.length()>0){
					// The editor receives the bare file name with "/" replaced by "-".
					editFields[row][col].setText(firstPath.replace("/", "-"));
					editFields[row][col].setFocus();
                    MessageBox mbox = new MessageBox(shell, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
                    mbox.setText("");
                    mbox.setMessage("是否要將檔案傳至網路主機 ?\n");
                    int act = mbox.open();
	            	if (act==SWT.YES){
	            		//ask overwrite
	                    MessageBox mbox2 = new MessageBox(shell, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
	                    mbox2.setText("");
	                    mbox2.setMessage("原有檔是否覆蓋 ?\n");
	                    int act2 = mbox2.open();
	                    String productHostFtpAddress = DatabaseManager.config.getFtpHost();
	                    String productHostFtpId = "supervisor";
	                    String productHostFtpPassword = DatabaseManager.config.getFtpPassword();
	                    //path
	                    String ftpPath = "products";
	                    // The upload folder defaults to "products". An action such as
	                    // "webfile,images" uploads to "images" instead.
	                    if (actionString.contains(",")){
	                    	actionString = actionString.replace(",", "@");
	                    	ftpPath = actionString.split("@")[1];
	                    }
	                    // The overwrite answer is passed as a boolean, and a return value of 0
	                    // means success.
	                    int act3 = FtpProgressDialog.uploadWithProgress(shell, productHostFtpAddress, 
	                    			productHostFtpId, productHostFtpPassword, multiPath, ftpPath, (act2==SWT.YES));
	                    // Because | binds tighter than ?:, the OK style is added only with the
	                    // error icon.
	                    MessageBox mbox3 = new MessageBox(shell, (act3==0)?SWT.ICON_INFORMATION:SWT.ICON_ERROR|SWT.OK);
	                    mbox3.setText("");
	                    mbox3.setMessage("傳送結果 : "+((act3==0)?"成功":"失敗")+"\n");
	                    mbox3.open();
	            	}
            	}
            }
		}else	if (actionString.length()>0){
            // The "(-1)" marker is removed, and the previous row's value in the same column is
            // prefixed with "@@". For example, "cust(-1)" on row 3, where row 2 holds "A1" and the
            // header is "Name", runs "cust" with "A1@@Name". On row 0 only the marker is removed.
            if (actionString.contains("(-1)")){
	            actionString = actionString.replace("(-1)", "");
	            if (row-1>=0){
	            	headerText2=(editFields[row-1][col].getText()+"@@"+headerText2);
	            }
            }
	        new Thread(new QuickSelectWindow( shell, actionString, headerText2) ).start();
			// Only the first result is used, with the same "null" and empty rules as the date
			// branch.
			Vector v = DatabaseManager.queryState.getResults();
			if (v.size()>0){
	            String s = (String)v.get(0);
				if (s.equals("null")) editFields[row][col].setText("");
				else if (s.length()>0) editFields[row][col].setText(s);
	        }
            editFields[row][col].setFocus();
		}
	}
    //start progress
	final void showProgress(final boolean to_save_data){
		try {
			Display display = Display.getDefault();
			// A 300x60 borderless-titled shell centered on the first monitor, for example at
			// (810,510) on a 1920x1080 screen.
			Shell progressShell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			int shellWidth = 300;
			int shellHeight = 60;
			progressShell.setSize(shellWidth, shellHeight);
			progressShell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - shellWidth) / 2),
										monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - shellHeight) / 2),
										shellWidth, shellHeight);
			progressShell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
	        final ProgressBar bar = new ProgressBar(progressShell, SWT.HORIZONTAL|SWT.INDETERMINATE);
		    bar.setMinimum(0);
		    bar.setMaximum(100);
		    bar.setSelection(0);
		    bar.setBounds(6, 6, shellWidth-20, shellHeight-14);
		    // The flag, the bar and the shell go to FlagSortThread, the only code shown that can
		    // close progressShell.
		    new FlagSortThread(this, display, bar, progressShell, to_save_data).start();
	        progressShell.setActive();
			progressShell.open();
			// This nested loop blocks the caller until progressShell is disposed. Any exception
			// simply returns.
			while (!progressShell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		}catch (Exception e2) {
			return;
		}
	}
	/**
	 * false switches to edit mode: it disables the table and toolbar groups, every browse, call
	 * and toolbar button, enables save and cancel, and shows the Esc hint. true reverses all of
	 * this and restores the prompt.
	 */
	final void setEditMode(boolean isBrowsing){
			if (!isBrowsing){
				tableGroup.setEnabled(false);
				toolGroup.setEnabled(false);
				saveButton.setEnabled(true);
				cancelButton.setEnabled(true);
				selectAllButton.setEnabled(false);
				deselectAllButton.setEnabled(false);
				reverseSelectButton.setEnabled(false);
				rangeButton.setEnabled(false);
				searchButton.setEnabled(false);
				if (callButtons!=null){
					for (int i=0; i<callButtons.length; i++){
						callButtons[i].setEnabled(false);
					}
				}
				for (int i=0; i<toolBars.length; i++){
					toolBars[i].setEnabled(false);
				}
				editGroup.setText("按<Esc>結束編輯");
			}else{
				tableGroup.setEnabled(true);
				toolGroup.setEnabled(true);
				saveButton.setEnabled(false);
				cancelButton.setEnabled(false);
				selectAllButton.setEnabled(true);
				deselectAllButton.setEnabled(true);
				reverseSelectButton.setEnabled(true);
				rangeButton.setEnabled(true);
				searchButton.setEnabled(true);
				if (callButtons!=null){
					for (int i=0; i<callButtons.length; i++){
						callButtons[i].setEnabled(true);
					}
				}
				for (int i=0; i<toolBars.length; i++){
					toolBars[i].setEnabled(true);
				}
				editGroup.setText(prompt);
			}
	}
}
