/*
 * Builds and runs an SWT window that lists one database form's rows in a checkable table and lets
 * the user browse, select, edit, page through and export them. The constructor chooses several
 * settings by form name: column specifications, locked-column markers, lookup-button labels, key
 * column indices and default filters. It hands these to RecordStore to read metadata, build a
 * where clause and load the rows. It then lays out three groups (the table with save and discard
 * buttons, the selection buttons, and a nine-item toolbar) and runs the event loop until the shell
 * closes. Listener classes receive this instance and work through its package-visible fields.
 * loadRows refills the table from rows, validateField, pickValue and the focus helpers support
 * cell editing, and setEditMode switches the controls between browsing and editing.
 */
package app.forms;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;
import java.util.Vector;

import app.common.FtpProgressDialog;
import app.common.SqlUtil;
import app.common.DatabaseManager;
import app.editor.DbUtil;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import formula.FormulaEvaluator;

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
 * The constructor does all the work, including the SWT event loop, so constructing an instance
 * blocks until its window is disposed.
 */
public final class DataEntryWindow extends Thread implements Runnable {
    /**
     * Window built by the constructor; every message box, file dialog and picker opened by the
     * editing methods uses it as parent.
     */
    Shell shell;
    Display display;
    private Cursor cursor;
    /**
     * Index 0 holds the table, the save and discard buttons and the hint, index 1 holds the
     * selection and lookup buttons, and index 2 holds the toolbars. The title of groups[0] shows
     * either the row count or the edit hint.
     */
    Group[] groups = new Group[3];
    Table table;
    /**
     * Each element is a String[] of cell texts that loadRows passes directly to TableItem.setText,
     * one entry per column.
     */
    Vector rows;
    /**
     * Column metadata from RecordStore.readColumnMetadata, shared with toDisplayRows, rowMatches,
     * getRowValues and FormulaEvaluator.calculateRows.
     */
    Vector fieldDefs;
    /**
     * Cell values of the current row. loadRows uses them to find the same record again after a
     * reload, and takes them from selectedRow when no row matches.
     */
    Vector selectedKeys = new Vector();
    Connection conn;
    /**
     * Rows that fit in the visible table area. It stays 20 until fitColumns first recomputes it
     * from the table's real height.
     */
    int pageSize = 20;
    String whereClause = "";
    /**
     * Only read when building each column's tooltip; the initial sort indicator is set separately
     * to SWT.UP.
     */
    int dir = SWT.UP;
    int selectedRow = 0;
    String formName;
    String lockedColumns = "";
	Vector filters;
	Vector columnFlags;
	private Button saveButton;
	private Button discardButton;
	private Label hintLabel;
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button invertButton;
	private Button rangeButton;
	private Button searchButton;
	/**
	 * Stays null when the form has no lookup action; otherwise it holds one button per label
	 * collected in needCAction, in the same order.
	 */
	private Button[] callButtons;
	/**
	 * One ToolBar per tool item, so each item gets its own cell in the nine-column grid of
	 * groups[2].
	 */
	private ToolBar[] toolBars;
	
	boolean dirty = false;
	boolean loaded = false;
	Vector history = new Vector();
	
	Text[] textFields;
	CCombo[] comboFields;
	
	/**
	 * widthRatio and heightRatio scale the first monitor's size, lastRecord selects the last
	 * loaded row at start, and authRequired is passed to EditorContext and shown in the hint.
	 */
	public DataEntryWindow(
	        final Shell parent,
			final String title,
			final Connection conn,
			final String formName,
			final boolean authRequired,
			final boolean lastRecord,
			double widthRatio,
			double heightRatio
			) {

		// nextInt(3) + 1 yields 1, 2 or 3, which selects one of the "Stone1" to "Stone3"
		// background images used by groups 0 and 1.
		Random rng = new Random();
		int themeId = rng.nextInt(3) + 1;

		this.conn = conn;
		this.formName = formName;

		// Each marker lists column indices; "@3@" for d_device gives only column index 3 the green
		// cell background in loadRows.
		if (this.formName.equals("d_device")) {
		    lockedColumns = "@3@";
		}
		else if (this.formName.equals("d_other")) {
		    lockedColumns = "@2@";
		}
        else if (this.formName.equals("d_log"))
            lockedColumns = "@";
        else if (this.formName.equals("d_phrase")) {
            lockedColumns = "@1@";
        }
        else if (this.formName.equals("d_log"))
            lockedColumns = "@";
        else if (this.formName.equals("d_sms"))
            lockedColumns = "@";
        else if (this.formName.equals("d_email"))
            lockedColumns = "@";
        
        // These forms are explicitly given no markers, so loadRows colours all their columns and
        // the add and delete tools stay enabled.
        if (this.formName.equals("d_cust_acc")) {
            lockedColumns = "";
        }
        else if (this.formName.equals("d_cust_qc")) {
            lockedColumns = "";
        }
        if (this.formName.equals("d_supply_acc")) {
            lockedColumns = "";
        }
        if (this.formName.equals("d_prd_package")) {
            lockedColumns = "";
        }
        
		// Each spec is a label, then '%', then optional parenthesised letters, an optional '#...#'
		// part, an optional '|a,b|' choice list, and for some forms a '*table,key,value,label*'
		// part. For a form not listed here the value stays null when passed to readColumnMetadata.
		String[] columns = null;

		if (this.formName.equals("s_station"))
			columns = new String[] {
					"公司代碼%(x)(u)(r)(m)#station#", "公司簡稱%(m)(r)",
					"公司中文名稱%(m)", "公司英文名稱%(r)", "統一編號%(i)",
					"稅籍編號%(i)", "電話%", "傳真%", "中文地址%", "英文地址%",
					"連絡人%", "連絡人電話%", "電子郵件信箱1%(l)",
					"電子郵件信箱2%(l)" };
		else
		    if (this.formName.equals("d_bank"))
	            columns = new String[] {
	                    "銀行代碼%(x)(i)(r)#bank_id#", "銀行名稱%(r)#bank_name#" };
	        else
		if (this.formName.equals("d_cate"))
			columns = new String[] {
					"代碼%(x)(u)(r)(m)#cate#", "品項%(r)(m)", "品項_英%",
					"品項-成品圖%", "品項-成品圖_英%",
					"菲單價(USD)%(d)",
					"客戶單價轉換比%(d)(2)"

			};
		else
		    if (this.formName.equals("d_industry"))
	            columns = new String[] {
	                "產業名稱%(x)(u)(m)"
	            };
		else
			if (this.formName.equals("d_stk"))
				columns = new String[] {
						"代碼%(x)(u)(r)(m)", "倉庫名稱%(m)",
						};
			else
				if (this.formName.equals("d_trade"))
					columns = new String[] {
							"交易條件代碼%(x)(u)(r)(m)",
							"英文全名%(m)",
							"說明1%",
							"說明2%"
							};
				else
					if (this.formName.equals("d_form"))
						columns = new String[] {
								"表單編號%(x)(u)(r)(m)",
								"版序%(i)",
								"表單名稱%(m)",
								"註記%",
								};
					else
						if (this.formName.equals("d_unit"))
							columns = new String[] {
									"代碼%(x)(u)(r)(m)",
									"分類%(u)(r)(m)|重量,長度,亮度,光度,電流,電壓,數量|",
									"中文名稱%",
									"英文名稱%(u)",
									"轉換%(d)",
									"轉換單位%(u)"

							};
                        else
                            if (this.formName.equals("d_factory"))
                                columns = new String[] {
                                    "附件簡稱%(x)(u)(r)(m)",
                                    "附件名稱%(r)(m)",
                                    "表單編號%#form_id#",
                            };
                            else
                                if (this.formName.equals("d_factory_qc"))
                                    columns = new String[] {
                                            "附件簡稱%(x)(u)(r)(m)",
                                            "附件名稱%(r)(m)",
                                            "表單編號%#form_id#",
                                    };
                                else
									if (this.formName.equals("d_other"))
										columns = new String[] {
												"序號%(x)",
												"名稱%(x)",
												"設定值%",
												};
									else
									    if (this.formName.equals("d_phrase"))
			                                columns = new String[] {
			                                        "序號%(x)(u)(m)",
			                                        "常用片語%(r)(m)",
			                                };
									    else
	                                        if (this.formName.equals("d_device"))
	                                            columns = new String[] {
	                                                    "公司代碼%(x)",
	                                                    "序號%(x)(u)(m)",
	                                                    "名稱%(r)(m)(x)",
	                                                    "設定值%",
	                                            };
	                                        else
	                                            if (this.formName.equals("d_log"))
                                                    columns = new String[] {
	                                                    "公司代碼%(r)#station",
                                                        "日期時間%(r)",
                                                        "IP位置%(r)",
                                                        "操作者%(r)",
                                                        "系統管理者%",
                                                        "訊息%",
                                                };
	                                            else
	                                                if (this.formName.equals("d_cust_acc"))
	                                                    columns = new String[] {
	                                                            "客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
	                                                            "應收帳款科目%",
	                                                            "應收匯款科目%",
	                                                            "電話簡碼%(i)(r)",
	                                                            "備註%",
	                                                };
	                                                else
                                                        if (this.formName.equals("d_cust_qc"))
                                                            columns = new String[] {
                                                                    "客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
                                                                    "最終檢驗記錄表格式%(u)(r)(m)#form_id#",
                                                                    "記錄表去商標%(m)|NO,YES|",
                                                                    "備註-客戶PO%(m)|NO,YES|",
                                                                    "備註%",
                                                            };
	                                                    else
                                                            if (this.formName.equals("d_supply_acc"))
                                                                columns = new String[] {
                                                                        "廠商編號%(x)(u)(r)(m)#supply_id#*d_supply,supply_id,supply_sname,廠商簡稱*",
                                                                        "應付帳款科目%",
                                                                        "應付匯款科目%",
                                                                        "電話簡碼%(i)(r)",
                                                                        "備註%",
                                                                };
                                                            else
                                                                if (this.formName.equals("d_prd_package"))
                                                                    columns = new String[] {
                                                                            "產品編號%(x)(u)(r)(m)#prd_id#*" + "d_prd_2017" + ",prd_id,prd_cname,產品名稱*",
                                                                            "長寬高%",
                                                                            "重量%(d)",
                                                                            "說明%(r)",
                                                                            "產品描述1%(r)",
                                                                            "產品描述2%(r)",
                                                                    };
                                                                else
	                                                                if (this.formName.equals("d_currency"))
	                                                                    columns = new String[] {
	                                                                            "幣別編號%(x)(u)(r)(m)",
	                                                                            "幣別名稱%",
                                                                                "匯率%(d)",
	                                                                    };

		// Labels of the lookup buttons added to groups[1]. d_cate deliberately adds none, and the
		// package form is matched by prefix rather than by exact name.
		Vector needCAction = new Vector();
		if (this.formName.equals("d_cate"))
			;
		else
		    if (this.formName.equals("d_cust_acc"))    
		        needCAction.addElement("客戶編號");
            else            
                if (this.formName.equals("d_cust_qc"))    
                    needCAction.addElement("客戶編號");
                else
		            if (this.formName.equals("d_supply_acc"))    
	                    needCAction.addElement("廠商編號");            
		            else
                        if (this.formName.startsWith("d_prd_package"))    
                            needCAction.addElement("產品編號");            
		
        // A null array, rather than an empty one, is what later code tests for; the groups[1]
        // column count and setEditMode both check for null.
        if (needCAction.size() == 0)
            callButtons = null;
        else
            callButtons = new Button[needCAction.size()];

        // Column indices handed to RecordStore.selectRowsByIndex. The default new int[1] is
        // zero-filled, so it selects column 0.
        int[] sKeys = new int[1];
        if (this.formName.equals("d_device"))
            sKeys = new int[] {3};
        else
        if (this.formName.equals("d_cate"))
            sKeys = new int[] {0, 1};
        else
        if (this.formName.equals("d_log"))
            sKeys = new int[] {0, 1};

		// Each entry is {column, value, value} and is merged into the filters by mergeSelections
		// before the where clause is built.
		Vector defaultH = new Vector();
        if (this.formName.equals("d_accept_month")) {
            // Uses the session's station id and falls back to the configured default when it is
            // empty.
            String station_id = DatabaseManager.configHolder.getStationId();
            if (station_id.length() == 0)
                station_id = DatabaseManager.config.getDefaultStationId();
            
            // Joins the year and month returned by DbUtil with no separator in between.
            String account_month = "" + DbUtil.currentYear() + DbUtil.currentMonth();
            
            defaultH.addElement(new String[] {"station_id", station_id, station_id});
            defaultH.addElement(new String[] {"account_month", account_month, account_month});
            defaultH.addElement(new String[] {"cust_id", DatabaseManager.configHolder.getCustomerId(), DatabaseManager.configHolder.getCustomerId()});
        }
        else
            if (this.formName.equals("d_payment_month")) {
                String station_id = DatabaseManager.configHolder.getStationId();
                if (station_id.length() == 0)
                    station_id = DatabaseManager.config.getDefaultStationId();
                
                String account_month = "" + DbUtil.currentYear() + DbUtil.currentMonth();
                
                defaultH.addElement(new String[] {"station_id", station_id, station_id});
                defaultH.addElement(new String[] {"account_month", account_month, account_month});
                defaultH.addElement(new String[] {"supply_id", DatabaseManager.configHolder.getSupplierId(), DatabaseManager.configHolder.getSupplierId()});
            }
            else
            
            if (this.formName.equals("d_log")) {
                // The log, SMS and email forms always filter on the configured default station,
                // ignoring the session's station.
                String station_id = DatabaseManager.config.getDefaultStationId();
                defaultH.addElement(new String[] {"station_id", station_id, station_id});
            }
            else
                if (this.formName.equals("d_sms")) {
                    String station_id = DatabaseManager.config.getDefaultStationId();
                    defaultH.addElement(new String[] {"station_id", station_id, station_id});
                }
                else
                    if (this.formName.equals("d_email")) {
                        String station_id = DatabaseManager.config.getDefaultStationId();
                        defaultH.addElement(new String[] {"station_id", station_id, station_id});
                    }
                    else
                        if (this.formName.startsWith("d_prd_package")) {
                            defaultH.addElement(new String[] {"cust_id", DatabaseManager.configHolder.getCustomerId(), DatabaseManager.configHolder.getCustomerId()});
                        }

		// The order matters here. fieldDefs must exist before the filters and key columns are
		// derived from it, and the filters must exist before the where clause is built.
		this.fieldDefs = RecordStore.readColumnMetadata(conn, formName, columns);
        this.filters = RecordStore.mergeSelections(fieldDefs, defaultH);
		this.columnFlags = RecordStore.selectRowsByIndex(fieldDefs, sKeys);
        this.whereClause = RecordStore.buildWhereClause(formName, filters);

		rows = RecordStore.loadWithProgress(conn, formName, fieldDefs, this.whereClause);

		// Example: with lastRecord set and 5 loaded rows, selectedRow becomes 4. With no rows it
		// stays 0, even when lastRecord is set.
		this.selectedRow =
		    lastRecord &&
		    rows.size() > 0 
		    ? rows.size() - 1
		    : 0;
		
		try {
			this.display = Display.getDefault();

			this.shell = new Shell(parent, SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE
			 | SWT.RESIZE);
			this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);

            // Sizes the window relative to the first monitor. For example, a width of 1920 with
            // ratio 0.8 gives 1536, and the centred x is 0 + (1920 - 1536) / 2 = 192. Math.max
            // keeps the origin on the monitor when a ratio exceeds 1.
            Monitor[] monitors = this.display.getMonitors();
            int screenWidth = (int) Math.round(monitors[0].getBounds().width * widthRatio);
            int screenHeight = (int) Math.round(monitors[0].getBounds().height * heightRatio);

			this.shell.setLayout(new GridLayout(1, false));
			this.shell.setSize(screenWidth, screenHeight);

            int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - screenWidth) / 2);
            int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - screenHeight) / 2);

            this.shell.setBounds(x, y, screenWidth, screenHeight);
			this.shell.setBackground(new Color(this.display, new RGB(0, 0, 255)));
		    this.shell.setText(title);
			
			// This FillLayout is replaced by the single-column GridLayout set on c below, so the
			// three groups stack vertically.
			FillLayout shellLayout5;
			(shellLayout5 = new FillLayout()).type = SWT.HORIZONTAL;

			shellLayout5.marginHeight = 0;
			shellLayout5.marginWidth = 0;
			shellLayout5.spacing = 0;
			
			Composite c;
			(c = new Composite(this.shell, SWT.NONE)).setLayout(shellLayout5);
	
			c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));


			GridLayout layout;
			(layout = new GridLayout()).makeColumnsEqualWidth = true;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			layout.numColumns = 1;
			c.setLayout(layout);

			groups[0] = new Group(c, SWT.NONE);

			groups[0].setLayout(new GridLayout(3, false));
			groups[0].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
			groups[0].setText("");

			groups[0].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + themeId));

			// SWT.CHECK gives each row a checkbox for the selection buttons. loadRows creates
			// every item explicitly, and a SetData listener is attached as well.
			this.table = new Table(groups[0], SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.CHECK | SWT.SINGLE);
			GridData tableGridData = new GridData(GridData.FILL_BOTH);
			this.table.setLayoutData(tableGridData);

			// This replaces the GridData set just above. Spanning all three columns of groups[0]
			// puts the save button, discard button and hint on the row below the table.
			this.table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true, 3, 1));
			this.table
					.setBackground(new Color(this.display, new RGB(255, 255, 208)));

			this.table.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));


			// Each entry is a String[] whose first element is the column title and second is its
			// type. Types starting with "int" or "num" are right-aligned.
			Vector displays = RecordStore.toDisplayRows(this.fieldDefs);

			TableColumn[] columns2 = new TableColumn[displays.size()];

			for (int i = 0; i < columns2.length; i++) {
				final int index = i;
				String title2 = ((String[]) displays.get(i))[0];
				String type = ((String[]) displays.get(i))[1];


				columns2[i] = new TableColumn(this.table, type.startsWith("int") || type.startsWith("num")
				? SWT.RIGHT
						: SWT.LEFT
				);


				columns2[i].setResizable(true);

                // A "※" in the title is removed from the text and shown instead as the "M_x" image
                // on the header.
                if (title2.contains("※")) {
                    title2 = title2.replace("※", "");
                    columns2[i].setImage(DatabaseManager.imageRegistry.getImageByName("M_x"));
                }

				columns2[i].setText(title2);
				// Sets a provisional equal width, for example 1536 / 6 = 256 pixels each.
				// fitColumns later packs every column to its content.
				columns2[i].setWidth(screenWidth / columns2.length);

				Listener sortListener = new SortProgressListener(this, index);
				// Columns whose title contains "|" get neither the sort tooltip nor the sort
				// listener, so clicking their header does nothing.
				if (columns2[i].getText().contains("|"))
				    ;
				else {
				    columns2[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
				    columns2[i].addListener(SWT.Selection, sortListener);
				}
			}
			// Assumes at least one column. With none, this indexing throws, the catch below only
			// prints it, and the window never opens.
			this.table.setSortColumn(columns2[0]);
			this.table.setSortDirection(SWT.UP);

			this.table.setFont(DatabaseManager.fontRegistry.getFont(12));

			this.table.setHeaderVisible(true);
			this.table.setLinesVisible(true);
			this.table.addListener(SWT.SetData, new TableMouseListener(this));
			this.table.addListener(SWT.MeasureItem, new ShellListener2(this));
			Listener tableListener = new TableSelectListener(this);
			this.table.addListener(SWT.Selection, tableListener);

			// Cell editing starts from a mouse-down on the table; authRequired travels with the
			// EditorContext.
			EditorContext editorContext = new EditorContext(this, authRequired);
			this.table.addListener(SWT.MouseDown, editorContext);

			this.saveButton = new Button(groups[0], SWT.PUSH | SWT.BORDER | SWT.LEFT);
			this.saveButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
					false, 1, 1));
			this.saveButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			this.saveButton.setImage(DatabaseManager.imageRegistry.getImageByName("Save"));
			this.saveButton.setText("存檔結束");
			this.saveButton.setCursor(this.cursor);
			// Save and discard stay disabled until setEditMode(false) enables them for an edit
			// session.
			this.saveButton.setEnabled(false);
			this.saveButton.addSelectionListener(new SaveClickListener(this));
			
			this.discardButton = new Button(groups[0], SWT.PUSH | SWT.BORDER | SWT.LEFT);
			this.discardButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
					false, 1, 1));
			this.discardButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			this.discardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Nosave"));
			this.discardButton.setText("不存檔結束");
			this.discardButton.setCursor(this.cursor);
			this.discardButton.setEnabled(false);
            this.discardButton.addSelectionListener(new DiscardListener(this));

            this.hintLabel = new Label(groups[0], SWT.NONE);
            this.hintLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
                    false, 1, 1));
            this.hintLabel.setFont(DatabaseManager.fontRegistry.getFont(11));
            this.hintLabel.setText("※修改資料直接點選欄位" + (authRequired ? "[需授權]" : "") + "※");
            
            // The bare "@" marker overrides the edit hint with the read-only message.
            if (this.lockedColumns.equals("@"))
                this.hintLabel.setText("※本資料不能修改※");

            this.hintLabel.setForeground(new Color(this.display, new RGB(255, 0, 0)));

			groups[1] = new Group(c, SWT.NONE);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			groups[1].setLayoutData(gridData);
			// Equal-width columns: five fixed buttons plus one per lookup button, so each button
			// takes one cell of a single row.
			groups[1].setLayout(new GridLayout(
			        5 + (callButtons == null ? 0 : callButtons.length),
					true));

			groups[1].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone" + themeId));

            // For this form, a label spanning the whole row is placed above the buttons and lists
            // the placeholders allowed in message text.
            if (this.formName.equals("d_advance_sms_assem")) {
                Label pLabel;
                (pLabel = new Label(groups[1], SWT.LEFT)).setFont(DatabaseManager.fontRegistry.getFont(12));
                pLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));

                pLabel.setLayoutData(new GridData(SWT.FILL,
                        SWT.BOTTOM, true, false, 5 + (callButtons == null ? 0 : callButtons.length), 1));


                pLabel.setText("簡訊內容代碼\n\n@car : 表示會代入客戶編號(車號) @name : 表示會代入車主或簡稱 @time : 表示會代入預約時間\n\n" +
                        "@station_name : 表示會代入公司簡稱 @station_tel : 表示會代入公司連絡電話\n");
                pLabel.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone3"));
            }
            
			this.selectAllButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
			this.selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1));
			this.selectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
			this.selectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Select"));
			this.selectAllButton.setText("全選");
			this.selectAllButton.setCursor(this.cursor);
			this.selectAllButton
			.addSelectionListener(new SelectAllListener(this));

            this.deselectAllButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                    false, 1, 1));
            this.deselectAllButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.deselectAllButton.setImage(DatabaseManager.imageRegistry.getImageByName("Stop"));
            this.deselectAllButton.setText("全不選");
            this.deselectAllButton.setCursor(this.cursor);
            this.deselectAllButton
            .addSelectionListener(new DeselectAllListener(this));

            this.invertButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.invertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                    false, 1, 1));
            this.invertButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.invertButton.setImage(DatabaseManager.imageRegistry.getImageByName("Return"));
            this.invertButton.setText("反向選");
            this.invertButton.setCursor(this.cursor);
            this.invertButton
            .addSelectionListener(new InvertSelectionListener(this));
            
            this.rangeButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.rangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                    false, 1, 1));
            this.rangeButton.setFont(DatabaseManager.fontRegistry.getFont(9));
            this.rangeButton.setImage(DatabaseManager.imageRegistry.getImageByName("Range"));
            this.rangeButton.setText("顯示範圍");
            this.rangeButton.setCursor(this.cursor);
            this.rangeButton
            .addSelectionListener(new RefreshListener(this));

            this.searchButton = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.LEFT);
            this.searchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                    false, 1, 1));
			this.searchButton.setFont(DatabaseManager.fontRegistry.getFont(8));
			this.searchButton.setImage(DatabaseManager.imageRegistry.getImageByName("Search"));
			this.searchButton.setText("搜尋");
			this.searchButton.setCursor(this.cursor);
			this.searchButton
			.addSelectionListener(new SearchListener(this));
			
			if (callButtons != null)
			    for (int i = 0; i < callButtons.length; i++)  {
			        final String actionName = (String) needCAction.get(i);
			        callButtons[i] = new Button(groups[1], SWT.PUSH | SWT.BORDER | SWT.CENTER);
			        callButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
			                false, 1, 1));
			        callButtons[i].setFont(DatabaseManager.fontRegistry.getFont(9));
			        callButtons[i].setImage(DatabaseManager.imageRegistry.getImageByName("Call"));
			        callButtons[i].setText(actionName);
			        callButtons[i].setCursor(this.cursor);
			        // The listener receives the window's position and size so that whatever it
			        // opens can be placed relative to this window.
			        callButtons[i].addSelectionListener(new ActionSelectionListener(this,
                            actionName, x, y, screenWidth, screenHeight));
			    }
			
			// Labels and images are paired by index. Indices 5 and 6 are the add ("Plus") and
			// delete ("Delete24") items that locked forms disable.
			String[] toolItems = { "整理", "上頁", "下頁", "前端", "末端", "新增", "刪除", "轉檔",
			"離開" };

			Image[] toolImages = new Image[9];

			toolImages[0] = DatabaseManager.imageRegistry.getImageByName("Reflush");
			toolImages[1] = DatabaseManager.imageRegistry.getImageByName("Page_up");
			toolImages[2] = DatabaseManager.imageRegistry.getImageByName("Page_down");
			toolImages[3] = DatabaseManager.imageRegistry.getImageByName("Page_top");
			toolImages[4] = DatabaseManager.imageRegistry.getImageByName("Page_bott");
			toolImages[5] = DatabaseManager.imageRegistry.getImageByName("Plus");
			toolImages[6] = DatabaseManager.imageRegistry.getImageByName("Delete24");
			toolImages[7] = DatabaseManager.imageRegistry.getImageByName("Excel");
			toolImages[8] = DatabaseManager.imageRegistry.getImageByName("Quit");


			groups[2] = new Group(c, SWT.NONE);
			groups[2].setLayout(new GridLayout(1, false));
			groups[2].setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM,
					true, false, 2, 1));

			// This replaces the one-column layout set above with nine columns, so the nine
			// toolbars sit on one row.
			GridLayout layout2;
			(layout2 = new GridLayout()).numColumns = 9;
			groups[2].setLayout(layout2);

			groups[2].setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree4"));

			this.toolBars = new ToolBar[toolItems.length];

			for (int i = 0; i < this.toolBars.length; i++) {

				this.toolBars[i] = new ToolBar(groups[2], SWT.FLAT);
				this.toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP,
						true, true, 1, 1));
				this.toolBars[i].setFont(DatabaseManager.fontRegistry.getFont(10));
				this.toolBars[i].setBackground(new Color(this.display,
						new RGB(128, 255, 0)));
				this.toolBars[i].setCursor(this.cursor);

				final ToolItem toolItem = new ToolItem(this.toolBars[i],
						SWT.PUSH);

				toolItem.setText(toolItems[i]);
				toolItem.setImage(toolImages[i]);

				// add and delete are unavailable on forms with locked columns
				if (this.lockedColumns.length() > 0 && (i == 5 || i == 6)) {
				        toolItem.setEnabled(false);
				}
				
				// Each tool item's listener receives the position, size, connection, form name and
				// title, so a tool can reopen or export the same form.
				toolItem.addSelectionListener(new ToolItemListener(
				        this, toolItem, x, y, screenWidth, screenHeight, conn, formName, title));
            }


			this.shell.addListener(SWT.Traverse, new CellEditListener2(this));

			// The shell is opened before loadRows because fitColumns reads the table's real bounds
			// and item height. pack resizes to preferred sizes, so setBounds then restores the
			// computed size and position.
			this.shell.open();
			
			loadRows();
			
			this.shell.pack();

			this.shell.setBounds(x, y, screenWidth, screenHeight);

			// Nested event loop: the constructor does not return until the user closes this shell.
			while (!this.shell.isDisposed())
				if (!this.display.readAndDispatch())
					this.display.sleep();
		} catch (final Exception e) {
			// Element [1] of the stack trace names the method that is running, here the
			// constructor, and the exception is only printed.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		}
		// Runs whether or not an exception occurred, so the parent is re-enabled once this window
		// is closed or failed to build.
		parent.setEnabled(true);

	}

	/**
	 * Packs every column to its content, then recomputes pageSize from the table's current
	 * geometry, so it must run after the table is laid out.
	 */
	final void fitColumns(Table table) {
		TableColumn[] columns2;
		for (int length = (columns2 = table.getColumns()).length, i = 0; i < length; ++i) {
            final TableColumn column = columns2[i];

			column.pack();
		}

		this.pageSize = ((table.getBounds().height - table
				.getHeaderHeight()) + (table.getItemHeight() - 1))
				/ (table.getItemHeight() + table.getGridLineWidth());
	}

	final void loadRows() {

        // Redraw is suspended while items are rebuilt, so the table is not repainted once per
        // inserted row.
        this.table.removeAll();
		this.table.setRedraw(false);

		boolean found = false;
        for (int i = 0; i < rows.size(); i++) {
			TableItem tableItem;
			tableItem = new TableItem(this.table, SWT.NONE);
			tableItem.setText((String[]) rows.get(i));

            // With no markers every cell gets the green background. Otherwise only columns whose
            // "@j@" appears in lockedColumns do, and the bare "@" colours none.
            for (int j = 0; j < table.getColumnCount(); j++)
			if (lockedColumns.length() == 0
			        ||
			        ((lockedColumns.length() > 0) &&
		            (lockedColumns.contains("@" + j + "@")))
			) 
			tableItem.setBackground(j, new Color(display, new RGB(187, 255, 187)));

			// Only the first row matching the remembered key values becomes the selection; later
			// matches are ignored because found is set.
			if (!found
			&& selectedKeys.size() > 0
			&& RecordStore.rowMatches(this.fieldDefs,
			        selectedKeys, table, i)) {
			    this.selectedRow = i;
			    found = true;
			}
			// Rows whose first cell contains "合計" are drawn in red.
			if (tableItem.getText(0).contains("合計")) {
				tableItem.setForeground(new Color(display, new RGB(255, 0, 0)));
			}
		}

        this.table.setRedraw(true);

        this.table.setTopIndex(this.selectedRow);

        this.table.setSelection(this.selectedRow);

            // When no row matched, the keys are refreshed from whatever row selectedRow now points
            // at, so the next reload tracks that row.
            if (!found) 
                selectedKeys = RecordStore.getRowValues(fieldDefs, table, selectedRow);
        
        groups[0].setText("總筆數 " + this.table.getItemCount());

        // Called last because packing columns and measuring pageSize need the rows just inserted.
        this.fitColumns(this.table);
	}

	/**
	 * Walks backwards from position - 1. At each index an editable Text wins over a combo, and the
	 * first hit gets focus; if nothing qualifies, focus stays where it is.
	 */
	static void focusPrevious(Text[] texts, CCombo[] combos, int position) {
		for (int i = position - 1; i >= 0; i--) {
			if (texts[i] != null && texts[i].getEditable()) {
				texts[i].setFocus();
				return;
			}
			if (combos[i] != null) {
				combos[i].setFocus();
				return;
			}
		}
	}
	
	/**
	 * Walks forward through the editors like focusPrevious. The combo array must be at least as
	 * long as the text array, because both are indexed up to texts.length.
	 */
	final void focusNext(Text[] texts, CCombo[] combos, int position) {
		for (int i = position + 1; i < texts.length; i++) {
			if (texts[i] != null && texts[i].getEditable()) {
				texts[i].setFocus();
				return;
			}
			if (combos[i] != null) {
				combos[i].setFocus();
				return;
			}
		}

		// Leaving the last editable field starts the progress window with saving set to true
		// instead of moving focus.
		showProgress(true);
	}

	/**
	 * Only single-character inserts are checked, so pastes of several characters and deletions
	 * (empty text) pass unchanged. An unknown or empty type also lets everything through. For
	 * example, typing 'a' into an "i" field sets doit to false and the key is dropped.
	 */
	static void filterInput(VerifyEvent event, String type) {
		if (event.text.length() == 1 && type.length() > 0) {

			// "u" and "l" rewrite the character rather than rejecting it. The other types reject
			// any character missing from their allowed set.
			if (type.equals("u"))
				event.text = event.text.toUpperCase();
			else
				if (type.equals("l"))
					event.text = event.text.toLowerCase();
				else {
					if (type.equals("i")) {
						if ("0123456789".indexOf(event.text) < 0)
							event.doit = false;
					}
					else
						if (type.equals("d")) {
							if ("0123456789.".indexOf(event.text) < 0)
								event.doit = false;
						}
						else
							if (type.equals("I")) {
								if ("-0123456789".indexOf(event.text) < 0)
									event.doit = false;
							}
							else
								if (type.equals("D")) {
									if ("-0123456789.".indexOf(event.text) < 0)
										event.doit = false;
								}
								else {

									if (type.equals("t")) {
										if ("0123456789:".indexOf(event.text) < 0)
											event.doit = false;
									}
									else
										if (type.equals("T")) {
                                            if ("0123456789:/ ".indexOf(event.text) < 0)
                                                event.doit = false;
                                        }
                                        else {
											if (type.equals("s")) {
												if ("0123456789_".indexOf(event.text) < 0)
													event.doit = false;
											}
											else
												if (type.equals("c")) {
													if ("0123456789/".indexOf(event.text) < 0)
														event.doit = false;
												}
										}
									}
								}
							}
						}

					/**
					 * Validates one edited cell, writes it back to the table, fills dependent
					 * fields from lookups, reruns the form's formulas and returns false if
					 * validation fails, a checked code is not found, or a required field is left
					 * empty.
					 */
					final boolean validateField(String fieldType, Table table, String fieldNo,
        		String noDotType,
			    int numLen, boolean upperCase, String checkTable,
				String actionLine, boolean mustInput, String removeStr,
				int rowNumber, int fieldNumber, Text[] fields1, CCombo[] fields2) {
					boolean result = true;

					String error = "";
					if (fieldType.contains("Text")
					&& removeStr.length() > 0
					) {
						// removeStr accepts commas or '@' as separators and is only applied when
						// it splits into exactly three numbers: cut position, suffix length and
						// index of the field that receives the suffix.
						String removeStr3 = removeStr;
						if (removeStr.indexOf(",") >= 0) {
							removeStr3 = removeStr.replace(",", "@");
						}

						String[] removeArray = removeStr3.split("@");

						String value = fields1[fieldNumber].getText();

						if (removeArray.length == 3) {
							int strPos = Integer.valueOf(removeArray[0]);
							int strPrefixTotal = Integer.valueOf(removeArray[1]);
							int strPrefixLen = Integer.valueOf(removeArray[2]);

							if (strPrefixLen >= 0) {

								// Example with removeStr "4,3,2" and value "ABCD123": the length 7
								// equals 4 + 3, so if field 2 does not already hold 3 characters
								// it gets "123". This field is then cut to "ABCD".
								if (value.length() == strPos + strPrefixTotal
								&& fields1[strPrefixLen].getText().length() != strPrefixTotal
								)
									fields1[strPrefixLen].setText(value.substring(strPos));

							}

							if (value.length() > strPos)
							fields1[fieldNumber].setText(value.substring(0, strPos));
						}
					}

					if (fieldType.contains("Text")) {
						String s = fields1[fieldNumber].getText();

						// Despite its name, error ends up holding the accepted value when
						// validation passes and an empty string when it fails, and that value is
						// written back to the editor.
						result = RecordStore.validateField(this.shell, fieldNo, s, true,
							upperCase);

						error = result ? s : "";


					} else {
						String s = fields2[fieldNumber].getText();


						result = RecordStore.validateField(this.shell, fieldNo, s, true,
							upperCase);


						error = result ? s : "";

						// For a combo column the validated value goes into the combo and straight
						// into the table cell, and the column is repacked.
						fields2[fieldNumber].setText(error);
                        
                        if (fields2[fieldNumber] != null) {
                            table.getItems()[rowNumber].setText(fieldNumber, 
                                    fields2[fieldNumber].getText());
                            TableColumn column = table.getColumn(fieldNumber);
                            column.pack();
                        }
                        
					}

					// This is also executed in the combo branch, so fields1 needs an entry at
					// fieldNumber there too.
					fields1[fieldNumber].setText(error);

					refreshCell(table, rowNumber, fieldNumber, fields1);

					// Unless noDotType contains "var", the value is reformatted by
					// DbUtil.formatCurrency using numLen.
					if (noDotType.indexOf("var") < 0)
					fields1[fieldNumber].setText(DbUtil.formatCurrency(
							fields1[fieldNumber].getText(), numLen));
					// The column after a checked code holds its looked-up text. A missing code
					// shows an error and fails validation, and an empty code clears that next
					// field.
					if (checkTable.length() > 0) {
						if (error.length() > 0) {
							String action = RecordStore.lookupColumnValue(this.conn,
								checkTable, error);
							if (action == null) {
								MessageBox messageBox;
								(messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK))
								.setText("");
								messageBox.setMessage("無此編號 : " + error + "\n\n");
								messageBox.open();
								result = false;
							} else {
								fields1[fieldNumber + 1].setText(action);

								if (action.length() > 0)
									refreshCell(table, rowNumber, fieldNumber + 1, fields1);
							}
						}
						else {
            		    fields1[fieldNumber + 1].setText(
                		"");
                		}
                	}

				// actionLine: table,keyColumn,valueColumn,targetIndex[,altTargetIndex or extraColumn][,extraColumn][,extraTargetIndex]
				String[] actionArray;
				// Needs at least four parts. For example, "d_cust,cust_id,cust_sname,3" reads
				// cust_sname for the entered code and puts it in field 3. A numeric fifth part is
				// a second target, and a non-numeric one is an extra column.
				if (actionLine.length() != 0 && error.length() != 0
				        && (actionArray = actionLine.replace(",", "@").split("@")).length >= 4) {
					String lookupTable = actionArray[0];
					String keyColumn = actionArray[1];
					String valueColumn = actionArray[2];
					int targetIndex = Integer.valueOf(actionArray[3]);
					int altTargetIndex = -1;
					String extraColumn = "";
					int extraTargetIndex = -1;
					if (actionArray.length >= 5) {
						if (DbUtil.isNumeric(actionArray[4]))
							altTargetIndex = Integer.valueOf(actionArray[4]);
						else
							extraColumn = actionArray[4];
					}
					if (actionArray.length >= 6)
						extraColumn = actionArray[5];
					if (actionArray.length >= 7)
						extraTargetIndex = Integer.valueOf(actionArray[6]);

					PreparedStatement statement = null;
					try {
						// The entered value is bound as a parameter, while the table and column
						// names come straight from actionLine. Only the first result row is read.
						statement = this.conn.prepareStatement("select " + valueColumn
						        + (extraColumn.length() > 0 ? "," + extraColumn : "")
						        + " from " + lookupTable + " where " + keyColumn + "=?");
						statement.setString(1, error);
						String value = "";
						String extraValue = "";
						ResultSet resultSet = statement.executeQuery();
						if (resultSet.next()) {
							value = resultSet.getString(1);
							if (extraColumn.length() > 0)
								extraValue = resultSet.getString(2);
						}
						resultSet.close();

						// Targets are only filled when they are empty or hold a numeric zero, so
						// values the user typed are kept.
						if (value.length() > 0 && targetIndex >= 0) {
							if (fields1[targetIndex].getText().length() == 0
							        || DbUtil.isNumeric(fields1[targetIndex].getText())
							        && Double.valueOf(fields1[targetIndex].getText()).doubleValue() == 0.0)
								fields1[targetIndex].setText(value);

							if (altTargetIndex >= 0 && (fields1[altTargetIndex].getText().length() == 0
							        || Double.valueOf(fields1[altTargetIndex].getText()).doubleValue() == 0.0))
								fields1[altTargetIndex].setText(value);
						}

						// The extra column's value is only written when a seventh part supplies
						// its target index.
						if (extraValue.length() > 0 && extraTargetIndex >= 0
						        && (fields1[extraTargetIndex].getText().length() == 0
						        || DbUtil.isNumeric(fields1[extraTargetIndex].getText())
						        && Double.valueOf(fields1[extraTargetIndex].getText()).doubleValue() == 0.0))
							fields1[extraTargetIndex].setText(extraValue);
					} catch (Exception e) {
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
					} finally {
						try {
							statement.close();
						} catch (Exception e) {
						}
					}
				}

				// Checked last, so a required field left empty shows this message even after an
				// earlier lookup error.
				if (mustInput && error.length() == 0) {
					MessageBox messageBox;
					(messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
					messageBox.setMessage("此欄位必須要有資料!!\n\n");
					messageBox.open();
					result = false;
				}

				// The form's formulas run over the editor fields whatever the validation result.
				FormulaEvaluator.calculateRows(formName, this.fieldDefs, fields1);


				return result;
			}

	/**
	 * Copies one editor's text into the table cell and repacks that column; a null editor slot is
	 * skipped.
	 */
	final void refreshCell(Table table, int rowNumber, int fieldNumber, Text[] fields) {
		if (fields[fieldNumber] != null) {
            table.getItems()[rowNumber].setText(fieldNumber, 
                    fields[fieldNumber].getText());
            TableColumn column = table.getColumn(fieldNumber);
            column.pack();
        }
	}

	/**
	 * Fills one editor field using a helper chosen by functionID. Date, time, shift and month
	 * kinds open a picker, "webfile" kinds choose and optionally upload a file, and any other
	 * non-empty id opens a quick-select window. An empty id does nothing.
	 */
	final void pickValue(Text[] fields, String functionID, String fieldNo, final int fieldNumber) {
	    if (functionID.equals("date") || functionID.equals("date_time") ||
	            functionID.equals("time") || functionID.equals("shift") ||
                functionID.equals("month") || functionID.equals("month_tw")) 
	        
			{
                // Centres a box whose side is half the shell height. For example, a shell at x 192
                // that is 1536 wide and 864 high gives 192 + (1536 - 432) / 2 = 744.
                int x = shell.getBounds().x + Math.max(0, (shell.getBounds().width - shell.getBounds().height / 2) / 2);
                int y = shell.getBounds().y + Math.max(0, (shell.getBounds().height - shell.getBounds().height / 2) / 2);

		    new Thread(new DateTimePickerDialog
                    (shell, x, y, functionID, fieldNo)).start();
				
			// The literal "null" clears the field, a non-empty value replaces it, and an empty
			// value leaves it unchanged.
			String value = DatabaseManager.queryState.getValue();
			if (value.equals("null")) {
                fields[fieldNumber].setText("");
				return;
				}
				else
			if (value.length() > 0) {
				fields[fieldNumber].setText(value);

				return;
			}
			}
		else
		    if (functionID.contains("webfile")) {
		        FileDialog dialog;
                (dialog = new FileDialog(shell, SWT.SINGLE)).setText("選擇檔案");
                String defaultDir = DatabaseManager.config.getWorkDir();
                dialog.setFilterPath(defaultDir);
                dialog.setFilterExtensions(new String[] {"*.*"});
                String selectedFile = dialog.open();
                if (selectedFile != null) {
                    // Turns each chosen name into a full path, adding a separator only when the
                    // filter path lacks one. fileName keeps the last bare name.
                    String[] allFiles = dialog.getFileNames();
                    String fileName = "";
                    // turn each selected name into a full path
                    for (int i = 0; i < allFiles.length; i++) {
                        String dir = dialog.getFilterPath();
                        fileName = allFiles[i];
                        if (dir.charAt(dir.length() - 1) != File.separatorChar)
                            dir += File.separatorChar;
                        allFiles[i] = dir + allFiles[i];
                    }
                    
                    if (fileName.length() > 0) {
                        // The field stores only the bare file name with '/' turned into '-', while
                        // the upload uses the full paths.
                        fields[fieldNumber].setText(
                                fileName.replace("/", "-"));
                        fields[fieldNumber].setFocus();

                        MessageBox messageBox1;
                        (messageBox1 = new MessageBox(this.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
                        messageBox1.setMessage("是否要將檔案傳至網路主機 ?\n");
                        
                        int ret = messageBox1.open();
                        
                        if (ret == SWT.YES) {
                            MessageBox messageBox;
                            (messageBox = new MessageBox(this.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
                            messageBox.setMessage("原有檔是否覆蓋 ?\n");
                            
                            ret = messageBox.open();
                            // Answering yes to the second question lets the upload overwrite files
                            // that already exist on the host.
                            boolean overlap = ret == SWT.YES ? true : false;
                            int result = 0;
                            String ip = DatabaseManager.config.getFtpHost();
                            String username = "supervisor";
                            String password = DatabaseManager.config.getFtpPassword();
                            // The target directory defaults to "products". A functionID such as
                            // "webfile,images" sends the files to "images" instead.
                            String dstDir = "products";
                            if (functionID.contains(","))
                                dstDir = functionID.replace(",", "@").split("@")[1];
                            
                            // A result of 0 is reported as success, and any other value as
                            // failure.
                            result = FtpProgressDialog.uploadWithProgress(this.shell, 
                                    ip, username, password, allFiles, dstDir, overlap);

                            MessageBox messageBox7;
                            (messageBox7 = new MessageBox(this.shell, result == 0 ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK)).setText("");

                            messageBox7.setMessage("傳送結果 : " + (result == 0 ? "成功" : "失敗") + "\n");
                            messageBox7.open();
                            return;
                        }
                    }
                    return;
                }
            }
		else
		if (functionID.length() > 0) {
			new Thread(new QuickSelectWindow(this.shell, functionID, fieldNo)).start();
			
			// Only the first element of the shared results is used, with the same "null", empty
			// and non-empty handling as the date picker.
			@SuppressWarnings("unchecked")
			Vector v = DatabaseManager.queryState.getResults();
			
			if (v.size() > 0) {
				String value = (String) v.get(0);
				
				if (value.equals("null")) {
	                fields[fieldNumber].setText("");
					return;
					}
					else
				if (value.length() > 0) {
					fields[fieldNumber].setText(value);
				}
			}
			
		}
	}

	/**
	 * Shows a 300 by 60 window centred on the first monitor with an indeterminate bar and hands it
	 * to ProgressTask with the saving flag. Its own event loop makes the call return only once
	 * that small shell is disposed, and exceptions are ignored.
	 */
	final void showProgress(boolean saving) {
		try {
			Display display = Display.getDefault();
			final Shell shell = new Shell(SWT.BORDER);

            Monitor[] monitors = display.getMonitors();
			shell.setSize(300, 60);
			shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2),
                    monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 300, 60);
			shell.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
			ProgressBar progressBar;
			(progressBar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE)).setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);

            progressBar.setBounds(6, 6, 280, 46);

			new ProgressTask(this, display, progressBar, shell, saving).start();

			shell.setActive();
			shell.open();

			while (!shell.isDisposed())
				if (!display.readAndDispatch())
					display.sleep();

		} catch (Exception ex) {
		}
	}
	
	/**
	 * false enters edit mode: save and discard are enabled, and the hint, selection, lookup and
	 * toolbar controls are hidden or disabled. true restores browsing and the row-count title. The
	 * add and delete items disabled at item level stay disabled, because only their toolbars are
	 * toggled here.
	 */
	final void setEditMode(boolean mode) {
	    if (!mode ) {
	        hintLabel.setVisible(false);
            saveButton.setEnabled(true);
            discardButton.setEnabled(true);
            selectAllButton.setEnabled(false);
            this.deselectAllButton.setEnabled(false);
            this.invertButton.setEnabled(false);
            this.rangeButton.setEnabled(false);

            this.searchButton.setEnabled(false);
            if (callButtons != null)
                for (int i = 0; i < callButtons.length; i++)  {
                    callButtons[i].setEnabled(false);
                }

            for (int i = 0; i < toolBars.length; i++) {
                toolBars[i].setEnabled(false);
            }
            groups[0].setText("按<Esc>結束編輯");
	    }
        else {
            hintLabel.setVisible(true);
            saveButton.setEnabled(false);
            discardButton.setEnabled(false);
            selectAllButton.setEnabled(true);
            this.deselectAllButton.setEnabled(true);
            this.invertButton.setEnabled(true);
            this.rangeButton.setEnabled(true);
            this.searchButton.setEnabled(true);
            if (callButtons != null)
                for (int i = 0; i < callButtons.length; i++)  {
                    callButtons[i].setEnabled(true);
                }

            for (int i = 0; i < toolBars.length; i++) {
                toolBars[i].setEnabled(true);
            }
            
            groups[0].setText("總筆數 " + this.table.getItemCount());
        }
	}
}
