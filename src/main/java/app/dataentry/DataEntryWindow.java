/*
 * Opens a window for browsing and editing the records of one form, with a master list table, a
 * field-by-field edit table for the selected record, a detail table of lines loaded for that
 * record's keys, and a toolbar. The constructor reads column definitions and rows through
 * RecordStore, builds every widget, fills the three tables, and then runs its own SWT event loop
 * until the shell is disposed. Listener objects receive this window and work directly on its
 * package-visible state: the tables, the row vectors, keyValues, selectedRow and the
 * editTexts/detailTexts cell grids. Cell editing goes from handleCellKey or handleCellEvent to
 * validateCell, which normalises, checks and looks up a value, and then to focusNext or
 * focusPrevious to move the cursor. setEditMode switches which buttons are usable while a record
 * is being edited.
 */
package app.dataentry;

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
import app.report.ui.ConfigHolder;
import app.table.RecordTableHelper;
import app.table2.MultiSelectDialog;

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
 * The constructor itself blocks inside an SWT read-and-dispatch loop until the window closes, so
 * an instance has to be created on the display thread, and the constructor returns only after the
 * window is gone.
 */
public final class DataEntryWindow extends Thread implements Runnable {
  Shell shell;
  Display display;
  private Cursor cursor;
  private Group listGroup;
  Group editGroup;
  private Group detailGroup;
  private Group toolGroup;
  Table mainTable,editTable,detailTable;
  /**
   * Each element is a String[] that becomes one main-table row as-is, one string per visible
   * column.
   */
  Vector mainRows;
  /**
   * editRows holds one String[] per field of the selected record, aligned index by index with
   * fieldDefs; detailRows holds one String[] per detail line.
   */
  Vector editRows,detailRows;
  /**
   * Each definition is a String[] read by position: 0 is the name, 3 the type, 9 a primary-key
   * mark ("x"), 10 a changeable flag ("y"), 11 a reference, 12 a memo and 13 whether a memo column
   * follows in the main table.
   */
  Vector<String[]> fieldDefs,detailDefs;
  Connection conn;
  /**
   * rowCount starts equal to minRowCount, 10, and is the item count the edit table is given before
   * it is refilled.
   */
  int minRowCount=10,rowCount=minRowCount;
  int defaultFontSize=12;
  String orderBy="";
  /**
   * selectedRow is the index of the main-table row whose record is shown in the edit and detail
   * tables; dir starts as SWT.UP and only feeds the column tooltips here.
   */
  int dir=SWT.UP, selectedRow=0;
  String formId,detailFormId;
  /**
   * Key values of the selected record; they drive the edit and detail queries and let
   * loadMainTable find the same record again after a reload.
   */
  Vector keyValues=new Vector();
  Vector filterColumns,keyIndexes;
  private Button saveButton,discardButton,insertButton,deleteButton;
  private Button assembleButton;
  private Button selectAllButton,deselectAllButton,invertButton,rangeButton,searchButton;
  private Button [] callButtons;
  private ToolBar [] toolBars;
  boolean modified=false,loading=false;
  private String prompt;
  /**
   * editTexts is indexed [field row][column], and every navigation path in this class uses column
   * 2 as the value cell; detailTexts is indexed [detail line][column], and column 0 is never
   * cleared or shifted.
   */
  Text[][] editTexts;
  CCombo[][] editCombos;
  Text [][] detailTexts;
  CCombo[][] detailCombos;
  /**
   * Data is loaded before any widget exists; if either definition list is still empty after
   * loading, the constructor returns without creating a window.
   */
  public DataEntryWindow(Shell parentShell,String title,Connection conn,String formId,String detailFormId,boolean togetherMonth,boolean togetherCustomer,double rangeFIndex0,double rangeFIndex1,double fontScale,boolean editable,int currentRow) {
    Random rand;
    // nextInt(3) yields 0 to 2, so bgIndex is 1 to 3 and picks one of three background images,
    // such as Tree1 to Tree3 or Stone1 to Stone3.
    int bgIndex=(rand=new Random()).nextInt(3)+1;
    this.conn=conn;
    this.formId=formId;
    this.detailFormId=detailFormId;
    String[]fieldLabels=RecordTableHelper.getFormLabels(formId);
    String[]detailLabels=RecordTableHelper.getFormLabels(detailFormId);
    Vector extraButtons=new Vector();
    // Only the form with exactly this id gets extra call buttons; each label becomes one button,
    // in this order.
    if (formId.equals("d_prd_in")) {
    	extraButtons.addElement("廠商編號");
    	extraButtons.addElement("採購單");
    	extraButtons.addElement("付款單");
    }
    Vector buttonLabels=extraButtons;
    // callButtons stays null when there are no labels, and every later loop over it checks for
    // null first.
    if (buttonLabels.size()==0) callButtons=null;
    else callButtons=new Button [buttonLabels.size()];
    String formName=formId;
    Vector presetFilters=new Vector();
    // startsWith also matches longer form ids with this prefix; each preset filter is a {column,
    // from, to} triple, and a from equal to to pins that column to one value.
    if (formName.startsWith("d_prd_in")) {
    	String stkId;
  		// The stock filter is added only when the configured stock id is exactly one character
  		// long; the supplier filter below is added unconditionally.
  		if ((stkId=DatabaseManager.configHolder.getStockId()).length()==1) {
  			presetFilters.addElement(new String[]{"stk_id",stkId,stkId});
  			presetFilters.addElement(new String[]{"stk_id",stkId,stkId});
  		}
  		String supplyId=DatabaseManager.configHolder.getSupplierId();
  		presetFilters.addElement(new String[]{"supply_id",supplyId,supplyId});
    } 	
    fieldDefs=RecordStore.readColumnDefs(this.conn,this.formId,fieldLabels);
    if (fieldDefs.size()==0) fieldDefs=RecordStore.readColumnDefs(this.conn,this.formId,fieldLabels);
    detailDefs=RecordStore.readColumnDefs(this.conn,detailFormId,detailLabels);
    if (detailDefs.size()==0) detailDefs=RecordStore.readColumnDefs(this.conn,detailFormId,detailLabels);
    // Without both definition lists no table can be built, so the window is skipped entirely.
    if (fieldDefs.size()==0||detailDefs.size()==0) return;
    prompt="※修改資料直接點選欄位"+"※";
    // The load runs in a fixed order: preset filters are merged into the display flags, a range
    // filter string is built from them into orderBy, and the main rows are fetched with that
    // filter.
    filterColumns=RecordStore.mergeDisplayFlags(fieldDefs,presetFilters);
    this.orderBy=RecordStore.buildRangeFilter(this.formId,filterColumns);
    keyIndexes=RecordStore.pickColumns(fieldDefs,new int[1]);
    mainRows=RecordStore.runWithProgress(this.conn,this.formId,fieldDefs,orderBy);
    // The last row is chosen first, for example index 24 of 25 rows; with no rows it stays 0.
    selectedRow=mainRows.size()>0?mainRows.size()-1:0;
    keyValues=RecordStore.rowValuesAt(fieldDefs,mainRows,selectedRow);
    // Both follow-up queries use the keys taken from the chosen main row, so an empty main list
    // gives whatever rowValuesAt returns for an empty vector.
    editRows=RecordStore.loadRecordValues(this.conn,this.formId,fieldDefs,keyValues);        
    detailRows=RecordStore.loadSequencedRows(this.conn,detailFormId,detailDefs,fieldDefs,keyValues);
    try {
      display=Display.getDefault();
      shell=new Shell(parentShell,SWT.BORDER|SWT.CLOSE|SWT.MIN);
      cursor=new Cursor(display,SWT.CURSOR_HAND);
      Monitor[] monitors;
      int width;
      int height;
      // The window spans the full width of the first monitor and 90 percent of its height, for
      // example 1920 by 972 on a 1920 by 1080 screen.
      width=(int) Math.round((double) (monitors=display.getMonitors())[0].getBounds().width);
      height=(int) Math.round((height=monitors[0].getBounds().height)*.9);
      shell.setLayout(new GridLayout(1,false));
      shell.setSize(width,height);
      int x,y,width2=width;

      // center on the first monitor
      x=monitors[0].getBounds().x+Math.max(0,(monitors[0].getBounds().width-width2)/2);
      // With the window as wide as the monitor, x ends up at the monitor's left edge; for the
      // vertical position, (1080-972)/2 gives an offset of 54 pixels.
      y=monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height-height)/2);
      shell.setBounds(x,y,width2,height);
      shell.setBackground(new Color(display,new RGB(255,0,0)));
      shell.setText(title);
      Composite composite;
      (composite=new Composite(shell,SWT.NONE)).setLayout((new FillLayout(SWT.HORIZONTAL)));
      composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
      GridLayout layout;
      (layout=new GridLayout()).numColumns=2;
      // The GridLayout replaces the FillLayout set just above; with two columns, the list and edit
      // groups sit side by side, while the detail and tool groups span both columns.
      composite.setLayout(layout);
      composite.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+bgIndex));

      // setup main table
      listGroup=new Group(composite,SWT.NONE);
      listGroup.setLayout(new GridLayout(5,false));
      listGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
      listGroup.setText("");
      listGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+bgIndex));
      GridData gridData=new GridData(GridData.FILL_BOTH);
      // The table is virtual with a SetData listener, but loadMainTable also creates every item
      // explicitly.
      mainTable=new Table(listGroup,SWT.BORDER|SWT.FULL_SELECTION|SWT.CHECK|SWT.VIRTUAL|SWT.H_SCROLL|SWT.SINGLE);
      mainTable.setLayoutData(gridData);
      mainTable.setBackground(new Color(display,new RGB(255,255,208)));
      mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      mainTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,5,1));
      Vector columnDefs=RecordStore.collectVisibleRows(this.formId,fieldDefs);
      TableColumn [] columns=new TableColumn[columnDefs.size()];
      String colName="",colType="";
      for (int i=0;i<columns.length;i++) {
        colName=((String[])columnDefs.get(i))[0];
        colType=((String[])columnDefs.get(i))[1];
        // Columns whose type starts with "int" or "num" are right-aligned; the detail table below
        // uses contains instead and also matches "float".
        columns[i]=new TableColumn(mainTable,colType.startsWith("int")||colType.startsWith("num")?SWT.RIGHT:SWT.LEFT);
        columns[i].setResizable(true);
        columns[i].setText(colName);
        // Half the window width is split evenly across the columns, for example 1920*0.5/8 = 120
        // pixels for eight columns; packColumns later resizes them to their content.
        columns[i].setWidth((int) (width*.5/columns.length));
        SortListener listener=new SortListener(this,i);
        // A header containing "|" gets neither a sort listener nor a tooltip, so that column
        // cannot be clicked to sort.
        if (!columns[i].getText().contains("|")) {
        	columns[i].setToolTipText((dir==SWT.UP?"順向":"逆向")+"排序");
        	columns[i].addListener(SWT.Selection,listener);
        }
      }
      // At least one visible column is needed here; with none, columns[0] throws and the catch
      // below ends the window setup.
      mainTable.setSortColumn(columns[0]);
      mainTable.setSortDirection(SWT.UP);
      int fontOfMainHeight=10;
      mainTable.setFont(DatabaseManager.fontRegistry.getFont(fontOfMainHeight));
      mainTable.setHeaderVisible(true);
      mainTable.setLinesVisible(true);
      mainTable.addListener(SWT.SetData,new PageRefreshListener(this));
      mainTable.addListener(SWT.MeasureItem,new RowHeightMeasurer(this));
      mainTable.addListener(SWT.Selection,new SelectionRefreshListener(this));
      // selection buttons
      selectAllButton=new Button(listGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      selectAllButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
      selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
      selectAllButton.setText("全選");
      selectAllButton.setCursor(cursor);
      selectAllButton.addSelectionListener(new SelectAllAdapter(this));
      deselectAllButton=new Button(listGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      deselectAllButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
      deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
      deselectAllButton.setText("全不選");
      deselectAllButton.setCursor(cursor);
      deselectAllButton.addSelectionListener(new DeselectAllAdapter(this));
      invertButton=new Button(listGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      invertButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
      invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
      invertButton.setText("反向選");
      invertButton.setCursor(cursor);
      invertButton.addSelectionListener(new InvertCheckAdapter(this));
      // range and search buttons
      rangeButton=new Button(listGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      rangeButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
      rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
      rangeButton.setText("範圍");
      rangeButton.setCursor(cursor);
      rangeButton.addSelectionListener(new ReloadAdapter(this));
      searchButton=new Button(listGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      searchButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
      searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
      searchButton.setText("搜尋");
      searchButton.setCursor(cursor);
      searchButton.addSelectionListener(new QueryAdapter(this));
      // call buttons
      if (callButtons!=null) {
        // Each call button passes its own label to its listener, so the listener tells the buttons
        // apart by that text.
        for (int i=0;i<callButtons.length;i++) {
          final String name=(String)buttonLabels.get(i);
          callButtons[i]=new Button(listGroup,SWT.PUSH|SWT.BORDER|SWT.CENTER);
          callButtons[i].setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
          callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
          callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
          callButtons[i].setText(name);
          callButtons[i].setCursor(cursor);
          callButtons[i].addSelectionListener(new ReportButtonListener(this,name));
        }
      }
      //end main table setup
      //***************
      //***************
      // setup edit form
      //***************
      //***************
      //setup edit table
      editGroup=new Group(composite,SWT.NONE);
      editGroup.setLayout(new GridLayout(5,false));
      editGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
      editGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
      editGroup.setText(prompt);
      editGroup.setEnabled(true);
      editGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+bgIndex));
      gridData=new GridData(GridData.FILL_BOTH);
      editTable=new Table(editGroup,SWT.BORDER|SWT.FULL_SELECTION|SWT.VIRTUAL|SWT.H_SCROLL|SWT.SINGLE);
      editTable.setLayoutData(gridData);
      editTable.setCursor(cursor);
      editTable.setBackground(new Color(display,new RGB(255,255,208)));
      editTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      editTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,5,1));
      TableColumn [] editColumns=new TableColumn [4];
      int colWidth,totalWidth;
      // The four edit columns share half the window width, for example 1920*0.5/4 = 240 pixels
      // each.
      colWidth=(int) ((totalWidth=width)*.5/4);
      String[] editLabels={" ","欄位名稱※","設定值","對應值※"};
      for (int i=0;i<editColumns.length;i++) {
        editColumns[i]=new TableColumn(editTable,i==0?SWT.CENTER:SWT.LEFT);
        editColumns[i].setText(editLabels[i]);
        editColumns[i].setWidth(colWidth);
        editColumns[i].setResizable(true);
      }
      editTable.setFont(DatabaseManager.fontRegistry.getFont(9));
      editTable.setHeaderVisible(true);
      editTable.setLinesVisible(true);
      editTable.addListener(SWT.SetData,new TableRefreshListener(this));
      editTable.addListener(SWT.MouseDown,new TableClickListener(this,0,false));
      editTable.addListener(SWT.MeasureItem,new MeasureItemListener(this));
      editTable.setItemCount(editRows.size());
      // One TooltipListener handles Dispose, MouseMove and MouseHover on the edit table and is
      // given the ShellDisposeListener.
      ShellDisposeListener editDisposeListener=new ShellDisposeListener(this);
      TooltipListener tipListener=new TooltipListener(this,editDisposeListener);
      editTable.addListener(SWT.Dispose,tipListener);
      editTable.addListener(SWT.MouseMove,tipListener);
      editTable.addListener(SWT.MouseHover,tipListener);
      // This count is set before the shell opens; loadEditTable later clears the table and creates
      // one item per edit row.
      editTable.setItemCount(rowCount);
      // setup edit buttons
      saveButton=new Button(editGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      saveButton.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false,1,1));
      saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
      saveButton.setText("存檔結束");
      saveButton.setCursor(cursor);
      // All five edit buttons start disabled; setEditMode(false) enables them and
      // setEditMode(true) disables them again.
      saveButton.setEnabled(false);
      saveButton.addSelectionListener(new EditOnSelectListener(this));
      discardButton=new Button(editGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      discardButton.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false,1,1));
      discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
      discardButton.setText("不存檔結束");
      discardButton.setCursor(cursor);
      discardButton.setEnabled(false);
      discardButton.addSelectionListener(new EditOffSelectListener(this));
      insertButton=new Button(editGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      insertButton.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false,1,1));
      insertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      insertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_insert"));
      insertButton.setText("插入");
      insertButton.setCursor(cursor);
      insertButton.setEnabled(false);
      insertButton.addSelectionListener(new InsertRowListener(this));
      deleteButton=new Button(editGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      deleteButton.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false,1,1));
      deleteButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deleteButton.setImage(DatabaseManager.imageRegistry.getImageByName("Row_delete"));
      deleteButton.setText("刪除");
      deleteButton.setCursor(cursor);
      deleteButton.setEnabled(false);
      deleteButton.addSelectionListener(new DeleteRowListener(this));
      assembleButton=new Button(editGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      assembleButton.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false,1,1));
      assembleButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      assembleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Assemble"));
      assembleButton.setText("引用套餐");
      assembleButton.setCursor(cursor);
      assembleButton.setEnabled(false);
      assembleButton.addSelectionListener(new NoOpSelectionListener(this));
      // Only this form shows the extra button, with its own label; on every other form it is
      // created but hidden.
      if (this.formId.equals("d_supply_recomm")) {
      	assembleButton.setVisible(true);
      	assembleButton.setText("引用車檢項目");
      }
      else assembleButton.setVisible(false);
      // end edit form setup
      
      //***************
      //***************
      // setup detail table
      //***************
      //***************
      detailGroup=new Group(composite,SWT.NONE);
      detailGroup.setLayout(new GridLayout(1,false));
      detailGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,2,1));
      detailGroup.setFont(DatabaseManager.fontRegistry.getFont(8));
      detailGroup.setText("");
      detailGroup.setEnabled(true);
      detailGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone"+bgIndex));
      gridData=new GridData(GridData.FILL_BOTH);
      detailTable=new Table(detailGroup,SWT.BORDER|SWT.FULL_SELECTION|SWT.CHECK|SWT.VIRTUAL|SWT.H_SCROLL|SWT.SINGLE);
      detailTable.setLayoutData(gridData);
      detailTable.setBackground(new Color(display,new RGB(255,255,208)));
      detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      detailTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
      // Detail column headers may carry a ※ or ㊣ marker; the marker is removed from the text and
      // shown as the M_x or M_ok image instead.
      Vector detailColumnDefs=RecordStore.buildDisplayRows(detailDefs);
      TableColumn[] rightColumns=new TableColumn[detailColumnDefs.size()];
      for (int i=0;i<rightColumns.length;i++) {
        colName=((String[])detailColumnDefs.get(i))[0];
        colType=((String[])detailColumnDefs.get(i))[1];
        rightColumns[i]=new TableColumn(detailTable,colType.contains("int")||colType.contains("num")||colType.contains("float")?SWT.RIGHT:SWT.LEFT);
        rightColumns[i].setResizable(true);
				if (colName.contains("※")) {
					colName=colName.replace("※","");
					rightColumns[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
    		}
				else if (colName.contains("㊣")) {
					colName=colName.replace("㊣","");
					rightColumns[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_ok"));
				}
        rightColumns[i].setText(colName);
        rightColumns[i].setWidth((int) (width*.5/rightColumns.length));
      }
      detailTable.setFont(DatabaseManager.fontRegistry.getFont(11));
      detailTable.setHeaderVisible(true);
      detailTable.setLinesVisible(true);
      detailTable.addListener(SWT.SetData,new RightPageRefreshListener(this));
      detailTable.addListener(SWT.MeasureItem,new RowHeightListener(this));
      detailTable.addListener(SWT.Selection,new ClickListener(this));
      detailTable.addListener(SWT.MouseDown,new RightClickListener(this,0,false));
      // end detail table setup
      //***************
      // setup toolbar group button    
      String[]toolNames={"整理","上頁","下頁","前端","末端","新增","刪除","轉檔","離開"};
      Image[]images={DatabaseManager.imageRegistry.getImageByName("Reflush"),
    		  DatabaseManager.imageRegistry.getImageByName("Page_up"),
    		  DatabaseManager.imageRegistry.getImageByName("Page_down"),
    		  DatabaseManager.imageRegistry.getImageByName("Page_top"),
    		  DatabaseManager.imageRegistry.getImageByName("Page_bott"),
    		  DatabaseManager.imageRegistry.getImageByName("Plus"),
    		  DatabaseManager.imageRegistry.getImageByName("Delete24"),
    		  DatabaseManager.imageRegistry.getImageByName("Excel"),
    		  DatabaseManager.imageRegistry.getImageByName("Quit")};
      toolGroup=new Group(composite,SWT.NONE);
      toolGroup.setLayout(new GridLayout(1,false));
      toolGroup.setLayoutData(new GridData(SWT.FILL,SWT.BOTTOM,true,false,2,1));
      GridLayout gridLayout=new GridLayout();
      gridLayout.numColumns=9;
      toolGroup.setLayout(gridLayout);
      toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
      toolBars=new ToolBar[9];
      for(int i=0;i<9;i++) {
        toolBars[i]=new ToolBar(toolGroup,SWT.FLAT);
        toolBars[i].setLayoutData(new GridData(SWT.CENTER,SWT.TOP,true,true,1,1));
        toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
        toolBars[i].setBackground(new Color(display,new RGB(128,255,0)));
        toolBars[i].setCursor(cursor);
        ToolItem toolItem=new ToolItem(toolBars[i],SWT.PUSH);
        toolItem.setText(toolNames[i]);
        toolItem.setImage(images[i]);
        // Each tool item's listener gets the item and the window title, so one listener class
        // serves all nine actions.
        toolItem.addSelectionListener(new ToolbarListener(this,toolItem,title));
      }
      //end toolgroup setup
      shell.addListener(SWT.Traverse,new CancelEditListener(this));
      // The shell opens before the tables are filled, and the loop that follows keeps the
      // constructor running until the window is disposed.
      shell.open();
      loadMainTable();
      loadEditTable();
      loadDetailTable();
      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) display.sleep();
      }
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
    }
    parentShell.setEnabled(true);
  }  // end constructor
  
  // 自動變換欄寬
  final void packColumns(Table table) {
    for (TableColumn column:table.getColumns()) column.pack();
  }

  // load data into main table
  final void loadMainTable() {
    mainTable.removeAll();
    mainTable.setRedraw(false);
    TableItem item;
    boolean moved=false;
    for (int i=0;i<mainRows.size();i++) {
      (item=new TableItem(mainTable,SWT.NONE)).setText((String[])mainRows.get(i));
      //move to previous edit record
      if (!moved) {
	      // Only the first match counts; once moved is set, later rows are not compared, so a
	      // duplicate key keeps the earliest row selected.
	      if (keyValues.size()>0&&RecordStore.rowMatchesTable(fieldDefs,keyValues,mainTable,i)) {
	        selectedRow=i;
	        moved=true;
	      }
      }
      for (int j=0;j<mainTable.getColumnCount();j++) {
      	// Columns are matched by a substring of the header, so any header containing this text is
      	// coloured red.
      	if (mainTable.getColumn(j).getText().contains("金額"))
      		 item.setForeground(j,new Color(display,new RGB(255,0,0)));  	
        // The match ignores case; the text is cleared even when loadImage returns null, which
        // leaves that cell empty.
        if (item.getText(j).toLowerCase().endsWith(".jpg")) {
        	Image image;
        	if ((image=SqlUtil.loadImage(item.getText(j),54,66))!=null) 
        		item.setImage(j,image);
        	item.setText(j,"");
        }
      }
    }
    mainTable.setRedraw(true);
    mainTable.setTopIndex(selectedRow);
    mainTable.setSelection(selectedRow);
    // With no matching row, selectedRow keeps its old value, and the row values at that index are
    // read again.
    if (!moved) {
      RecordStore.tableRowValues(fieldDefs,mainTable,selectedRow);
    }
    // The group title shows the number of items after the reload.
    listGroup.setText("總筆數 "+mainTable.getItemCount());
    packColumns(mainTable);
  }

  /**
   * Builds one edit item per entry of editRows and styles it from the fieldDefs entry at the same
   * index, so the two vectors must stay aligned and every definition needs at least 13 fields.
   */
  final void loadEditTable() {
    editTable.removeAll();
    editTable.setRedraw(false);
    String name,type,memo;
    String priKey,reference;
    boolean changable;
    for (int i=0;i<editRows.size();i++) {
      TableItem item;
      (item=new TableItem(editTable,SWT.NONE)).setText((String[])editRows.get(i));
      Vector columnDefs=fieldDefs;
      int rowIndex=i;
      TableItem tableItem=item;
      // The local variables refer to the same vector as the field, so every read below goes to the
      // window's definitions.
      Vector fieldDefs=columnDefs;
      Color green=new Color(Display.getDefault(),new RGB(0,255,128));
      Color red=new Color(Display.getDefault(),new RGB(255,0,0));
      Color brown=new Color(Display.getDefault(),new RGB(128,0,64));
      Color blue=new Color(Display.getDefault(),new RGB(0,0,255));
      name=((String[])fieldDefs.get(rowIndex))[0];
      type=((String[])fieldDefs.get(rowIndex))[3];
      priKey=((String[])fieldDefs.get(rowIndex))[9];
      // Any letter case of "y" marks the field as changeable, and its name cell is then drawn red.
      changable=((String[])fieldDefs.get(rowIndex))[10].toLowerCase().equals("y");
      reference=((String[])fieldDefs.get(rowIndex))[11];
      memo=((String[])fieldDefs.get(rowIndex))[12];
      tableItem.setForeground(0,blue);
      tableItem.setBackground(1,green);
      tableItem.setForeground(3,brown);
      if (type.contains("int")||type.contains("num"))
        tableItem.setForeground(2,red);
      if (changable)
        tableItem.setForeground(1,red);
      // The marker column takes the first rule that applies: a primary key gets a star, then any
      // row with a non-empty name, then a reference, then a memo; for example, a non-key field
      // named "qty" gets the circle marker.
      if (priKey.equals("x"))
        tableItem.setText(0,"★");
      else if (name.length()>0)
        tableItem.setText(0,"⊙");
      else if (reference.length()>0)
        tableItem.setText(0,"∥");
      else if (memo.length()>0)
        tableItem.setText(0,"⊕");
    }
    editTable.setRedraw(true);
    packColumns(editTable);
  }

  /**
   * Recreates the detail items from detailRows and colours three columns whose headers match fixed
   * names exactly, in blue, purple and red.
   */
  final void loadDetailTable() {
    detailTable.removeAll();
    detailTable.setRedraw(false);
    TableItem item;
    for (int i=0;i<detailRows.size();i++) {
      (item=new TableItem(detailTable,SWT.NONE)).setText((String[])detailRows.get(i));
      for (int j=0;j<detailTable.getColumnCount();j++) {
      	if (detailTable.getColumn(j).getText().equals("數量"))
      		 item.setForeground(j,new Color(display,new RGB(0,0,255)));  	
      	else if (detailTable.getColumn(j).getText().equals("單價"))
     		item.setForeground(j,new Color(display,new RGB(128,0,128)));
      	else if (detailTable.getColumn(j).getText().equals("金額"))
     		item.setForeground(j,new Color(display,new RGB(255,0,0)));
      }        
    }
    detailTable.setRedraw(true);
    packColumns(detailTable);
  }

  /**
   * Moves focus backwards, and the mode depends on which grid is passed (compared by identity): in
   * the edit grid it goes up column 2, and in the detail grid it goes left in the row and then
   * into the row above.
   */
  private void focusPrevious(Text[][]TextArray,CCombo combos[][],int row,int col) {
    // In the edit grid, the first editable Text or non-null combo above the current row takes
    // focus; at the top row nothing moves.
    if (TextArray==editTexts) {
      for (int i=row-1;i>=0;i--) {
        if (TextArray[i][2]!=null&&TextArray[i][2].getEditable()) {
          TextArray[i][2].setFocus();
          return;
        } else if (combos[i][2]!=null) {
          combos[i][2].setFocus();
          return;
        }
      }
      return;
    } else {
      // Scanning left stops at the first editable Text or any non-null combo, including column 0.
      for (int i=col-1;i>=0;i--) {
        if (TextArray[row][i]!=null&&TextArray[row][i].getEditable()) {
          TextArray[row][i].setFocus();
          return;
        } else if (combos[row][i]!=null) {
          combos[row][i].setFocus();
          return;
        }
      }
      // When the current detail row has nothing to the left, the previous row is scanned from
      // column 0 forward, so focus lands on that row's first editable cell, not its last.
      row--;
      if (row>=0) {
        for (int i=0;i<TextArray[row].length;i++) {
          if (TextArray[row][i]!=null&&TextArray[row][i].getEditable()) {
            TextArray[row][i].setFocus();
            return;
          } else if (combos[row][i]!=null) {
            combos[row][i].setFocus();
            return;
          }
        }
      }
      // From the first detail line, for example row 0 column 1, focus goes back to the lowest
      // editable value cell of the edit grid.
      for (int i=editTexts.length-1;i>=0;i--) {
        if (editTexts[i][2].getEditable()) {
          editTexts[i][2].setFocus();
          return;
        }
      }
    }
  }  //end focusPrevious

  /**
   * Moves focus forwards: down column 2 of the edit grid, then into the first detail line starting
   * at column 1; in the detail grid it goes right, then to the next line from column 0.
   */
  final void focusNext(Text[][] TextArray,CCombo[][] combos,int row,int col) {
    if (TextArray==editTexts) {
      // Read-only Text cells are skipped, but any non-null combo takes focus whether or not it is
      // enabled.
      for (int i=row+1;i<TextArray.length;i++) {
        if (TextArray[i][2]!=null&&TextArray[i][2].getEditable()) {
          TextArray[i][2].setFocus();
          return;
        } else if (combos[i][2]!=null) {
          combos[i][2].setFocus();
          return;
        }
      }
      if (detailTexts!=null)
        for (int i=1;i<detailTexts[0].length;i++) {
          if (detailTexts[0][i]!=null&&detailTexts[0][i].getEditable()) {
            detailTexts[0][i].setFocus();
            return;
          } else if (detailCombos[0][i]!=null) {
            detailCombos[0][i].setFocus();
            return;
          }
        }
      return;
    } else {
      for (int i=col+1;i<TextArray[row].length;i++) {
        if (TextArray[row][i]!=null&&TextArray[row][i].getEditable()) {
          TextArray[row][i].setFocus();
          return;
        } else if (combos[row][i]!=null) {
          combos[row][i].setFocus();
          return;
        }
      }
      // After the last cell of a line, the next line is scanned from column 0.
      row++;
      if (row<TextArray.length) {
        for (int i=0;i<TextArray[row].length;i++) {
          if (TextArray[row][i]!=null&&TextArray[row][i].getEditable()) {
            TextArray[row][i].setFocus();
            return;
          } else if (combos[row][i]!=null) {
            combos[row][i].setFocus();
            return;
         }
        }
      }
    }
    // This is reached only from the detail grid, when no later cell could take focus, for example
    // past the last cell of the last line.
    showProgress(true);
  } //end focusNext

  /**
   * Handles Enter, focus-out and focus-in for one grid cell; the widget kind is told apart by its
   * toString text containing "Text" or "CCombo".
   */
  final void handleCellEvent(Event event,Table table,
      String type,String field,int digits,boolean changable,
      String foreignTable,String reference,boolean notNull,String formerNames,
      int row,int col,Text[][] textArray,CCombo[][] comboArray) {
    // On Enter, the cell is validated; focus moves on only when validation passes, and otherwise
    // goes back to the same widget so the value can be corrected.
    if (event.type==SWT.Traverse&&event.detail==SWT.TRAVERSE_RETURN) {
      String component=event.widget.toString();
      boolean pass=validateCell(component,table,type,field,digits,changable,foreignTable,reference,notNull,formerNames,row,col,textArray,comboArray);
      if (pass) {
        if (event.detail!=SWT.TRAVERSE_ESCAPE) focusNext(textArray,comboArray,row,col);
      } else {
        if (component.contains("Text")&&textArray[row][col]!=null) textArray[row][col].setFocus();
        else if (comboArray[row][col]!=null) comboArray[row][col].setFocus();
      }
    } // end if VK_ENTER
		else if (event.type==SWT.FocusOut) {
      // Leaving any cell paints it yellow, which marks cells that have already been visited.
      String component;
      if ((component=event.widget.toString()).contains("Text")) {
        if (textArray[row][col]!=null) {
          textArray[row][col].setBackground(new Color(display,new RGB(255,255,0)));
        }
      } else {
        if (component.contains("CCombo")&&comboArray[row][col]!=null) {
          comboArray[row][col].setBackground(new Color(display,new RGB(255,255,0)));
        }
      }
    }
    else if (event.type==SWT.FocusIn) {
      String component;
      if ((component=event.widget.toString()).contains("Text")) {
        // An editable Text turns orange and has all of its text selected, so the next keystroke
        // replaces the value.
        if (textArray[row][col]!=null&&textArray[row][col].getEditable()) {
          textArray[row][col].setSelection(textArray[row][col].getText().length());
          textArray[row][col].setBackground(new Color(display,new RGB(255,128,0)));
          textArray[row][col].selectAll();
          return;
        }
        // A read-only Text turns green and passes focus straight on, so the cursor never stops on
        // it.
        textArray[row][col].setBackground(new Color(display,new RGB(0,255,128)));
        focusNext(textArray,comboArray,row,col);
      } else if (component.contains("CCombo")) {
        if (comboArray[row][col]==null) {
          comboArray[row][col].setBackground(new Color(display,new RGB(0,255,128)));
          focusNext(textArray,comboArray,row,col);
        } else
          comboArray[row][col].setBackground(new Color(display,new RGB(255,128,0)));
      }
    }
  } // end handleCellEvent
  
  // 數字的檢查輸入字符
  static void filterInput(VerifyEvent e,String type) {
  	if (e.text.length()==1&&type.length()>0) 
  		if (type.equals("u")) e.text=e.text.toUpperCase();
	  	else if (type.equals("l")) e.text=e.text.toLowerCase();
	  	else if (type.equals("i")) {
	  		if ("0123456789".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("d")) {
	  		if ("0123456789.".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("I")) {
	  		if ("-0123456789".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("D")) {
	  		if ("-0123456789.".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("t")) {
	  		if ("0123456789:".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("T")) {
	  		// T allows date-time characters: digits, colon, slash and space.
	  		if ("0123456789:/ ".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("s")) {
	  		if ("0123456789_".indexOf(e.text)<0) e.doit=false;
	  	}
	  	else if (type.equals("c")) {
	  		if ("0123456789/".indexOf(e.text)<0) e.doit=false;
	  	}
  } // end filterInput

  /**
   * Handles the function and arrow keys in a grid cell: F1 opens a lookup or a multi-select list,
   * F2 opens the phrase lookup, and up or down validates the cell and moves focus.
   */
  final void handleCellKey(KeyEvent event,Table table,
      String type,String field,int digits,String lookupName,
      boolean changable,String selectSource,String foreignTable,
      String reference,boolean notNull,String formerNames,
      int row,int col,Text[][] textArray,CCombo[][] comboArray) {
    String component=event.widget.toString();
    // F1 opens a lookup only when a lookup name is set; otherwise it opens a multi-select list
    // when a select source is set, and with neither it does nothing.
    if (event.keyCode==SWT.F1) {
      if (component.contains("Text")&&lookupName.length()>0) {
        lookupField(textArray,lookupName,((Text)event.widget).getText(),row,col);
        String text;
        textArray[row][col].setText(text=textArray[row][col].getText());
        validateCell(component,table,type,field,digits,changable,foreignTable,reference,notNull,formerNames,row,col,textArray,comboArray);
        focusNext(textArray,comboArray,row,col);
      } else if (component.contains("Text")&&selectSource.length()>0) {
        // The dialog runs on its own thread, and the table cell is refreshed from the grid right
        // after it starts.
        new Thread(new MultiSelectDialog(shell,selectSource,textArray,row,col)).start();
        refreshCell(table,row,col,textArray);
        focusNext(textArray,comboArray,row,col);
      }
    } //end if F1
    else if (event.keyCode==SWT.F2&&component.contains("Text")) {
      // F2 always uses the "phrase" lookup, whatever the cell's own lookup name is.
      lookupField(textArray,"phrase",((Text)event.widget).getText(),row,col);
      String text;
      textArray[row][col].setText(text=textArray[row][col].getText());
      validateCell(component,table,type,field,digits,changable,foreignTable,reference,notNull,formerNames,row,col,textArray,comboArray);
      focusNext(textArray,comboArray,row,col);
    }
    else if (event.keyCode==SWT.ARROW_UP||event.keyCode==SWT.UP||
        event.keyCode==SWT.ARROW_DOWN||event.keyCode==SWT.DOWN) {
      // The arrow keys validate the cell, but focus moves whatever the result is.
      validateCell(component,table,type,field,digits,changable,foreignTable,reference,notNull,formerNames,row,col,textArray,comboArray);
      if (event.keyCode==SWT.ARROW_UP||event.keyCode==SWT.UP) focusPrevious(textArray,comboArray,row,col);
      else {
        // Down in the detail grid keeps the column and goes to the next line; on the last line, or
        // in the edit grid, focusNext decides.
        if (textArray==detailTexts&&row+1<textArray.length) textArray[row+1][col].setFocus();
    	else focusNext(textArray,comboArray,row,col);
      }
    } //end if arrow keys
  } //end handleCellKey

  /**
   * Normalises a cell value (split overflow, date completion, product fill), checks it with
   * RecordStore.validateField, applies foreign-key and reference lookups and the not-null rule,
   * then recalculates amounts. It returns false if any check fails, but the cell text has already
   * been changed by then.
   */
  final boolean validateCell(String component,Table table,
      String type,String field,int digits,boolean changable,
      String foreignTable,String reference,boolean notNull,String formerNames,
      int row,int col,Text[][] textArray,CCombo[][] comboArray) {
    String input;
    boolean pass;
    // move the overflow of a fixed-length entry into the target column
    	if (component.contains("Text")&&formerNames.length()>0)
      {
        // formerNames holds "length,remaining,targetIndex"; a non-numeric part makes
        // Integer.valueOf throw, and nothing here catches it.
        String[] parts=formerNames.replace(",","@").split("@");
        String valueA=textArray[row][col].getText();
        if (parts.length==3)
        {
          int splitLength=Integer.valueOf(parts[0]);
          int remaining=Integer.valueOf(parts[1]);
          int targetIdx=Integer.valueOf(parts[2]);
          if (targetIdx>=0)
          {
            // For example, with "3,2,5" and the value "ABCDE": the length is 5 = 3+2, so "DE" goes
            // to column 5 unless that cell already has 2 characters. The cell is then cut down to
            // "ABC".
            if (valueA.length()==splitLength+remaining&&textArray[row][targetIdx].getText().length()!=remaining)
              textArray[row][targetIdx].setText(valueA.substring(splitLength));
          }
          if (valueA.length()>splitLength) textArray[row][col].setText(valueA.substring(0,splitLength));
        } // end if parts.length==3
      } // end if component is textcell and formerNames.length>0
    if (component.contains("Text")) {
    	// Date completion applies only to 3 to 9 characters that contain "/".
    	String input2=textArray[row][col].getText();
    	// 自動加上日期的"/"
    	if ((type.equals("date")||type.equals("date_adv"))&&input2.length()>2&&input2.length()<10&&input2.contains("/")) {
      String[] parts;
      // Two parts are taken as month and day, and the current year is added; a one-digit month or
      // day gets a leading zero.
      if ((parts=input2.replace("/","@@").split("@@")).length==2) {
      	String stryear=DbUtil.currentYear();
      	String strmonth=parts[0],strday=parts[1];
      	strmonth=strmonth.length()==1?"0"+strmonth:strmonth;
      	strday=strday.length()==1?"0"+strday:strday;
        // The result is written only when it is exactly 10 characters, so a part that is too long
        // leaves the input as typed.
        if ((stryear+"/"+strmonth+"/"+strday).length()==10) {
        	textArray[row][col].setText(stryear+"/"+strmonth+"/"+strday);
        	input2=stryear+"/"+strmonth+"/"+strday;
  			}
      }
      else if (parts.length==3) {
      	String stryear=parts[0],strmonth=parts[1],strday=parts[2];
      	// With three parts, a two-digit year is prefixed with "20", and a one-digit month or day
      	// is padded to two digits.
      	stryear=stryear.length()==2?"20"+stryear:stryear;
      	strmonth=strmonth.length()==1?"0"+strmonth:strmonth;
      	strday=strday.length()==1?"0"+strday:strday;
        if ((stryear+"/"+strmonth+"/"+strday).length()==10) {
        	textArray[row][col].setText(stryear+"/"+strmonth+"/"+strday);
        	input2=stryear+"/"+strmonth+"/"+strday;
  			}
      }
    }
    	else if (type.equals("prd_id")) {
    		String prdId=textArray[row][col].getText();
    		// An empty product code clears this cell and every cell to its right in the line.
    		if (prdId.length()==0) {
    			textArray[row][col].setText("");
    			for (int i=col;i<textArray[row].length;i++) textArray[row][i].setText("");
    		}
    		else {
    			// Product info fills the name (col+1), the memo (col+2) and the price (col+4) only
    			// where the user left them empty or zero, so the line needs at least col+5 cells.
    			String[]prd_detail=ReceiptReport.getProductInfo(prdId);
    			String pro_prd_name=textArray[row][col+1].getText();
    			String sp_memo=textArray[row][col+2].getText();
    			String unit_price_str=textArray[row][col+4].getText();
    			// A non-numeric price text makes Double.valueOf throw here.
    			double unit_price=unit_price_str.length()>0?Double.valueOf(unit_price_str):0;
    			textArray[row][col+1].setText(pro_prd_name.length()==0?prd_detail[0]:pro_prd_name);
    			textArray[row][col+2].setText(sp_memo.length()==0?prd_detail[1]:sp_memo);
    			textArray[row][col+4].setText(unit_price==0?prd_detail[2]:String.valueOf(unit_price));
    			refreshCell(detailTable,row,col,textArray);
    			refreshCell(detailTable,row,col+1,textArray);
    			refreshCell(detailTable,row,col+2,textArray);
    			refreshCell(detailTable,row,col+4,textArray);
    		}
    	}
    	// A value that fails validation is replaced by an empty string, which also feeds the
    	// not-null check further down.
    	input=(pass=RecordStore.validateField(shell,type,input2,true,changable))?input2:"";
    	}
    	else {
      String input3=comboArray[row][col].getText();
      input=(pass=RecordStore.validateField(shell,type,input3,true,changable))?input3:"";
      comboArray[row][col].setText(input);
        if (comboArray[row][col]!=null) {
        	table.getItems()[row].setText(col,comboArray[row][col].getText());
        	table.getColumn(col).pack();
        	}
      }      
      textArray[row][col].setText(input);
      refreshCell(table,row,col,textArray);
      // Only a field descriptor containing "var" keeps the raw text; all others are reformatted by
      // DbUtil.formatCurrency with the given number of digits.
      if (!field.contains("var"))
        textArray[row][col].setText(DbUtil.formatCurrency(textArray[row][col].getText(),digits));
      // With a foreign table set, the code must exist there: a null from lookupValue shows an
      // error and fails the cell. A found value is written into the next column, and an empty
      // input clears it.
      if (foreignTable.length()>0) {
        if (input.length()>0) {          
        	String value;
          if ((value=RecordStore.lookupValue(this.conn,foreignTable,input))==null) {
            MessageBox dialog=new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
            dialog.setText("");
            dialog.setMessage("無此編號 : "+input+"\n\n");
            dialog.open();
            pass=false;
          } else {
            textArray[row][col+1].setText(value);
            if (value.length()>0) refreshCell(table,row,col+1,textArray);
          }
        } else textArray[row][col+1].setText("");
      }
      // The reference format is "table,searchColumn,resultColumn,targetIndex". For example,
      // "t,a,b,6" with the input "X" runs "select b from t where a=?" and writes the first result
      // into column 6.
      if (reference.length()!=0&&input.length()!=0) {
        String[]parts;
        if ((parts=reference.replace(",","@").split("@")).length>=4) {
          String referenceTable=parts[0];
          String searchName=parts[1];
          String searchKey=parts[2];
          int referenceIndex=Integer.valueOf(parts[3]);
          PreparedStatement stmt=null;
          try {
            // The table and column names are joined into the SQL text; only the typed value is
            // bound as a parameter.
            stmt=conn.prepareStatement("select "+searchKey+" from "
                +referenceTable+" where "+searchName+"=?");
            stmt.setString(1,input);
            String found="";
            ResultSet rs=stmt.executeQuery();
            if (rs.next()) found=rs.getString(1);
            rs.close();
            // The found value is written only when the target cell is empty or holds a number
            // equal to zero, so a value the user typed is never overwritten.
            if (found.length()>0&&referenceIndex>=0)
              if (textArray[row][referenceIndex].getText().length()==0||
                  DbUtil.isNumeric(textArray[row][referenceIndex].getText())&&
                  Double.valueOf(textArray[row][referenceIndex].getText())==0)
                textArray[row][referenceIndex].setText(found);
          } catch (Exception e) {
            System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
          } finally {
          	try{
          		stmt.close();
          	}catch (Exception e) {}
          }
        }
      }
      // This runs after the other checks, so one validation can show more than one error box.
      if (notNull&&input.length()==0) {
          MessageBox dialog=new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
          dialog.setText("");
          dialog.setMessage("此欄位必須要有資料!!"+"\n\n");
          dialog.open();
      pass=false;
    }
    // Amounts are recalculated across both grids after every validation, and detail columns 5 to 9
    // are then copied back into the detail table so it shows the grid values.
    RecordTableHelper.recalculateAmounts(editTexts,detailTexts);
    if (table==detailTable) {
      refreshCell(detailTable,row,5,detailTexts);
      refreshCell(detailTable,row,6,detailTexts);
      refreshCell(detailTable,row,7,detailTexts);
      refreshCell(detailTable,row,8,detailTexts);
      refreshCell(detailTable,row,9,detailTexts);
    }
    return pass;
  } //end validateCell

  /**
   * Copies one grid cell into its table item and packs the column; a null cell leaves the table
   * unchanged.
   */
  final void refreshCell(Table table,int row,int col,Text [][] textArray) {
    if (textArray[row][col]!=null) {
      table.getItems()[row].setText(col,textArray[row][col].getText());
      (table.getColumn(col)).pack();
    }
  }

  /**
   * Opens a picker or selection window chosen by type, writes the result into the grid, and puts
   * focus back on the cell. The literal result "null" clears the cell, and an empty result leaves
   * it unchanged.
   */
  final void lookupField(Text [][] detailTexts,String type,String input,int row,int col) {
    if (type.equals("date")||type.equals("date_time")||
        type.equals("time")||type.equals("shift")||
   	 type.equals("month")||type.equals("month_tw")) {
    	// The picker is centred using half the shell height as its size; for a 1920 by 972 shell,
    	// it is offset (1920-486)/2 = 717 to the right and (972-486)/2 = 243 down.
    	int centerX=shell.getBounds().x+Math.max(0,(shell.getBounds().width-shell.getBounds().height/2)/2);
      int centerY=shell.getBounds().y+Math.max(0,(shell.getBounds().height-shell.getBounds().height/2)/2);
      new Thread(new DateTimePickerDialog(shell,centerX,centerY,type,input)).start();
      String select;
      // The result is read from the shared DatabaseManager.queryState, not returned by the dialog.
      if ((select=DatabaseManager.queryState.getValue()).equals(
          "null"))
        detailTexts[row][col].setText("");
      else if (select.length()>0)
        detailTexts[row][col].setText(select);
      detailTexts[row][col].setFocus();
      return;
    }
    else if (type.equals("supply_purch_id")) {
        	// The value cell of edit row 4 is joined before the typed text with "@@", so the
        	// lookup also gets that field's value.
        	input=editTexts[4][2].getText()+"@@"+input;
  	    new Thread(new QuickSelectWindow(this.shell,type,input)).start();
  	    Vector choices=DatabaseManager.queryState.getResults();
  	    // At least eight results are needed; results 0 to 7 go into detail columns 1 to 8, and
  	    // result 3 is first replaced by the product name looked up from result 2.
  	    if (choices.size()>=8) {
  	      String select;
          if ((select=(String)choices.get(0)).equals("null")) {
            detailTexts[row][col].setText("");
            detailTexts[row][col+1].setText("");
          }
  	      else if (select.length()>0) {
  	        choices.set(3,ReceiptReport.getProductInfo(((String)choices.get(2)))[0]);
  	        for (int i=1;i<=8;i++) {
  	          detailTexts[row][i].setText((String)choices.get(i-1));
              refreshCell(detailTable,row,i,detailTexts);
  	        }
  	      }
  	    }
        detailTexts[row][col].setFocus();
        return;
      }
    else if (type.equals("prd_id")) {
	    new Thread(new QuickSelectWindow(this.shell,type,input)).start();
	    Vector choices=DatabaseManager.queryState.getResults();
	    if (choices.size()>0) {
	    	String select;
	      if ((select=(String)choices.get(0)).equals("null")) {
	        detailTexts[row][col].setText("");
        	for (int i=col;i<detailTexts[row].length;i++) detailTexts[row][i].setText("");
	      }
	      else if (select.length()>0) {
					detailTexts[row][col].setText(select);
	        String[]prd_detail=ReceiptReport.getProductInfo(select);
					String pro_prd_name,sp_memo,unit_price_str;
	        pro_prd_name=detailTexts[row][col+1].getText();
	        sp_memo=detailTexts[row][col+2].getText();
	        unit_price_str=detailTexts[row][col+4].getText();
	        double unit_price=unit_price_str.length()>0?Double.valueOf(unit_price_str):0;
	        // If the user picked the code already typed, their own name, memo and price stay
	        // unless empty or zero; a different code overwrites all three with the product's data.
	        if (select.equals(input)) {
	          detailTexts[row][col+1].setText(pro_prd_name.length()==0?prd_detail[0]:pro_prd_name);
	          detailTexts[row][col+2].setText(sp_memo.length()==0?prd_detail[1]:sp_memo);
	          detailTexts[row][col+4].setText(unit_price==0?prd_detail[2]:String.valueOf(unit_price));
	        }
	        else {
	        		detailTexts[row][col+1].setText(prd_detail[0]);
	            detailTexts[row][col+2].setText(prd_detail[1]);
	            detailTexts[row][col+4].setText(prd_detail[2]);
	        }
	        refreshCell(detailTable,row,col,detailTexts);
	        refreshCell(detailTable,row,col+1,detailTexts);
	        refreshCell(detailTable,row,col+2,detailTexts);
					refreshCell(detailTable,row,col+4,detailTexts);
	      }
	    }
	    detailTexts[row][col].setFocus();
	    return;
	    }
    else if (type.equals("address_type2")) {
    	// The value cell of edit row 4 is joined before the input with "@@", and the chosen value
    	// is shown through the edit table.
    	input=editTexts[4][2].getText()+"@@"+input;
	    new Thread(new QuickSelectWindow(this.shell,type,input)).start();
	      Vector choices=DatabaseManager.queryState.getResults();
	      if (choices.size()>0) {
	        String select;
          if ((select=(String)choices.get(0)).equals("null"))
            detailTexts[row][col].setText("");
	        else if (select.length()>0) {
	          detailTexts[row][col].setText(select);
	          refreshCell(editTable,row,col,detailTexts);
	        }
	      }
        detailTexts[row][col].setFocus();
        return;
      }
      else if (type.length()>0) {
        // "(-1)" also passes the value of the row above
        if (type.contains("(-1)")) {
        	// The marker is removed before the lookup; on row 0 there is no row above, so only the
        	// typed input is sent.
        	type=type.replace("(-1)","");
          if (row-1>=0) input=detailTexts[row-1][col].getText()+"@@"+input;
          
        } 
	      new Thread(new QuickSelectWindow(this.shell,type,input)).start();
	      Vector choices=DatabaseManager.queryState.getResults();
	      if (choices.size()>0) {
	        String select;
          if ((select=(String)choices.get(0)).equals("null"))
            detailTexts[row][col].setText("");
	        else if (select.length()>0) {	        	
	          detailTexts[row][col].setText(select);
	        }
	      }
        detailTexts[row][col].setFocus();
      }
  } //end lookupField

  static void shiftRowsDown(Text[][] detailTexts,int row) {
    for (int i=detailTexts.length-2;i>=row;i--) {
      for (int j=1;j<detailTexts[i].length;j++) {
        String text=detailTexts[i][j].getText();
        detailTexts[i+1][j].setText(text);
      }
    }
    // After the shift, the freed line is blanked and its first data column gets focus.
    for (int j=1;j<detailTexts[row].length;j++)
      detailTexts[row][j].setText("");
    detailTexts[row][1].setFocus();
  } //end shiftRowsDown

  /**
   * Blanks every column of one line except column 0.
   */
  static void clearRow(Text[][] detailTexts,int row) {
    for (int j=1;j<detailTexts[row].length;j++)
      detailTexts[row][j].setText("");
  } //end clearRow

  /**
   * Writes the edited values back into the selected main row without reloading it, so the list
   * shows the changes at once.
   */
  final void copyEditToMain() {
    if (mainTable.getItemCount()==0) return;
    // The returned indexes name the edit rows that appear as main columns; col advances in
    // edit-row order, so the main columns must follow that order.
    int[]keyRowIndexes=RecordTableHelper.getDefaultColumnIndexes(this.formId);
    for (int i=0,col=0;i<editTable.getItemCount();i++) {
      String value=editTexts[i][2].getText();
      String memo=editTexts[i][3].getText();
      for (int j=0;j<keyRowIndexes.length;j++) {
        if (i==keyRowIndexes[j]) {
          mainTable.getItem(selectedRow).setText(col++,value);
          // When definition field 13 is set, the memo takes the next main column. For example,
          // with indexes {0,2} and a memo on field 2, field 0 goes to column 0, field 2 to column
          // 1, and its memo to column 2.
          if (fieldDefs.get(i)[13].length()>0)
          	mainTable.getItem(selectedRow).setText(col++,memo);
          break;
        }
      }
    }
  } //end copyEditToMain
  
  /**
   * Shows a small progress window and blocks in its own event loop until that window is disposed;
   * ProgressThread gets the toFocusNext flag. Any exception is silently ignored.
   */
  final void showProgress(final boolean toFocusNext) {
    try {
      final Display display=Display.getDefault();
      final Shell shell=new Shell(SWT.BORDER);
      int formWidth=300,formHeight=60;
      Monitor [] monitors=display.getMonitors();
      shell.setSize(formWidth,formHeight);
      // The 300 by 60 box is centred on the first monitor, for example at (1920-300)/2 = 810 and
      // (1080-60)/2 = 510 on a 1920 by 1080 screen.
      shell.setBounds(monitors[0].getBounds().x+Math.max(0,(monitors[0].getBounds().width-formWidth)/2),monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height-formHeight)/2),formWidth,formHeight);
      shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

      final ProgressBar progressBar;
      (progressBar=new ProgressBar(shell,SWT.HORIZONTAL|SWT.INDETERMINATE)).setMinimum(0);
      progressBar.setMaximum(100);
      progressBar.setSelection(0);
      progressBar.setBounds(6,6,formWidth-20,formHeight-14);
      new ProgressThread(this,display,progressBar,shell,toFocusNext).start();
      shell.setActive();
      shell.open();
      while (!shell.isDisposed())
        if (!display.readAndDispatch()) display.sleep();
    } catch (Exception e) {}
  } //end showProgress

  /**
   * The flag works in reverse of its name: false enters editing and true returns to browsing.
   */
  final void setEditMode(boolean editable) {
    // While editing, the list, the toolbars and the selection, range, search and call buttons are
    // disabled, the five edit buttons are enabled, and the edit group title shows the Esc hint.
    if (!editable) {
      listGroup.setEnabled(false);
      toolGroup.setEnabled(false);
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
      if (callButtons!=null)
        for (int i=0;i<callButtons.length;i++)
          callButtons[i].setEnabled(false);
      for (int i=0;i<toolBars.length;i++) toolBars[i].setEnabled(false);
      editGroup.setText("按<Esc>結束編輯");
    } else {
      listGroup.setEnabled(true);
      toolGroup.setEnabled(true);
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
      if (callButtons!=null)
        for (int i=0;i<callButtons.length;i++)
          callButtons[i].setEnabled(true);
      for (int i=0;i<toolBars.length;i++) toolBars[i].setEnabled(true);
      editGroup.setText(prompt);
    }
  } //end setEditMode
  
  /**
   * Returns false when the record cannot be saved: when it has a non-empty void_time value in the
   * edit table, or when ConfigHolder.checkDateLimit rejects its date value.
   */
  final boolean canSave() {
    String void_time;
    // Both values come from column 2 of the edit row for the named field, which is the same value
    // column the editors use.
    if ((void_time=RecordStore.getCellText(fieldDefs,"void_time",editTable,2)).length()>0) {
      MessageBox dialog=new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
      dialog.setText("");
      dialog.setMessage("本單已作廢"+"\n\n");
      dialog.open();
      return false;
    }
    String date=RecordStore.getCellText(fieldDefs,"date",editTable,2);
    if (!(ConfigHolder.checkDateLimit(shell,date))) return false;
    return true;
  } //end canSave
}
