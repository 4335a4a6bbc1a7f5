/*
 * Exports the checked rows of an SWT table to an .xls workbook. exportTable checks that at least
 * one row is ticked, asks for a target path, removes any old file and hands off to
 * runExportWithProgress. That method disables the parent shell, shows a progress window, starts a
 * LookupThread with the export arguments and pumps SWT events until that window is disposed.
 * fetchRows builds a SELECT filtered by the key values of the checked rows and turns each result
 * row into an array of type-tagged strings, with a caption row first. writeWorkbook reads those
 * tags to write numeric, date or text cells with Apache POI, and the static exportOk flag is the
 * state shared between the export steps.
 */
package app.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.editor.DbUtil;

public final class ExcelExporter3
{
    /**
     * Result of the latest export; runExportWithProgress clears it before each run and returns it
     * afterwards, and it is package-visible so other code can set it while the progress window is
     * open.
     */
    static boolean        exportOk = false;

    /**
     * Entry point from the UI: fileNo only supplies the default file name, while the remaining
     * arguments pass unchanged to runExportWithProgress.
     */
    public static void exportTable(final Shell    shell,
                                   final Connection     connection,
                                   final String   desc2,
                                   final String   tableName,
                                   final Vector   columns,
                                   final Vector   extraColumns,
                                   final Table    table,
                                   final String   fileNo)
    {
        // With a null table the selection check is skipped entirely.
        if (table != null)
        {
          // Used only as a flag: it gets at most one element, added on the first checked item, so
          // its size is 0 or 1.
          Vector checked = new Vector();
          for (int i=0;i<table.getItemCount();i++)
              if (table.getItems()[i].getChecked())
              {
                  checked.addElement("");
                  break;
              }

          if (checked.size()==0)  //沒有任何列被勾選, 則不執行
          {
               MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
               messageBox.setText("");
               messageBox.setMessage("沒有勾選資料!!");
               messageBox.open();
               return;
          }
        }

        String fileNo2 = fileNo;

        if (fileNo.contains(" "))  //檔號含空白時, 只取第一個空白前的部分
        {
        	// Spaces are swapped for a separator that is then split on, so for example "A12 rev 3"
        	// becomes "A12"; the result is only the default name offered in the dialog.
        	fileNo2 = fileNo.replace(" ", "@@");
        	fileNo2 = fileNo2.split("@@")[0];
        }

        //檔案對話窗
        final FileDialog  fileDialog = new FileDialog(shell, SWT.SAVE);

        fileDialog.setText("轉檔(xls)");
        // Default directory shown by the dialog, with slashes converted to the platform separator.
        fileDialog.setFilterPath  ("Z:/ERP/".replace("/", File.separator));
        fileDialog.setFilterExtensions(new String[] {"*.xls"});
        fileDialog.setFileName(fileNo2+".xls");

        // open returns null when the dialog is cancelled, which ends the method with nothing
        // written.
        String filePath = fileDialog.open();

        if (filePath != null)
        {
            // The extension test ignores case, so "Report.XLS" is kept as is while "Report"
            // becomes "Report.xls".
            if (! filePath.toLowerCase().endsWith(".xls"))
                filePath = filePath + ".xls";

            // Final copy of the chosen path, used for the export and for the later messages.
            final String path = filePath;

            MessageBox qBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            qBox.setMessage("檔名 : " + filePath + "\n\n確認執行嗎 ?\n");

            if (qBox.open() == SWT.YES)
            {
                // 產檔前先刪除舊檔, 若舊檔為開啟狀態而無法刪除, 則不執行
                File  file = new File(filePath);
                if (file.getAbsoluteFile().exists() && (! file.delete()))
                {
                  MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  messageBox.setMessage("檔案 " + filePath + "\n\n被開啟中\n\n不能執行");
                  messageBox.open();
                  return;
                }

                // Blocks until the progress window is disposed, running the SWT event loop
                // meanwhile, and returns the exportOk flag.
                boolean done = runExportWithProgress(shell, path,
                                                      connection, desc2, tableName,
                                                      columns, extraColumns, table);

                if (done)
                {
                  MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                  messageBox.setMessage("轉檔 " + path + "\n\n執行任務完成\n\n" +"是否要開啟檔案 ?\n");

                  if (messageBox.open() == SWT.YES)
                  {
                      String filePath2 = path;

                      try
                      {
                        // The quoted path is passed to cmd /c, so the Windows shell opens the file
                        // with the program associated with .xls; only a failure to launch is
                        // caught and logged.
                        Runtime runtime = Runtime.getRuntime();

                        // 以系統預設程式開啟檔案
                        runtime.exec("cmd /c " + "\"" + filePath2 + "\"");
                      }
                      catch (Exception e)
                      {
                        // Logs SqlUtil's class-name text plus this method's name, taken from the
                        // current stack frame.
                        System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
                      }
                  }
                }
                else
                {
                    // Any false result, whatever its cause, is reported with the same locked-file
                    // message.
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setMessage("轉檔 " + path + "\n\n執行失敗\n\n" +"可能已有檔案被鎖定");
                    messageBox.open();
                }
            }
        }
    }


    /**
     * Resets exportOk, disables the parent shell while the progress window runs, and returns
     * exportOk once that window is disposed.
     */
    private static boolean runExportWithProgress(final Shell    shell,
                                                 final String   path,
                                                 final Connection     connection,
                                                 final String   desc2,
                                                 final String   tableName,
                                                 final Vector   columns,
                                                 final Vector   extraColumns,
                                                 final Table    table)
    {
        exportOk = false;

        // 上層表單 (已開啟其它表單) 先丟失焦點, 交由進度表單來執行
        shell.setEnabled(false);

        try
        {
          final Display  display = Display.getDefault();

          // 帶邊框之進度表單
          final Shell progressShell = new Shell(shell, SWT.BORDER);

          // Only the first monitor is used for placement.
          Monitor[] monis = display.getMonitors();

          // Centers a 500x60 window on the first monitor; Math.max keeps each offset at zero when
          // the monitor is smaller. For a 1920x1080 monitor the origin is x+710, y+510.
          progressShell.setSize(500, 60);

          // 置於第一個螢幕之中央
          progressShell.setBounds(monis[0].getBounds().x + Math.max(0, (monis[0].getBounds().width -500)/2),
                                  monis[0].getBounds().y + Math.max(0, (monis[0].getBounds().height-60)/2), 500, 60);

          progressShell.setBackground(new Color(display, new RGB(0x40, 0x80, 0x80)));
          progressShell.addPaintListener(new BorderPainter2(progressShell, display));


          /* 進度表單上之進度塊 */
          final ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL);

          progressBar.setMinimum(0);
          progressBar.setMaximum(100);
          progressBar.setSelection(0);
          // A 6-pixel inset on every side: 6+488+6 fills the 500-pixel width and 6+48+6 the
          // 60-pixel height.
          progressBar.setBounds(6, 6, 488, 48);
          progressBar.addPaintListener(new ProgressTextPainter(path, progressBar, display));


          /* 以背景執行緒執行匯出作業 */
          final LookupThread lookupThread = new LookupThread(display, progressBar, progressShell, connection, desc2, tableName,
                                                             columns, extraColumns, table, path);

          // The thread gets everything fetchRows and writeWorkbook need plus the progress shell;
          // the wait loop below ends only once that shell is disposed.
          lookupThread.start();

          /* 進度表單搶上面 */
          progressShell.setActive();
          progressShell.open();

          // Dispatches pending events and sleeps when there are none, so the UI stays responsive
          // and the progress bar repaints while the thread works.
          while (! progressShell.isDisposed())
          {
            if (! display.readAndDispatch())
              display.sleep();
          }
        }
        catch (Exception e){}


        // 恢復上層表單, 拿回焦點
        shell.setEnabled(true);

        // This method only resets exportOk, never sets it to true, so a true result comes from
        // code running while the window was open.
        return exportOk;
    }



    /**
     * Builds the export rows: element 0 holds the column captions and each further element one
     * result row as type-tagged strings. Returns an empty Vector when no column is marked as a key
     * and null when the query or conversion throws.
     */
    public  static Vector fetchRows(final Connection      conn,
    		                       final String   desc2,
                                   final String   tableName,
                                   final Vector   columns,
                                   final Vector   extraColumns,
                                   final Table    table,
                                   final ProgressBar progressBar)
    {
        Vector   rows = new Vector();
        Vector   refs = new Vector();

        // i walks the column specs while j tracks the matching table column, which advances one
        // extra step for each spec with a non-empty element 13. For specs 0 (no element 13), 1
        // (with it) and 2 (a key), the key gets i=2 and j=3.
        for (int i=0, j=0; i<columns.size(); i++)
        {
            String[] arrColSpec = (String[])columns.get(i);
            if (arrColSpec[7].length() > 0) // 作為鍵值之欄位
                refs.addElement(new String[] {arrColSpec[1], arrColSpec[3], arrColSpec[5], String.valueOf(i), String.valueOf(j)});

            j++;
            if (arrColSpec[13].length()>0)  j++;
        }

        // Without key columns no filter can be built, so the Vector is returned without even the
        // caption row.
        if (refs.size() == 0)
        {
            return rows;
        }

        /* Create key field array */
        final String keyFields[] = new String[refs.size()];
        for (int i=0; i<refs.size(); i++)
            keyFields[i] = ((String[])refs.get(i))[0];

        /* Column names of the main columns */
        String keyFields2[] = new String[columns.size()];
        for (int i=0; i<columns.size(); i++)
            keyFields2[i] = ((String[])columns.get(i))[1];

        String keyFields3[] = new String[extraColumns.size()];
        for (int i=0; i<extraColumns.size(); i++)
            keyFields3[i] = ((String[])extraColumns.get(i))[1];

        String leftJoinCondition = SqlUtil.buildLeftJoin(tableName, keyFields, desc2, keyFields);
        String columnsSelect     = SqlUtil.buildColumnList(desc2, keyFields2);
        String columnsSelect3    = SqlUtil.buildColumnList(tableName, keyFields3);
        // Main columns come first and extra columns after them; the result-set indexes used below
        // (i+1, then columns.size()+i+1) depend on this order.
        String selectFields      = columnsSelect + "," + columnsSelect3;


        String whereClause = " where (";
        int checkedCount = 0;

        // Each checked table row adds one parenthesised group of equalities on every key column,
        // read from table column j, and groups are joined with or. Single quotes in cell text are
        // doubled to keep the SQL literal intact.
        for (int i=0; i<table.getItemCount(); i++)
        {
            TableItem row = table.getItems()[i];

            // 只有被勾選之列才列入條件
            if (! row.getChecked()) continue;

            String condition = "(";
            for (int k=0; k<refs.size(); k++)
            {
                int j = Integer.valueOf( ((String[])refs.get(k))[4] ).intValue();
                condition = condition + tableName + "." + ((String[])refs.get(k))[0] + "='" + row.getText(j).replace("'", "''") + "' and ";
            }

            // Drops the trailing "and " but keeps its space, so with two keys a group reads
            // "(t.a='1' and t.b='2' )".
            condition = condition.substring(0, condition.length()-4) + ")";

            whereClause = whereClause + condition + " or ";
            checkedCount++;
        }

        // strip out the last "or "
        whereClause = whereClause.substring(0, whereClause.length()-3) + ")";


        /* First row holds the column captions */
        String[] arrColumns;

        // d_purch_detl rows get 18 more slots: six groups of code, unit and quantity.
        if (tableName.equals("d_purch_detl")) 
             arrColumns = new String[columns.size() + extraColumns.size() + 18];  //加入6組材料申購規格明細欄
        else arrColumns = new String[columns.size() + extraColumns.size()];
        
        for (int i=0; i<columns.size(); i++)
            arrColumns[i] = ((String[])columns.get(i))[2];

        for (int i=0; i<extraColumns.size(); i++)
            arrColumns[columns.size()+i] = ((String[])extraColumns.get(i))[2];
        
        // 將 6組材料申購規格明細欄 加入欄位清單中 (d_purch_detl)
        if (tableName.equals("d_purch_detl")) 
           for (int k=1;k<=6;k++)
           {
        	   // Group k takes the three slots starting at offset (k-1)*3 past the main and extra
        	   // columns, so group 2 uses offsets 3, 4 and 5.
        	   arrColumns[columns.size() +  extraColumns.size() + (k-1)*3 ] = "材料需求編號"+k;
        	   arrColumns[columns.size() + extraColumns.size() + (k-1)*3 + 1 ] = "單位"+k;
        	   arrColumns[columns.size() + extraColumns.size() +(k-1)*3 +  2 ] = "數量"+k;
           }

        System.err.println(arrColumns.length);
        // The caption row goes in before the query, so a successful query that matches nothing
        // still yields a one-element Vector.
        rows.addElement(arrColumns);

       
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();

            String orders = " order by ";
            for (int k=0; k<refs.size(); k++)
            	orders += tableName +"."+ ((String[])refs.get(k))[0] +",";

            // refs is non-empty at this point, so the list always ends with a comma and seq
            // becomes the last sort column.
            if (orders.endsWith(",")) orders += "seq";

            String sql = "SELECT " + selectFields + " FROM " + tableName + " " +
                         leftJoinCondition + whereClause + orders;

            ResultSet rs = stmt.executeQuery(sql);

            int k=0;

            while (rs.next())
            {
                String[] arrValues2 = null;

                // k counts result rows and progress is k as a percentage of the checked table
                // rows, e.g. the 2nd row with 4 checked gives 50.
                if (checkedCount > 0)
                {
                    k++;

                    progressBar.setSelection(k*100/checkedCount);
                }

                
                // 將 6組材料申購規格明細欄 加入欄位清單中 (d_purch_detl)
                if (tableName.equals("d_purch_detl")) 
                     arrValues2 = new String[columns.size() + extraColumns.size() + 18];  //加入6組材料申購規格明細欄
                else arrValues2 = new String[columns.size() + extraColumns.size()];
                
                
                /* main columns */
                for (int i=0; i<columns.size(); i++)
                {
                    String[] arrColumn = (String[])columns.get(i);
                    // Scale stays 0 when element 5 is empty.
                    int fScale = 0;
                    if (arrColumn[5].length() > 0)
                        fScale = Integer.valueOf(arrColumn[5]).intValue();

                    // The type text picks the tag: num or float gives typed@@@scale@@@value, int
                    // gives typei, a column whose name contains date gives typeD, anything else
                    // types. Order matters: a type such as numeric matches num before int is
                    // tested.
                    if (arrColumn[3].contains("num") || arrColumn[3].contains("float"))
                        arrValues2[i] = "typed@@@"+fScale+"@@@" + DbUtil.formatAmount(Double.valueOf(rs.getDouble(i+1)), fScale);
                    else if (arrColumn[3].contains("int"))
                        arrValues2[i] = "typei@@@"+rs.getInt(i+1);
                    else if (arrColumn[1].contains("date"))
                        arrValues2[i] = "typeD@@@"+rs.getString(i+1);
                    else
                        arrValues2[i] = "types@@@"+rs.getString(i+1);
                }
                /* extra columns */
                String val = "";
                // Extra columns follow the main ones in both the array and the result set, at
                // offset columns.size().
                for (int i=0; i<extraColumns.size(); i++)
                {
                    String[] arrColumn = (String[])extraColumns.get(i);
                    int fScale = 0;
                    if (arrColumn[5].length() > 0)
                        fScale = Integer.valueOf(arrColumn[5]).intValue();

                    if (arrColumn[3].contains("num") || arrColumn[3].contains("float"))
                        arrValues2[columns.size() + i] = "typed@@@"+fScale+"@@@" +
                        DbUtil.formatAmount(Double.valueOf(rs.getDouble(columns.size() + i + 1)), fScale);
                    else if (arrColumn[3].contains("int"))
                        arrValues2[columns.size() + i] = "typei@@@"+rs.getInt(columns.size() + i + 1);
                    else if (arrColumn[1].contains("date"))
                        arrValues2[columns.size() + i] = "typeD@@@"+rs.getString(columns.size() + i + 1);
                    else
                    {
                        // val stays empty unless the last extra column takes this text branch.
                        arrValues2[columns.size() + i] = "types@@@"+rs.getString(columns.size() + i + 1);
                        if (i == extraColumns.size()-1)  //最後一欄為含多組組群編碼之字串, 另集待後解
                        	val = rs.getString(columns.size() + i + 1);
                    }
                }
                
                
                // 將 6組材料申購規格明細欄 加入欄位清單中 (d_purch_detl)
                if (tableName.equals("d_purch_detl")) 
                {
                 // All 18 group slots start as empty strings, so absent or malformed groups export
                 // as blank text.
                 for (int grp=1;grp<=6;grp++)
                 {
                	arrValues2[columns.size() +  extraColumns.size() + (grp-1)*3 ] = ""; 
                	arrValues2[columns.size() +  extraColumns.size() + (grp-1)*3 + 1 ] = ""; 
                	arrValues2[columns.size() +  extraColumns.size() + (grp-1)*3 + 2] = ""; 
                 }  
                 
                 // Groups are separated by | and fields by =, e.g. "A1=kg=3|B2=pc=5" fills group 1
                 // with A1, kg, 3 and group 2 with B2, pc, 5. Only the first six groups are used,
                 // and a group that does not split into exactly three fields is skipped but still
                 // uses up its position.
                 String [] rowV = val.replace("|","@@").split("@@");
                 for (int i=0;i <rowV.length;i++) 
                 { 
                	 String [] rowV2 = rowV[i].replace("=","@@").split("@@");
                	 if (i>=6) break;
                	 if (rowV2.length != 3) continue;
                	 String m_code = rowV2[0];
                     String unit = rowV2[1];
                     String q = rowV2[2];
                     	                    		
                	 arrValues2[columns.size() +  extraColumns.size() + (i)*3 ] = m_code;
                	 arrValues2[columns.size() +  extraColumns.size() + (i)*3 + 1 ] = unit;
                	 arrValues2[columns.size() +  extraColumns.size() + (i)*3 + 2 ] = q;
                	  
                 } 
                	
                }
                
                // Rows whose first value is null or contains null are dropped, e.g. "types@@@null"
                // when the first main column is SQL NULL.
                if (arrValues2[0] != null && !arrValues2[0].contains("null"))
                     rows.addElement(arrValues2);
            }

            rs.close();
        }
        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
            // Any failure discards the partial rows and returns null.
            rows = null;
        }
        finally
        {
            // Errors from closing are ignored, including when stmt was never assigned.
            try { stmt.close(); } catch (Exception ignore2) {}
        }

        return rows;
    }


    /**
     * Writes rows to a single-sheet .xls at path, element 0 being the caption row, and returns
     * true only when the workbook was written and the stream closed. Only IOException is caught;
     * other exceptions, such as number parse errors, reach the caller.
     */
    public static boolean writeWorkbook(String path, Vector rows, ProgressBar progressBar)
    {
        boolean success = false;

        try
        {
          FileOutputStream out = new FileOutputStream(path);

          HSSFWorkbook workbook  = new HSSFWorkbook();
          HSSFSheet    sheet     = workbook.createSheet("WorkSheet");


          // font1 (13 pt) with centered style1 serves text cells in the first row; font2 (11 pt)
          // serves left-aligned text style2 and right-aligned numeric style3.
          Font font1 = workbook.createFont();
          font1.setFontHeightInPoints((short)13);
          font1.setFontName("新細明體");
          font1.setItalic(false);
          font1.setStrikeout(false);


          Font font2 = workbook.createFont();
          font2.setFontHeightInPoints((short)11);
          font2.setFontName("新細明體");

          HSSFCellStyle style1 = workbook.createCellStyle();
          style1.setAlignment(HSSFCellStyle.ALIGN_CENTER);
          style1.setFont(font1);


          HSSFCellStyle style2 = workbook.createCellStyle();
          style2.setAlignment(HSSFCellStyle.ALIGN_LEFT);
          style2.setFont(font2);


          HSSFCellStyle style3 = workbook.createCellStyle();
          style3.setAlignment(HSSFCellStyle.ALIGN_RIGHT );
          style3.setFont(font2);

          // 日期格式
          CellStyle cellStyle = workbook.createCellStyle();
          // cellStyle shows date cells as year/month/day.
          CreationHelper createHelper = workbook.getCreationHelper();
          cellStyle.setDataFormat(
                  createHelper.createDataFormat().getFormat(
                          "yyyy/MM/dd"));

     // /////////////////////////////////////////////////////////////////////////////////////////////
     // START excel中儲存資料開始

         Vector convert = new Vector();
         // Row indexes are cast to short, so at most 32768 rows fit; larger inputs keep the
         // caption row plus the last 32767 rows. With 40000 rows, rows 7233 to 39999 are kept.
         if (rows.size() >= 32768)
         {
        	 convert.addElement((String[])rows.get(0)); //第一row為欄位說明
        	 for (int i=rows.size()-32768+1;i<rows.size();i++)
        		 convert.addElement((String[])rows.get(i));         
         }
         else convert = rows;
         
         /* data rows */
         for (int i=0; i<convert.size(); i++)
         {
        	 // Progress runs from 80 up to just under 99; for 100 rows, row 50 sets 89.
        	 if (progressBar != null)
        		 progressBar.setSelection(80+(i)*19/convert.size());
             
        	 String[]      rowData = (String[])convert.get(i);
             HSSFCell      cell;
             HSSFRow       row = sheet.createRow( (short)i);

             // 逐欄寫入儲存格
             for (int j=0; j<rowData.length; j++)
             {
                 // The cell is created before its tag is checked, so a value skipped below leaves
                 // an empty cell.
                 cell = row.createCell((short)j);

                 /* Based on type (typed, typei, types, typeD), set
                    value and cell type
                 */
                 if (rowData[j].startsWith("typed@@@"))
                 {
                	int scale = 0;
                    // split drops trailing empty strings, so a value like "typed@@@2@@@" yields
                    // two parts and is skipped.
                    String[] tt = rowData[j].split("@@@");
                    if (tt.length != 3) continue;

                    scale = Integer.valueOf(tt[1]).intValue();
                    if (scale > 6) scale = 6; //小數點後讓位數不超過六位

                    cell.setCellValue(DbUtil.roundTo(Double.valueOf(tt[2]).doubleValue(), scale));  //四捨五入
                    // In POI's cell type constants 0 is numeric and 1 is string.
                    cell.setCellType(0);
                    cell.setCellStyle(style3);
                 }
                 else if (rowData[j].startsWith("typei@@@"))
                 {
                     String[] tt = rowData[j].split("@@@");
                     if (tt.length != 2) continue;

                     cell.setCellValue(Long.valueOf(tt[1]).longValue());
                     cell.setCellType(0);
                     cell.setCellStyle(style3);
                 }
                 else if (rowData[j].startsWith("types@@@"))
                 {
                     String[] tt = rowData[j].split("@@@");
                     if (tt.length == 2)
                     {
                    	 cell.setCellValue(tt[1]);
                    	 cell.setCellType(1);
                        // i==0 picks the header style, so captions are centered in 13 pt.
                        cell.setCellStyle(i==0 ? style1 : style2);
                     }
                 }
                 else if (rowData[j].startsWith("typeD@@@"))
                 {
                     String[] tt = rowData[j].split("@@@");
                     
                     if (tt.length == 2)
                     {
                         // Spaces are removed; only ten-character values are parsed with the
                         // yyyy/MM/dd pattern, while longer ones, such as those carrying a time,
                         // are written as text.
                         tt[1] = tt[1].replace(" ","");

                         if (tt[1].length() == 10)
                         {
                             // An invalid date is only logged and parsing is still attempted;
                             // SimpleDateFormat.parse with a ParsePosition returns null instead of
                             // throwing when the text does not match.
                             if (! DbUtil.isValidDate(tt[1]))
                               System.err.println(tt[1]);
                                 
                             SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                             cell.setCellValue(sdf.parse(tt[1], new ParsePosition(0)));
                             cell.setCellStyle(cellStyle);
                         }
                         else
                         {
                             cell.setCellValue(tt[1]);
                             cell.setCellType(1);
                             cell.setCellStyle(i==0 ? style1 : style2);
                         }
                     }
                 }
                 else
                 {
                     // Untagged values, such as the captions and the d_purch_detl group fields,
                     // become numbers when DbUtil.isNumeric accepts them: with a dot as double,
                     // otherwise long, so a quantity "3" becomes a numeric cell.
                     if (DbUtil.isNumeric(rowData[j]))
                     {
                         if (rowData[j].contains("."))
                        	 cell.setCellValue(Double.valueOf(rowData[j]).doubleValue());
                         else
                        	 cell.setCellValue(Long.valueOf(rowData[j]).longValue());
                         cell.setCellType(0);
                         cell.setCellStyle(style3);
                     }
                     else
                     {
                    	 cell.setCellValue(rowData[j]);
                    	 cell.setCellType(1);
                        cell.setCellStyle(i==0 ? style1 : style2);
                     }
                 }
             }//  for (int j
         } // for i

     // END excel中儲存資料
     // //////////////////////////////////////////////////////////////////////////////////////////////
        workbook.write(out);
        out.flush();
        out.close();
        // success is set only after the stream is closed; an IOException from any earlier step
        // leaves it false.
        success = true;
        }
        catch (IOException e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        }

        return success;
    }
}
