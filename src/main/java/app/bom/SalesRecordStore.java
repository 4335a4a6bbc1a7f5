/*
 * Reads, writes and checks sales header and detail records through JDBC for an SWT form, driven by
 * column-definition vectors (fm) whose String[] entries come from readColumnDefs. In those entries
 * slot 1 is the column name, 2 the title, 3 the type, 5 the decimal places, 7 the primary key name
 * and 13 a comma-separated reference of table, key column, shown column and heading.
 * visibleColumns turns these entries into key-column descriptors, which many of the query, update,
 * delete and void methods use to build WHERE clauses and to find values in table rows. Values
 * travel as strings and are converted by checking whether the type name contains float, num or
 * int. Every write runs as a JDBC batch with auto-commit switched off, and database failures are
 * mostly printed to standard error and reported as false or an empty vector.
 */
package app.bom;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.LoginDialog;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.menu.ExtendedConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class SalesRecordStore
{
	/**
	 * Package-visible static list that loadWithProgress replaces and then returns after its dialog
	 * closes, so only one progress load should run at a time.
	 */
	static Vector results;
	//取出追蹤欄位的標題與型態
	static public Vector pickColumnPairs(String fmKey, Vector fm)
	{
		// The positions come from BomUtil.getTrackedIndexes. Each fm entry whose index appears in
		// that array contributes a {title, type} pair, in fm order, and the nested scan makes a
		// repeated index harmless.
		int idx[] = BomUtil.getTrackedIndexes(fmKey);

		Vector result = new Vector();

		for (int i=0; i<fm.size(); i++)
		{
			boolean gotIt = false;
			for (int j=0; j<idx.length; j++)
			{
				if (i == idx[j])  { gotIt = true; break; }
			}
			if (!gotIt)  continue;

			// The replace shortens the last d_prd_out heading, 作廢時間, to 作廢; other titles pass
			// through unchanged.
			String table = ((String[])fm.get(i))[2].replace("作廢時間", "作廢");
			String col = ((String[])fm.get(i))[3];
			String reference = ((String[])fm.get(i))[13];

			result.addElement(new String[] {table, col});

			if (reference.length() > 0)
			{
				// A reference is table,key column,shown column,heading. With at least four parts,
				// an extra pseudo-column is added whose title is the heading between bars and
				// whose type is c, so d_cust,cust_id,cust_sname,X gives {|X|, c}. Shorter
				// references add nothing.
				String cc[] = reference.replace(",", "@").split("@");
				if (cc.length < 4)  continue;
				result.addElement(new String[] {"|"+cc[3]+"|", "c"});
			}
		}
		return result;
	}
	
	
	//準備顯示明細內容
	static public Vector buildDisplayRows(Vector table)
	{
		// Entries before the seq entry are skipped, so the table must contain a seq entry; a
		// result of -1 would make the first get throw.
		int istart = indexOfColumn(table, "seq");
		Vector tableValue = new Vector();
		for (int i=istart; i<table.size(); i++)
		{
			String nonAL1 = ((String[])table.get(i))[0];
			String col = ((String[])table.get(i))[2];
			String columnVal = ((String[])table.get(i))[3];
			String nonAL2 = ((String[])table.get(i))[11];
			String nonAL3 = ((String[])table.get(i))[12];
			String reference = ((String[])table.get(i))[13];
			// One marker is appended per title, checked in this order: slot 0 (the #..# join
			// name), then slot 11 (the |..| option list), then slot 12 (the ^..^ part). Only the
			// first non-empty one counts.
			if (nonAL1.length() > 0)  		col += "⊙";
			else if (nonAL2.length() > 0) 	col += "∥";
			else if (nonAL3.length() > 0) 	col += "⊕";
			tableValue.addElement(new String[] {col, columnVal});

			if (reference.length() > 0)
			{
				String cc[] = reference.replace(",", "@").split("@");
				if (cc.length < 4)  continue;
				// A joined reference gets its heading between bars with a ※ mark and type c. The
				// pair list then lines up one-to-one with the columns queryDetailRows returns for
				// the same entries.
				col = "|"+cc[3]+"※|";
				tableValue.addElement(new String[] {col, "c"});
			}
		}
		return tableValue;
	}//buildDisplayRows
	
	
	//顯示進度視窗並查詢資料
	static public Vector loadWithProgress(Connection con, String tableName, Vector fm, String condition)
	{
		// The shared vector is replaced before anything else, so the caller gets a fresh vector
		// even when the dialog setup throws and the exception is swallowed.
		results = new Vector();
		try {
            Display display = Display.getDefault();
            final Shell dialog = new Shell(SWT.BORDER);
            Monitor  monitor[] = display.getMonitors();
            dialog.setSize(500, 60);
            // Centres the 500 by 60 dialog on the first monitor; a 1920 by 1080 monitor at the
            // origin gives x 710 and y 510. Math.max keeps the dialog at the monitor's left or top
            // edge when the monitor is smaller than the dialog.
            dialog.setBounds(monitor[0].getBounds().x+Math.max(0, (monitor[0].getBounds().width-500)/2),
	          				 monitor[0].getBounds().y+Math.max(0, (monitor[0].getBounds().height-60)/2),
	          				 500, 60);
            dialog.setBackground(new Color(display, new RGB(64,128,128)));
            dialog.addPaintListener(new ShellPainter(dialog, display));
            final ProgressBar bar1 = new ProgressBar(dialog, SWT.HORIZONTAL);
            bar1.setMinimum(0);
            bar1.setMaximum(100);
            bar1.setSelection(0);
            bar1.setBounds(6, 6, 480, 42);
            bar1.addPaintListener(new BarPainter(bar1, display));
            (new QueryWorker(display, bar1, dialog, con, tableName, fm, condition)).start();
            // The worker thread was started just above with the bar and the dialog. Opening the
            // dialog and pumping events below keeps the UI responsive while the worker runs.
            dialog.setActive();
            dialog.open();
            // Standard SWT event loop: the method blocks here, dispatching events or sleeping,
            // until something disposes the dialog. Only then is the results field read and
            // returned.
            while (!dialog.isDisposed())
            {
                if (!display.readAndDispatch())
                    display.sleep();
            }
		}
		catch (Exception e) { }
        return results;
	}
	
	
	//查詢資料
	static public Vector queryRows(Connection con, String tableName, Vector fm, String condition, ProgressBar bar1)
	{
		Statement statement = null;
		Vector result = new Vector();
		//取出有效欄位
		Vector validFields = visibleColumns(fm);
		//取出追蹤欄位值
		int idx[] = BomUtil.getTrackedIndexes(tableName);

		try {
			statement = con.createStatement();

			//加入條件
			if (condition.length() == 0)  condition = " ";
			else  condition = " where "+condition;
			//取出總筆數
			int total = 0;
			// Rows are counted first so the progress bar can show a percentage. An empty condition
			// is turned into a single space, so the same concatenation works with or without a
			// WHERE clause.
			ResultSet rs = statement.executeQuery("SELECT count(*) FROM "+tableName+condition);
			if (rs.next())  total = rs.getInt(1);
			rs.close();
			//已讀取筆數
			int start = 0;
			//取出排序
			String odbyStr = " order by ";
			// Sorts by every primary key column from visibleColumns, qualified with the table
			// name; the trailing comma is cut on the next line.
			for (int i=0; i<validFields.size(); i++)
			{
				String colName = ((String[])validFields.get(i))[0];
				odbyStr += tableName+"."+colName+",";
			}
			if (odbyStr.endsWith(","))  odbyStr = odbyStr.substring(0, odbyStr.length()-1);
			//查詢選取欄位
			String field = "";
			String orderby = "";
			// The select list holds each tracked column. A tracked column whose reference has four
			// or more parts is also followed by the reference's shown column, and the LEFT JOIN
			// text from SqlUtil.buildSingleLeftJoin is collected in orderby. That join text is
			// placed right after the table name, ahead of the WHERE clause.
			for (int i=0; i<fm.size(); i++)
			{
				String col = ((String[])fm.get(i))[1];
				boolean gotIt = false;
				for (int j=0; j<idx.length; j++)
				{
					if (i == idx[j])
					{
						gotIt = true;
						break;
					}
				}
				if (!gotIt)  continue;
				String reference = ((String[])fm.get(i))[13];
				String sp[] = reference.replace(",", "@").split("@");
				field += tableName+"."+col+",";
				if (sp.length >= 4)
				{
					String table = sp[0];
					String column0 = sp[1];
					String column1 = sp[2];
					orderby += SqlUtil.buildSingleLeftJoin(tableName, col, table, column0)+" ";
					field += table+"."+column1+",";
				}
			}
			// With no tracked columns, field is empty and substring throws; the catch logs the
			// exception and the empty vector is returned.
			field = field.substring(0, field.length()-1);
			// Final shape: select fields from table, then the joins, then the condition, then the
			// key ordering.
			rs = statement.executeQuery("select "+field+" from "+tableName+orderby+" "+condition+odbyStr);
			while (rs.next())
			{
				if (total > 0)
				{
					start++;
					// Integer percent of rows read: 3 of 8 rows gives 300/8 = 37. The update is
					// skipped when the count is zero, to avoid dividing by zero.
					bar1.setSelection(start*100/total);
				}
				
				Vector row = new Vector();
				// ii is the 1-based result-set column. It advances once per tracked column and
				// once more after a column with a reference, matching the extra joined column the
				// select list added for that column.
				int ii = 1;
				for (int k=0; k<fm.size(); k++)
				{
					boolean gotIt = false;
					for (int j=0; j<idx.length; j++)
					{
						if (k == idx[j])
						{
							gotIt = true;
							break;
						}
					}
					if (!gotIt)  continue;
					
					String col = ((String[])fm.get(k))[3];
					String sfm = ((String[])fm.get(k))[13];
					int form = Integer.valueOf(((String[])fm.get(k))[5]);
					String val = "";
					// The type checks run in order, so a type name matching several words takes
					// the first branch. float and num are formatted with the entry's decimal
					// places from slot 5, and int is printed as a whole number.
					if (col.contains("float"))  	val = DbUtil.formatAmount(rs.getDouble(ii), form);
					else if (col.contains("num"))  	val = DbUtil.formatAmount(rs.getDouble(ii), form);
					else if (col.contains("int"))   val = rs.getInt(ii)+"";
					else 
					{
						// The void_time column is not shown as a timestamp: any non-empty value
						// becomes the fixed marker 是, and an empty value stays empty.
						if (((String[])fm.get(k))[1].equals("void_time"))  
						{
							if (rs.getString(ii).length() > 0)  	val = "是";
							else  									val = "";
						}
						else  val = rs.getString(ii);
					}
					row.addElement(val);
					ii++;
					if (sfm.length() > 0)
					{
						row.addElement(rs.getString(ii));
						ii++;
					}
				}

				// Each row is copied into a String[] whose order follows the select list, joined
				// values included.
				String str[] = new String[row.size()];
				for (int j=0; j<row.size(); j++)  str[j] = (String)row.get(j);
				result.addElement(str);
			}
			rs.close();
		}
		catch(Exception e) { System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e); }
		finally { try {  statement.close(); } catch (Exception e) {} }
		return result;		
	}
	
	
	//查詢單欄詳細內容 - 查詢鍵
	static public Vector queryFieldValues(Connection con, String tableName, Vector fm, Vector queryField)
	{
		Statement statement = null;
		Vector result = new Vector();
		//取出有效欄位
		Vector validFields = visibleColumns(fm);

		try {
			statement = con.createStatement();
			// Builds one result entry per fm column, laid out as {mark, title, value, joined
			// value, fifth empty slot}. The mark is ※ when the x flag in slot 9 is set, and the
			// value slots start empty so the titles can be shown even without a lookup.
			for (int i=0; i<fm.size(); i++)
			{
				String showMartk = ((String[])fm.get(i))[9];

				if (showMartk.equals("x"))
				{
					result.addElement(new String[] {"※", ((String[])fm.get(i))[2], "", "", ""});
				}
				else
				{
					result.addElement(new String[] {"", ((String[])fm.get(i))[2], "", "", ""});
				}
			}
			
			// An empty queryField skips the lookup and returns titles only. Otherwise queryField
			// must hold one value per visibleColumns entry, in the same order.
			if (queryField.size() > 0)
			{
				//查詢條件
				String key = " where ";
				for (int k=0; k<validFields.size(); k++)
				{
					String colName = ((String[])validFields.get(k))[0];
					String col = ((String[])validFields.get(k))[1];
					String qf = (String)queryField.get(k);
					
					// Numeric keys go in unquoted after numericLiteral normalises them: blank
					// becomes 0 and 1.5e2 becomes 150, while a non-number throws and ends the
					// method through the catch. Text keys are quoted, with embedded single quotes
					// doubled.
					if (col.contains("float") || col.contains("num") || col.contains("int"))
					{
						qf = qf.length()==0?"0":numericLiteral(qf);
						key += tableName+"."+colName+"="+qf+" and ";
					}
					else  key += tableName+"."+colName+"='"+String.valueOf(qf).replace("'", "''")+"' and ";
				}
				// Drops the final 'and ' but leaves a trailing space, so ' where t.a=1 and '
				// becomes ' where t.a=1 '.
				key = key.substring(0, key.length()-4);
				//查詢選取欄位
				String str = "";
				String orderby = "";
				// Selects every fm column. Each column is followed by its reference's shown column
				// when the reference has four or more parts, and the joins are collected for the
				// FROM clause.
				for (int i=0; i<fm.size(); i++)
				{
					String col = ((String[])fm.get(i))[1];
					String reference = ((String[])fm.get(i))[13];
					String sp[] = reference.replace(",", "@").split("@");
					str += tableName+"."+col+",";
					if (sp.length >= 4)
					{
						String table = sp[0];
						String column0 = sp[1];
						String column1 = sp[2];
						orderby += SqlUtil.buildSingleLeftJoin(tableName, col, table, column0)+" ";
						str += table+"."+column1+",";
					}
				}
				str = str.substring(0, str.length()-1);
				ResultSet rs = statement.executeQuery("select "+str+" from "+tableName+orderby+" "+key);
				// Only the first matching row is read. When no row matches, the titles come back
				// with empty values.
				if (rs.next())
				{
					int ii = 1;
					for (int i=0; i<fm.size(); i++)
					{
						String val = ((String[])result.get(i))[3];
						String col = ((String[])fm.get(i))[3];
						int form = Integer.valueOf(((String[])fm.get(i))[5]);
						String reference = ((String[])fm.get(i))[13];
						if (col.contains("float"))  	val = DbUtil.formatAmount(rs.getDouble(ii), form);
						else if (col.contains("num"))  	val = DbUtil.formatAmount(rs.getDouble(ii), form);
						else if (col.contains("int"))   val = rs.getInt(ii)+"";
						else 							val = rs.getString(ii);
						((String[])result.get(i))[2] = val;
						ii++;
						// A non-empty reference means the next result column is the joined value,
						// which is stored in slot 3 of the same entry.
						if (reference.length() > 0)
						{
							val = rs.getString(ii);
							((String[])result.get(i))[3] = val;
							ii++;
						}
					}
				}
				rs.close();
			}
		}
		catch(Exception e) { System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e); }
		finally { try {  statement.close(); } catch (Exception e) {} }
		return result;		
	}
	
	
	//查詢單號明細
	static public Vector queryDetailRows(Connection con, String tableName, Vector tabel, Vector fm, Vector queryField)
	{
		Statement statement = null;
		Vector result = new Vector();
		//取出有效欄位
		Vector validFields = visibleColumns(fm);

		try {
			statement = con.createStatement();
			// Detail columns are read from the seq entry of tabel onward. The filter uses fm's key
			// column names qualified with tableName, so tableName must have columns with those
			// names.
			int istart = indexOfColumn(tabel, "seq");
			//查詢條件
			String key = " where ";
			for (int k=0; k<validFields.size(); k++)
			{
				String colName = ((String[])validFields.get(k))[0];
				String col = ((String[])validFields.get(k))[1];
				String qf = (String)queryField.get(k);
				
				if (col.contains("float") || col.contains("num") || col.contains("int"))
				{
					qf = qf.length()==0?"0":numericLiteral(qf);
					key += tableName+"."+colName+"="+qf+" and ";
				}
				else  key += tableName+"."+colName+"='"+String.valueOf(qf).replace("'", "''")+"' and ";
			}
			key = key.substring(0, key.length()-4);
			// Ordering by seq makes the last row read carry the highest sequence number, which the
			// padding step below relies on.
			String odby = " order by seq ";
			//查詢選取欄位
			String str = "";
			String orderby = "";
			//最後序號
			int seq = 0;
			//欄位數
			int columnCount = 0;
			// columnCount counts select-list columns, joined ones included, so padded rows are as
			// wide as fetched rows.
			for (int i=istart; i<tabel.size(); i++)
			{
				String col = ((String[])tabel.get(i))[1];
				String reference = ((String[])tabel.get(i))[13];
				String sp[] = reference.replace(",", "@").split("@");
				str += tableName+"."+col+",";
				columnCount++;
				if (sp.length >= 4)
				{
					String table = sp[0];
					String column0 = sp[1];
					String column1 = sp[2];
					orderby += SqlUtil.buildSingleLeftJoin(tableName, col, table, column0)+" ";
					str += table+"."+column1+",";
					columnCount++;
				}
			}
			str = str.substring(0, str.length()-1);
			ResultSet rs = statement.executeQuery("select "+str+" from "+tableName+orderby+key+odby);
			while (rs.next())
			{
				Vector row = new Vector();
				int ii = 1;
				for (int k=istart; k<tabel.size(); k++)
				{
					String col = ((String[])tabel.get(k))[3];
					String reference = ((String[])tabel.get(k))[13];
					int form = Integer.valueOf(((String[])tabel.get(k))[5]);
					String val = "";
					
					if (col.contains("float"))  	val = DbUtil.formatAmount(rs.getDouble(ii), form);
					else if (col.contains("num"))  	val = DbUtil.formatAmount(rs.getDouble(ii), form);
					else if (col.contains("int"))   val = rs.getInt(ii)+"";
					else 							val = rs.getString(ii);
					row.addElement(val);
					ii++;
					if (reference.length() > 0)
					{
						val = rs.getString(ii);
						row.addElement(val);
						ii++;
					}
				}
				//取出該序號填入表格
				String str1[] = new String[row.size()];
				for (int j=0; j<row.size(); j++)  str1[j] = (String)row.get(j);
				result.addElement(str1);
				// Column 0 of each row is seq, because the select starts at the seq entry. A
				// non-numeric seq makes Integer.valueOf throw, and the catch ends the method.
				seq = Integer.valueOf((String)row.get(0));
			}
			rs.close();
			//填入剩餘序號
			for (int kk=seq+1; kk<=(seq+15); kk++)
			{
				// Adds a blank row for each of the next 15 sequence numbers not already present: a
				// last seq of 4 gives rows 5 to 19, and no rows at all gives 1 to 15. Each blank
				// row has its number in column 0 and empty strings elsewhere.
				boolean gotIt = true;
				for (int k=0; k<result.size(); k++)
				{
					String st = ((String[])result.get(k))[0];
					if (st.equals(String.valueOf(kk)))  { gotIt = false; break; }
				}
				if (gotIt)
				{
					String str1[] = new String[columnCount];
					for (int j=0; j<str1.length; j++)
					{
						if (j == 0)  str1[j] = String.valueOf(kk);
						else		 str1[j] = "";
					}
					result.addElement(str1);
				}
			}
		}
		catch(Exception e) { System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e); }
		finally { try {  statement.close(); } catch (Exception e) {} }
		
		return result;
	}
	
	//更新資料
	static public boolean updateRow(Connection con, String tableName, Vector fm, Vector tableValue, Text[][] fmTxt)
	{
		Statement statement = null;
		boolean result = false;
		//取出有效欄位
		Vector validFields = visibleColumns(fm);

		try {
			statement = con.createStatement();
			//準備更新
			String sql = SqlUtil.buildUpdateSql(fm, tableName);
			PreparedStatement stmt = con.prepareStatement(sql);
			//先查詢是否已存在
			boolean gotIt = false;
			//準備存放新碼
			Vector newValues = new Vector();
			// tableValue holds the original key values in visibleColumns order. The new values are
			// read from fmTxt at each key's fm index, in column 2 of that row of text fields.
			for (int k=0; k<validFields.size(); k++)
			{
				String code1 = (String)tableValue.get(k);
				String fieldNo = ((String[])validFields.get(k))[3];
				String code2 = fmTxt[Integer.valueOf(fieldNo)][2].getText();
				//回存代碼
				newValues.addElement(code2);
				
				// Any difference means the key is being changed, which is allowed only when no
				// other row already has the new key.
				if (!code1.equals(code2))  gotIt = true;
			}
			//有異動原碼
			if (gotIt)
			{
				// When the new key already exists, gotIt becomes true, nothing is written and the
				// method returns false.
				gotIt = existsByValues(con, tableName, validFields, newValues);
			}
			
			//不存在
			if (!gotIt)
			{
				for (int k=0; k<fm.size(); k++)
				{
					String columnVal = fmTxt[k][2].getText();
					String columnType = ((String[])fm.get(k))[3];
					int form = Integer.valueOf(((String[])fm.get(k))[5]);
					// A blank numeric input is written as 0. num and float values are rounded to
					// the entry's decimal places, and a float with 0 places is also cast to int
					// after rounding.
					if (columnType.contains("int"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						stmt.setInt(k+1, Integer.valueOf(columnVal));
					}
					else if (columnType.contains("num"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(columnVal),form));
					}
					else if (columnType.contains("float"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						if (form == 0)  stmt.setDouble(k+1, (int)DbUtil.roundTo(Double.valueOf(columnVal),form));
						else		    stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(columnVal),form));
					}
					else  stmt.setString(k+1, columnVal);
				}
				//設定原鍵值條件
				for (int k=0; k<validFields.size(); k++)
				{
					String columnType = ((String[])validFields.get(k))[1];
					int form = Integer.valueOf(((String[])validFields.get(k))[2]);
					String columnVal = (String)tableValue.get(k);
					
					if (columnType.contains("int"))
					{
						//更新鍵索引為此欄位數據
						stmt.setInt(fm.size()+k+1, Integer.valueOf(columnVal.length()==0?"0":columnVal));
					}
					else if (columnType.contains("num"))
					{
						//更新鍵索引為此欄位數據
						stmt.setDouble(fm.size()+k+1, DbUtil.roundTo(Double.valueOf(columnVal.length()==0?"0":columnVal),form));
					}
					else if (columnType.contains("flaot"))
					{
						if (form == 0)  stmt.setDouble(fm.size()+k+1, (int)DbUtil.roundTo(Double.valueOf(columnVal.length()==0?"0":columnVal),form));
						else		    stmt.setDouble(fm.size()+k+1, DbUtil.roundTo(Double.valueOf(columnVal.length()==0?"0":columnVal),form));
					}
					else  stmt.setString(fm.size()+k+1, columnVal);
				}
				stmt.addBatch();
				//更新數據
				con.setAutoCommit(false);
				stmt.executeBatch();
				con.setAutoCommit(true);
				stmt.close();
				result = true;
			}
		}
		catch(Exception e)
		{
			try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
		finally { try {  statement.close(); } catch (Exception e) {} }
		return result;
	}
	
	
	//更新單號明細
	static public boolean saveDetailRows(Connection con, String tableName, Vector fm, Vector validFields, Vector tableValue, Text[][] orderText)
	{
		Statement statement = null;
		boolean result = false;

		try {
			statement = con.createStatement();
			//準備更新
			String sqlInsert = SqlUtil.buildInsertSql(fm, tableName);
			// The detail is saved by deleting every row with the given key and reinserting the
			// rows on screen, all in one transaction that is committed below.
			String sqlDelete = SqlUtil.buildDeleteSql(validFields, tableName);
			PreparedStatement stmt = con.prepareStatement(sqlInsert);
			PreparedStatement stmt2 = con.prepareStatement(sqlDelete);
			//先刪除原有內容
			for (int i=0; i<tableValue.size(); i++)
			{
				// Every key value is bound as a string, whatever the column type.
				stmt2.setString(i+1, (String)tableValue.get(i));
			}
			stmt2.addBatch();
			//合併收集資料
			int istart = indexOfColumn(fm, "seq");
			//產生序號追蹤
			Vector seqTrack = new Vector();
			int lastSeq = 0;
			// seqTrack records, as @n@, each orderText column that shows a joined reference value
			// and has no database column of its own. With seq at fm index 1 and a reference on fm
			// index 3, the counter reaches 4 at index 3 and @3@ is stored.
			for (int k=0; k<fm.size(); k++)
			{
				lastSeq++;
				String sql = ((String[])fm.get(k))[13];
				if (sql.length() > 0)
				{
					//開頭@
					seqTrack.addElement("@"+(lastSeq-istart)+"@");
					lastSeq++;
				}
			}
			Vector tabel = new Vector();
			int lineNo = 1;
			for (int i=0; i<orderText.length; i++)
			{
				//取出欄位數字
				String str[] = new String[tableValue.size()+orderText[i].length-seqTrack.size()];
				// Row width is the key count plus the on-screen column count minus the joined
				// columns; the renumbered seq takes the place of orderText column 0.
				int hh = 0;
				//鍵值
				for (int k=0; k<tableValue.size(); k++)
				{
					String tmp = (String)tableValue.get(k);
					str[hh++] = tmp;
				}
				//其它欄位
				if (orderText[i][1].getText().length() > 0)  //第一欄有資料
				{
					// A row is kept only when column 1 has text, and kept rows are renumbered from
					// 1 so gaps close up: filled rows 0 and 2 are saved as seq 1 and 2.
					str[hh++] = lineNo++ +"";

					for (int k=1; k<orderText[i].length; k++)
					{
						//檢查特異欄位集合內是否有
						boolean gotIt = false;
						for (int s=0; s<seqTrack.size(); s++)
						{
							String tt = (String)seqTrack.get(s);
							if (tt.equals("@"+k+"@"))  { gotIt = true; break; }
						}
						if (gotIt)  continue;
						String columnVal = orderText[i][k].getText();
						str[hh++] = columnVal;
					}
					//加入集合
					tabel.addElement(str);
				}
				else
				{
					// A row with an empty column 1 is not saved, and its other fields are cleared
					// on screen to match.
					for (int k=1; k<orderText[i].length; k++)  orderText[i][k].setText("");
				}
			}
			//準備寫入
			for (int i=0; i<tabel.size(); i++)
			{
				String str[] = (String[])tabel.get(i);
				//插入表格
				for (int k=0; k<str.length; k++)
				{
					String columnVal = str[k];
					// Values are converted as in updateRow: a blank numeric becomes 0, and num and
					// float values are rounded to the entry's decimal places.
					String columnType = ((String[])fm.get(k))[3];
					int form = Integer.valueOf(((String[])fm.get(k))[5]);
					if (columnType.contains("int"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						stmt.setInt(k+1, Integer.valueOf(columnVal));
					}
					else if (columnType.contains("num"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(columnVal),form));
					}
					else if (columnType.contains("float"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						if (form == 0)  stmt.setDouble(k+1, (int)DbUtil.roundTo(Double.valueOf(columnVal),form));
						else		    stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(columnVal),form));
					}
					else  stmt.setString(k+1, columnVal);
				}
				stmt.addBatch();
			}
			//更新數據
			con.setAutoCommit(false);
			// Deletes run before inserts, so reinserted rows with the same key and seq do not
			// collide. Any failure rolls back both.
			stmt2.executeBatch();
			stmt2.close();
			
			stmt.executeBatch();
			con.commit();
			con.setAutoCommit(true);
			stmt.close();
			result = true;
		}
		catch(Exception e)
		{
			try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
		finally { try {  statement.close(); } catch (Exception e) {} }
		return result;
	}
	//新增記錄
	public static Vector insertRecord(Shell parent, Connection con, String table, Vector fm)
	{
		String tableName = table;
		boolean gotit = false;
		Statement stmt = null;
		Vector skeys = new Vector();
		//取出鍵位欄位
		Vector keys = buildKeyFilter(fm, BomUtil.getDefaultRows(tableName));
		//輸入欄位
		new Thread(new ExtendedConditionInputDialog(parent, table, keys)).start();
		// The input dialog runs on a new thread. Entered values are taken from
		// DatabaseManager.queryState only when it reports extras ready; otherwise the method
		// returns an empty vector and inserts nothing.
		if (DatabaseManager.queryState.isExtrasReady())
		{
			// Extras are copied into slot 9 by position, so they must arrive in the same order as
			// the rows from buildKeyFilter.
			Vector otherKeys = DatabaseManager.queryState.getExtras();
			for (int i=0; i<otherKeys.size(); i++)
			{
				((String[])keys.get(i))[9] = ((String[])otherKeys.get(i))[9];
			}
		}
		else  return skeys;
		try {
			stmt = con.createStatement();
			//檢查是否已存在
			boolean gotIt = existsByKeys(con, tableName, keys);
			//不存在
			if (!gotIt)
			{
				// The insert is prepared only when no row already has the entered primary key
				// values. Its parameters follow the key rows in order, each converted by type.
				PreparedStatement stmt2 = con.prepareStatement(SqlUtil.buildKeyedInsertSql(keys, tableName));
				for (int j=0; j<keys.size(); j++)
				{
					String columnVal = ((String[])keys.get(j))[9];
					String columnType = ((String[])keys.get(j))[3];
					int form = Integer.valueOf(((String[])keys.get(j))[5]);
					if (columnType.contains("int"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						stmt2.setInt(j+1, Integer.valueOf(columnVal));
					}
					else if (columnType.contains("num"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						stmt2.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnVal),form));
					}
					else if (columnType.contains("float"))
					{
						columnVal = columnVal.length()==0?"0":columnVal;
						if (form == 0)  stmt2.setDouble(j+1, (int)DbUtil.roundTo(Double.valueOf(columnVal),form));
						else		    stmt2.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnVal),form));
					}
					else  stmt2.setString(j+1, columnVal);
					// Slot 10 holds the primary key name, so the returned vector collects the
					// primary key values as they were bound, with a blank numeric returned as 0.
					if (((String[])keys.get(j))[10].length() > 0)  skeys.addElement(columnVal);
				}
				stmt2.addBatch();
				con.setAutoCommit(false);
				stmt2.executeBatch();
				con.setAutoCommit(true);
				stmt2.close();
				gotit = true;
			}
		}
		catch(Exception e)
		{
			try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
			// A failure discards the collected keys, so callers get an empty vector for any insert
			// that did not go through.
			skeys = new Vector();
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
		finally { try {  stmt.close(); } catch (Exception e) {} }
		// The same error box covers both an existing key and a failed write.
		if (!gotit)
		{
			MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
			msgbox.setText("提示訊息");
			msgbox.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			msgbox.open();
		}
		
		return skeys;
	}
	
	
	//刪除資料
	static public boolean deleteChecked(Shell parent, Connection con, String tableName, Vector fm, Table fmTable, String tableName2)
	{
		boolean result = false;
		//取出有效欄位
		Vector validFields = visibleColumns(fm);
		//收集已勾選部分
		Vector cc = new Vector();
		// Each checked table row gives one array of key values, read from the display columns
		// computed by visibleColumns.
		for (int i=0; i<fmTable.getItemCount(); i++)
		{
			boolean gotIt = fmTable.getItems()[i].getChecked();
			if (gotIt)
			{
				String str[] = new String[validFields.size()];
				for (int k=0; k<validFields.size(); k++)
				{
					int fieldNo = Integer.valueOf(((String[])validFields.get(k))[4]);
					str[k] = fmTable.getItems()[i].getText(fieldNo);
				}
				cc.addElement(str);
			}
		}
		
		if (cc.size() > 0)
		{
			//密碼對話框
			new Thread(new LoginDialog(parent, true)).start();
			//成功登入
			if (DatabaseManager.config.getAuthorizedUser().length() > 0)
			{
				// Deletion goes ahead only when an authorized user name is set after the login
				// dialog is started, and only when the user then confirms.
				MessageBox msgbox = new MessageBox (parent, SWT.YES | SWT.NO | SWT.ICON_QUESTION );
				msgbox.setText("");
				msgbox.setMessage("是否刪除所勾選的資料?\n\n 共 "+cc.size()+" 筆\n\n請注意 : 刪除後不能還原");
				int style = msgbox.open();
				
				if (style == SWT.YES)
				{
					try {
						//刪除SQL
						String sql = "delete from "+tableName+" where ";
						// The WHERE part has one placeholder per key column joined by and; cutting
						// 4 characters removes the final 'and '.
						for (int i=0; i<validFields.size(); i++)
						{
							String colName = ((String[])validFields.get(i))[0];
							sql += colName+"=? and ";
						}
						if (sql.endsWith("and "))  sql = sql.substring(0, sql.length()-4);
						//準備刪除
						PreparedStatement stmt = con.prepareStatement(sql);
						// The same statement text with tableName replaced by tableName2 deletes
						// rows with the same key values from the second table.
						String sTmp = sql.replace(tableName, tableName2);
						PreparedStatement stmt2 = con.prepareStatement(sTmp);
						//暫存資料
						for (int i=0; i<cc.size(); i++)
						{
							//更新鍵索引為此欄位數據
							for (int k=0; k<((String[])cc.get(i)).length; k++)
							{
								// Key texts from the table are parsed by type. A blank or
								// non-numeric numeric key makes Integer.valueOf or Double.valueOf
								// throw, and the whole deletion is rolled back.
								String columnType = ((String[])validFields.get(k))[1];
								int form = Integer.valueOf(((String[])validFields.get(k))[2]);
								if (columnType.contains("int"))
								{
									//更新鍵索引為此欄位數據
									stmt.setInt(k+1, Integer.valueOf(((String[])cc.get(i))[k]));
									stmt2.setInt(k+1, Integer.valueOf(((String[])cc.get(i))[k]));
								}
								else if (columnType.contains("num"))
								{
									//更新鍵索引為此欄位數據
									stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
									stmt2.setDouble(k+1, DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
								}
								else if (columnType.contains("float"))
								{
									if (form == 0)  {
										stmt.setDouble(k+1, (int)DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
										stmt2.setDouble(k+1, (int)DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
									}
									else		    {
										stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
										stmt2.setDouble(k+1, DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
									}
								}
								else  {
									stmt.setString(k+1, ((String[])cc.get(i))[k]);
									stmt2.setString(k+1, ((String[])cc.get(i))[k]);
								}
							}
							stmt.addBatch();
							stmt2.addBatch();
						}
						//更新整個表格
						con.setAutoCommit(false);
						// Both batches run in one transaction, so the two tables lose their rows
						// together or not at all.
						stmt.executeBatch();
						stmt2.executeBatch();
						con.setAutoCommit(true);
						stmt.close();
						stmt2.close();
						result = true;
					}
					catch(Exception e)
					{
						try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
					}
					
					//記錄動作
					if (result)
					{
						// Log line: the action word, then each row's key values separated by
						// spaces, with each row ended by a bar. Keys A1 and A2 give 刪除|A1 |A2 |.
						String str = "刪除|";
						for (int i=0; i<cc.size(); i++)
						{
							//更新鍵索引為此欄位數據
							for (int k=0; k<((String[])cc.get(i)).length; k++)
								str += ((String[])cc.get(i))[k]+" ";
							str += "|";
						}
						SqlUtil.writeLog(str);
					}
					else
					{
						// Only a failed deletion reaches this box.
						MessageBox msgbox2 = new MessageBox (parent, result?SWT.ICON_INFORMATION:(SWT.OK | SWT.ICON_ERROR));
						msgbox2.setText("");
						msgbox2.setMessage("刪除結果 : "+(result?"成功":"失敗"));
						msgbox2.open();
					}
				}
			}
		}
		else 
		{
			MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
			msgbox.setText("");
			msgbox.setMessage("沒有勾選資料!!");
			msgbox.open();
		}
		return result;
	}
	
	//作廢資料
	static public boolean voidChecked(Shell parent, Connection con, String tableName, Vector fm, Table fmTable)
	{
		boolean result = false;
		//取出有效欄位
		Vector validFields = visibleColumns(fm);
		//收集已勾選部分
		Vector cc = new Vector();
		for (int i=0; i<fmTable.getItemCount(); i++)
		{
			boolean gotIt = fmTable.getItems()[i].getChecked();
			if (gotIt)
			{
				//檢查是否已經作廢
				boolean checked = false;
				
				// A row counts as already void when the table's last column has text; such rows
				// are unchecked and left out.
				checked = !(fmTable.getItems()[i].getText(fmTable.getColumnCount()-1).length() > 0);
				if (checked)
				{
					String str[] = new String[validFields.size()];
					for (int k=0; k<validFields.size(); k++)
					{
						int fieldNo = Integer.valueOf(((String[])validFields.get(k))[4]);
						str[k] = fmTable.getItems()[i].getText(fieldNo);
					}
					cc.addElement(str);
				}
				else
				{
					//已作廢則排除
					fmTable.getItems()[i].setChecked(false);
				}
			}
		}
		
		if (cc.size() > 0)
		{
			//密碼對話框
			new Thread(new LoginDialog(parent, true)).start();
			//成功登入
			if (DatabaseManager.config.getAuthorizedUser().length() > 0)
			{
				MessageBox msgbox = new MessageBox (parent, SWT.YES | SWT.NO | SWT.ICON_QUESTION );
				msgbox.setText("");
				msgbox.setMessage("是否作廢所勾選的資料?\n\n 共 "+cc.size()+" 筆\n\n請注意 : 作廢後不能還原");
				int style = msgbox.open();
				
				if (style == SWT.YES)
				{
					try {
						//更新SQL
						String sql = "update "+tableName+" set void_time='"+DbUtil.getDateTime()+"' where ";
						for (int i=0; i<validFields.size(); i++)
						{
							String colName = ((String[])validFields.get(i))[0];
							sql += colName+"=? and ";
						}
						if (sql.endsWith("and "))  sql = sql.substring(0, sql.length()-4);
						//準備更新
						PreparedStatement stmt = con.prepareStatement(sql);
						
						//暫存資料
						for (int i=0; i<cc.size(); i++)
						{
							//更新鍵索引為此欄位數據
							for (int k=0; k<((String[])cc.get(i)).length; k++)
							{
								String columnType = ((String[])validFields.get(k))[1];
								int form = Integer.valueOf(((String[])validFields.get(k))[2]);
								if (columnType.contains("int"))
								{
									//更新鍵索引為此欄位數據
									stmt.setInt(k+1, Integer.valueOf(((String[])cc.get(i))[k]));
								}
								else if (columnType.contains("num"))
								{
									//更新鍵索引為此欄位數據
									stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
								}
								else if (columnType.contains("float"))
								{
									if (form == 0)  {
										stmt.setDouble(k+1, (int)DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
									}
									else		    {
										stmt.setDouble(k+1, DbUtil.roundTo(Double.valueOf(((String[])cc.get(i))[k]),form));
									}
								}
								else  {
									stmt.setString(k+1, ((String[])cc.get(i))[k]);
								}
							}
							stmt.addBatch();
						}
						//更新整個表格
						con.setAutoCommit(false);
						stmt.executeBatch();
						con.setAutoCommit(true);
						stmt.close();
						result = true;
					}
					catch(Exception e)
					{
						try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
					}
					
					//記錄動作
					if (result)
					{
						// Same log layout as deletion, with the void action word.
						String str = "作廢|";
						for (int i=0; i<cc.size(); i++)
						{
							//更新鍵索引為此欄位數據
							for (int k=0; k<((String[])cc.get(i)).length; k++)
								str += ((String[])cc.get(i))[k]+" ";
							str += "|";
						}
						SqlUtil.writeLog(str);
					}
					else
					{
						// Only a failed void reaches this box.
						MessageBox msgbox2 = new MessageBox (parent, result?SWT.ICON_INFORMATION:(SWT.OK | SWT.ICON_ERROR));
						msgbox2.setText("");
						msgbox2.setMessage("作廢結果 : "+(result?"成功":"失敗"));
						msgbox2.open();
					}
				}
			}
		}
		else 
		{
			MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
			msgbox.setText("");
			msgbox.setMessage("沒有勾選資料!!");
			msgbox.open();
		}
		return result;
	}
	
	
	//檢查是否已存在
	private static boolean existsByKeys(Connection con, String tableName, Vector fm)
	{
		boolean result = false;
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			String where = " where ";
			// Only rows whose slot 10 (primary key name) is set join the WHERE. Each compares the
			// entered slot-9 value, unquoted and normalised for numeric types and quoted for all
			// others.
			for (int i=0; i<fm.size(); i++)
			{
				String colName = ((String[])fm.get(i))[1];
				String colType = ((String[])fm.get(i))[3];
				String col = ((String[])fm.get(i))[9];
				boolean isKey = ((String[])fm.get(i))[10].length()>0;
				
				if (isKey)
				{
					if (colType.contains("int") || colType.contains("num") || colType.contains("float"))
					{
						col = col.length()==0?"0":numericLiteral(col);
						where += tableName+"."+colName+"="+col+" and ";
					}
					else   where += tableName+"."+colName+"='"+String.valueOf(col).replace("'", "''")+"' and ";
				}
			}
			// Drops the last 'and '. With no key rows the text stays ' where ', the query throws,
			// and the catch turns that into false.
			if (where.endsWith("and "))  where = where.substring(0, where.length()-4);
			ResultSet rs = stmt.executeQuery("SELECT * FROM "+tableName+" "+where);
			// True when at least one row matches.
			result = rs.next();
			rs.close();
		}
		catch(Exception e)
		{
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
		finally { try {  stmt.close(); } catch (Exception e) {} }
		return result;
	}
	
	
	//檢查是否已存在
	private static boolean existsByValues(Connection con, String tableName, Vector fm, Vector value)
	{
		boolean result = false;
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			String where = " where ";
			// fm here is the visibleColumns form {name, type, ...}, and value holds the candidate
			// key values in the same order.
			for (int i=0; i<fm.size(); i++)
			{
				String colName = ((String[])fm.get(i))[0];
				String colType = ((String[])fm.get(i))[1];
				String col = (String)value.get(i);

				if (colType.contains("int") || colType.contains("num") || colType.contains("float"))
				{
					col = col.length()==0?"0":numericLiteral(col);
					where += tableName+"."+colName+"="+col+" and ";
				}
				else   where += tableName+"."+colName+"='"+String.valueOf(col).replace("'", "''")+"' and ";
			}
			if (where.endsWith("and "))  where = where.substring(0, where.length()-4);
			ResultSet rs = stmt.executeQuery("SELECT * FROM "+tableName+" "+where);
			result = rs.next();
			rs.close();
		}
		catch(Exception e)
		{
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
		finally { try {  stmt.close(); } catch (Exception e) {} }
		return result;
	}
	
	//數值欄位字面值
	private static String numericLiteral(String value)
	{
		// BigDecimal accepts signs, decimals and exponents, and toPlainString writes the number
		// without an exponent: ' 1.5e2 ' gives 150 and 007 gives 7. Anything else throws
		// NumberFormatException.
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	//建鍵條件
	private static Vector buildKeyFilter(Vector fm, Vector cc)
	{
		// Rows have 13 slots: fm slots 0 to 6, then the show flag, the operator, an empty value
		// slot 9, fm slot 7 as the key name in 10, fm slot 11 in 11, and the fm index in 12.
		Vector dd = new Vector();
		
		// Without default rows, every primary key column is offered, shown (y) and with no
		// operator.
		if (cc.size() == 0)
		{
			for (int i=0; i<fm.size(); i++)
			{
				if (((String[])fm.get(i))[7].length() > 0)
				{
					String showFlag = "y";
					String xor = "";
					dd.addElement(new String[] {((String[])fm.get(i))[0], ((String[])fm.get(i))[1], 
												((String[])fm.get(i))[2], ((String[])fm.get(i))[3],
												((String[])fm.get(i))[4], ((String[])fm.get(i))[5], 
												((String[])fm.get(i))[6], showFlag, xor, "", 
												((String[])fm.get(i))[7], ((String[])fm.get(i))[11], String.valueOf(i)});
				}
			}
			return dd;
		}
	
		// With default rows, the output follows fm order. For each fm index, the first default row
		// naming it sets the show flag: true gives y, xtrue gives x, and anything else n. Default
		// rows whose index matches no fm entry are ignored.
		for (int i=0; i<fm.size(); i++)
		{
			for (int j=0; j<cc.size(); j++)
			{
				int no = Integer.valueOf(((String[])cc.get(j))[0]);
				if (no != i)  continue;
				String showFlag = "";
				if (((String[])cc.get(j))[1].equals("true"))  		showFlag = "y";
				else if (((String[])cc.get(j))[1].equals("xtrue"))  showFlag = "x";
				else  	                     				        showFlag = "n";
				String xor = ((String[])cc.get(j))[2];
				dd.addElement(new String[] {((String[])fm.get(i))[0], ((String[])fm.get(i))[1], 
										((String[])fm.get(i))[2], ((String[])fm.get(i))[3],
										((String[])fm.get(i))[4], ((String[])fm.get(i))[5], 
										((String[])fm.get(i))[6], showFlag, xor, "",
										((String[])fm.get(i))[7], ((String[])fm.get(i))[11], String.valueOf(i)});
				break;
			}
		}
		return dd;
	}
	
	//複製記錄
	static Vector copyRecord(Shell parent, Connection con, String table, String tableName2,
									Vector fm, Vector fm2, String prime, String code)
	{
		String tableName = table;
		boolean gotit = false;
		Statement stmt = null;
		Vector skeys = new Vector();
		//取出鍵位欄位
		Vector key1;
		//選取欄位
		int idx[] = {0,0};
		// Both input rows are built from fm column 0, titled as source and target, and the source
		// row's operator slot carries code.
		String name1[] = {"來源編號", "目地編號"};
		String name2[] = {code, ""};
		boolean b[] = {true, true};
		Vector keyto = buildSelectedRows(fm,  idx, name1, name2, b);
		//輸入欄位
		new Thread(new ExtendedConditionInputDialog(parent, table, keyto)).start();

		if (DatabaseManager.queryState.isExtrasReady())
		{
			key1 = DatabaseManager.queryState.getExtras();
			
			// Exactly two entered rows are required; their slot 9 values are the source and target
			// keys.
			if (key1.size() == 2)
			{
				try {
					stmt = con.createStatement();
					
					String sql = SqlUtil.buildInsertSql(fm, tableName);
					String sql2 = SqlUtil.buildInsertSql(fm2, tableName2);
					PreparedStatement insert = con.prepareStatement(sql);
					PreparedStatement insert2 = con.prepareStatement(sql2);
					
					String from = ((String[])key1.get(0))[9];
					String to = ((String[])key1.get(1))[9];

					// Copying needs two different non-empty keys. The quote-doubled values are
					// compared against the prime column in both tables.
					if (!from.equals(to) && from.length() > 0 && to.length() > 0)
					{
						boolean gotFrom = false;
						Vector from1 = new Vector();
						Vector from2 = new Vector();
						//來源碼是否存在
						ResultSet rs = stmt.executeQuery("SELECT * FROM "+tableName+" where "+prime+"='"+from.replace("'", "''")+"'");
						// select * is read by position, so fm must list the header table's columns
						// in table order. Numbers are formatted here and parsed back again when
						// binding.
						if (rs.next())
						{
							String str[] = new String[fm.size()];
							for (int j=0; j<fm.size(); j++)
							{
								String columnType = ((String[])fm.get(j))[3];
								int form = Integer.valueOf(((String[])fm.get(j))[5]);
								String columnVal = "";
								if (columnType.contains("float"))  		columnVal = DbUtil.formatAmount(rs.getDouble(j+1), form);
								else if (columnType.contains("num"))  	columnVal = DbUtil.formatAmount(rs.getDouble(j+1), form);
								else if (columnType.contains("int"))    columnVal = rs.getInt(j+1)+"";
								else   								    columnVal = rs.getString(j+1);
								str[j] = columnVal;
							}
							from1.addElement(str);
							gotFrom = true;
						}
						rs.close();
						
						if (gotFrom)
						{
							// Detail rows are read in seq order and converted against fm2 the same
							// way.
							rs = stmt.executeQuery("SELECT * FROM "+tableName2+" where "+prime+"='"+from.replace("'", "''")+"' order by seq");
							while (rs.next())
							{
								String str[] = new String[fm2.size()];
								for (int j=0; j<fm2.size(); j++)
								{
									String columnType = ((String[])fm2.get(j))[3];
									int form = Integer.valueOf(((String[])fm2.get(j))[5]);
									String columnVal = "";
									if (columnType.contains("float"))  		columnVal = DbUtil.formatAmount(rs.getDouble(j+1), form);
									else if (columnType.contains("num"))  	columnVal = DbUtil.formatAmount(rs.getDouble(j+1), form);
									else if (columnType.contains("int"))    columnVal = rs.getInt(j+1)+"";
									else   								    columnVal = rs.getString(j+1);
									str[j] = columnVal;
								}
								from2.addElement(str);
							}
							rs.close();
						}
						//檢查目地碼是否已存在
						rs = stmt.executeQuery("SELECT * FROM "+tableName+" where "+prime+"='"+to.replace("'", "''")+"'");
						boolean gotTo = rs.next();
						rs.close();
						
						//複製
						if (gotFrom && !gotTo)
						{
							// Column 0 of each copied header and detail row is replaced with the
							// target key, so column 0 of both tables must hold the key that prime
							// matches.
							for (int i=0; i<from1.size(); i++)
							{
								//插入表格
								String str[] = (String[])from1.get(i);
								for (int j=0; j<str.length; j++)
								{
									String columnType = ((String[])fm.get(j))[3];
									int form = Integer.valueOf(((String[])fm.get(j))[5]);
									if (j==0)  		str[0] = to;
									
									if (columnType.contains("float"))
									{
										if (form == 0)  insert.setDouble(j+1, (int)DbUtil.roundTo(Double.valueOf(str[j]),form));
										else		    insert.setDouble(j+1, DbUtil.roundTo(Double.valueOf(str[j]),form));
									}
									else if (columnType.contains("num"))
									{
										insert.setDouble(j+1, DbUtil.roundTo(Double.valueOf(str[j]),form));
									}
									else if (columnType.contains("int"))
									{
										insert.setInt(j+1, Integer.valueOf(str[j]));
									}
									else  insert.setString(j+1, str[j]);
								}
								insert.addBatch();
							}
							//準備寫入
							for (int i=0; i<from2.size(); i++)
							{
								//插入表格
								String str[] = (String[])from2.get(i);
								for (int j=0; j<str.length; j++)
								{
									String columnType = ((String[])fm2.get(j))[3];
									int form = Integer.valueOf(((String[])fm2.get(j))[5]);
									if (j==0)  		str[0] = to;
									
									if (columnType.contains("float"))
									{
										if (form == 0)  insert2.setDouble(j+1, (int)DbUtil.roundTo(Double.valueOf(str[j]),form));
										else		    insert2.setDouble(j+1, DbUtil.roundTo(Double.valueOf(str[j]),form));
									}
									else if (columnType.contains("num"))
									{
										insert2.setDouble(j+1, DbUtil.roundTo(Double.valueOf(str[j]),form));
									}
									else if (columnType.contains("int"))
									{
										insert2.setInt(j+1, Integer.valueOf(str[j]));
									}
									else  insert2.setString(j+1, str[j]);
								}
								insert2.addBatch();
							}
							//插入記錄
							con.setAutoCommit(false);
							// The header and detail inserts commit together; on failure both are
							// rolled back.
							insert.executeBatch();
							insert2.executeBatch();
							con.commit();
							con.setAutoCommit(true);
							insert.close();
							insert2.close();
							skeys.addElement(to);
							gotit = true;
						}
					}
				}
				catch(Exception e)
				{
					try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
					System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
				}
				finally { try {  stmt.close(); } catch (Exception e) {} }
			}
			// When two values were entered but nothing was copied, including when the source is
			// absent or the target already exists, an error box appears. When extras were not
			// ready, no box is shown.
			if (!gotit)
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("複製失敗\n");
				msgbox.open();
			}
		}
		return skeys;
	}
	
	
	//取得表單欄位結構和選取
	static public String[] getFormColumns(String formKey)
	{
		// Option list for the tax entry, written between bars so readColumnDefs takes it as the
		// |..| choice list.
		String separat = "| ,免稅,零稅率,應稅內含,應稅外加,不開發票|";
		
		// Each spec is title%flags followed by optional #join#, |options|,
		// *table,key,shown,heading*, $..$, ^..^ and !..! parts. readColumnDefs parses these and
		// matches them to table columns by position.
		if (formKey.equals("d_prd_out"))
		{
			//宣告欄位陣列
			String fmDb[] = {	"銷貨編號%(x)(r)(m)",
								"公司代碼%(u)(r)(m)(x)#station#",
								"銷貨日期%(r)(c)(m)(x)#date#",
								"倉庫%(r)(m)|A,B|",
								"客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
								"INV. NO%(u)",
								"發票號碼%(u)",
								"發票抬頭%(x)",
								"發票地址%(x)", 
								"收件人%",
								"營業稅%"+separat, 
								"交易幣別%#currency_id#", 
								"交易條件%#trade_id#*d_trade,trade_id,trade_cname,交易條件*", 
								"發票含稅金額%(i)", 
								"銷售額%(x)(2)", "稅額%(x)", "合計%(x)(2)",
								"運費%(d)(2)",
								"其它費用1%(d)(2)",		
								"其它費用2%(d)(2)",		
								"其它費用3%(d)(2)",		
								"總金額%(x)(2)",
								//四個費用說明
								"運費說明%",
								"其它費用1說明%",
								"其它費用2說明%",
								"其它費用3說明%",
								"運送途徑%#supply_industry_transport#*d_supply,supply_id,supply_sname,運輸*",
								"送貨地址%#address_type2#",
								"報單日期%#date#",
								"報單編號%",
								"提單編號%",
								"進口稅付款%|收件人,寄件人,第三人|",
								"運費付款%|收件人,寄件人,第三人|",
								"第三人帳號%", "第三人名稱%", "第三人國別%",
								"註記%", 
								//建檔員工
								"建檔員工%(x)#employee_name#", 
								//作廢時間
								"作廢時間%(x)#date_time#" 
								};

			// The d_prd_out array has 39 entries, one per table column in order, and
			// getFormIndexes refers to entries by these positions.
			return fmDb;
		}
		else if (formKey.equals("d_prd_out_detl"))
		{
			//宣告欄位陣列
			String fmDb[] = {	//銷貨編號
								"銷貨編號%(x)",
								//序號
								"序號%(x)", 
								//訂單製令
								"訂單製令%#made_id#", 
								//客戶訂單編號
								"客戶訂單編號%",
								//客戶產品編號
								"客戶產品編號%(u)#prd_cust_id#$d_prd_cust,prd_cust_id,price,7$", 
								//產品編號
								"產品編號%(x)(u)#prd_id#", 
								//DESCRIPTION 
								"DESCRIPTION%(u)", 
								//數量
								"數量%(i)",
								//單價
								"單價%(d)", 
								//金額
								"金額%(d)(2)", 
								//隨機單價
								"隨機單價%(d)",
								//隨機金額
								"隨機金額%(x)(d)(2)",
								//說明
								"說明%",
								//庫位提示
								"庫位提示%(x)", 
								//數量台
								"數量台%(i)", 
								//數量管
								"數量管%(i)", 
								};
			// The detail layout has 16 entries, and its second entry is the sequence column.
			return fmDb;
		}
		// Unknown form keys give null, so callers must check the result before using it.
		return null;
	}
	
	//取出表格索引值
	static public int[] getFormIndexes(String formKeyz)
	{
		if (formKeyz.equals("d_prd_out"))
		{
			// Positions into the d_prd_out spec array: sale number, sale date, warehouse, customer
			// number, INV. NO, total amount, and 38, the last entry, which is the void time.
			int idx[] = {0,2,3,4,5,21,38};
			return idx;
		}
		return null;
	}
	
	//重算合計總價
	public static void recalcTotals(Text fmTxt[][], Text orderText[][])
	{
		// Does nothing until both text grids exist.
		if (fmTxt == null || orderText == null)  return;
		
		//營業稅別
		String taxType = fmTxt[10][2].getText();
		//交易幣別
		String currencyID = fmTxt[11][2].getText();
		//計算稅率
		double taxRate = SqlUtil.getTaxRate(taxType);
		//合計
		double totalWithTax = 0;
		//稅額
		int taxAmount = 0;
		//round
		int round = currencyID.equals("TWD")?0:2;

		// Rows 17 to 20 hold four extra fee amounts. Blanks count as 0, and values are rounded to
		// the currency's places: 0 for TWD and 2 for any other currency.
		String tmpStr1 = fmTxt[17][2].getText();
		String tmpStr2 = fmTxt[18][2].getText();
		String tmpStr3 = fmTxt[19][2].getText();
		String tmpStr4 = fmTxt[20][2].getText();
		double yfAmount1 = tmpStr1.length()==0?0:DbUtil.roundTo(Double.valueOf(tmpStr1),round);
		double yfAmount2 = tmpStr2.length()==0?0:DbUtil.roundTo(Double.valueOf(tmpStr2),round);
		double yfAmount3 = tmpStr3.length()==0?0:DbUtil.roundTo(Double.valueOf(tmpStr3),round);
		double yfAmount4 = tmpStr4.length()==0?0:DbUtil.roundTo(Double.valueOf(tmpStr4),round);
		//產品部分
		for (int i=0; i<orderText.length; i++)
		{
			// A line counts when column 3 or column 5 has text. Column 6 is rounded to a whole
			// count, columns 7 and 9 are unit prices rounded to 4 places, and column 8 is the line
			// amount.
			if (orderText[i][3].getText().length() > 0 || orderText[i][5].getText().length() > 0)
			{
				int amount = 0;
				double unit = 0;
				//每件合計
				double subTotal = 0;
				//隨機單價
				double randomUnit = 0;
				String str1 = orderText[i][6].getText();
				String str2 = orderText[i][7].getText();
				String str3 = orderText[i][8].getText();
				String str4 = orderText[i][9].getText();
				
				// When column 3 has text, the line amount is recomputed as count times the column
				// 7 price. With only column 5 filled, the typed value in column 8 is kept.
				if (str1.length() > 0)  amount = (int)DbUtil.roundTo(Double.valueOf(str1), 0);
				if (str2.length() > 0)  unit = DbUtil.roundTo(Double.valueOf(str2), 4);
				if (str3.length() > 0)  subTotal = DbUtil.roundTo(Double.valueOf(str3), round);
				if (str4.length() > 0)  randomUnit = DbUtil.roundTo(Double.valueOf(str4), 4);
				//計算
				if (orderText[i][3].getText().length() > 0)
				{
					//台幣小數則為0
					subTotal = DbUtil.multiplyPrecise(amount, unit, round);
				}
				else if (orderText[i][3].getText().length() == 0 && orderText[i][5].getText().length() == 0)
				{
					//小計歸零
					subTotal = 0;
				}
				//隨機金額
				double t = DbUtil.multiplyPrecise(amount, randomUnit, round);
				//填入數據
				orderText[i][8].setText(DbUtil.formatAmount(subTotal, round)+"");
				// Column 10 receives the count times the column 9 price; it is shown but not added
				// to the totals.
				orderText[i][10].setText(DbUtil.formatAmount(t, round)+"");
				
				//一般部分
				totalWithTax = DbUtil.addPrecise(totalWithTax, subTotal, round);
			}
		}
		
		//銷售額
		double totalProduct;
		//應稅外加
		if (taxType.equals("應稅外加"))
		{
			// Tax added on top: with a line total of 1000 and a rate of 0.05, the tax is 50 and
			// the taxed total is 1050.
			totalProduct = totalWithTax;
			taxAmount = (int)Math.round(DbUtil.multiplyPrecise(totalWithTax, taxRate, 1));
			totalWithTax = totalProduct + taxAmount;
		}//應稅內含
		else if (taxType.equals("應稅內含"))
		{
			// Tax included: a total of 1050 at 0.05 gives 1050/1.05*0.05 = 50, which leaves 1000
			// as the sales amount.
			taxAmount = (int)Math.round(DbUtil.multiplyPrecise(totalWithTax / (taxRate+1), taxRate, 1));
			totalProduct = totalWithTax - taxAmount;
		}
		else
		{
			// Any other tax type has no tax, and the line total is the sales amount.
			totalProduct = totalWithTax;
			taxAmount = 0;
		}
		
		// The taxed total before fees goes to row 16. The fees are then added for row 21, so 1050
		// plus 30 in fees gives 1080.
		double totalTax = totalWithTax;
		
		//合計
		//含稅-其它費用
		totalWithTax = DbUtil.addPrecise(totalWithTax, yfAmount1+yfAmount2+yfAmount3+yfAmount4, round);
		fmTxt[14][2].setText(DbUtil.formatAmount(totalProduct, round));
		// Tax is always a whole number and is formatted with no decimals.
		fmTxt[15][2].setText(DbUtil.formatAmount(taxAmount, 0));
		fmTxt[16][2].setText(DbUtil.formatAmount(totalTax, round));
		fmTxt[21][2].setText(DbUtil.formatAmount(totalWithTax, round));
	}//recalcTotals
	
	
	//建立有效欄位列表
	static public Vector visibleColumns(Vector fm)
	{
		// Keeps only entries with a primary key name in slot 7, as {name, type, decimals, fm
		// index, display column}. The display column counts one per entry plus one extra after an
		// entry with a reference, so with A (key), B (reference) and C (key) the display columns
		// are 0 and 3.
		Vector validFields = new Vector();
		int no = 0;
		for (int i=0; i<fm.size(); i++)
		{
			if (((String[])fm.get(i))[7].length() > 0)
				validFields.addElement(new String[] {((String[])fm.get(i))[1],
						 ((String[])fm.get(i))[3], ((String[])fm.get(i))[5],
						 String.valueOf(i), String.valueOf(no)});
			// Counting runs for every entry, kept or not, so the number matches the column
			// position in rows that include joined values.
			no++;
			String refStr = ((String[])fm.get(i))[13];
			if (refStr.length() > 0)  no++;
		}
		return validFields;
	}
	//返回欄位序號
	static public int indexOfColumn(Vector fm, String colName)
	{
		// Returns the first entry whose name in slot 1 equals colName, or -1 when none does.
		int idx = -1;
		for (int i=0; i<fm.size(); i++)
		{
			if (((String[])fm.get(i))[1].equals(colName))  { idx = i; break; }
		}
		return idx;
	}
	//查詢單值
	static public String lookupColumn(Connection con, String fm, String no)
	{
		String result = "";
		// There are three outcomes: an empty string for an empty or short spec or an error, null
		// when the key has no row, and otherwise the value.
		if (fm.length() == 0)  return "";
		Statement statement = null;
		try {
			statement = con.createStatement();
			// The spec is table,key column,value column, and the key is quoted with single quotes
			// doubled.
			String spit[] = fm.replace(",", "@").split("@");
			if (spit.length >= 3)
			{
				String table = spit[0];
				String column0 = spit[1];
				String column1 = spit[2];
				
				ResultSet rs = statement.executeQuery("select "+column1+" from "+table+" where "+column0+"='"+String.valueOf(no).replace("'", "''")+"'");
				if (rs.next())  result = rs.getString(1);
				else 			result = null;
				rs.close();
			}
		}
		catch(Exception e) { System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e); }
		finally { try {  statement.close(); } catch (Exception e) {} }
		return result;
	}
	
	//參考欄位之序號列表
	static public String buildSeqIndexList(Vector fm)
	{
		String idxList = "";
		// Starting at minus seq's index makes the counter give positions relative to seq, plus one
		// extra per reference. The result lists the positions of joined columns, each with a
		// leading comma: seq at index 1 and a reference on index 3 give ,3, the same number
		// saveDetailRows stores as @3@.
		int seq = -indexOfColumn(fm, "seq");
		for (int i=0; i<fm.size(); i++)
		{
			seq++;
			String reference = ((String[])fm.get(i))[13];
			if (reference.length() > 0)
			{
				idxList += ","+seq;
				seq++;
			}
		}
		return idxList;
	}
	//查詢所有可操作欄位資料
	static public Vector readColumnDefs(Connection con, String tableName, String[] cmds)
	{
		Vector columns = new Vector();
		try {
			DatabaseMetaData metadata = con.getMetaData();
			//取得主鍵
			ResultSet rs = metadata.getPrimaryKeys(null, null, tableName);
			String primary = "@";
			while (rs.next())
			{
				String column_name = rs.getString("COLUMN_NAME");
				primary += "@"+column_name+"@";
			}
			rs.close();
			
			//限制下可得結構
			String sql = "SELECT * FROM "+tableName+" limit 1";
			// One row is enough to obtain the column metadata.
			Statement stmt = con.createStatement();
			ResultSet rs1 = stmt.executeQuery(sql);
			ResultSetMetaData metaData = rs1.getMetaData();
			int column_count = metaData.getColumnCount();
			//關閉結果集
			rs1.close();
			
			//新增
			for (int i=0; i<column_count; i++)
			{
				//欄位名稱
				String columnName = metaData.getColumnName(i+1);
				String joindb = "";
				//顯示標題
				String title = "";
				//格式
				String format = "";
				//選項
				String useCmd = "";
				String sqlMdb = "";
				//引用數據
				String sqlMdba = "";
				String sqlMdb1 = "";
				String sqlMdbb = "";
				
				// cmds needs an entry for each table column, in order. A short array throws inside
				// the loop, and the catch returns the columns built so far.
				if (cmds[i].contains("|"))
				{
					// Each delimited part is the text between the first pair of its delimiter:
					// '倉庫%(r)(m)|A,B|' splits on bars into ['倉庫%(r)(m)', 'A,B'], so the options
					// are A,B.
					String sp2[] = cmds[i].replace("|", "@").split("@");
					if (sp2.length >= 2)  useCmd = sp2[1];
				}
				
				if (cmds[i].contains("^"))
				{
					String sp3[] = cmds[i].replace("^", "@").split("@");
					if (sp3.length >= 2)  sqlMdb = sp3[1];
				}
				
				if (cmds[i].contains("#"))
				{
					String sp1[] = cmds[i].replace("#", "@").split("@");
					if (sp1.length >= 2)  joindb = sp1[1];
				}
				
				// The title is everything before the first %.
				if (cmds[i].contains("%"))
				{
					String sp0[] = cmds[i].replace("%", "@").split("@");
					if (sp0.length > 0)  title = sp0[0];
				}
				if (cmds[i].contains("*"))
				{
					String sp4[] = cmds[i].replace("*", "@").split("@");
					if (sp4.length >= 2)  sqlMdba = sp4[1];
				}
				if (cmds[i].contains("$"))
				{
					String sp5[] = cmds[i].replace("$", "@").split("@");
					if (sp5.length >= 2)  sqlMdb1 = sp5[1];
				}
				if (cmds[i].contains("!"))
				{
					String sp6[] = cmds[i].replace("!", "@").split("@");
					if (sp6.length >= 2)  sqlMdbb = sp6[1];
				}
				//取得型態
				String type = metaData.getColumnTypeName(i+1);
				//取得宣告長度
				int type_len = metaData.getPrecision(i+1);
				//取得小數點位數
				int type_scale = metaData.getScale(i+1);
				//調整型態
				if (type.indexOf("char") >= 0)  type = "varchar";
				//小數位數
				int dp = type_scale;
				//格式化類型
				format = "";
				// Only the first matching format flag counts, checked in this order, so (u) wins
				// over (d) when both appear.
				if (cmds[i].contains("(u)"))  format = "u";
				else if (cmds[i].contains("(l)"))  format = "l";
				else if (cmds[i].contains("(i)"))  format = "i";
				else if (cmds[i].contains("(d)"))  format = "d";
				else if (cmds[i].contains("(I)"))  format = "I";
				else if (cmds[i].contains("(D)"))  format = "D";
				else if (cmds[i].contains("(s)"))  format = "s";
				else if (cmds[i].contains("(t)"))  format = "t";
				else if (cmds[i].contains("(T)"))  format = "T";
				else if (cmds[i].contains("(c)"))  format = "c";
				//顯示必填註記
				String rFlag = "";
				//顯示紅色提示
				String xFlag = "";
				//顯示鍵
				String mFlag = "";
				//套印
				String pFlag = "";
				
				//顯示必填註記
				if (cmds[i].contains("(r)"))  rFlag = "y";
				//顯示紅色提示
				if (cmds[i].contains("(x)"))  xFlag = "x";
				//顯示鍵
				if (cmds[i].contains("(m)"))  mFlag = "y";
				//套印
				if (cmds[i].contains("(p)"))  pFlag = "y";
				
				//數值型態調整小數點位數
				if (type.contains("float") || type.contains("num"))
				{
					// For float and num types, a (0) to (6) flag overrides the scale the database
					// reports; all other types keep the reported scale.
					if (cmds[i].contains("(0)"))  dp = 0;
					else if (cmds[i].contains("(1)"))  dp = 1;
					else if (cmds[i].contains("(2)"))  dp = 2;
					else if (cmds[i].contains("(3)"))  dp = 3;
					else if (cmds[i].contains("(4)"))  dp = 4;
					else if (cmds[i].contains("(5)"))  dp = 5;
					else if (cmds[i].contains("(6)"))  dp = 6;
				}
				// Entry layout: 0 join name, 1 column name, 2 title, 3 type, 4 precision, 5
				// decimals, 6 format, 7 the column name if it is a primary key and otherwise
				// empty, 8 r flag, 9 x flag, 10 m flag, 11 options, 12 ^ part, 13 * reference, 14
				// $ part, 15 p flag, 16 ! part.
				columns.addElement(new String[] { joindb, columnName, title, type, String.valueOf(type_len),
						 							dp==0?"0":String.valueOf(dp), format, primary.contains("@"+columnName+"@")?columnName:"", rFlag, xFlag, 
						 							mFlag, useCmd, sqlMdb, sqlMdba, sqlMdb1, pFlag, sqlMdbb });
			}
		}
		catch(Exception e)
		{
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+tableName+" "+e);
		}
		return columns;
	}
	//返回表格欄位值
	static public String cellTextByName(Vector fm, String colName, Table fmTable, int rowNo)
	{
		String result = "";
		int no = -1;
		for (int i=0; i<fm.size(); i++)
		{
			if (((String[])fm.get(i))[1].equals(colName))  { no = i; break; }
		}
		// fmTable has one row per fm entry, so the entry index is used as the row number, and
		// column 2 holds that row's value.
		if (no >= 0 && no < fmTable.getItemCount())  result = fmTable.getItems()[no].getText(2);
		
		return result;
	}
	//檢查有無資料
	public static boolean validateRequired(Shell parent, String formKey, Vector fm, Table fmTable)
	{
		//取得必須限制編輯欄位 索引值
		Vector ct = BomUtil.getFrozenColumns(formKey);
		//不限制
		if (ct.size() == 0)  return true;
		boolean result = true;
		String name = "";
		String value = "";
		// The first int[] from BomUtil.getFrozenColumns lists table rows. A listed row fails when
		// its text is non-blank and not zero for numeric types, or non-blank at all for other
		// types: an int value of 0 passes, while 3 fails.
		for (int k=0; k<((int[])ct.get(0)).length; k++)
		{
			int cno = ((int[])ct.get(0))[k];
			if (fmTable.getItems()[cno].getText(2).trim().length() > 0)
			{
				name = fmTable.getItems()[cno].getText(1);
				value = fmTable.getItems()[cno].getText(2);
				String colType = ((String[])fm.get(cno))[3];
				if (colType.contains("int"))
				{
					if (Integer.valueOf(value) != 0)  { result = false; break; }
				}
				else if (colType.contains("num"))
				{
					if (Double.valueOf(value) != 0)  { result = false; break; }
				}
				else if (colType.contains("float"))
				{
					if (Double.valueOf(value) != 0)  { result = false; break; }
				}
				else { result = false; break; }
			}
		}
		// The box names the first field that failed, together with its value.
		if (!result)
		{
			MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
			msgbox.setText("");
			msgbox.setMessage("限制編輯\n\n欄位名稱 : "+name+"\n\n欄位資料 : "+value+"\n\n已有資料!!\n\n");
			msgbox.open();
		}
		return result;
	}
	
	public static boolean validateField(Shell parent, String col, String value, boolean queryMsg, boolean exitOnError)
	{
		// A blank value skips every check and returns the opposite of exitOnError.
		if (value.length() == 0)
		{
			//離開欄位
			if (!exitOnError)  return true;
			else		  	   return false;
		}
		boolean result = true;
		
		// Columns are recognised by exact name and checked with a DbUtil validator, and unknown
		// names pass. Each failure shows one error box and returns false.
		if (col.equals("uid"))//統一編號
		{
			if (!DbUtil.isValidUniformNumber(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("統一編號 "+value+" 檢核碼錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("tran_time") || col.equals("void_time"))//日期時間
		{
			if (!DbUtil.isValidDateTime(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("日期時間 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("month"))//交易月份
		{
			if (!DbUtil.isValidYearMonth(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("月份 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("account_month"))//帳款月份
		{
			if (!DbUtil.isValidYearMonth(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("帳款月份 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("date"))//日期
		{
			if (!DbUtil.isValidDate(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息"); 
				msgbox.setMessage("日期 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("date_tw"))//民國日期
		{
			// date_tw goes through the same isValidDate check as date.
			if (!DbUtil.isValidDate(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息"); 
				msgbox.setMessage("日期 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("time_short"))//時間短格式
		{
			// The short form has no seconds, so :00 is appended and 08:30 is checked as 08:30:00.
			if (!DbUtil.isValidTime(value+":00"))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息"); 
				msgbox.setMessage("時間 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("time"))//時間
		{
			if (!DbUtil.isValidTime(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息"); 
				msgbox.setMessage("日期 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("station_id"))//公司代碼
		{
			if (!DbUtil.isKnownStation(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("公司代碼 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("invoice"))//發票號碼
		{
			if (!DbUtil.isValidIdNumber(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("發票號碼 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		else if (col.equals("dot"))//生產週期 
		{
			if (!DbUtil.isValidWeekCode(value))
			{
				MessageBox msgbox = new MessageBox (parent, SWT.OK | SWT.ICON_ERROR );
				msgbox.setText("提示訊息");
				msgbox.setMessage("生產週期 "+value+" 檢查錯誤!!\n");
				msgbox.open();
				result = false;
			}
		}
		
		return result;
	}
	
	//依索引建立輸入欄位
	static public Vector buildSelectedRows(Vector fm, int idx[], String name1[], String name2[], boolean b[])
			{
		// Only the first two positions are built, so all four arrays need at least two elements;
		// an index past the end of fm is skipped.
		Vector key = new Vector();
		for (int k=0; k<2; k++)
		{			
			if (idx[k] >= fm.size())   continue;
			String showFlag = "";
			if (b[k])  		showFlag = "y";
			else  	                     				        showFlag = "";
			String xor = name2[k];
			// An empty name1 entry falls back to the fm title.
			String title = name1[k].length()==0?((String[])fm.get(idx[k]))[2]:name1[k];

			// Same 13-slot layout as buildKeyFilter, except that slot 12 holds the position k
			// rather than the fm index.
			key.addElement(new String[] {((String[])fm.get(idx[k]))[0], ((String[])fm.get(idx[k]))[1], 
					title, ((String[])fm.get(idx[k]))[3],
					((String[])fm.get(idx[k]))[4], ((String[])fm.get(idx[k]))[5], 
					((String[])fm.get(idx[k]))[6], showFlag, xor, "",
					((String[])fm.get(idx[k]))[7], ((String[])fm.get(idx[k]))[11], String.valueOf(k)});
		}
		return key;
			}
	//依據檔案狀態決定欄位的顯示
	public static Vector markEnabledRows(Vector table, Vector extra)
	{
		Vector tabel = new Vector();

		for (int i=0; i<table.size(); i++)
		{
			// Keeps entries whose slot 8 is y in either case; in readColumnDefs entries that slot
			// is the (r) flag.
			if (((String[])table.get(i))[8].toLowerCase().equals("y"))
			{
				String showFlag = "";
				String xor = "";
				String pando = "";
				if (extra != null)
				{
					// extra rows are {column name, operator, value}. When several rows match, the
					// last one wins, because the loop does not stop at a match.
					for (int j=0; j<extra.size(); j++)
					{
						String col = ((String[])extra.get(j))[0];
						if (col.equals(((String[])table.get(i))[1]))
						{
							showFlag = "y";
							xor = ((String[])extra.get(j))[1];
							pando = ((String[])extra.get(j))[2];
						}
					}
				}
				// The show flag, operator and value appear twice, in slots 7 to 9 and again in
				// slots 10 to 12.
				tabel.addElement(new String[] { ((String[])table.get(i))[0], ((String[])table.get(i))[1], 
												((String[])table.get(i))[2], ((String[])table.get(i))[3],
												((String[])table.get(i))[4], ((String[])table.get(i))[5],
												((String[])table.get(i))[6], showFlag, xor, pando, showFlag,
												xor, pando});
			}
		}
		return tabel;
	}
	//組合範圍字串
	static public String buildRangeWhere(String table, Vector fm)
	{
		// fm here uses slot 10 as the range flag, with slots 11 and 12 as the bounds.
		String condStr = "";
		for (int i=0; i<fm.size(); i++)
		{
			String col = ((String[])fm.get(i))[1];
			String isRange = ((String[])fm.get(i))[10];
			String minVal = ((String[])fm.get(i))[11];
			String maxVal = ((String[])fm.get(i))[12];
			if (isRange.toLowerCase().equals("y"))
			{
				minVal = minVal.replace("'", "''");
				maxVal = maxVal.replace("'", "''");
				// Both bounds give an inclusive range compared as quoted text, and a single bound
				// gives equality: min A and max M on code give (t.code>='A' and t.code<='M').
				if (minVal.length() > 0 && maxVal.length() > 0)
				{//兩個都有資料
					condStr += "("+table+"."+col+">='"+minVal+"' and "+table+"."+col+"<='"+maxVal+"') and ";
				}
				else if (minVal.length() > 0 && maxVal.length() == 0)
				{//只有最小值
					condStr += "("+table+"."+col+"='"+minVal+"') and ";
				}
				else if (minVal.length() == 0 && maxVal.length() > 0)
				{//只有最大值
					condStr += "("+table+"."+col+"='"+maxVal+"') and ";
				}
			}
		}
		// Cutting 4 characters removes the final 'and '; when there are no ranges the result is an
		// empty string.
		if (condStr.length() >= 4)
		{
			return condStr.substring(0, condStr.length()-4);
		}
		else  return "";
	}
	//挑出指定索引值
	static public Vector pickRowsByIndex(Vector fm, int idx[])
	{
		Vector key1 = new Vector();
		
		// A null index array gives an empty vector, and indexes past the end of fm are skipped.
		if (idx == null)  return key1;
		
		for (int i=0; i<idx.length; i++)
		{
			int ii = idx[i];
			if (ii >= fm.size())  continue;
			// Rows carry show flag N, operator = and an empty value, so queryFirstMatch skips them
			// until the show flag becomes y and a value is set.
			key1.addElement(new String[] {((String[])fm.get(ii))[0], ((String[])fm.get(ii))[1], 
											((String[])fm.get(ii))[2], ((String[])fm.get(ii))[3],
											((String[])fm.get(ii))[4], ((String[])fm.get(ii))[5], 
											((String[])fm.get(ii))[6], "N", "=", ""});
		}
		return key1;
	}
	//回傳第一筆相符資料
	static public Vector queryFirstMatch(Connection con, String table, Vector fm, Vector key)
	{
		Vector tagValue = new Vector();
		//查詢條件
		String sql = "";
		for (int i=0; i<key.size(); i++)
		{
			String columnName = ((String[])key.get(i))[1];
			String columnType = ((String[])key.get(i))[3];
			String showFlag = ((String[])key.get(i))[7];
			String columnOpr = ((String[])key.get(i))[8];
			String columnVal = ((String[])key.get(i))[9];
			
			// Only rows shown as y and holding a value take part; all others add nothing.
			if (!(showFlag.toLowerCase().equals("y") && columnVal.length() > 0))  continue;
			
			if (columnType.contains("int") || columnType.contains("num") || columnType.contains("float"))
			{
				// A numeric value that does not parse ends the search with an empty vector,
				// without running a query.
				try { columnVal = numericLiteral(columnVal); }
				catch (NumberFormatException e) { return tagValue; }
				// Operators: = for equal, % for contains (numbers are cast to varchar first), <
				// and > for strict bounds, ≦ and ≧ for inclusive bounds, and ≠ for not equal. Any
				// other operator adds no condition.
				if (columnOpr.equals("="))  sql += "("+table+"."+columnName+"="+columnVal+") and ";
				else if (columnOpr.equals("%"))  sql += "(cast("+table+"."+columnName+" as varchar) like '%"+columnVal+"%' ) and ";
				else if (columnOpr.equals("<"))  sql += "("+table+"."+columnName+"<"+columnVal+") and ";
				else if (columnOpr.equals("\u2266"))  sql += "("+table+"."+columnName+"<="+columnVal+") and ";
				else if (columnOpr.equals(">"))  sql += "("+table+"."+columnName+">"+columnVal+") and ";
				else if (columnOpr.equals("\u2267"))  sql += "("+table+"."+columnName+">="+columnVal+") and ";
				else if (columnOpr.equals("\u2260"))  sql += "("+table+"."+columnName+"<>"+columnVal+") and ";
			}
			else {
				columnVal = columnVal.replace("'", "''");
				if (columnOpr.equals("="))  sql += "("+table+"."+columnName+"='"+columnVal+"') and ";
				else if (columnOpr.equals("%"))  sql += "("+table+"."+columnName+" like '%"+columnVal+"%' ) and ";
				else if (columnOpr.equals("<"))  sql += "("+table+"."+columnName+"<'"+columnVal+"') and ";
				else if (columnOpr.equals("\u2266"))  sql += "("+table+"."+columnName+"<='"+columnVal+"') and ";
				else if (columnOpr.equals(">"))  sql += "("+table+"."+columnName+">'"+columnVal+"') and ";
				else if (columnOpr.equals("\u2267"))  sql += "("+table+"."+columnName+">='"+columnVal+"') and ";
				else if (columnOpr.equals("\u2260"))  sql += "("+table+"."+columnName+"<>'"+columnVal+"') and ";
			}
		}
		// With no conditions nothing is queried, and an empty vector is returned.
		if (sql.length() >= 4)  sql = sql.substring(0, sql.length()-4);
		else 					return tagValue;
		
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			Vector fmCond = visibleColumns(fm);
			
			String odbyStr = " order by ";
			for (int i=0; i<fmCond.size(); i++)
			{
				String colName = ((String[])fmCond.get(i))[0];
				odbyStr += colName+",";
			}
			if (odbyStr.endsWith(","))  odbyStr = odbyStr.substring(0, odbyStr.length()-1);
			
			// Sorts by the key columns and takes a single row. Values are read from select * at fm
			// index + 1, so fm must be in table column order.
			ResultSet rs2 = stmt.executeQuery("select * from "+table+" where "+sql+odbyStr+" limit 1");
			if (rs2.next())
			{
				// Returns that row's key values in visibleColumns order, formatted by type; the
				// vector is empty when nothing matches.
				for (int j=0; j<fmCond.size(); j++)
				{
					String columnType = ((String[])fmCond.get(j))[1];
					int form = Integer.valueOf(((String[])fmCond.get(j))[2]);
					int jj = Integer.valueOf(((String[])fmCond.get(j))[3]);
					String columnVal = "";
					
					if (columnType.contains("float"))  		columnVal = DbUtil.formatAmount(rs2.getDouble(jj+1), form);
					else if (columnType.contains("num"))  	columnVal = DbUtil.formatAmount(rs2.getDouble(jj+1), form);
					else if (columnType.contains("int"))    columnVal = rs2.getInt(jj+1)+"";
					else   								    columnVal = rs2.getString(jj+1);
					tagValue.addElement(columnVal);
				}
			}
			rs2.close();
		}
		catch(Exception e) { System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e); }
		finally { try {  stmt.close(); } catch (Exception e) {} }
		return tagValue;
	}
	//回傳表格單筆內容 - 資料向量
	static public Vector rowValuesAt(Vector fm, Vector tableValue, int rowNo)
	{
		Vector valueTag = visibleColumns(fm);
		Vector tagValue = new Vector();
		
		// Starts with one blank per key column, so an empty tableValue still gives the right size.
		// Otherwise row rowNo is read at each key's display column.
		for (int i=0; i<valueTag.size(); i++)  tagValue.addElement("");
		if (tableValue.size() > 0)
		{
			//顯示欄位值
			for (int i=0; i<valueTag.size(); i++)
			{
				int fieldNo = Integer.valueOf(((String[])valueTag.get(i))[4]);
				String columningName = ((String[])tableValue.get(rowNo))[fieldNo];
				tagValue.set(i, columningName);
			}
		}
		return tagValue;
	}
	//回傳表格單筆內容 - 表格物件
	static public Vector tableRowValues(Vector fm, Table fmTable, int no)
	{
		Vector tagValue = new Vector();
		//取出有效欄位
		Vector fmCond = visibleColumns(fm);
		
		for (int i=0; i<fmCond.size(); i++)
		{
			// An out-of-range row number yields the same count of blanks rather than failing.
			if (no >= 0 && no<fmTable.getItemCount())
			{
				int ii = Integer.valueOf(((String[])fmCond.get(i))[4]);
				tagValue.addElement(fmTable.getItems()[no].getText(ii));
			}
			else  tagValue.addElement("");
		}
		return tagValue;
	}
	//比對表格列與鍵值是否相同
	static public boolean rowMatchesTable(Vector fm, Vector tagValue, Table fmTable, int rowNo)
	{
		//取出有效欄位
		Vector fmCond = visibleColumns(fm);
		// A null or wrong-sized key list never matches; otherwise every key display column of the
		// row must equal the corresponding value.
		if (tagValue == null || tagValue.size() != fmCond.size())  return false;
		
		for (int i=0; i<fmCond.size(); i++)
		{
			int ii = Integer.valueOf(((String[])fmCond.get(i))[4]);
			if (!(fmTable.getItems()[rowNo].getText(ii).equals((String)tagValue.get(i))))
				return false;
		}
		return true;
	}
}
