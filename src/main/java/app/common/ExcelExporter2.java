/*
 * Exports the list rows the user has ticked to an .xls file. exportTable checks that some row is
 * ticked, asks for a save path and removes any old file there. fetchRows then reads those rows'
 * records from the database, and ExcelExporter3.writeWorkbook writes them. fetchRows finds each
 * ticked record by the key-column values shown in the list, and turns each column spec into a
 * caption and a typed cell string. Every outcome is reported in a message box, and the user may
 * open the written file.
 */
package app.common;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 單一資料表轉檔(xls): 清單中勾選之列, 依鍵值欄讀出該表全部欄位後寫入 Excel 檔
 * (兩表 (主檔+明細) 之轉檔見 ExcelExporter3, 其寫檔格式相同).
 */
public final class ExcelExporter2
{
    /**
     * Every early return happens before anything is written.
     */
    public static void exportTable(Shell shell, Connection connection, String tableName, Vector columns, Table table, String fileNo)
    {
        boolean checked = false;
        for (int i=0; i<table.getItemCount(); i++)
            if (table.getItem(i).getChecked()) { checked = true; break; }
        if (! checked)  //沒有任何列被勾選, 則不執行
        {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("沒有勾選資料!!");
            messageBox.open();
            return;
        }

        //檔號含空白時, 只取第一個空白前的部分
        String fileNo2 = fileNo.contains(" ") ? fileNo.substring(0, fileNo.indexOf(' ')) : fileNo;

        FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
        fileDialog.setText("轉檔(xls)");
        fileDialog.setFilterPath(DatabaseManager.config.documentsDir);
        fileDialog.setFilterExtensions(new String[] {"*.xls"});
        fileDialog.setFileName(fileNo2 + ".xls");
        String path = fileDialog.open();
        if (path == null) return;
        if (! path.toLowerCase().endsWith(".xls")) path = path + ".xls";

        // 產檔前先刪除舊檔, 若舊檔為開啟狀態而無法刪除, 則不執行
        File file = new File(path);
        if (file.getAbsoluteFile().exists() && (! file.delete()))
        {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setMessage("檔案 " + path + "\n\n被開啟中\n\n不能執行");
            messageBox.open();
            return;
        }

        Vector rows = fetchRows(connection, tableName, columns, table);
        // A null from fetchRows (the query failed) and a false from writeWorkbook both end in the
        // same error box.
        if (rows != null && ExcelExporter3.writeWorkbook(path, rows, null))
        {
            MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            messageBox.setMessage("轉檔 " + path + "\n\n執行任務完成\n\n是否要開啟檔案 ?\n");
            if (messageBox.open() == SWT.YES) ReportWriter.openFile(path);
        }
        else
        {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setMessage("轉檔 " + path + "\n\n執行失敗\n\n可能已有檔案被鎖定");
            messageBox.open();
        }
    }

    /** 第一列為欄位說明, 其後每列為勾選列之資料 (typed/typei/typeD/types@@@值); 查詢失敗時為 null */
    static Vector fetchRows(Connection connection, String tableName, Vector columns, Table table)
    {
        // The result always starts with the caption row; when no spec marks a key column, only
        // that row is returned and no query runs.
        Vector rows = new Vector();
        Vector keys = new Vector();   // {欄位名稱, 清單欄位索引}
        String[] captions = new String[columns.size()];
        String select = "";
        // j is the column index in the list and can run ahead of i, because a spec with a
        // non-empty field 13 takes two list columns. With specs A (field 13 set) and B (a key),
        // B's value is read from list column 2, not 1.
        for (int i=0, j=0; i<columns.size(); i++)
        {
            String[] spec = (String[]) columns.get(i);
            if (spec[7].length() > 0) keys.addElement(new String[] {spec[1], String.valueOf(j)});  // 作為鍵值之欄位
            j++;
            if (spec[13].length() > 0) j++;
            captions[i] = spec[2];
            select += tableName + "." + spec[1] + ",";
        }
        rows.addElement(captions);
        if (keys.size() == 0) return rows;

        String where = "";
        // Each ticked row adds one bracketed group matching all of its key values, and the groups
        // are joined with or; the trims drop the trailing " and " (5 chars) and " or " (4 chars).
        // Single quotes in a cell are doubled, so a row showing 7 and O'K under keys id and no
        // gives (T.id='7' and T.no='O''K').
        for (int r=0; r<table.getItemCount(); r++)
        {
            TableItem item = table.getItem(r);
            if (! item.getChecked()) continue;
            String condition = "";
            for (int k=0; k<keys.size(); k++)
            {
                String[] key = (String[]) keys.get(k);
                condition += tableName + "." + key[0] + "='" + item.getText(Integer.valueOf(key[1]).intValue()).replace("'", "''") + "' and ";
            }
            where += "(" + condition.substring(0, condition.length()-5) + ") or ";
        }
        where = where.substring(0, where.length()-4);

        String orders = "";
        for (int k=0; k<keys.size(); k++) orders += tableName + "." + ((String[]) keys.get(k))[0] + ",";

        Statement stmt = null;
        try
        {
            stmt = connection.createStatement();
            // Columns are selected in spec order, so result column i+1 belongs to spec i, and rows
            // are sorted by the key columns.
            ResultSet rs = stmt.executeQuery("SELECT " + select.substring(0, select.length()-1) + " FROM " + tableName
                    + " where " + where + " order by " + orders.substring(0, orders.length()-1));
            while (rs.next())
            {
                String[] values = new String[columns.size()];
                for (int i=0; i<columns.size(); i++)
                {
                    String[] spec = (String[]) columns.get(i);
                    int scale = spec[5].length() > 0 ? Integer.valueOf(spec[5]).intValue() : 0;
                    // Each cell gets a type tag and @@@ separators for the writer. Types
                    // containing num or float become typed with the scale from field 5, so scale 2
                    // gives typed@@@2@@@ followed by the DbUtil-formatted amount. Other types
                    // containing int become typei. The column name, not the type, selects typeD,
                    // so a numeric column named with date stays typed.
                    if (spec[3].contains("num") || spec[3].contains("float"))
                        values[i] = "typed@@@" + scale + "@@@" + DbUtil.formatAmount(Double.valueOf(rs.getDouble(i+1)), scale);
                    else if (spec[3].contains("int"))
                        values[i] = "typei@@@" + rs.getInt(i+1);
                    else if (spec[1].contains("date"))
                        values[i] = "typeD@@@" + rs.getString(i+1);
                    else
                        values[i] = "types@@@" + rs.getString(i+1);
                }
                rows.addElement(values);
            }
            rs.close();
        }
        catch (Exception e)
        {
            // On any failure the method name is taken from the current stack frame and the whole
            // result becomes null, so a partly read list is never exported.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
            rows = null;
        }
        finally
        {
            // If createStatement failed, stmt is null and that error is swallowed here as well.
            try { stmt.close(); } catch (Exception ignore) {}
        }
        return rows;
    }
}
