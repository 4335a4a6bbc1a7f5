package app.grid;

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
import app.ui.dataform.TableDataHelper;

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

/* 單一主檔之輸入 */
final public class DataEntryWindow extends Thread implements Runnable {
	//
	Shell mainShell; Display display; 
	/**
	 * A single hand cursor, created in the constructor and shared by every button, toolbar and the
	 * field table.
	 */
	private Cursor cursor;
	/**
	 * Nine single-item toolbars, one for each tool action, kept so that setEditMode can enable or
	 * disable them one by one.
	 */
	ToolBar[] toolBars;
	//
	Group buttonGroup, entryGroup, detailGroup, toolGroup;
	/**
	 * mainTable lists the loaded records, one item per row; fieldTable shows one item per field of
	 * the selected record.
	 */
	Table mainTable, fieldTable;
	//
	Connection conn;
	/**
	 * selectedKey holds the where clause that FormDb.buildWhereClause built from keyFields, and
	 * the rows are loaded with it.
	 */
	String docType, selectedKey = "";
	private String prompt = "";
	/**
	 * rowCount is set to the number of field rows. dir is the sort direction used for the header
	 * tooltips and the table's sort marker. selectedIndex is the mainTable row whose values are in
	 * selection.
	 */
	int pageSize = 20, rowCount = 20, dir = SWT.UP, selectedIndex = 0;
	//
	Vector rows = new Vector(), fieldRows, fieldDefs, 
		selection = new Vector();
	/**
	 * resultRows holds the detail rows from ReportTable.queryRows. keyFields holds the search
	 * condition rows. searchFields holds the column definitions picked out by searchFieldIndices.
	 */
	Vector resultRows, keyFields, searchFields;
	/**
	 * One button per lookup label. The field stays null when the docType has no labels, so every
	 * loop over it checks for null first.
	 */
	Button[] callButtons; 
	//
	Button saveEndButton, discardButton, 
	   selectAllButton, deselectAllButton, invertButton, rangeButton, searchButton;
	//
	boolean editable = false, dirty = false;
	//
	Text[][] textCells;
	/**
	 * Indexed [row][col], where row matches the fieldTable row. Column 2 holds the value being
	 * edited and column 3 its mapped value, as the focus, validation and fill code reads them.
	 */
	CCombo[][] comboCells;
	//
	public DataEntryWindow(Shell parentShell, String useD, 
		Connection conn, String docType, 
		boolean manager, boolean cancellable,
		double screenWidth, double screenHeight, 
		double mainTableHeight, int styleNum) {
		// 背景圖隨機選取
		int treeIndex = new Random().nextInt(3) + 1;
		// Each spec is a label, then '%', then optional markers: letters in parentheses, a name
		// between '#', a comma list between '|' (in some specs code=label pairs), and a comma list
		// between '*'. FormDb.readColumnDefs turns the specs into fieldDefs. For any other
		// docType, tableText stays null when it is passed on.
		this.conn = conn; this.docType = docType;
		//
		// 欄位定義
		String[] tableText = null;
		if (this.docType.equals("d_cust")) {
			// 客戶基本檔
			tableText = new String[] {			
				"客戶編號%(m)(x)(r)#cust_id#",
				"申請單號%(r)", 
				"銷售區分%(m)(r)|內銷,亞洲,美洲,澳洲,歐洲,非洲|",					
				"營業稅%" + "| ,免稅,零稅率,應稅內含,應稅外加,不開發票|",
				"交易條件%(r)#trade_id#*d_trade,trade_id,trade_cname,交易條件*",
				"主要運輸%(r)#supply_industry_transport#*d_supply,supply_id,supply_sname,運輸*",
				"公司簡稱%(r)(m)", "公司名稱%(r)(m)", "電話%", "傳真%", "手機%", "連絡人%",
				"業務員%(r)#employee#",	
				"交易幣別%(r)#currency_id#",
				"結帳週期%(r)| ,下單,出貨前,月結至25日,月結至月底|",	
				"收款條件%(r)" + 
				"|匯款,現金,當天匯款,30天匯款,40天匯款," + 
				     "45天匯款,60天匯款,90天匯款," + 
				     "120天匯款,30天期票,35天期票,60天期票,90天期票|",
				"對帳單%|要,不要|", 				
				"E-Mail%(l)", 	
				"http%", "備註%", 
				"發票給付方式%| ,不用給,不開發票,隨貨,月底,其他|"
			};
		} else if (this.docType.equals("d_supply")) {
			// 供應商基本檔
			tableText = new String[] { 
				"廠商編號%(m)(x)(r)#supply_id#",
				"申請單號%(r)",
				"公司簡稱%(r)(m)",	
				"公司名稱%(r)(m)",
				"公司名稱-英文%(r)(m)",
				"電話1%", 
				"電話2%",
				"傳真1%", 
				"傳真2%", 
				"手機%",
				"聯絡人%",
				"採購員%#employee#",	
				"產業別%(r)#industry_id#", 
				"暉騰帳號%",
				"交易幣別%(r)#currency_id#",
				"交易條件%(r)#trade_id#", 
				"結帳週期%(r)" + 
				"| ,下單,貨到(請款),月結至25日,月結至月底|",
				"付款條件%(r)" + 
				"| ,現金,匯款,當天匯款,即期票,10天匯款,30天匯款," 
				+ "60天匯款,無摺存款,20天無摺存款,60天無摺存款|",
				"對帳單%| ,要,不要|",
				"收款戶名%",
				"解款行%#bank_name#",
				"銀行代號%(x)#bank_id#",
				"銀行帳號%", 
				"認證%",					
				"E-Mail%", 	
				"http%", "備註%", "廠別%|SLI01=台灣,SLI02=菲律賓|" 
			};
		} else if (this.docType.equals("d_cust_out")) {
			// 客戶外銷設定
			tableText = new String[] { 
				"客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
				"INVOICE格式%(u)(r)#form_id#",				
				"INVOICE OF%",
				"INV說明1電壓%|YES,NO|", 
				"INV說明2電流(中心值)%|YES,NO|", 
				"INV說明3庫位%|YES,NO|", 
				"PACKING格式%#form_id#",	
				"備註%", "INVOICE摘記1%", "INVOICE摘記2%", "INVOICE摘記3%", 
				"INVOICE摘記4%", "INVOICE摘記5%", "INVOICE摘記6%", "INVOICE摘記7%"
			};	
		} else if (this.docType.equals("d_cust_transport")) {
			// 客戶運輸設定
			tableText = new String[] { 
				"客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
				"廠商編號%(x)(u)(r)(m)#supply_industry_transport#*d_supply,supply_id,supply_sname,廠商簡稱*",
				"客戶帳號%",				
				"海關稅則%",
				"提單摘記1%", "提單摘記2%", 
				"出廠檢附01%#factory_id#", "出廠檢附02%#factory_id#", 
				"出廠檢附03%#factory_id#", "出廠檢附04%#factory_id#", 
				"出廠檢附05%#factory_id#", "出廠檢附06%#factory_id#", 
				"出廠檢附07%#factory_id#", "出廠檢附08%#factory_id#", 
				"出廠檢附08%#factory_id#", "出廠檢附10%#factory_id#", 
				"備註%"
			};	
		} // 
		// 呼叫按鈕
		String fieldType = this.docType;
		// These labels become the captions of the call buttons, in this order, and their count
		// sets the length of callButtons.
		Vector lookupValues = new Vector();
		if (fieldType.equals("d_cust")) {
			lookupValues.addElement("銷貨單");
		} else if (fieldType.equals("d_supply")) {			
			lookupValues.addElement("銀行編號"); lookupValues.addElement("進貨單"); 
		} else if (fieldType.equals("d_cust_out")) {
			lookupValues.addElement("客戶編號"); 
		} else if (fieldType.equals("d_cust_transport")) {
			lookupValues.addElement("客戶編號");
		} 		 		
		// 
		if (lookupValues.size() == 0) {
			// null rather than an empty array; setEditMode and the button-building loop both test
			// for null before iterating.
			this.callButtons = null;
		} else {
			this.callButtons = new Button[lookupValues.size()];
		}		
		//
		// 索引欄位之設定
		int[] searchFieldIndices = null; fieldType = this.docType;
		// Positions in fieldDefs that are copied into searchFields. Any docType not listed here
		// falls back to the first column only.
		if (fieldType.equals("d_cust")) {
			searchFieldIndices = new int[] { 0, 1, 2, 3, 4 };
		} else if (fieldType.equals("d_supply")) {			
			searchFieldIndices = new int[] { 0, 1, 2, 3, 4 };
		} else if (fieldType.equals("d_cust_out")) {			
			searchFieldIndices = new int[] { 0, 1, 2 };
		} else if (fieldType.equals("d_cust_transport")) {			
			searchFieldIndices = new int[] { 0, 1 };
		} else {
			searchFieldIndices = new int[] { 0 };
		} 
		// 查詢條件欄位
		fieldType = this.docType;
		// 		
		Vector searchFieldTexts = new Vector();
		// startsWith means d_cust_out and d_cust_transport also get the cust_id condition. Each
		// condition is a column name followed by two values, here both the same configured id.
		if (fieldType.startsWith("d_cust")) {
			searchFieldTexts.addElement(
				new String[] {
					"cust_id",
					DatabaseManager.configHolder.getCustomerId(),			
					DatabaseManager.configHolder.getCustomerId()
				}
			);
		} else if (fieldType.startsWith("d_supply")) {
			// Suppliers get two conditions, supply_id and site, each built from its own configured
			// id.
			searchFieldTexts.addElement(
				new String[] {
		    		"supply_id", 
				    DatabaseManager.configHolder.getSupplierId(),			
				    DatabaseManager.configHolder.getSupplierId()
				}
			);
			searchFieldTexts.addElement(
				new String[] {
					"site",
				    DatabaseManager.configHolder.getStationId(), 
				    DatabaseManager.configHolder.getStationId()
				}
			);		
		}
		// 
		fieldDefs = FormDb.readColumnDefs(conn, this.docType, tableText);
		prompt = "※修改資料直接點選欄位※";
		keyFields = FormDb.buildSearchRows(fieldDefs, searchFieldTexts);
		searchFields = FormDb.selectColumns(fieldDefs, searchFieldIndices);			
		//
		selectedKey = FormDb.buildWhereClause(this.docType, keyFields);		
		// rows holds one String[] per record; refreshMainTable casts each entry that way when it
		// builds the table items.
		rows = FormDb.loadWithProgress(conn, this.docType, fieldDefs, selectedKey);
		selectedIndex = 0;
		selection = FormDb.rowValuesAt(fieldDefs, rows, selectedIndex);
		fieldRows = FormDb.queryFilteredValues(conn, this.docType, fieldDefs, selection);
		// rowCount mirrors fieldRows, so it must be reset whenever fieldRows is replaced.
		rowCount = fieldRows.size();
		//		
		try {
			// Any exception while building or running the window is caught below, printed, and
			// followed by re-enabling the parent shell.
			display = Display.getDefault();			
			mainShell = new Shell(parentShell, 
				SWT.BORDER | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			//			
			Monitor[] monitors = display.getMonitors();
			// The size parameters are overwritten by the first monitor: full width and 90% of its
			// height. For example, 1920x1080 gives 1920x972.
			screenWidth =
				(int) Math.round((double) monitors[0].getBounds().width);
			screenHeight = 
				(int) Math.round((double) monitors[0].getBounds().height * 0.90d);
			//			
			GridLayout gridLayout;
			//	
			mainShell.setLayout(new GridLayout(1, false));
			mainShell.setSize((int) screenWidth, (int) screenHeight);
			//
			int bx = monitors[0].getBounds().x + 
				Math.max(0, (int) (monitors[0].getBounds().width - screenWidth) / 2);
			int by = monitors[0].getBounds().y + 
				Math.max(0, (int) (monitors[0].getBounds().height - screenHeight) / 2);
			int ww = (int) screenWidth;
			int hh = (int) screenHeight;
			mainShell.setBounds(bx, by, ww, hh);
			mainShell.setBackground(new Color(display, new RGB(0, 64, 0)));
			//
			mainShell.setText(useD);
			//
			Composite appComposite = 
				 new Composite(mainShell, SWT.NONE);
			// The two-column GridLayout set a few lines below replaces this FillLayout, so the
			// list and entry groups sit side by side.
			appComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
			appComposite.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1)
			);
			gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			appComposite.setLayout(gridLayout);
			// treeIndex comes from nextInt(3)+1, so the background image name is one of Tree1 to
			// Tree3.
			appComposite.setBackgroundImage(
				DatabaseManager.imageRegistry.getImageByName("Tree" + treeIndex)
			);
			//
			buttonGroup = new Group(appComposite, SWT.NONE);
			// Four columns: the record table spans all four, and the buttons fill the rows below
			// it four at a time.
			buttonGroup.setLayout(new GridLayout(4, false));
			buttonGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true)
			);
			buttonGroup.setText("");
			buttonGroup.setBackgroundImage(
				DatabaseManager.imageRegistry.getImageByName("Tree" + treeIndex)
			);
			//
			mainTable = new Table(buttonGroup, SWT.SINGLE | SWT.CHECK | 
				SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			mainTable.setLayoutData(gridData);			
			mainTable.setBackground(new Color(display, new RGB(255, 255, 208))); 
			mainTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// This second layout data replaces the FILL_BOTH one set above and makes the table
			// span all four columns.
			mainTable.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1)
			);
			//
			int rowIndex = 0; 			
			// Each entry is a String[] holding the header text at [0] and the column type at [1].
			// Types beginning with int or num are right-aligned.
			Vector columnDefs = FormDb.selectedColumnDefs(this.docType, fieldDefs);			
			TableColumn[] tableColumns = new TableColumn[columnDefs.size()];
			for(int inx = 0; inx < tableColumns.length; inx++) {
				//
				String objectD = ((String[]) columnDefs.get(inx))[0];
				String columnType = ((String[]) columnDefs.get(inx))[1];				
				tableColumns[inx] = new TableColumn(mainTable, 
					columnType.startsWith("int") || columnType.startsWith("num") ?
				    SWT.RIGHT : SWT.LEFT);			
				tableColumns[inx].setResizable(true);
				tableColumns[inx].setText(objectD);
				// Starting width is half the screen width shared equally, for example 1920*0.5/8 =
				// 120 pixels for eight columns. packColumns later resizes every column to its
				// content.
				tableColumns[inx].setWidth( 
					(int) (screenWidth * 0.50d / (double) tableColumns.length) 
				);
				// 表頭排序
				ClockTask clockTask = new ClockTask(this, inx); 
				if (!tableColumns[inx].getText().contains("|")) {
					tableColumns[inx].setToolTipText(
						(dir == SWT.UP ? "順向" : "逆向") + "排序"
					);
					tableColumns[inx].addListener(SWT.Selection, clockTask);
				}
				//
			} //
			// The first column is marked as the sort column. With no columns this index throws,
			// and the catch at the end skips the rest of the setup.
			mainTable.setSortColumn(tableColumns[rowIndex]);
			mainTable.setSortDirection(dir);			
			mainTable.setFont(DatabaseManager.fontRegistry.getFont(10));
			mainTable.setHeaderVisible(true);
			mainTable.setLinesVisible(true);			
			// The SetData, MeasureItem and Selection handlers each receive this window.
			mainTable.addListener(SWT.SetData, 
			new LazyRowPainter(this));
			mainTable.addListener(SWT.MeasureItem, 
			new RowHeightMeasurer2(this));			
			mainTable.addListener(SWT.Selection,
			new TableSelectionListener(this));
			//
			selectAllButton = new Button(buttonGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			selectAllButton.setLayoutData(new GridData(SWT.FILL, 
				SWT.CENTER, true, false, 1, 1));
			//
			selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			selectAllButton.setText("全選");
			selectAllButton.setCursor(cursor);
			selectAllButton.addSelectionListener(
			new SelectAllAdapter(this));
			//
			deselectAllButton = new Button(buttonGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			deselectAllButton.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			//
			deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
			deselectAllButton.setText("全不選");
			deselectAllButton.setCursor(cursor);
			deselectAllButton.addSelectionListener(
			new DeselectAllAdapter(this));
			//
			invertButton = new Button(buttonGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			invertButton.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			//
			invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
			invertButton.setText("反向選");
			invertButton.setCursor(cursor);
			invertButton.addSelectionListener(
			new InvertSelectionAdapter(this));
			//
			rangeButton = new Button(buttonGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			rangeButton.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			//
			rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
			rangeButton.setText("範圍");
			rangeButton.setCursor(cursor);
			// The range button's handler is an ImportAdapter given this window.
			rangeButton.addSelectionListener(
			new ImportAdapter(this));
			//
			searchButton = new Button(buttonGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			searchButton.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			//
			searchButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			searchButton.setText("搜尋");
			searchButton.setCursor(cursor);
			searchButton.addSelectionListener(
			new SearchAdapter(this));
			//
			if (this.callButtons != null) {
				for (int inx = 0; inx < callButtons.length; inx++) {
					//
					String objectD = 
						(String) lookupValues.get(inx);
					// 
					callButtons[inx] = 
						new Button(buttonGroup, SWT.PUSH | 
						SWT.BORDER | SWT.CENTER);
					callButtons[inx].setLayoutData(
						new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					//
					callButtons[inx].setFont(
						DatabaseManager.fontRegistry.getFont(9));
					callButtons[inx].setImage(
						DatabaseManager.imageRegistry.getImageByName("Call"));
					callButtons[inx].setText(objectD);
					callButtons[inx].setCursor(cursor);
					callButtons[inx].addSelectionListener(
					new GradientPaintListener(this, objectD));
					//					
				}
			}
			//
			entryGroup = new Group(appComposite, SWT.NONE);
			// The entry group holds the field table across both columns, then save and discard
			// side by side, then the detail group across both columns.
			entryGroup.setLayout(new GridLayout(2, false));
			entryGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true)
			);
			entryGroup.setFont(DatabaseManager.fontRegistry.getFont(10));
			entryGroup.setText(prompt);
			entryGroup.setEnabled(true);
			entryGroup.setBackgroundImage(
				DatabaseManager.imageRegistry.getImageByName("Tree" + treeIndex)
			);
			//
			fieldTable = new Table(entryGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | 
				SWT.FULL_SELECTION | SWT.VIRTUAL);
			gridData = new GridData(GridData.FILL_BOTH);
			fieldTable.setLayoutData(gridData);
			fieldTable.setCursor(cursor);
			fieldTable.setBackground(new Color(display, new RGB(255, 255, 208))); 
			fieldTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			fieldTable.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1)
			);
			//
			tableText = new String[] { " ", "欄位名稱※", "設定值", "對應值※" };
			tableColumns = new TableColumn[4];
			for (int i = 0 ; i < 4; i++) {
				tableColumns[i] = new TableColumn(fieldTable, 
					i == 0 ? SWT.CENTER : SWT.LEFT);
				tableColumns[i].setText(tableText[i]);				
				// Each of the four columns starts at a quarter of half the screen width, for
				// example 1920*0.5/4 = 240.
				tableColumns[i].setWidth( (int) (screenWidth * 0.50d / 4.0d) );
				tableColumns[i].setResizable(true);
			}			
			fieldTable.setFont(DatabaseManager.fontRegistry.getFont(11));
			fieldTable.setHeaderVisible(true);
			fieldTable.setLinesVisible(true);
			fieldTable.addListener(SWT.SetData, 
			new MenuButtonListener(this));
			fieldTable.addListener(SWT.MouseDown, 
			new GoogleSearchListener(this, false));
			fieldTable.addListener(SWT.MeasureItem, 
			new ShellCloseListener(this));
			// The item count is preset here, but refreshFieldTable clears the table and creates
			// one item per field row itself.
			fieldTable.setItemCount(fieldRows.size());
			//
			ToolItemListener handleToolItems = new ToolItemListener(this);			
			// One listener object handles Dispose, MouseMove and MouseHover, and it is given the
			// ToolItemListener.
			CellEditListener2 selectToggler = 
			new CellEditListener2(this, handleToolItems); 
			fieldTable.addListener(SWT.Dispose, selectToggler);
			fieldTable.addListener(SWT.MouseMove, selectToggler);
			fieldTable.addListener(SWT.MouseHover, selectToggler);
			//
			saveEndButton = new Button(entryGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			saveEndButton.setLayoutData(
				new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
			//
			saveEndButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			saveEndButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			saveEndButton.setText("存檔結束");
			// Save and discard start disabled; setEditMode(false) enables them while a record is
			// being edited.
			saveEndButton.setCursor(cursor); saveEndButton.setEnabled(false);			
			saveEndButton.addSelectionListener(
			new SelectOnAdapter(this));
			//
			discardButton = new Button(entryGroup, SWT.PUSH | 
				SWT.BORDER | SWT.LEFT);
			discardButton.setLayoutData(
				new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
			//
			discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			discardButton.setText("不存檔結束");
			discardButton.setCursor(cursor); discardButton.setEnabled(false);			
			discardButton.addSelectionListener(
			new SelectOffAdapter(this));
			//
			detailGroup = new Group(entryGroup, SWT.NONE);
			detailGroup.setLayout(new GridLayout(1, false));
			detailGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1)
			);
			detailGroup.setFont(DatabaseManager.fontRegistry.getFont(7));
			detailGroup.setText("");
			// The detail group starts hidden; ReportTable.load builds its content for the current
			// selection.
			detailGroup.setVisible(false);;
			detailGroup.setBackgroundImage(
				DatabaseManager.imageRegistry.getImageByName("Stone3")
			);
			//
			ReportTable.load(conn, this.docType, selection, detailGroup);
			//		
			String[] texts = new String[] {
				"整理", "上頁", "下頁", "前端", "末端",
				"新增", "刪除", "轉檔", "離開"
			};
			Image[] imgs = new Image[] {
				DatabaseManager.imageRegistry.getImageByName("Reflush"), 
				DatabaseManager.imageRegistry.getImageByName("Page_up"), 
				DatabaseManager.imageRegistry.getImageByName("Page_down"), 
				DatabaseManager.imageRegistry.getImageByName("Page_top"), 
				DatabaseManager.imageRegistry.getImageByName("Page_bott"), 
				DatabaseManager.imageRegistry.getImageByName("Plus"), 
				DatabaseManager.imageRegistry.getImageByName("Delete24"), 
				DatabaseManager.imageRegistry.getImageByName("Excel"), 
				DatabaseManager.imageRegistry.getImageByName("Quit")
			};
			//
			toolGroup = new Group(appComposite, SWT.NONE);
			toolGroup.setLayout(new GridLayout(1, false));
			toolGroup.setLayoutData(
				new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1)
			);
			gridLayout = new GridLayout();
			gridLayout.numColumns = 9;
			toolGroup.setLayout(gridLayout);			
			toolGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName(
				"Tree4"));		
			//
			toolBars = new ToolBar[9];
			for (int inx = 0; inx < 9; inx++) {
				//
				toolBars[inx] = new ToolBar(toolGroup, SWT.FLAT);
				toolBars[inx].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));			
				toolBars[inx].setFont(DatabaseManager.fontRegistry.getFont(12));
				toolBars[inx].setBackground(new Color(display, new RGB(128, 255, 0)));
				toolBars[inx].setCursor(cursor);
				//
				ToolItem toolItem = new ToolItem(toolBars[inx], SWT.PUSH);
				toolItem.setText(texts[inx]);
				toolItem.setImage(imgs[inx]);		
				// Each tool item's listener gets the item itself and the window title useD.
				toolItem.addSelectionListener(new ToolbarActionAdapter(this, toolItem, useD));				
			}
			//
			mainShell.addListener(SWT.Traverse, 
			new SuppressDragListener(this));			
			// The tables are filled only after the shell opens: records first, then field values,
			// then the detail rows for the current selection.
			mainShell.open(); 
			//			
			refreshMainTable(); 
			// 欲顯示資料
			refreshFieldTable();
			// 
			resultRows = ReportTable.queryRows(conn, this.docType, selection, detailGroup); 
			ReportTable.fillTable(resultRows);
			// 
			while (!mainShell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception exc) {
			// The error is printed with the class and method name and not rethrown, so the parent
			// is still re-enabled below.
			System.err.println(SqlUtil.getClassName() + "." + 
			Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + exc);
		}		
		// This runs both after a normal close and after a caught exception.
		parentShell.setEnabled(true);
	}
	//
	final void packColumns(Table table) {
		// Sizes each column to its content. It is called after every refresh and overrides the
		// starting widths.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	} // 重新載入主表
	/**
	 * Rebuilds every item from rows with redraw switched off. selectedIndex moves to the first row
	 * that matches selection; if none matches, it keeps its previous value.
	 */
	final void refreshMainTable() {
		// 
		mainTable.removeAll(); mainTable.setRedraw(false);
		// 
		boolean found = false;
		for (int curr = 0; curr < rows.size(); curr++) {
			TableItem item = new TableItem(mainTable, SWT.NULL);										
			item.setText((String[]) rows.get(curr));
			for (int inx = 0; inx < mainTable.getColumnCount(); inx++) {
				// Any cell ending in .jpg, in any letter case, loads a 20x20 image.
				// setImage(Image) sets the first column's image, so when several cells qualify,
				// the last one found is shown.
				if (item.getText(inx).toLowerCase().endsWith(".jpg")) {
					item.setImage(SqlUtil.loadImage(item.getText(inx), 20, 20));
				}
			} // 圖或文字
			// Rows whose last column reads "90天前" are drawn in purple.
			if (item.getText(mainTable.getColumnCount() - 1).equals("90天前")) {
				item.setForeground(new Color(display, new RGB(128, 0, 255)));				
			} // 紫色字
			// found stops the search after the first match, so a duplicate matching row later in
			// the list is never selected.
			if (found == false && selection.size() > 0 && 
				FormDb.rowMatchesTable(fieldDefs, selection, mainTable, curr)) {
				selectedIndex = curr; found = true;
			} // 
		}
		mainTable.setRedraw(true);
		// Scrolls to the chosen row and selects it, so the field table and the list show the same
		// record.
		mainTable.setTopIndex(selectedIndex);
		mainTable.setSelection(selectedIndex);
		if (found == false) {
			FormDb.tableRowValues(fieldDefs, mainTable, selectedIndex);
		}
		// 
		buttonGroup.setText("總筆數 " + mainTable.getItemCount());
	    packColumns(mainTable);
	} // 重新載入欄位表
	/**
	 * Builds one item per fieldRows entry and styles it from the fieldDefs entry with the same
	 * index. fieldDefs must have at least as many entries as fieldRows, each with at least 13
	 * elements.
	 */
	final void refreshFieldTable() {
		// 		
		fieldTable.removeAll(); fieldTable.setRedraw(false);
		// 
		for (int i = 0; i < fieldRows.size(); i++) { 
			// 某些特定欄位顯示不同顏色/格式
			TableItem item = new TableItem(fieldTable, SWT.NULL);
			item.setText((String[]) fieldRows.get(i));
			Vector fieldDefs = this.fieldDefs; int inx = i;
			TableItem tableItem = item;
			// 
			Color txtColor = new Color(Display.getDefault(), new RGB(0, 255, 128));
			Color errColor = new Color(Display.getDefault(), new RGB(255, 0, 0));			
			Color lbl4Color = new Color(Display.getDefault(), new RGB(128, 0, 64));
			Color lbl1Color = new Color(Display.getDefault(), new RGB(0, 0, 255));
			// 
			String fieldName = ((String[]) fieldDefs.get(inx))[0];
			// Definition slots used here: [0] name, [3] type, [9] mark, [10] a y/n flag compared
			// without case, [11] and [12] mappings.
			String fieldType = ((String[]) fieldDefs.get(inx))[3];
			String mark  = ((String[]) fieldDefs.get(inx))[9];
			boolean pwFld = ((String[]) fieldDefs.get(inx))[10].toLowerCase().equals("y") ? true : false;
			String mapping1 = ((String[]) fieldDefs.get(inx))[11];
			String mapping2 = ((String[]) fieldDefs.get(inx))[12];
			// 
			tableItem.setForeground(0, lbl1Color);
			tableItem.setBackground(1, txtColor);
			tableItem.setForeground(3, lbl4Color);
			// 
			if (fieldType.contains("int") || fieldType.contains("num")) {
				tableItem.setForeground(2, errColor);
			}
			if (pwFld == true) {
				tableItem.setForeground(1, errColor);
			} // 樣式
			// Marker column: mark "x" gets ★. Otherwise the first non-empty of name, mapping1 and
			// mapping2 picks ⊙, ∥ or ⊕. If all three are empty, the fieldRows text is left as it
			// is.
			if (mark.equals("x")) {
				tableItem.setText(0, "★");
			} else {
				if (fieldName.length() > 0) {
					tableItem.setText(0, "⊙");
				} else if (mapping1.length() > 0) {
					tableItem.setText(0, "∥");
				} else if (mapping2.length() > 0) {
					tableItem.setText(0, "⊕");
				} // 
			} // 星號
		}
		fieldTable.setRedraw(true);
		packColumns(fieldTable);
	}
	// 檔身上一個輸入類別欄位	
	static void focusPreviousCell(Text[][] textCells, CCombo[][] comboCells, int row) {
		for (int inx = row - 1; inx >= 0; inx--) {
			if (textCells[inx][2] != null && textCells[inx][2].getEditable()) {
				textCells[inx][2].setFocus(); return;
			} else if (comboCells[inx][2] != null) {
				comboCells[inx][2].setFocus(); return;
			} 
		}
	} // 檔身下一個輸入類別欄位
	/**
	 * Same scan, downward. When no later row qualifies, for example row 4 of 5 rows, the progress
	 * dialog opens with select set to true.
	 */
	final void focusNextCell(Text[][] textCells, CCombo[][] comboCells, int row) {
		for (int inx = row + 1; inx < textCells.length; inx++) { // 
			if (textCells[inx][2] != null && textCells[inx][2].getEditable()) {
				textCells[inx][2].setFocus(); return;
			} else if (comboCells[inx][2] != null) {
				comboCells[inx][2].setFocus(); return;
			} 
		} showProgressDialog(true);
	} // 輸入限制
	static void restrictInput(VerifyEvent event, String mask) {
		// Only single-character insertions are checked, so pastes, deletions (empty text) and an
		// empty mask pass unchanged. A mask not listed here also passes.
		if (event.text.length() == 1 && mask.length() > 0) {
			// u and l change the case of the typed character; every other mask rejects characters
			// outside its set by clearing doit.
			if (mask.equals("u")) { event.text = event.text.toUpperCase(); return; }
			else if (mask.equals("l")) {
				event.text = event.text.toLowerCase(); return; 
			} else if (mask.equals("i")) { // 正 integer
				final String validSub = "0123456789";
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }	
			} else if (mask.equals("d")) { // 正 double
				final String validSub = "0123456789.";
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }	
			} else if (mask.equals("I")) {
				final String validSub = "-0123456789"; // -號 integer
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }	
			} else if (mask.equals("D")) {
				final String validSub = "-0123456789."; // -號 double
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }	
			} else if (mask.equals("t")) {
				// 時間
				final String validSub = "0123456789:";
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }
			} else if (mask.equals("T")) {
				// 以時間或日期格式輸入 
				final String validSub = "0123456789:/ ";
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }
		    } else if (mask.equals("s")) {
				final String validSub = "0123456789_";
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }
			} else if (mask.equals("c")) {
				final String validSub = "0123456789/";
				if (validSub.indexOf(event.text) < 0) { event.doit = false; return; }
			}
		}
	} // 欄位檢查	
	/**
	 * Runs in this order: optional split into the next row, value check, write-back and format,
	 * code lookup, supplier bank code fill, linked-field fill, required check, totals. It returns
	 * whether the value passed. textCells[row][col] is written even for combo rows, so it must
	 * exist for them too.
	 */
	final boolean validateCell(String fieldType, Table table, 
		String objectD, String fieldMask, int decimals, boolean noDupe, 
		String sql, String updateSql, boolean nonBlankCheck, String difference,  
		int row, int col, Text[][] textCells, CCombo[][] comboCells) {
		// 
		boolean verified = false; String value = "";
		//
		if (fieldType.contains("Text") && difference.length() > 0) {
			// Commas become '@' before the split, so the spec "begin,end,nextRow" can be written
			// with either separator.
			String[] ary = difference.replace(",", "@").split("@"); 
			String text = textCells[row][col].getText();			
			// Example with spec "3,5,7" and text "ABCDEFGH" (8 = 3+5): row 7 gets "DEFGH" unless
			// it already holds 5 characters, and the current cell is cut to "ABC". Non-numeric
			// parts throw NumberFormatException.
			if (ary.length == 3) { // 拆字分割
				int beginIndex = Integer.valueOf(ary[0]);
				int endIndex = Integer.valueOf(ary[1]);				
				int nextRow = Integer.valueOf(ary[2]);
				if (nextRow >= 0 && text.length() == (beginIndex + endIndex) &&
					textCells[nextRow][col].getText().length() != endIndex) {
					textCells[nextRow][col].setText(text.substring(beginIndex));
				}
				if (text.length() > beginIndex) {
					textCells[row][col].setText(text.substring(0, beginIndex));
				}
			}
		}		
		// Text fields are checked from their Text cell and all other field types from their combo.
		// A value that fails the check becomes empty in every cell it is written to below.
		if (fieldType.contains("Text")) {
			//
			String text = textCells[row][col].getText();
			verified = FormDb.checkFieldValue(mainShell, 
				objectD, text, true, noDupe);
			value = verified ? text : "";
		} else {
			String text = comboCells[row][col].getText();
			verified = FormDb.checkFieldValue(mainShell, 
				objectD, text, true, noDupe);
			value = verified ? text : "";
			comboCells[row][col].setText(value);			
			if (comboCells[row][col] != null) {
				table.getItems()[row].setText(col, comboCells[row][col].getText());
				table.getColumn(col).pack();
			}
		}
		textCells[row][col].setText(value);
		updateTableCell(table, row, col, textCells);
		// Unless the mask contains "var", the text is reformatted to the given number of decimals
		// by DbUtil.formatCurrency.
		if (!fieldMask.contains("var")) { // 變動格式下無法轉數字
			textCells[row][col].setText( // 由小數位數決定格式
				DbUtil.formatCurrency(textCells[row][col].getText(), decimals)
			);
		} //
		// With a lookup query: a non-empty value is looked up; no result (null) shows an error and
		// fails the field, and a result fills the mapped column col+1. An empty value clears
		// col+1.
		if (sql.length() > 0) {
			// 欄位驗證、備註說明
			if (value.length() > 0) {				
				String text = FormDb.queryColumnValue(conn, sql, value);							
				if (text == null) {
					//
					MessageBox action = new MessageBox(mainShell, SWT.ICON_ERROR | SWT.OK);
					action.setText("");
					action.setMessage("無此編號 : " + value + "\n\n");
					action.open();
					verified = false;
				} else { // 顯示關鍵字對應值
					textCells[row][col + 1].setText(text); 
					if (text.length() > 0) { // 對應值欄位
						updateTableCell(table, row, col + 1, textCells);
					}
				}					
			} else {
				textCells[row][col + 1].setText("");
			}
		} //
		// In the supplier spec list, positions 20 and 21 are the bank-name and bank-code entries.
		// Editing either one looks up the code from row 20's text and, when the lookup returns
		// something, writes it into row 21.
		if (this.docType.equals("d_supply") && row == 20) {
			String val = textCells[20][2].getText();
			String searchValue = textCells[21][2].getText();
			if (val.length() > 0) {
				val = DbUtil.getBankId(val);
				if (val.length() > 0) {
					textCells[21][2].setText(val);
				} // 解款行帶入銀行代號
			}
		}
		if (this.docType.equals("d_supply") && row == 21) {
			String searchValue = textCells[21][2].getText();
			String val = textCells[20][2].getText();
			if (val.length() > 0) {
				val = DbUtil.getBankId(val);
				if (val.length() > 0) {
					textCells[21][2].setText(val);
				} // 解款行帶入銀行代號
			}
		} // 依輸入值帶入其他欄位
		// updateSql is "source,keyColumn,valueColumn,firstRow", optionally followed by a second
		// row number or a second column name, a second column name, and a row for that column. For
		// example, "src,k,v,5,6" runs select v from src where k=? and fills rows 5 and 6.
		if (updateSql.length() != 0 && value.length() != 0) {
			String[] specialRows = updateSql.replace(",", "@").split("@");
			if (specialRows.length >= 4) {
				String source = specialRows[0];
				String firstText = specialRows[1];
				String secondText = specialRows[2];
				int firstRow = Integer.valueOf(specialRows[3]);
				int secondRow = -1; String secondText2 = ""; int secondRow2 = -1;
				if (specialRows.length >= 5) {
					// The fifth part is taken as a row number when it is all digits and as a
					// second column name otherwise. A sixth part replaces that column name.
					if (DbUtil.isDigits(specialRows[4])) {
						secondRow = Integer.valueOf(specialRows[4]);
					} else {
						secondText2 = specialRows[4];
					} // 
				} if (specialRows.length >= 6) {
					secondText2 = specialRows[5];
				} if (specialRows.length >= 7) {
					secondRow2 = Integer.valueOf(specialRows[6]);
				}
				PreparedStatement state = null;
				try {
					String text = ""; String text2 = "";					
					state = conn.prepareStatement(
						"select " + secondText + 
						(secondText2.length() > 0 ? "," + secondText2 : "") +  					
						" from " + source + 
						" where " + firstText + "=?"
					);
					state.setString(1, value);
					ResultSet resultSet = state.executeQuery();
					if (resultSet.next()) { // 
						text = resultSet.getString(1); // 第 1 欄位
						if (secondText2.length() > 0) {
							text2 = resultSet.getString(2); // 第 2 欄位
						} // 
					} resultSet.close();
					//
					if (text.length() > 0 && firstRow >= 0) {
						// 尚未輸入或為零時帶入
						if (textCells[firstRow][2].getText().length() == 0 || 
						    (DbUtil.isDigits(textCells[firstRow][2].getText()) &&
						     Double.valueOf(textCells[firstRow][2].getText()).doubleValue() == 0d)) {
						     	textCells[firstRow][2].setText(text);
						}
						if (secondRow >= 0 && (textCells[secondRow][2].getText().length() == 0 || 
							Double.valueOf(textCells[secondRow][2].getText()).doubleValue() == 0d)) {
								textCells[secondRow][2].setText(text);
						}
					} // 
					if (text2.length() > 0 && secondRow2 >= 0) {						
						if (textCells[secondRow2][2].getText().length() == 0 || 
							(DbUtil.isDigits(textCells[secondRow2][2].getText()) &&
							Double.valueOf(textCells[secondRow2][2].getText()).doubleValue() == 0d)) {
							textCells[secondRow2][2].setText(text2);
						}
					}
				} catch (Exception exc) {
					System.err.println(SqlUtil.getClassName()+"."+
					Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exc);
				} finally {
					// state is still null if prepareStatement failed; the empty catch absorbs the
					// close call in that case.
					try { state.close(); } catch (Exception ex2) { }
				}
			}
		} // 不可空白限制	
		// The required check runs last, after any lookups, which were skipped for an empty value
		// anyway.
		if (nonBlankCheck &&	value.length() == 0) {
			//
			MessageBox action = new MessageBox(mainShell, SWT.ICON_ERROR | SWT.OK);
			action.setText("");
			action.setMessage("此欄位必須要有資料!!\n\n");
			action.open();
			verified = false;
		}
		// Totals are recalculated on every call, whether or not the value passed.
		TableDataHelper.recalculateTotals(this.docType, fieldDefs, textCells);
		return verified;
	} // 更新table欄位
	final void updateTableCell(Table table, int row, int col, Text[][] textCells) {
		// Copies the Text cell into the table item and repacks that column. Positions without a
		// Text cell are skipped.
		if (textCells[row][col] != null) {
			table.getItems()[row].setText(col, textCells[row][col].getText());
			table.getColumn(col).pack(); 
		}
	} // 欄位按鍵[x]事件
	/**
	 * Dispatches on action: the date and time kinds open DateTimePickerDialog, anything containing
	 * "webfile" opens a file chooser with an optional upload, and any other non-empty action opens
	 * QuickSelectWindow. An empty action does nothing.
	 */
	final void runCellAction(Text[][] textCells, 
		String action, String condition, int row, int col) {
		// 
		if (action.equals("date") || action.equals("date_time") || 
		    action.equals("time") || action.equals("shift") || 
		    action.equals("month") || action.equals("month_tw")) {
			// 日期時間選取
			int bx = mainShell.getBounds().x + 
		    	Math.max(0, (mainShell.getBounds().width - mainShell.getBounds().height / 2) / 2);
			int by = mainShell.getBounds().y + 
				Math.max(0, (mainShell.getBounds().height - mainShell.getBounds().height / 2) / 2);	
			new Thread(new DateTimePickerDialog(mainShell, bx, by, action, condition)).start();
			// The result is read from the shared query state: the text "null" clears the cell, an
			// empty result leaves it unchanged, and anything else replaces it.
			String data = DatabaseManager.queryState.getValue();
			if (data.equals("null")) {
				textCells[row][col].setText("");
			} else if (data.length() > 0) {
				textCells[row][col].setText(data);		
			}
			textCells[row][col].setFocus();	
		} else if (action.contains("webfile")) {
			// 檔案名稱
			FileDialog fileDialog = new FileDialog(mainShell, SWT.SINGLE); 
			fileDialog.setText("選擇檔案");
			fileDialog.setFilterPath(DatabaseManager.config.getWorkDir());			
			String[] filterExt = { "*.*" };
			fileDialog.setFilterExtensions(filterExt);			
			String selected = fileDialog.open(); 
			if (selected != null) {
				// 各個檔名加上路徑
				String[] files = fileDialog.getFileNames();
				String fileName = "";
				for (int inx = 0, len = files.length; inx < len; inx++) {
					String filterPath = fileDialog.getFilterPath();
					fileName = files[inx]; 					
					if (filterPath.charAt(filterPath.length() - 1) != File.separatorChar) {
						filterPath = filterPath + File.separatorChar;
					}
					files[inx] = filterPath + files[inx];
				} // 
				if (fileName.length() > 0) {					
					// '/' becomes '-' only in the name shown in the cell; the upload uses the
					// unchanged full paths.
					fileName = fileName.replace("/", "-");
					textCells[row][col].setText(fileName);
					textCells[row][col].setFocus();
					// 上傳至網路主機					
					MessageBox action2 = new MessageBox(mainShell , SWT.ICON_QUESTION | SWT.NO | SWT.YES);
					action2.setText("");
					action2.setMessage("是否要將檔案傳至網路主機 ?\n");
					int inx = action2.open();
					if (inx == SWT.YES) {
						MessageBox action3 = new MessageBox(mainShell , SWT.ICON_QUESTION | SWT.NO | SWT.YES);
						action3.setText("");
						action3.setMessage("原有檔是否覆蓋 ?\n");
						int inx2 = action3.open();
						boolean replaced = inx2 == SWT.YES ? true : false;
						//
						String siteName = DatabaseManager.config.getFtpHost(); 
						String sourcePw = "supervisor"; 
						String targetPw = DatabaseManager.config.getFtpPassword();
						String urlD = "products"; 
						// 指定路徑
						if (action.contains(",")) {
							urlD = action.replace(",", "@").split("@")[1];
						}
						// A return value of 0 is reported as success; any other value is reported
						// as failure.
						inx = FtpProgressDialog.uploadWithProgress(mainShell, siteName, 
							sourcePw,targetPw,files,
							urlD, replaced);
						//
						MessageBox action4 = new MessageBox(mainShell, inx == 0 ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
						action4.setText("");
						action4.setMessage("傳送結果 : " + (inx == 0 ? "成功" : "失敗") + "\n");
						action4.open();
					} // 
				}
			}
		} else if (action.length() > 0) { // 呼叫其他 Dialog
			// A "(-1)" suffix is removed and the text of the row above, in the same column, is put
			// in front of the condition with "@@". For example, "cust(-1)" with "C001" above and
			// condition "x" gives action "cust" and condition "C001@@x". Row 0 leaves the
			// condition unchanged.
			if (action.contains("(-1)")) {
				action = action.replace("(-1)", "");
				if (row - 1 >= 0) {
					condition = textCells[row - 1][col].getText() + "@@" + condition;
				}
			}
			new Thread(new QuickSelectWindow(mainShell, action, condition)).start();
			// Only the first result is used: "null" clears the cell and an empty string leaves it
			// unchanged. Focus returns to the cell in every case.
			Vector values = DatabaseManager.queryState.getResults();
			if (values.size() > 0) {
				String value = (String) values.get(0);
				if (value.equals("null")) {
					textCells[row][col].setText("");
				} else if (value.length() > 0) {
					textCells[row][col].setText(value);		
				}
			} textCells[row][col].setFocus();	
		}
	} // 將欄位值寫回主表選取列
	/**
	 * Copies the edited values into consecutive columns of the selected mainTable row, taking the
	 * field rows in fieldTable order. Does nothing when the list is empty.
	 */
	final void fillSelection() {
		if (mainTable.getItemCount() == 0) {
			return;
		}
		// Only field rows listed here are copied. The break means a row listed twice is still
		// copied once.
		int[] specialRows = TableDataHelper.defaultColumnIndexes(this.docType);
		int col = 0;
		for (int inx = 0; inx < fieldTable.getItemCount(); inx++) {
			String value = textCells[inx][2].getText();
			String value3 = textCells[inx][3].getText();			
			for (int j = 0; j < specialRows.length; j++) {
				if (inx != specialRows[j]) {
					continue;
				}
				mainTable.getItem(selectedIndex).setText(col, value);
				col++;
				// Fields whose definition slot [13] is non-empty also copy their mapped value into
				// the next column. For example, with rows {0,2,4} where only row 2 has a mapping,
				// the columns filled are 0, 1-2 and 3.
				if (((String[])fieldDefs.get(inx))[13].length() > 0) {
					mainTable.getItem(selectedIndex).setText(col, value3);
					col++;
				} // 對應值欄位寫入
				break;
			}
		}
	}
	//
	final void showProgressDialog(boolean select) {
		try {
			//
			Display display = Display.getDefault();
			Shell mainShell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();	
			mainShell.setSize(300, 60);
			int bx = monitors[0].getBounds().x + 
				Math.max(0, (monitors[0].getBounds().width - 300) / 2);
			int by = monitors[0].getBounds().y + 
				Math.max(0, (monitors[0].getBounds().height - 60) / 2);
			int ww = 300;
			int hh = 60;
			mainShell.setBounds(bx, by, ww, hh);			
			mainShell.setBackgroundImage(
				DatabaseManager.imageRegistry.getImageByName("Tree3")
			);
			final ProgressBar bar = new ProgressBar(mainShell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setMinimum(0); bar.setMaximum(100); bar.setSelection(0);
			bar.setBounds(6, 6, 280, 46);			
			new ProgressThread(this, display, bar, mainShell, select).start();
			mainShell.setActive();
			mainShell.open();
			while (!mainShell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception ignored) { }
	} // 編輯模式, 離開編輯模式
	/**
	 * trigger false enters edit mode: it locks the list, selection, call and tool controls and the
	 * detail group, enables save and discard, and shows the Esc hint. true reverses every one of
	 * these and restores the prompt.
	 */
	final void setEditMode(boolean trigger) {
		if (!trigger) {
			this.buttonGroup.setEnabled(false);
			this.toolGroup.setEnabled(false);
			this.saveEndButton.setEnabled(true);
			this.discardButton.setEnabled(true);
			this.selectAllButton.setEnabled(false);
			this.deselectAllButton.setEnabled(false);
			this.invertButton.setEnabled(false);
			this.rangeButton.setEnabled(false);
			this.searchButton.setEnabled(false);
			if (callButtons != null) {
				for (int inx = 0; inx < callButtons.length; inx++) {
					callButtons[inx].setEnabled(false);
				}
			}
			for (int inx = 0; inx < toolBars.length; inx++) {
				toolBars[inx].setEnabled(false);
			}
			this.entryGroup.setText("按<Esc>結束編輯");
			detailGroup.setEnabled(false);
		} else {
			this.buttonGroup.setEnabled(true);
			this.toolGroup.setEnabled(true);
			this.saveEndButton.setEnabled(false);
			this.discardButton.setEnabled(false);
			this.selectAllButton.setEnabled(true);
			this.deselectAllButton.setEnabled(true);
			this.invertButton.setEnabled(true);
			this.rangeButton.setEnabled(true);
			this.searchButton.setEnabled(true);
			if (callButtons != null) {
				for (int inx = 0; inx < callButtons.length; inx++) {
					callButtons[inx].setEnabled(true);
				}
			}
			for (int inx = 0; inx < toolBars.length; inx++) {
				toolBars[inx].setEnabled(true);
			}
			this.entryGroup.setText(prompt);
			detailGroup.setEnabled(true);
		}
	} // 
}
