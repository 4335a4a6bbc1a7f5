/*
 * Builds and runs a two-pane record editor window: a checkable master table of rows loaded through
 * RecordDao for one configuration name, and a detail table listing the fields of the selected row
 * for in-place editing. The constructor first loads column definitions, key columns and rows, and
 * fetches the detail lines for row 0. It then builds the widgets, fills both tables and runs its
 * own SWT event loop, so it returns only after the window is disposed. Editing helpers filter
 * keystrokes, validate and reformat a field, pull reference and linked values from the database,
 * and move focus between editable detail rows. setEditMode switches between browsing and editing
 * by enabling either the master controls or the save and discard buttons.
 */
package app.editor2;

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
 * All window construction and the event loop run inside the constructor, on the calling thread, so
 * a caller is blocked until the window closes.
 */
public final class RecordEditor extends Thread implements Runnable
{
  Shell mainShell;
  Display display;
  private Cursor cursor;
  Group topGroup,bottomGroup,toolGroup;
  Table mainTable,detailTable;
  /**
   * rows holds one String[] per master-table line, and detailRows one String[] per detail line,
   * each copied whole into a TableItem. columnInfo is the column-definition list that most
   * RecordDao and QcTableHelper calls take.
   */
  Vector rows=new Vector(),detailRows,columnInfo; //detailRows: 明細
  Connection conn;
  /**
   * rowCount is overwritten in the constructor with the number of detail lines.
   */
  int pageSize =30,rowCount=20;
  /**
   * WHERE text built from the enabled key columns and passed to the row loader.
   */
  String keyClause="";
  /**
   * dir starts as SWT.UP and only picks the header tooltip text here. selectedRow is the master
   * row index that is scrolled to and selected after each refill.
   */
  int dir=SWT.UP,selectedRow=0;
  String configName;
  /**
   * selectedKeys holds the values of the selected master row. fillMainTable uses them to find that
   * row again after a reload.
   */
  Vector selectedKeys=new Vector(),keyColumns,keyIndexes;
  Button saveButton,discardButton,selectAllButton,deselectAllButton,invertButton,rangeButton,searchButton;
  Button[] callButtons;
  ToolBar[] toolBars; 
  boolean busy=false,closed=false;
  private String prompt="";
  /**
   * Editor widgets indexed [row][column] of the detail table. Column 2 holds the editable value,
   * and a cell may be null when it has no editor of that kind.
   */
  Text[][] fieldTexts;
  CCombo[][] fieldCombos;  
  /**
   * Loads all data before any widget exists, so a slow query delays the window appearing. After
   * the loop ends, the parent shell is re-enabled even if building failed.
   */
  public RecordEditor(Shell parent,String shellTitle,Connection conn,String configName,boolean modifiable,boolean deletable,double A,double B,double C,int rowsPerPage)
  {
    Random generator = new Random();
    // Picks a background image name from Tree1 to Tree3 at random, shared by the three content
    // groups.
    int tree=generator.nextInt(3)+1;
    this.conn=conn;
    this.configName=configName;
    String[] columnHeaders=QcTableHelper.getColumnHeaders(configName);
    Vector callTitles;
    // The call-button array is sized to the number of titles, or stays null when there are none.
    // Every later loop over callButtons checks for null first.
    if((callTitles=QcTableHelper.getColumnTitles(configName)).size()==0)callButtons=null;
    else callButtons=new Button[callTitles.size()];
    int[] indexes=QcTableHelper.getSpecialIndexes(configName);
    Vector keys=QcTableHelper.getKeyColumns(configName);
    columnInfo=RecordDao.loadColumnDefs(conn,configName,columnHeaders);
    prompt="※修改資料直接點選欄位※";
    // Key columns are filtered against the loaded definitions before the WHERE clause is built
    // from them, so the clause depends on this order.
    keyColumns=RecordDao.filterEnabledRows(columnInfo,keys);
    keyIndexes=RecordDao.selectColumns(columnInfo,indexes);
    keyClause=RecordDao.buildWhereClause(configName,keyColumns);
    rows = RecordDao.loadWithProgress(conn,configName,columnInfo,keyClause);
    selectedRow=0;
    // The first loaded row is the initial selection, and its values key the detail fetch on the
    // next line.
    selectedKeys=RecordDao.rowValues(columnInfo,rows,selectedRow);
    detailRows=RecordDao.fetchRecord(conn,configName,columnInfo,selectedKeys);
    rowCount=detailRows.size();
    try
    {
      display=Display.getDefault();
      mainShell=new Shell(parent,SWT.BORDER|SWT.MIN|SWT.CLOSE|SWT.RESIZE);
      cursor = new Cursor(display, SWT.CURSOR_HAND);
      Monitor[] monitors = display.getMonitors();
      // The window takes the full width and 90% of the height of the first monitor. For example,
      // on 1920x1080 it is 1920x972 and placed at (0,54), because x offsets (1920-1920)/2=0 and y
      // offsets (1080-972)/2=54.
      int  dlgWd = (int) Math.round((double) monitors[0].getBounds().width),dlgHt=(int)Math.round(monitors[0].getBounds().height*0.9);
      mainShell.setLayout(new GridLayout(1,false));
      mainShell.setSize(dlgWd,dlgHt);
      int locationX = monitors[0].getBounds().x + Math.max(0,(monitors[0].getBounds().width - dlgWd) / 2),
          locationY = monitors[0].getBounds().y + Math.max(0,(monitors[0].getBounds().height - dlgHt) / 2);
      mainShell.setBounds(locationX,locationY,dlgWd,dlgHt);
      mainShell.setBackground(new Color(display,new RGB(0,64,0)));
      mainShell.setText(shellTitle);
      Composite wRoot=new Composite(mainShell,SWT.NONE);
      // This FillLayout is replaced four lines below by a two-column GridLayout, which is the
      // layout actually in effect.
      wRoot.setLayout(new FillLayout(SWT.HORIZONTAL));
      wRoot.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,1,1));
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      wRoot.setLayout(layout);
      wRoot.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+tree));
      //主表格
      topGroup=new Group(wRoot,SWT.NONE);
      topGroup.setLayout(new GridLayout(4,false));
      topGroup.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
      topGroup.setText("");
      topGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+tree));
      // CHECK gives each master row a checkbox, used by the select-all, deselect and invert
      // buttons.
      mainTable=new Table(topGroup,SWT.CHECK|SWT.SINGLE|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION|SWT.VIRTUAL);
      GridData gridData=new GridData(GridData.FILL_BOTH);
      mainTable.setLayoutData(gridData);
      mainTable.setBackground(new Color(display,new RGB(255,255,208)));
      mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      mainTable.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,4,1));
      Vector columnDef;
      // Each entry of columnDef is a String[] whose element 0 is the header text and element 1 the
      // SQL type name.
      TableColumn[] columns=new TableColumn[(columnDef=RecordDao.selectedColumns(configName,columnInfo)).size()];
      for(int i=0;i<columns.length;i++)
      {
	String name=((String[])columnDef.get(i))[0];
	String type=((String[])columnDef.get(i))[1];
	// Types beginning with int, num or float are right-aligned, so "integer" and "numeric" match
	// while "decimal" stays left-aligned.
	columns[i]=new TableColumn(mainTable,(type.startsWith("int") || type.startsWith("num") || type.startsWith("float"))?SWT.RIGHT:SWT.LEFT);
	columns[i].setResizable(true);
	columns[i].setText(name);
	// The columns share half the window width evenly, for example 1920*0.5/8 = 120 pixels each for
	// eight columns. packColumns later resizes them to fit the content.
	columns[i].setWidth((int)(((double)dlgWd*0.5)/((double)columns.length)));
	ClockTask listener=new ClockTask(this,i);
	// Headers containing "|" get no sort listener and no tooltip. Since dir is still SWT.UP here,
	// every sortable header shows the forward-sort tooltip.
	if(!columns[i].getText().contains("|"))
	{
	  columns[i].setToolTipText((dir==SWT.UP?"順向":"逆向")+"排序");
	  columns[i].addListener(SWT.Selection,listener);
	}
      }
      // Shows the upward sort arrow on the first column. This assumes at least one column was
      // defined.
      mainTable.setSortColumn(columns[0]);
      mainTable.setSortDirection(SWT.UP);
      mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
      mainTable.setHeaderVisible(true);
      mainTable.setLinesVisible(true);
      // SetData fills items on demand for the VIRTUAL table, MeasureItem controls row height, and
      // Selection reacts to row clicks and checkbox changes.
      mainTable.addListener(SWT.SetData,new RowTextFillListener(this));
      mainTable.addListener(SWT.MeasureItem,new RowHeightListener(this));
      mainTable.addListener(SWT.Selection,new TableSelectionListener(this));
      selectAllButton=new Button(topGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      selectAllButton.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
      selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
      selectAllButton.setText("全選");
      selectAllButton.setCursor(cursor);
      selectAllButton.addSelectionListener(new SelectAllAdapter(this));
      deselectAllButton=new Button(topGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      deselectAllButton.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
      deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
      deselectAllButton.setText("全不選");
      deselectAllButton.setCursor(cursor);
      deselectAllButton.addSelectionListener(new DeselectAllAdapter(this));
      invertButton=new Button(topGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      invertButton.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
      invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
      invertButton.setText("反向選");
      invertButton.setCursor(cursor);
      invertButton.addSelectionListener(new InvertSelectionAdapter(this));
      rangeButton=new Button(topGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      rangeButton.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
      rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
      rangeButton.setText("範圍");
      rangeButton.setCursor(cursor);
      rangeButton.addSelectionListener(new SyncSelectionAdapter(this));
      searchButton=new Button(topGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      searchButton.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
      searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
      searchButton.setText("搜尋");
      searchButton.setCursor(cursor);
      searchButton.addSelectionListener(new SearchSelectionAdapter(this));
      // One extra button per configured call title, each handler given its title so it knows which
      // call was pressed.
      if(callButtons!=null)
      	for(int i=0;i<callButtons.length;i++)
      	{
      	  final String title=(String)callTitles.elementAt(i);
      	  callButtons[i]=new Button(topGroup,SWT.PUSH|SWT.BORDER|SWT.CENTER);
      	  callButtons[i].setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
      	  callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
      	  callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
      	  callButtons[i].setText(title);
      	  callButtons[i].setCursor(cursor);
      	  callButtons[i].addSelectionListener(new GradientPaintListener(this,title));
      	}
      //次表格
      bottomGroup=new Group(wRoot,SWT.NONE);
      bottomGroup.setLayout(new GridLayout(2,false));
      bottomGroup.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
      bottomGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
      bottomGroup.setText(prompt);
      bottomGroup.setEnabled(true);
      bottomGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree"+tree));
      // The detail table has fixed columns: a marker column, the field name, the editable value
      // (index 2, which is what fieldTexts[..][2] refers to) and a mapped value.
      detailTable=new Table(bottomGroup,SWT.SINGLE|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION|SWT.VIRTUAL);
      gridData=new GridData(GridData.FILL_BOTH);
      detailTable.setLayoutData(gridData);
      detailTable.setCursor(cursor);
      detailTable.setBackground(new Color(display,new RGB(255,255,208)));
      detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      detailTable.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,2,1));
      String[] titles={" ","欄位名稱※","設定值","對應值※"};
      TableColumn[] detailTitles=new TableColumn[titles.length];
      for(int i=0;i<titles.length;i++)
      {
	detailTitles[i]=new TableColumn(detailTable,i==0?SWT.CENTER:SWT.LEFT);
	detailTitles[i].setText(titles[i]);
	// Four detail columns split half the window width, for example 1920*0.5/4 = 240 pixels.
	detailTitles[i].setWidth((int)(((double)dlgWd*0.5)/((double)titles.length)));
	detailTitles[i].setResizable(true);
      }
      detailTable.setFont(DatabaseManager.fontRegistry.getFont(11));
      detailTable.setHeaderVisible(true);
      detailTable.setLinesVisible(true);
      detailTable.addListener(SWT.SetData,new MenuButtonListener(this));
      detailTable.addListener(SWT.MouseDown,new GoogleSearchListener(this,false));
      detailTable.addListener(SWT.MeasureItem,new RowHeightListener(this));
      // Sets the virtual item count, although fillDetailTable later removes everything and creates
      // the items explicitly.
      detailTable.setItemCount(detailRows.size());
      ToolItemListener toolItemListener=new ToolItemListener(this);
      // A single CellEditListener2 handles dispose, mouse-move and hover events on the detail
      // table, and shares the ToolItemListener created just above.
      Listener fieldListener=new CellEditListener2(this,toolItemListener);
      detailTable.addListener(SWT.Dispose,fieldListener);
      detailTable.addListener(SWT.MouseMove,fieldListener);
      detailTable.addListener(SWT.MouseHover,fieldListener);
      saveButton=new Button(bottomGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      saveButton.setLayoutData(new GridData(SWT.CENTER,SWT.TOP,true,false,1,1));
      saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
      saveButton.setText("存檔結束");
      saveButton.setCursor(cursor);
      // Save and discard start disabled. Only setEditMode(false) enables them, once editing
      // begins.
      saveButton.setEnabled(false);
      saveButton.addSelectionListener(new ProgressTask(this));
      discardButton=new Button(bottomGroup,SWT.PUSH|SWT.BORDER|SWT.LEFT);
      discardButton.setLayoutData(new GridData(SWT.CENTER,SWT.TOP,true,false,1,1));
      discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
      discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
      discardButton.setText("不存檔結束");
      discardButton.setCursor(cursor);
      discardButton.setEnabled(false);
      discardButton.addSelectionListener(new NoSaveEndListener(this));
      //工具列
      final String[] toolTip={"整理","上頁","下頁","前端","末端","新增","刪除","轉檔","離開"};
      Image[] toolImages={DatabaseManager.imageRegistry.getImageByName("Reflush"),DatabaseManager.imageRegistry.getImageByName("Page_up"),DatabaseManager.imageRegistry.getImageByName("Page_down"),DatabaseManager.imageRegistry.getImageByName("Page_top"),
			 DatabaseManager.imageRegistry.getImageByName("Page_bott"),DatabaseManager.imageRegistry.getImageByName("Plus"),DatabaseManager.imageRegistry.getImageByName("Delete24"),DatabaseManager.imageRegistry.getImageByName("Excel"),DatabaseManager.imageRegistry.getImageByName("Quit")};
      toolGroup=new Group(wRoot,SWT.NONE);
      toolGroup.setLayout(new GridLayout(1,false));
      toolGroup.setLayoutData(new GridData(GridData.FILL,SWT.BOTTOM,true,false,2 /*horizontalSpan*/,1 /*verticalSpan*/));
      layout=new GridLayout();
      layout.numColumns = 9;
      toolGroup.setLayout(layout);
      toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));
      toolBars=new ToolBar[toolTip.length];
      for(int i=0;i<toolBars.length;i++)
      {
	toolBars[i]=new ToolBar(toolGroup,SWT.FLAT);
	toolBars[i].setLayoutData(new GridData(SWT.CENTER,SWT.TOP,true,true,1,1));
	toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(12));
	toolBars[i].setBackground(new Color(display,new RGB(128,255,0)));
	toolBars[i].setCursor(cursor);
	// Each ToolBar holds a single ToolItem, and its handler receives that item plus the window
	// title.
	ToolItem toolItem=new ToolItem(toolBars[i],SWT.PUSH);
    	toolItem.setText(toolTip[i]);
    	toolItem.setImage(toolImages[i]);
    	toolItem.addSelectionListener(new ToolItemSelectionAdapter(this,toolItem,shellTitle));
      }
      // Every Traverse event on the shell, which covers keys such as Esc, Tab and Return, is sent
      // to EventSuppressListener.
      mainShell.addListener(SWT.Traverse,new EventSuppressListener(this));
      mainShell.open();
      // The tables are filled only after the shell is open, so packColumns measures text against
      // the realized widgets.
      fillMainTable();
      fillDetailTable();
      // Local dispatch loop, so the constructor keeps running until the user closes the window.
      while(!mainShell.isDisposed())
      {
    	if(!display.readAndDispatch())
    	  display.sleep();
      }
    } 
    catch(Exception e) 
    {
      // Logs the class name and the current method name, which is stack element 1, together with
      // the exception, then falls through to re-enable the parent.
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
    }
    parent.setEnabled(true);
  } 
  //調整表格大小  
  final void packColumns(Table newTable)
  {
    // Packs every column of the given table to its content width, walking from the last column to
    // the first. With 4 columns it visits indexes 3, 2, 1 and 0.
    TableColumn[] columns;
    int c=(columns=newTable.getColumns()).length; 
    for(;c-->0;)
    {
      final TableColumn column=columns[c];
      column.pack();
    }
  }
  //更新主表格
  final void fillMainTable()
  {
    // Rebuilds every master row from rows with redraw turned off for the bulk insert, then
    // restores the selection that matches selectedKeys.
    mainTable.removeAll();
    mainTable.setRedraw(false);
    boolean matched=false;
    for(int row=0;row<rows.size();row++)
    {
      TableItem item=new TableItem(mainTable,SWT.NONE);
      item.setText((String[])rows.elementAt(row));
      for(int col=0;col<mainTable.getColumnCount();col++)
      {
        // A cell whose text ends in .jpg, in any letter case, is treated as an image path and gets
        // a 20x20 thumbnail.
        if(item.getText(col).toLowerCase().endsWith(".jpg"))
          item.setImage(SqlUtil.loadImage(item.getText(col),20,20));
      }
      // Rows whose last column reads exactly "90天前" are drawn in purple text.
      if(item.getText(mainTable.getColumnCount()-1).equals("90天前"))
        item.setForeground(new Color(display,new RGB(128,0,255)));
      // matched makes the first row equal to selectedKeys win, so later duplicates cannot move the
      // selection. When nothing matches, selectedRow keeps its previous value.
      if(!matched && selectedKeys.size()>0 && RecordDao.rowMatches(columnInfo,selectedKeys,mainTable,row))
      {
        selectedRow=row;
        matched=true;
      }
    }
    mainTable.setRedraw(true);
    // Scrolls the remembered row to the top before selecting it.
    mainTable.setTopIndex(selectedRow);
    mainTable.setSelection(selectedRow);
    if(!matched)
      RecordDao.tableRowValues(columnInfo,mainTable,selectedRow);
    // The group title shows the total row count after the refill.
    topGroup.setText("總筆數 "+mainTable.getItemCount());
    packColumns(mainTable);
  }
  //更新次表格
  final void fillDetailTable()
  { 
    // Recreates the detail items from detailRows. QcTableHelper styles each item by its index, so
    // the order of detailRows must follow columnInfo.
    detailTable.removeAll();
    detailTable.setRedraw(false);
    for(int j=0;j<detailRows.size();j++)
    {
      TableItem item=new TableItem(detailTable,SWT.NONE);
      item.setText((String[])detailRows.elementAt(j));
      QcTableHelper.styleItem(columnInfo,item,j);
    }
    detailTable.setRedraw(true);
    packColumns(detailTable);
  }
  /**
   * Moves focus to the nearest editable value cell above row. Within each row an editable Text is
   * tried before a combo. If no row above qualifies, focus stays where it is.
   */
  static void focusPrevious(Text[][] tableFieldTexts,CCombo[][] tableFieldCombos,int row)
  {
    for(int j=row-1;j>=0;j--)
    {    
      if(tableFieldTexts[j][2]!=null && tableFieldTexts[j][2].getEditable())
      {
        tableFieldTexts[j][2].setFocus();
	break;
      }
      if(tableFieldCombos[j][2]!=null)
      {
        tableFieldCombos[j][2].setFocus();
	break;
      }
    }
  }  
  /**
   * Moves focus to the next editable value cell below row. When none remains, as when leaving the
   * last field, it opens the save progress window with showProgressWindow(true).
   */
  final void focusNext(Text[][] fieldTexts,CCombo[][] fieldCombos,int row)
  {
    for(int j=row+1;j<fieldTexts.length;j++)
    {
      if(fieldTexts[j][2]!=null && fieldTexts[j][2].getEditable())
      {
        fieldTexts[j][2].setFocus();
	return;
      }
      if(fieldCombos[j][2]!=null)
      {
        fieldCombos[j][2].setFocus();
	return;
      }
    }
    showProgressWindow(true);
  }  
  static void filterInput(VerifyEvent event,String attr)
  {
    // Only single-character input is filtered, so pasted text and deletions (empty text) always
    // pass, as does an empty or unknown attr. For example, with attr "i" typing "a" is rejected,
    // while pasting "abc" is accepted.
    if(event.text.length()!=1 || attr.length()<=0)return;
    if(attr.equals("u"))event.text=event.text.toUpperCase();
    else if(attr.equals("l"))event.text=event.text.toLowerCase();
    else if(attr.equals("i") && "0123456789".indexOf(event.text)<0)
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("d") && "0123456789.".indexOf(event.text)<0)
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("I") && "-0123456789".indexOf(event.text)<0) 
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("D") && "-0123456789.".indexOf(event.text)<0)
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("t") && "0123456789:".indexOf(event.text)<0)
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("T") && "0123456789:/".indexOf(event.text)<0 && !event.text.equals(" "))
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("s") && "0123456789_".indexOf(event.text)<0)
    {
      event.doit=false;
      return;
    }
    else if(attr.equals("c") && "0123456789/".indexOf(event.text)<0)
    {
      event.doit=false;
      return;
    }
  }  
  /**
   * Validates, formats and propagates one edited field, and returns false when validation fails, a
   * reference lookup misses, or a required field is empty. Dialogs report the last two cases.
   */
  final boolean applyFieldValue(String type,Table tableContainer,String name,String attr,int decimalPlaces,boolean codifying,String queryTable,String linkedColumns,boolean nonoNull,String patternRule,int row,int col,Text[][] fieldTexts,CCombo[][] fieldCombos)
  {
    if(type.contains("Text") && patternRule.length()>0)
    {
      // patternRule is "start,length,target", with commas or '@' as separators. For "3,4,5" and
      // input "ABC1234" (length 7 = 3+4), row field 5 gets "1234" unless it already holds 4
      // characters, and the current field is cut to "ABC".
      String[] params=patternRule.replace(",","@").split("@");
      String source=fieldTexts[row][col].getText();
      if(params.length==3)
      {
	int p1=Integer.valueOf(params[0]),length=Integer.valueOf(params[1]),target=Integer.valueOf(params[2]);
        if(target>=0 && source.length()==p1+length && fieldTexts[row][target].getText().length()!=length)
		fieldTexts[row][target].setText(source.substring(p1));
	// The cut to the first p1 characters happens whenever the input is longer than p1, even when
	// no target was filled.
	if(source.length()>p1)fieldTexts[row][col].setText(source.substring(0,p1));
      }
    }
    String value;
    boolean isValidated;
    if(type.contains("Text"))
    { 
      String source=fieldTexts[row][col].getText();
      // A value that fails validation is replaced by an empty string, which then clears the cell
      // and any linked field below.
      if(isValidated=RecordDao.validateField(mainShell,name,source,true,codifying))value=source;
      else value="";
    }
    else
    {
      String source=fieldCombos[row][col].getText();
      if(isValidated=RecordDao.validateField(mainShell,name,source,true,codifying))value=source;
      else value="";
      // For a combo the validated text goes back into the combo and into the table cell directly,
      // because refreshCell reads only Text editors.
      fieldCombos[row][col].setText(value);
      if(fieldCombos[row][col]!=null)
      {
        tableContainer.getItems()[row].setText(col,fieldCombos[row][col].getText());
        tableContainer.getColumn(col).pack();
      }
    }
    fieldTexts[row][col].setText(value);
    refreshCell(tableContainer, row, col, fieldTexts);
    // Unless attr contains "var", the value is reformatted with decimalPlaces after the table cell
    // has already been refreshed with the raw value.
    if(!attr.contains("var"))
      fieldTexts[row][col].setText(DbUtil.formatCurrency(fieldTexts[row][col].getText(),decimalPlaces));
    // With a lookup table set, the found reference value goes into the next column (col+1). An
    // empty value clears that column, and a missing code shows an error and marks the field
    // invalid.
    if(queryTable.length()>0)
    {
      if(value.length()>0)
      {
        String refVal=RecordDao.lookupValue(conn,queryTable,value);
        if(refVal==null)
        {
          MessageBox dlg=new MessageBox(mainShell,SWT.OK|SWT.ICON_ERROR);
    	  dlg.setText("");
    	  dlg.setMessage("無此編號 : "+value+"\n\n");
    	  dlg.open();
    	  isValidated=false;
        }
        else
        {
    	  fieldTexts[row][col+1].setText(refVal);
    	  if(refVal.length()>0)refreshCell(tableContainer, row, col+1, fieldTexts);
        }
      }
      else fieldTexts[row][col+1].setText("");
    }
    // Linked-field filling runs even after a failed lookup, but returns at once when the value is
    // empty.
    updateRelatedFields(conn,fieldTexts,value,linkedColumns);
    if(nonoNull && value.length()==0)
    {
      MessageBox dlg=new MessageBox(mainShell,SWT.OK|SWT.ICON_ERROR);
      dlg.setText("");
      dlg.setMessage("此欄位必須要有資料!!\n\n");
      dlg.open();
      isValidated=false;
    }
    // Derived fields are recalculated on every call, whether or not the value validated.
    QcTableHelper.recalculate(configName,columnInfo,fieldTexts);
    return isValidated;
  }  
  //依連動設定(表格,鍵欄位,值欄位,目標列[,...])查詢並帶入相關欄位
  private static void updateRelatedFields(Connection connection,Text[][] fieldTexts,String value,String linkedColumns)
  {
    // linkedColumns is "table,keyColumn,valueColumn,target[,secondTarget or
    // extraColumn][,extraColumn][,extraTarget]", and fewer than four parts means no action. For
    // example, "cust,id,name,3" with value "C01" queries name for id C01 and writes it into row 3,
    // column 2.
    String[] params;
    if(linkedColumns.length()==0 || value.length()==0 || (params=linkedColumns.replace(",","@").split("@")).length<4)return;
    String tableName=params[0],keyColumn=params[1],valueColumn=params[2];
    int target=Integer.valueOf(params[3]),secondTarget=-1,extraTarget=-1;
    String extraColumn="";
    if(params.length>=5)
    {
      // The fifth part is a row index if it is numeric, otherwise an extra column name. A sixth
      // part then overrides that column name.
      if(DbUtil.isNumeric(params[4]))secondTarget=Integer.valueOf(params[4]);
      else extraColumn=params[4];
    }
    if(params.length>=6)extraColumn=params[5];
    if(params.length>=7)extraTarget=Integer.valueOf(params[6]);
    PreparedStatement statement=null;
    try
    {
      // Table and column names are joined into the SQL text, and only the key value is bound as a
      // parameter.
      statement=connection.prepareStatement("select "+valueColumn+(extraColumn.length()>0?","+extraColumn:"")+" from "+tableName+" where "+keyColumn+"=?");
      statement.setString(1,value);
      String result="",extraResult="";
      ResultSet set=statement.executeQuery();
      // Only the first matching row is used. With no match, every target is left unchanged.
      if(set.next())
      {
        result=set.getString(1);
        if(extraColumn.length()>0)extraResult=set.getString(2);
      }
      set.close();
      if(result.length()>0 && target>=0)
      {
        // A target is overwritten only when it is empty or a numeric zero, so a nonzero value the
        // user typed is kept. secondTarget is tested for zero without the isNumeric check.
        if(fieldTexts[target][2].getText().length()==0 || DbUtil.isNumeric(fieldTexts[target][2].getText())
            && Double.valueOf(fieldTexts[target][2].getText()).doubleValue()==0.0)
          fieldTexts[target][2].setText(result);
        if(secondTarget>=0 && (fieldTexts[secondTarget][2].getText().length()==0
            || Double.valueOf(fieldTexts[secondTarget][2].getText()).doubleValue()==0.0))
          fieldTexts[secondTarget][2].setText(result);
      }
      if(extraResult.length()>0 && extraTarget>=0 && (fieldTexts[extraTarget][2].getText().length()==0
          || DbUtil.isNumeric(fieldTexts[extraTarget][2].getText())
          && Double.valueOf(fieldTexts[extraTarget][2].getText()).doubleValue()==0.0))
        fieldTexts[extraTarget][2].setText(extraResult);
    }
    catch(Exception e)
    {
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
    }
    finally
    {
      try
      {
        // Close errors are ignored, including the case where preparing the statement failed and
        // statement is still null.
        statement.close();
      }
      catch(Exception e)
      {
      }
    }
  }
  /**
   * Copies the Text editor's content into the table cell and re-packs that column. Does nothing
   * when the cell has no Text editor.
   */
  final void refreshCell(Table tableContainer,int row,int col,Text[][] fieldTexts)
  {
    if(fieldTexts[row][col]!=null)
    {
      tableContainer.getItems()[row].setText(col,fieldTexts[row][col].getText());
      tableContainer.getColumn(col).pack();
    }
  }
  /**
   * Opens the helper that matches the field type: a date or time picker, a file chooser with
   * optional FTP upload, or a quick-select list. The picked value is written back into
   * fieldTexts[row][col].
   */
  final void handleFieldAction(Text[][] fieldTexts,String type,String value,int row,int col)
  {
    if(type.equals("date") || type.equals("date_time") || type.equals("time") || type.equals("shift") || type.equals("month") || type.equals("month_tw"))
    {
      // Centers a box half the shell height wide. For example, a 1920x972 shell at (0,54) gives x
      // = (1920-486)/2 = 717 and y = 54+(972-486)/2 = 297.
      int x  = mainShell.getBounds().x + Math.max(0,(mainShell.getBounds().width - (mainShell.getBounds().height/2) )/2),
      	  y  = mainShell.getBounds().y + Math.max(0,(mainShell.getBounds().height - (mainShell.getBounds().height/2) )/2);
      new Thread(new DateTimePickerDialog(mainShell,x,y,type,value)).start();
      String buf;
      // The picker's result is read from the shared DatabaseManager.queryState. The text "null"
      // clears the field, and an empty result leaves it unchanged.
      if((buf=DatabaseManager.queryState.getValue()).equals("null"))fieldTexts[row][col].setText("");
      else if(buf.length()>0)fieldTexts[row][col].setText(buf);
      fieldTexts[row][col].setFocus();
      return;
    }
    if(type.contains("webfile"))
    {
      FileDialog dlg=new FileDialog(mainShell,SWT.SINGLE);
      dlg.setText("選擇檔案");
      dlg.setFilterPath(DatabaseManager.config.getWorkDir());
      dlg.setFilterExtensions(new String[]{"*.*"}); 
      if(dlg.open()!=null)
      {
        String[] fileNames=dlg.getFileNames();
        String fileName="";
        for(int i=0;i<fileNames.length;i++)
        {
          String hostPath=dlg.getFilterPath();
          fileName=fileNames[i];
          // Appends a separator to the directory only when it lacks one, so each entry becomes a
          // full path for the upload.
          if(hostPath.charAt(hostPath.length()-1)!=File.separatorChar)
            hostPath=(hostPath+File.separatorChar);
          fileNames[i]=(hostPath+fileNames[i]);
        }
        if(fileName.length()>0) 
        {
          // The field stores only the last chosen file name, with '/' replaced by '-'.
          fieldTexts[row][col].setText(fileName.replace("/","-"));
          fieldTexts[row][col].setFocus();
          MessageBox dialog=new MessageBox(mainShell,SWT.YES |SWT.NO |SWT.ICON_QUESTION);
          dialog.setText("");
          dialog.setMessage("是否要將檔案傳至網路主機 ?\n");
          int state=dialog.open();
          if(state==SWT.YES)
          {
            dialog=new MessageBox(mainShell,SWT.YES |SWT.NO |SWT.ICON_QUESTION);
            dialog.setText("");
            dialog.setMessage("原有檔是否覆蓋 ?\n");
            boolean force=(dialog.open()==SWT.YES)?true:false;
            String hostName=DatabaseManager.config.getFtpHost();
            String userName="supervisor";
            String passwd=DatabaseManager.config.getFtpPassword();
            String baseDir="products";
            // The remote directory defaults to "products", or is the second comma part of the
            // type, so "webfile,images" uploads into "images".
            if(type.contains(","))baseDir=type.replace(",","@").split("@")[1];
            // A return value of 0 counts as success in the result message. Any other value is
            // reported as failure.
            int returned=FtpProgressDialog.uploadWithProgress(mainShell,hostName,userName,passwd,fileNames,baseDir,force);
            dialog=new MessageBox(mainShell, returned==0?SWT.ICON_INFORMATION:SWT.OK|SWT.ICON_ERROR);
            dialog.setText("");
            String message="傳送結果 : "+((returned==0)?"成功":"失敗")+"\n";
            dialog.setMessage(message);
            dialog.open();
          }
        }
      }
      return;
    }
    if(type.length()>0)
    {
      // A "(-1)" marker is removed from the type and the previous row's text is prefixed to the
      // value with "@@". For example, "dept(-1)" with "A01" above and value "X" queries "dept"
      // with "A01@@X". Row 0 keeps its value.
      if(type.contains("(-1)"))
      {
        type=type.replace("(-1)","");
        if(row-1>=0)value=(fieldTexts[row-1][col].getText()+"@@"+value);
      }
      new Thread(new QuickSelectWindow(mainShell,type,value)).start();
      // Only the first result is used: "null" clears the field, an empty string leaves it, and
      // anything else replaces it.
      Vector list=DatabaseManager.queryState.getResults();
      if(list.size()>0)
      {
      	String buf;
        if((buf=(String)list.elementAt(0)).equals("null"))fieldTexts[row][col].setText("");
        else if(buf.length()>0)fieldTexts[row][col].setText(buf);
      }
      fieldTexts[row][col].setFocus();
    }
  }  
  /**
   * Shows a 300x60 window centered on the first monitor, at (810,510) on 1920x1080, with an
   * indeterminate bar. It runs a nested event loop until that shell is disposed, so the caller
   * blocks meanwhile. SaveProgressThread receives the shell, bar and unsource flag, and any
   * exception is ignored.
   */
  final void showProgressWindow(final boolean unsource)
  {
    try 
    {
      Display display=Display.getDefault();
      final Shell shell=new Shell(SWT.BORDER);
      Monitor[] monitors=display.getMonitors();
      int  dlgWd=300,dlgHt=60;
      shell.setSize(dlgWd,dlgHt);
      shell.setBounds(monitors[0].getBounds().x + Math.max(0,(monitors[0].getBounds().width - dlgWd) / 2),
	  	      monitors[0].getBounds().y + Math.max(0,(monitors[0].getBounds().height - dlgHt) / 2),dlgWd,dlgHt);
      shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
      final ProgressBar progressBar=new ProgressBar(shell,SWT.HORIZONTAL|SWT.INDETERMINATE); 
      progressBar.setMinimum(0);
      progressBar.setMaximum(100);
      progressBar.setSelection(0);
      progressBar.setBounds(6,6,280,46);
      new SaveProgressThread(this,display,progressBar,shell,unsource).start();
      shell.setActive();
      shell.open();
      while(!shell.isDisposed()) 
      {
    	if(!display.readAndDispatch())
    	  display.sleep();
      }
    } 
    catch(Exception e)
    {
    }
  }  
  /**
   * Passing false enters editing: the master controls, call buttons and toolbars are disabled,
   * save and discard are enabled, and the detail title shows the Esc hint. Passing true reverses
   * every one of these and restores the original prompt.
   */
  final void setEditMode(boolean mode)
  {
    if(!mode)
    {
      topGroup.setEnabled(false);
      toolGroup.setEnabled(false);
      saveButton.setEnabled(true);
      discardButton.setEnabled(true);
      selectAllButton.setEnabled(false);
      deselectAllButton.setEnabled(false);
      invertButton.setEnabled(false);
      rangeButton.setEnabled(false);
      searchButton.setEnabled(false);
      if(callButtons!=null)
      	for(int i=0;i<callButtons.length;i++)callButtons[i].setEnabled(false);
      for(int i=0;i<toolBars.length;i++)toolBars[i].setEnabled(false);
      bottomGroup.setText("按<Esc>結束編輯");
    }
    else
    {
      topGroup.setEnabled(true);
      toolGroup.setEnabled(true);
      saveButton.setEnabled(false);
      discardButton.setEnabled(false);
      selectAllButton.setEnabled(true);
      deselectAllButton.setEnabled(true);
      invertButton.setEnabled(true);
      rangeButton.setEnabled(true);
      searchButton.setEnabled(true);
      if(callButtons!=null)
      	for(int i=0;i<callButtons.length;i++)callButtons[i].setEnabled(true);
      for(int i=0;i<toolBars.length;i++)toolBars[i].setEnabled(true);
      bottomGroup.setText(prompt);
    }
  }  
}
