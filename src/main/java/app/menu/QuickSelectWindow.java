/*
 * Shows a pop-up quick-select list of lookup rows (forms, suppliers, customers, products, orders
 * and more) and lets the user search and pick one. The constructor chooses column headers and a
 * loader from the key column name, and most loaders read one query into a Vector of String arrays,
 * one array per row. If nothing loads it shows an error box and returns; otherwise it disables the
 * parent shell, builds the table, search row and buttons, fills the table and runs its own event
 * loop until the window is disposed, so constructing the object blocks the caller. Every listener
 * object is handed this instance, and the non-private fields rows, allRows, table and pageRows are
 * reachable from them.
 */
package app.menu;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import imaging.PixelBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 彈出視窗 快選資料 產品 客戶 供應商
public final class QuickSelectWindow extends Thread implements Runnable
{
	/**
	 * Pop-up shell created as a child of the constructor's parent; it is opened, filled and run
	 * entirely inside the constructor, and the event loop ends when it is disposed.
	 */
	Shell window;
	
	private Display display;
	private Cursor cursor;
	
	PixelBuffer painter=new PixelBuffer();
	
	Table table;
	private Group tableGroup;
	private Group searchGroup;
	
	private Group buttonGroup;
	
	/**
	 * Rows currently shown; fillTable reads this field, so assigning another Vector to it and
	 * calling fillTable changes what the table lists. Each element is a String array with one
	 * entry per displayed column.
	 */
	Vector rows;
	/**
	 * Set once after loading; at that point it refers to the same Vector as rows.
	 */
	Vector allRows;
	/**
	 * Column titles for the current key column; its length sets how many table columns exist, and
	 * the search-row loop indexes it by the first row's length, so no row array may have more
	 * entries than it has.
	 */
	private String [] headers;
	
	/**
	 * Number of whole rows visible in the table, recomputed by packColumns from the measured table
	 * height; it stays 10 until the first fill.
	 */
	int pageRows=10;
	
	/**
	 * Suffix of the product table name, which becomes d_prd_ followed by this value; the loaders
	 * that query the product table read it, which is why they are instance methods.
	 */
	private String year="2017";
	
	/**
	 * keyColumn selects the data set, and tableName is both the caption of the table group and the
	 * initial search text for column 0; for customer products, orders, ship addresses and
	 * purchases it may carry an id before "@@".
	 */
	public QuickSelectWindow(Shell parent, String keyColumn, String tableName)
	{
		// An empty result is added to the shared query state first; if nothing loads and the
		// constructor returns early, this entry remains, while a successful load replaces the
		// whole results Vector further down.
		DatabaseManager.queryState.addResult("");
		
		rows=new Vector();
		if (rows.size()==0 )
		{
			// The tests run in order and the first match wins; some compare by prefix, so a key
			// such as cust_id_2 still selects customers, while others such as prd_id need an exact
			// match. If no test matches, headers stays null and rows stays empty, which ends in
			// the no-data message below.
			if (keyColumn.startsWith("form_id"))
			{
				headers=new String[] { "表單編號","序","表單名稱" };
				rows=loadForms();
			}
			else if (keyColumn.startsWith("factory_id"))
			{
				headers=new String[] { "編號","說明","表單編號" };
				rows=loadFactories();
			}
			else if (keyColumn.startsWith("factory_qc_id"))
			{
				headers=new String[] { "附件簡稱","附件名稱" };
				rows=loadFactoryQc();
			}
			
			else if (keyColumn.startsWith("industry_id"))
			{
				headers=new String[] { "產業別" };
				rows=loadIndustries();
			}
			else if (keyColumn.startsWith("trade_id"))
			{
				headers=new String[] { "編號","說明" };
				rows=loadTrades();
			}
			else if (keyColumn.startsWith("supply_industry_transport"))
			{
				headers=new String[] { "廠商編號","公司簡稱" };
				rows=loadTransportSuppliers();
			}
			else if (keyColumn.startsWith("supply_id"))
			{
				headers=new String[] { "廠商編號","公司簡稱" };
				rows=loadSuppliers();
			}

			else if (keyColumn.startsWith("currency_id"))
			{
				headers=new String[] { "代碼","名稱" };
				rows=loadCurrencies();
			}
			else if (keyColumn.startsWith("employee"))
			{
				headers=new String[] { "姓名" };
				rows=loadEmployees();
			}

			else if (keyColumn.startsWith("cust_id"))
			{
				headers=new String[] { "客戶編號","公司簡稱" };
				rows=loadCustomers();
			}
			else if (keyColumn.equals("prd_id"))
			{
				headers=new String[] { "產品編號","名稱規格","產品描述1","產品描述2" };
				rows=loadProducts();
			}
			else if (keyColumn.equals("cate_id"))
			{
				headers=new String[] { "代碼","品項","品項_英文" };
				rows=loadCategories();
			}
			else if (keyColumn.equals("unit_id"))
			{
				headers=new String[] { "代碼","類別","名稱" };
				rows=loadUnits();
			}
			else if (keyColumn.equals("bom_id"))
			{
				headers=new String[] { "母件編號","名稱規格" };
				rows=loadBoms();
			}
			else if (keyColumn.equals("pack_id") )
			{
				headers=new String[] { "包裝代碼" };
				rows=loadPackCodes();
			}			
			else if (keyColumn.equals("matr_id"))
			{
				headers=new String[] { "子件編號","名稱規格" };
				rows=loadMatrials();
			}
			else if (keyColumn.equals("pack_matr_id"))
			{
				headers=new String[] { "子件編號","名稱規格" };
				rows=loadPackMatrials();
			}
			else if (keyColumn.equals("d_mc_notice"))
			{
				headers=new String[] { "製令生管通知單號" };
				rows=loadNotices();
			}
			
			else if (keyColumn.equals("station") || keyColumn.equals("station_id"))
			{
				headers=new String[] { "公司代碼 ","公司簡稱" };
				// Station rows come from the application configuration instead of a query here,
				// and each must fit the two headers.
				rows=DatabaseManager.config.getStations();
			}

			else if (keyColumn.equals("prd_cust_id"))
			{
				// The caption may carry a customer id: "C01@@Orders" splits into id C01 and
				// caption Orders, "C01@@" splits into just C01 because trailing empty parts are
				// dropped, and "@@Orders" passes an empty id, which loads every customer's
				// products. With no "@@" all customers' products are loaded; any other split
				// length leaves rows empty.
				headers=new String[] { "客戶產品編號", "公司產品編號", "DESCRIOTION", "客戶編號", "售價", "庫位" };
				
				if (tableName.length()>0 && tableName.contains("@@"))
				{
					String [] ss=tableName.split("@@");
					
					if (ss.length==2)
					{	
						String id=ss[0];
						tableName=ss[1];
						rows=loadCustomerProducts(id);  //以客戶編號找客戶的產品列表
					}
					else if (ss.length==1)
					{	
						String id=ss[0];
						tableName="";
						rows=loadCustomerProducts(id);  //以客戶編號找客戶的產品列表
					}
				}
				else
					rows=loadCustomerProducts("");  
			}
			else if (keyColumn.equals("job_title"))
			{
				headers=new String[] { "職務" };
				// Job titles are a fixed list held in code, not read from the database.
				rows.addElement(new String[] { "作業員" });
				rows.addElement(new String[] { "作業員-品管" });
				rows.addElement(new String[] { "作業員-製造" });
				rows.addElement(new String[] { "代工" });
				rows.addElement(new String[] { "採購" });
				rows.addElement(new String[] { "會計" });
				rows.addElement(new String[] { "倉管" });
				rows.addElement(new String[] { "業務" });
				rows.addElement(new String[] { "維護" });
				rows.addElement(new String[] { "廠長" });
				rows.addElement(new String[] { "助理-董事長" });
				rows.addElement(new String[] { "助理-工程部" });
				rows.addElement(new String[] { "主管-製造部" });
				rows.addElement(new String[] { "主管-財務部&工程師-資訊" });
				rows.addElement(new String[] { "工程師-研發&維護" });
				rows.addElement(new String[] { "董事長&業務" });
				rows.addElement(new String[] { "經理&工程師-製程" });
			}

			else if (keyColumn.equals("phrase"))
			{
				headers=new String[] { "常用片語" };
				rows=loadPhrases();
			}
			else if (keyColumn.equals("grade"))
			{
				headers=new String[] { "等級" };

				// Grades are the fixed values A, B and C.
				rows.addElement(new String [] { "A" } );
				rows.addElement(new String [] { "B" } );
				rows.addElement(new String [] {"C" } );
			}
			else if (keyColumn.startsWith("made_id"))
			{
				// Order lines are listed only when the caption carries a customer id before "@@";
				// without it rows stays empty and the no-data message is shown.
				headers=new String[] { "訂單製令","客戶訂單編號", "客戶產品編號", "產品編號", "DESCRIOTION", "數量", "單價", "金額", "庫位", "訂單日期" };

				if (tableName.length()>0 && tableName.contains("@@"))
				{
					String [] ss=tableName.split("@@");
					
					if (ss.length==2)
					{	
						String id=ss[0];
						tableName=ss[1];
						rows=loadOrders(id);
					}
					else if (ss.length==1)
					{	
						String id=ss[0];
						tableName="";
						rows=loadOrders(id);
					}
				}
			}
				
			else if (keyColumn.startsWith("address_type2"))
			{
				headers=new String[] { "送貨地址" };
				
				// Delivery addresses likewise need a customer id before "@@"; keys starting with
				// address_type also get a fixed 600-pixel window width below.
				if (tableName.length()>0 && tableName.contains("@@"))
				{
					String [] ss=tableName.split("@@");
					
					if (ss.length==2)
					{	
						String id=ss[0];
						tableName=ss[1];
						
						rows=loadShipAddresses(id);
					}
					else if (ss.length==1)
					{	
						String id=ss[0];
						tableName="";
						
						rows=loadShipAddresses(id);
					}
				}
			}
			else if (keyColumn.equals("supply_purch_id"))
			{
				// Purchase lines need a supplier id before "@@"; without one rows is reset to an
				// empty Vector, which leads to the no-data message.
				headers=new String[] { "採購單號","預進日期", "產品編號", "名稱規格", "單位", "數量", "單價", "金額", "已進量", "產品描述1", "產品描述2" };

				if (tableName.length()>0 && tableName.contains("@@"))
				{
					String [] ss=tableName.split("@@");
					
					if (ss.length==2)
					{	
						String id=ss[0];
						tableName=ss[1];
						rows=loadPurchases(id);  //以廠商編號找採購明細
					}
					else if (ss.length==1)
					{	
						String id=ss[0];
						tableName="";
						rows=loadPurchases(id);  //以廠商編號找採購明細
					}
				}
				else
					rows=new Vector();  
			}
			else if (keyColumn.startsWith("bank_id"))
			{
				headers=new String[] { "代碼", "銀行名稱" };
				rows=loadBanks();
			}
			else if (keyColumn.startsWith("bank_name"))
			{
				headers=new String[] { "銀行名稱", "代碼" };
				// Same bank data as bank_id with the two columns swapped, so the name comes first
				// and the initial search on column 0 matches by name.
				rows=loadBankNames();
			}
		}	
		
		// An empty list, whether from an unmatched key, a failed query or a missing id, shows an
		// error box and returns before the parent is disabled or any window is built.
		if (rows.size()==0)
		{
			MessageBox m=new MessageBox(parent, SWT.OK | SWT.ICON_ERROR);
			m.setText("");
		    m.setMessage("無快選資料!!");
		    m.open();
			 	    
		    return;		    
		}

		allRows=rows;
		
		QueryState queryState=DatabaseManager.queryState;
		// Replaces the shared results with a fresh empty Vector before the window opens, dropping
		// the empty entry added at the start.
		queryState.results=new Vector();
	
		// The parent stays disabled while this window's event loop runs and is re-enabled at the
		// end of the constructor, after the loop ends or after a failure.
		parent.setEnabled(false);
			
		try
		{
			display=Display.getDefault();
			window=new Shell(parent, SWT.CLOSE);
			
			cursor=new Cursor(display, SWT.CURSOR_HAND);
						
			// Size and position are taken from the first monitor only.
			final Monitor [] ds=display.getMonitors();
			
			int sy=Math.round(ds[0].getBounds().height);
		
			// Width allows 200 pixels per value in the first row plus 120, so two columns give
			// 2*200+60+60 = 520; height allows 50 pixels per row plus 120, so 3 rows give 270.
			int ww=(((String []) rows.get(0)).length)*200+60*1*1+60;
			int wh=rows.size()*50+60*1*1+60;
			
			if (keyColumn.startsWith("address_type"))
				ww=600;
			
			// The width is capped at the monitor width; there is no lower bound other than the
			// 120-pixel base.
			if (ww>=ds[0].getBounds().width)
				ww=ds[0].getBounds().width;
			
			// Lists taller than the monitor use 90% of its height and short ones are raised to
			// 500: on a 1080-pixel screen 100 rows (5120) become 972 and 270 becomes 500. The
			// minimum is applied last, so 500 wins even on a screen shorter than that.
			wh=(wh>sy)?(int)((double)sy*0.90):wh;
			wh=(wh<=500)?500:wh;
			
			window.setLayout(new GridLayout(1, false));
			window.setSize(ww, wh);
			
			// Centres the window on the first monitor, never left of or above its origin: a
			// 1920-pixel-wide monitor and a 520-pixel window give an x offset of 700.
			int x=ds[0].getBounds().x+Math.max(0, (ds[0].getBounds().width-ww)/2);
			int y=ds[0].getBounds().y+Math.max(0, (ds[0].getBounds().height-wh)/2);
			window.setBounds(x, y, ww, wh);
			
			window.setBackground(new Color(display, new RGB(255, 128, 64)));
			window.setText("快選視窗 總筆數 "+String.valueOf(rows.size()));
			
			Composite composite=new Composite(window, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setLayout(new GridLayout(1, false));
			
			GridLayout gridLayout=new GridLayout();
			gridLayout.numColumns=1;
			composite.setLayout(gridLayout);
	
			//======================================================================================
			
			tableGroup=new Group(composite, SWT.NONE);
			tableGroup.setLayout(new GridLayout(1, false));
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// The caption is tableName after any "@@" prefix has been removed.
			tableGroup.setText(tableName);						
			
			// SINGLE with FULL_SELECTION allows one highlighted whole row; VIRTUAL makes the table
			// request item data through the SetData listener added below.
			table=new Table(tableGroup, SWT.BORDER | SWT.SINGLE | SWT.VIRTUAL | SWT.FULL_SELECTION);
			
			GridData gridData=new GridData(GridData.FILL_BOTH);
			table.setLayoutData(gridData);	
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setCursor(cursor);
			
			final TableColumn [] columns=new TableColumn[headers.length];
			for (int i=0; i<columns.length; i++)
			{
				final int column=i;
				columns[i]=new TableColumn(table, SWT.LEFT);
				columns[i].setResizable(true);
				columns[i].setWidth(120);
				columns[i].setText(headers[i]);
				columns[i].setToolTipText("排序");
	
				// Each header gets its own listener carrying this instance and that column's
				// index.
				columns[i].addListener(SWT.Selection, new ColumnSortListener(this, column));
			}
			// Column 0 is marked as sorted ascending at start, which matches the ORDER BY of most
			// loaders, as they sort on their first value.
			table.setSortColumn(columns[0]);
			table.setSortDirection(SWT.UP);
	
			table.setFont(DatabaseManager.fontRegistry.getFont(10));
	
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
				
			// Item data requests, mouse presses and key presses on the table are each handed to a
			// listener object given this instance.
			table.addListener(SWT.SetData, new VirtualItemLoader(this));
			table.addListener(SWT.MouseDown, new CellClickListener(this));
			
			table.addKeyListener(new EnterKeyListener(this));
			
			//======================================================================================
			
			searchGroup=new Group(composite, SWT.NONE);
			searchGroup.setLayout(new GridLayout(3, false));
			searchGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			searchGroup.setText("搜尋");
						
			searchGroup.addPaintListener(new GreenGradientPainter(this));
			
			// One label, text box and button per value of the first row, skipping columns with an
			// empty header and every column from index 5 on, so at most five search lines appear,
			// each filling the three-column grid. headers[i] is read before the index test, so the
			// first row must not be longer than headers.
			for (int i=0; i<((String []) rows.get(0)).length; i++)
				if (headers[i].length()==0 || i>=5)
					continue;
				else
				{
					final int column=i;
					
					final Label label=new Label(searchGroup, SWT.NONE);
					label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
					label.setText(headers[i]+" ： ");
					label.setFont(DatabaseManager.fontRegistry.getFont(11));
					label.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					
					Text filterText=new Text(searchGroup, SWT.BORDER);  
					filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					filterText.setFont(DatabaseManager.fontRegistry.getFont(11));
					filterText.setEnabled(true);
					filterText.setText("");
					filterText.setTextLimit(20);
					filterText.setCursor(cursor);
															
					final Button filterButton=new Button(searchGroup, SWT.PUSH|SWT.BORDER);  
					filterButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
					filterButton.setFont(DatabaseManager.fontRegistry.getFont(10));
					filterButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
					filterButton.setText("執行");
					filterButton.setCursor(cursor);			

					// The button's listener gets the text box and the column index, and a key
					// listener on the text box receives the button, tying each field to its own
					// button.
					filterButton.addSelectionListener(new FilterListener(this, filterText, column));
					filterText.addKeyListener(new ButtonEnterListener(this, filterButton));
				}
			//======================================================================================
			
			buttonGroup=new Group(composite, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(3, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			buttonGroup.setBackground(new Color(display, new RGB(0, 116, 168)));
			
			//============================================================
			
			Button button3=new Button(buttonGroup, SWT.PUSH);
			button3.setFont(DatabaseManager.fontRegistry.getFont(11));
			button3.setText("設空值"); 
			button3.setCursor(cursor);
			button3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button3.addSelectionListener(new ClearAndCloseListener(this));
			
			Button button2=new Button(buttonGroup, SWT.PUSH);
			button2.setFont(DatabaseManager.fontRegistry.getFont(11));
			button2.setText("取消"); 
			button2.setCursor(cursor);
			button2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button2.addSelectionListener(new EmptyAndCloseListener(this));
			
			Button button1=new Button(buttonGroup, SWT.PUSH);
			button1.setFont(DatabaseManager.fontRegistry.getFont(11));
			button1.setText("確認");
			button1.setCursor(cursor);
			button1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button1.addSelectionListener(new SelectRowListener(this));
			
			window.addListener(SWT.Traverse, new EventDetailFilter(this));
						
			// Opening before filling lets packColumns measure the laid-out table height when it
			// computes pageRows.
			window.open();
			
			// The initial fill uses the caption as search text on column 0, so a caption of A12
			// preselects a row whose first value starts with A12; an empty caption selects row 0.
			fillTable(tableName, 0);
			
			// Standard SWT nested loop: dispatch pending events, sleep when there are none, and
			// leave once the window is disposed.
			while (!window.isDisposed())
				if (!display.readAndDispatch()) 
					display.sleep ();
		}	
		catch (Exception ex) 
		{
			// Element 1 of the current stack trace names the method running this line, so the log
			// reads class.method : exception.
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
			
			// window may still be null if the failure came before the shell was created; any
			// failure while closing is ignored.
			try { window.close();
			} catch (Exception e) {} 
		}
		
		parent.setEnabled(true);
	}	
	
	/**
	 * Sizes every column to its content, then derives pageRows from the table's current pixel
	 * height.
	 */
	private void packColumns(Table widget) 
	{
		for (TableColumn column : widget.getColumns()) 
		{
			column.pack();
		}
		
		pageRows=(widget.getBounds().height-widget.getHeaderHeight()+widget.getItemHeight()-1)/(widget.getItemHeight()+widget.getGridLineWidth());
	}
	
	/**
	 * Rebuilds the table from rows, selects a row whose value in the given column starts with
	 * filter, then resizes the columns; an empty filter selects row 0.
	 */
	final void fillTable(String filter, int column)
	{
		table.removeAll();
		// Redraw stays off while items are added so the table repaints once at the end.
		table.setRedraw(false);

		int p=0;
		
		for (int i=0; i<rows.size(); i++)
		{
			final TableItem item=new TableItem(table, SWT.NONE);			
			item.setText((String []) rows.get(i));
		
			// Scanning continues only while p is still 0, so the first matching row with an index
			// above 0 is kept; with no such match p stays 0. Matching is a case-sensitive prefix
			// test, and column must lie inside every row's array.
			if (p==0 && filter.length()>0)
				if (((String []) rows.get(i))[column].startsWith(filter))  
					p=i;
		}

		table.setSelection(p);  //移至定位點
		
		table.setRedraw(true);
	
		// Columns are packed after redraw resumes so their widths reflect the new items.
		packColumns(table);
	}
	
	//======================================================================================
	
	private static Vector loadBanks()
	{
		// Reads the first two columns of d_bank by position, keeping only rows where both id and
		// name are non-empty; length() of a NULL is NULL in SQL, so NULL ids or names are dropped
		// as well.
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_bank where length(bank_id)>0 and length(bank_name)>0 order by bank_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [2];
			
				ss[0]=rs.getString(1);
				ss[1]=rs.getString(2);
			
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			// Closing the statement also closes its result set; if no statement was created the
			// call fails and is ignored, and whatever rows were read before an error are still
			// returned.
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;

	}
	
	/**
	 * Same query as loadBanks, but each row holds the second column before the first, giving name
	 * then id; rows are still ordered by id.
	 */
	private static Vector loadBankNames()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_bank where length(bank_id)>0 and length(bank_name)>0 order by bank_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [2];
			
				ss[0]=rs.getString(2);
				ss[1]=rs.getString(1);
			
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Loads the first three columns of d_form by position for rows with a non-empty form_id,
	 * ordered by form id.
	 */
	private static Vector loadForms()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String table="d_form";
			String sql="SELECT * FROM "+table+" where length(form_id)>0 order by form_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [3];
			
				ss[0]=rs.getString(1);
				ss[1]=rs.getString(2);
				ss[2]=rs.getString(3);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}

	/**
	 * Same shape as loadForms over d_factory, keyed on factory_id.
	 */
	private static Vector loadFactories()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String table="d_factory";
			String sql="SELECT * FROM "+table+" where length(factory_id)>0 order by factory_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [3];
			
				ss[0]=rs.getString(1);
				ss[1]=rs.getString(2);
				ss[2]=rs.getString(3);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}

	/**
	 * Two positional columns from d_factory_qc for rows with a non-empty factory_qc_id.
	 */
	private static Vector loadFactoryQc()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String table="d_factory_qc";
			String sql="SELECT * FROM "+table+" where length(factory_qc_id)>0 order by factory_qc_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [2];
			
				ss[0]=rs.getString(1);
				ss[1]=rs.getString(2);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}

	/**
	 * Reads trade_id and trade_cname by column name, so the result does not depend on the table's
	 * column order; no empty-id filter applies here.
	 */
	private static Vector loadTrades() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_trade order by trade_id";
						
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [2];
						
				int i=0;				
				ss[i++]=rs.getString("trade_id");
				ss[i++]=rs.getString("trade_cname");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * One-column rows holding the industry_id of every row in d_industry.
	 */
	private static Vector loadIndustries()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();
				
			String table="d_industry";
			String sql="SELECT * FROM "+table+" order by industry_id";
			
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [1];
			
				ss[0]=rs.getString("industry_id");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Suppliers whose industry_id equals the literal in the query, as id and short name.
	 */
	private static Vector loadTransportSuppliers()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();
				
			String table="d_supply";
			String sql="SELECT * FROM "+table+" where industry_id='運輸' order by supply_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [2];
			
				ss[0]=rs.getString("supply_id");
				ss[1]=rs.getString("supply_sname");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Every supplier as id and short name, with no industry filter.
	 */
	private static Vector loadSuppliers()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();
				
			String table="d_supply";
			String sql="SELECT * FROM "+table+" order by supply_id";
			
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [2];
			
				ss[0]=rs.getString("supply_id");
				ss[1]=rs.getString("supply_sname");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Every currency as id and name, ordered by id.
	 */
	private static Vector loadCurrencies()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();
				
			String table="d_currency";
			String sql="SELECT * FROM "+table+" order by currency_id";
			
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [2];
			
				ss[0]=rs.getString("currency_id");
				ss[1]=rs.getString("currency_name");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Reads staff names from the salary connection, not the main one: names must be non-empty and
	 * leave_date must be an empty string, so a NULL leave_date fails length()=0 and excludes the
	 * row.
	 */
	private static Vector loadEmployees() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getSalaryConnection();
			statement=cn.createStatement();

			String salaryTable="m_employee_l";
			
			String sql="SELECT * FROM "+salaryTable+" where length(name)>0 and length(leave_date)=0 order by name";
						
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [1];
						
				int i=0;				
				ss[i++]=rs.getString("name");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Customers with a non-empty cust_id, as id and short name.
	 */
	private static Vector loadCustomers() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_cust where length(cust_id)>0 order by cust_id";
						
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [2];
						
				int i=0;				
				ss[i++]=rs.getString("cust_id");
				ss[i++]=rs.getString("cust_sname");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Returns id, name and both description columns for each non-empty product id in the product
	 * table chosen by year.
	 */
	private Vector loadProducts() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String productTable="d_prd_"+year;
	
			String sql="SELECT * FROM "+productTable+" where length(prd_id)>0 order by prd_id";
						
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [4];
						
				int i=0;				
				ss[i++]=rs.getString("prd_id");
				ss[i++]=rs.getString("prd_cname");
				ss[i++]=rs.getString("description1");
				ss[i++]=rs.getString("description2");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Pairs each BOM parent id with the product name from the year's product table; join and
	 * column lists come from SqlUtil, and ORDER BY names d_bom.prd_id because both joined tables
	 * have a prd_id column.
	 */
	private Vector loadBoms() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();
			
			String productTable="d_prd_"+year;
			String bom="d_bom";

			String join=SqlUtil.buildSingleLeftJoin(bom, "prd_id", productTable, "prd_id");
  			 
			String bomColumnList=SqlUtil.buildSingleColumnList(bom, "prd_id");
			String columnList=SqlUtil.buildSingleColumnList(productTable, "prd_name");
			String allColumns=bomColumnList+","+columnList;

			String sql="select "+allColumns+" from "+bom+ " "+join+" order by d_bom.prd_id";
					
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [2];
						
				int i=0;				
				ss[i++]=rs.getString(1);
				ss[i++]=rs.getString(2);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Pack codes come straight from d_bom_pack, with no empty-value filter.
	 */
	private static Vector loadPackCodes() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="select pack_id from d_bom_pack order by pack_id";
			
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [1];
						
				int i=0;				
				ss[i++]=rs.getString(1);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Component ids from d_bom_detl with their product names; grouping by both selected columns
	 * lists each id and name pair once even when a component appears in several BOMs.
	 */
	private Vector loadMatrials() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String productTable="d_prd_"+year;
			String bom="d_bom_detl";
			
			String join=SqlUtil.buildSingleLeftJoin(bom, "matr_id", productTable, "prd_id");
  			 
			String bomColumnList=SqlUtil.buildSingleColumnList(bom, "matr_id");
			String columnList=SqlUtil.buildSingleColumnList(productTable, "prd_name");
			String allColumns=bomColumnList+","+columnList;

			String sql="select "+allColumns+" from "+bom+" "+join+" group by "+allColumns+" order by d_bom_detl.matr_id";
			
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [2];
						
				int i=0;				
				ss[i++]=rs.getString(1);
				ss[i++]=rs.getString(2);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Same as loadMatrials but over the packing component lines in d_bom_pack_detl.
	 */
	private Vector loadPackMatrials() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String productTable="d_prd_"+year;

			String packDetl="d_bom_pack_detl";
			
			String join=SqlUtil.buildSingleLeftJoin(packDetl, "matr_id", productTable, "prd_id");
  			 
			String bomColumnList=SqlUtil.buildSingleColumnList(packDetl, "matr_id");
			String columnList=SqlUtil.buildSingleColumnList(productTable, "prd_name");
			String allColumns=bomColumnList+","+columnList;

			String sql="select "+allColumns+" from "+packDetl+" "+join+" group by "+allColumns+" order by d_bom_pack_detl.matr_id";
			
			ResultSet rs=statement.executeQuery(sql);
		
			while (rs.next())
			{
				String [] ss=new String [2];
						
				int i=0;				
				ss[i++]=rs.getString(1);
				ss[i++]=rs.getString(2);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}

	/**
	 * First three columns of d_cate by position, ordered by category id.
	 */
	private static Vector loadCategories()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_cate order by cate_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [3];
			
				ss[0]=rs.getString(1);
				ss[1]=rs.getString(2);
				ss[2]=rs.getString(3);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * First three columns of d_unit by position, ordered by unit id.
	 */
	private static Vector loadUnits()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_unit order by unit_id";
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				String [] ss=new String [3];
			
				ss[0]=rs.getString(1);
				ss[1]=rs.getString(2);
				ss[2]=rs.getString(3);

				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Non-empty phrases from the Xdata connection, one per row; the array size comes from i, which
	 * is 1 when the array is created.
	 */
	private static Vector loadPhrases()
	{
		final Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getXdataConnection();
			statement=cn.createStatement();

			String sql="SELECT * FROM d_phrase where length(phrase)>0 order by phrase";
			
			ResultSet rs=statement.executeQuery(sql);
	
			while (rs.next())
			{
				int i=1;

				String phrase=rs.getString("phrase");
				
				String [] ss=new String [i];
			
				i=0;
				ss[i++]=phrase;
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * An empty id lists products of every customer with a non-empty cust_id and binds no
	 * parameter; any other id is bound to the single placeholder. The sixth value, location, comes
	 * from the year's product table through the left join.
	 */
	private Vector loadCustomerProducts(String id) 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			
			String filter1=(id.length()==0)?"length(cust_id)>0 ":" cust_id=?";
			
			String productTable="d_prd_"+year;

			String custProduct="d_prd_cust";			
			String join=SqlUtil.buildSingleLeftJoin(custProduct, "prd_id", productTable, "prd_id");
  			 
			String [] custProductColumns={ "prd_cust_id", "prd_id", "description", "cust_id", "price" };    String bomColumnList=SqlUtil.buildColumnList(custProduct, custProductColumns);
			String [] productColumns={ "location" };   String columnList=SqlUtil.buildColumnList(productTable, productColumns);
			String allColumns=bomColumnList+","+columnList;

			String sql="SELECT "+allColumns+" FROM "+custProduct+" "+join+" where "+ filter1+" order by cust_id,prd_cust_id";
			
			PreparedStatement ps=cn.prepareStatement(sql);
			statement=ps;
			if (id.length()>0)
				ps.setString(1, id);
			
			ResultSet rs=ps.executeQuery();
			while (rs.next())
			{			
				String [] ss=new String [6];
				int i=0;
			
				ss[i++]=rs.getString(1);
				ss[i++]=rs.getString(2);
				ss[i++]=rs.getString(3);
				ss[i++]=rs.getString(4);

				// getDouble returns 0 for a SQL NULL, so a missing price shows as 0.0, while a
				// price of 12.5 shows as 12.5.
				ss[i++]=rs.getDouble(5)+"";
				ss[i++]=rs.getString(6);

				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Order lines for one customer, joined to their order header, their customer product and that
	 * product's location.
	 */
	private Vector loadOrders(String id) 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			
			String productTable="d_prd_"+year;

			String orderDetl="d_order_detl";
			String orderTable="d_order";
			String custProduct="d_prd_cust";
			
			String join1=SqlUtil.buildSingleLeftJoin(orderDetl, "order_id", orderTable, "order_id");
			String join2=SqlUtil.buildSingleLeftJoin(orderDetl, "prd_cust_id", custProduct, "prd_cust_id");
			String join3=SqlUtil.buildSingleLeftJoin(custProduct, "prd_id", productTable, "prd_id");
			String join=join1+" "+join2+" "+join3;
  			 
			String [] orderDetlColumns={ "made_id", "prd_cust_id", "qty", "price", "amt" };  		    String orderDetlColumnList=SqlUtil.buildColumnList(orderDetl, orderDetlColumns);
			String [] orderColumns={ "cust_order_id", "date" };   									String orderColumnList=SqlUtil.buildColumnList(orderTable, orderColumns);
			String [] productCustColumns={ "prd_id", "description" };    							String productCustColumnList=SqlUtil.buildColumnList(custProduct, productCustColumns);
			String [] productColumns={ "location" };												String productColumnList=SqlUtil.buildColumnList(productTable, productColumns);

			String allColumns=orderDetlColumnList+","+orderColumnList+","+productCustColumnList+","+productColumnList;
			
			// The id is bound twice, to the order's customer and to the customer product's
			// customer, so a line appears only when both belong to that customer; the latest dates
			// come first.
			String sql="SELECT "+allColumns+" FROM "+orderDetl+" "+join+" where "+orderTable+".cust_id=? and "+custProduct+".cust_id=? order by date desc,made_id";
			
			PreparedStatement ps=cn.prepareStatement(sql);
			statement=ps;
			ps.setString(1, id);
			ps.setString(2, id);
			
			ResultSet rs=ps.executeQuery();

			while (rs.next())
			{
				int i=1;
				
				// Values are read in SELECT order, then placed in header order when the row is
				// built: qty 3, price 12.5 and amt 37.5 become "3", "12.5" and "37.5", and getInt
				// or getDouble turn NULL into 0.
				String madeID=rs.getString(i++);
				String prdCustID=rs.getString(i++);

				int qty=rs.getInt(i++);
				double price=rs.getDouble(i++);
				double amt=rs.getDouble(i++);

				String custOrderID=rs.getString(i++);
				String date=rs.getString(i++);

				String prdID=rs.getString(i++);
				String description=rs.getString(i++);

				String location=rs.getString(i++);
				
				rows.addElement(new String [] { madeID, custOrderID, prdCustID, prdID, description, qty+"", price+"", amt+"", location, date });
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Delivery addresses of one customer, filtered by the fixed type literal and ordered by seq,
	 * one address per row.
	 */
	private static Vector loadShipAddresses(String id) 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();

			String sql="SELECT * FROM d_cust_addr_detl where cust_id=? and type='送貨' order by seq";
						
			PreparedStatement ps=cn.prepareStatement(sql);
			statement=ps;
			ps.setString(1, id);
			
			ResultSet rs=ps.executeQuery();
		
			while (rs.next())
			{
				String [] ss=new String [1];
						
				int i=0;				
				ss[i++]=rs.getString("address");
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Purchase detail lines for one supplier, latest expected date first; only detail-table
	 * columns are selected, and the purchase header is joined so the supplier filter can apply.
	 */
	private static Vector loadPurchases(String id) 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			
			String filter1=" supply_id=?";
			
			String purchDetl="d_purch_detl";
			String purch="d_purch";
			
			String join=SqlUtil.buildSingleLeftJoin(purchDetl, "purch_id", purch, "purch_id");
			
			String [] purchDetlColumns={ "purch_id", "date_adv", "prd_id", "prd_name", "unit", "qty", "price", "amt", "qty_in", "description1", "description2" };    
			String purchDetlColumnList=SqlUtil.buildColumnList(purchDetl, purchDetlColumns);
			
			String sql="SELECT "+purchDetlColumnList+" FROM "+purchDetl+" "+join+" where "+ filter1+" order by date_adv desc,purch_id";
			
			PreparedStatement ps=cn.prepareStatement(sql);
			statement=ps;
			ps.setString(1, id);
			
			ResultSet rs=ps.executeQuery();
			
			while (rs.next())
			{			
				String [] ss=new String [11];
				int i=0;
			
				ss[i++]=rs.getString(1);
				ss[i++]=rs.getString(2);
				ss[i++]=rs.getString(3);
				ss[i++]=rs.getString(4);

				ss[i++]=rs.getString(5);
				// Quantities are read as int and money as double before becoming text, so a NULL
				// in any of them shows as 0 or 0.0.
				ss[i++]=rs.getInt(6)+"";
				
				ss[i++]=rs.getDouble(7)+"";
				ss[i++]=rs.getDouble(8)+"";
				
				ss[i++]=rs.getInt(9)+"";
				
				ss[i++]=rs.getString(10);
				ss[i++]=rs.getString(11);
				
				rows.addElement(ss);
			}
			rs.close();
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
	/**
	 * Collects distinct non-empty notice numbers from three detail tables through one statement;
	 * each new executeQuery closes the previous result set, as JDBC requires.
	 */
	private static Vector loadNotices() 
	{
		Vector rows=new Vector();
		
		Statement statement=null;
		
		try
		{Connection cn=DatabaseManager.getPosConnection();
			statement=cn.createStatement();

			// j values 0, 1 and 2 select d_mc_detl, d_mc1_detl and d_mc2_detl; each table is
			// grouped and sorted on its own and appended in turn, so a notice found in two tables
			// appears twice. If a later table fails, rows from earlier tables are kept.
			for (int j=0; j<=2; j++)
			{
				String table="d_mc_detl";
				
				if (j==1) table="d_mc1_detl";
				else
				if (j==2) table="d_mc2_detl";

				String sql="SELECT notice FROM "+table+" where length(notice)>0 group by notice order by notice";
						
				ResultSet rs=statement.executeQuery(sql);
			
				while (rs.next())
				{
					String [] ss=new String [1];
							
					int i=0;				
					ss[i++]=rs.getString(1);
					
					rows.addElement(ss);
				}
				rs.close();
			}
		}
		catch (Exception ex) 
		{
			System.err.println(app.common.SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : " +ex);
		}
		finally
		{
			try { statement.close();
			} catch (Exception d) {}
		}
		
		return rows;
	}
	
}
