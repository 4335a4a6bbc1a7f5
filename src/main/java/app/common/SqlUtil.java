/*
 * Static helpers that build parameterized SQL text, run small lookups and inserts over JDBC, sort
 * table rows and load SWT images. loadColumnDefinitions turns a table's JDBC metadata and a
 * caption array into String[8] rows. The buildInsertSql, buildKeyedInsertSql, buildUpdateSql and
 * buildDeleteSql builders read index 1 of each row as the column name and treat a non-empty index
 * 7 as a primary-key column. buildInsertFromTable and buildUpdateFromTable read the metadata
 * themselves and ask getServerEncoding whether text parameters need a big5 convert() wrapper. Most
 * database failures are printed to stderr and swallowed, so callers get an empty or default result
 * instead of an exception.
 */
package app.common;

import app.editor.DbUtil;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Collections;
import java.util.Vector;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class SqlUtil
{
	/**
	 * Runs "show server_encoding" and returns "BIG5" only when the reported name starts with SQL,
	 * as SQL_ASCII does; every other answer, and any failure, yields "UTF8". Callers only test the
	 * result for "BIG5".
	 */
	private static String getServerEncoding(Connection con)
	{
		String s_encoding = "UTF8";			// default encoding, equal to unicode
		Statement stmt=null;

		try {
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("show server_encoding");
			if (rs.next()) {
				String dummy1 = rs.getString(1).toUpperCase();
				if (dummy1.startsWith("UTF") || dummy1.startsWith("UNICODE"))
		    		s_encoding = "UTF8";
		    	else if (dummy1.startsWith("SQL"))
		    		s_encoding = "BIG5";
			}
			rs.close();
		}
		catch(Exception e) {
		}
		finally {
			// stmt is still null if createStatement threw; the resulting exception is absorbed by
			// the empty catch.
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return s_encoding;
	}
	
	/**
	 * Returns true when JDBC metadata lists at least one TABLE of this name. The "%" schema
	 * pattern matches any schema, so a table in any schema counts. A null connection or any error
	 * yields false.
	 */
	public static boolean tableExists(Connection con, String tableName) {
		boolean rc = false;

		if (con == null)
			return false;

		try {
			DatabaseMetaData mt = con.getMetaData();
			ResultSet rs = mt.getTables(null, "%", tableName, new String [] {"TABLE"} );
			if (rs.next()) {
				rc = true;
			}
			rs.close();
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+tableName+" "+e);
		}

		return rc;
	}

	/**
	 * Emits one column name and one ? per row, in vector order, so values must be bound in the
	 * same order. For example, rows named a and b on table t give "insert into t (a,b) values
	 * (?,?)".
	 */
	synchronized public static String buildInsertSql(Vector<String[]> vt, String tableName) {
		String dummy1 = "insert into "+tableName+" (";
		String dummy2 = "(";

		for (int i=0; i<vt.size(); i++) {
			String[] col = vt.get(i);
			String sname = col[1];

			dummy1 += sname + ",";
			dummy2 += "?,";
		}

		if (dummy1.endsWith(",")) dummy1 = dummy1.substring(0, dummy1.length()-1)+")";
		if (dummy2.endsWith(",")) dummy2 = dummy2.substring(0, dummy2.length()-1)+")";

		return (dummy1+" values "+dummy2);
	}

	/**
	 * Same as buildInsertSql, but skips every row whose index 7 is empty, so only key columns are
	 * listed and bound.
	 */
	public static String buildKeyedInsertSql(Vector<String[]> vt, String tableName) {
		String dummy1 = "insert into "+tableName+" (";
		String dummy2 = "(";

		for (int i=0; i<vt.size(); i++) {
			if (vt.get(i)[7].length() <= 0)
				continue;

			String[] col = vt.get(i);
			String sname = col[1];

			dummy1 += sname + ",";
			dummy2 += "?,";
		}

		if (dummy1.endsWith(",")) dummy1 = dummy1.substring(0, dummy1.length()-1)+")";
		if (dummy2.endsWith(",")) dummy2 = dummy2.substring(0, dummy2.length()-1)+")";

		return (dummy1+" values "+dummy2);
	}

	/**
	 * Every row goes into the set list, and key rows are also added to the where list. Parameters
	 * are therefore bound set-first, then keys, each in vector order. For example, rows id (key)
	 * and name give "update t set id=?,name=? where id=?", which takes three parameters.
	 */
	public static String buildUpdateSql(Vector<String[]> vt, String tableName) {
		String dummy1 = "update "+tableName+" set ";
		String dummy2 = " where ";

		for (int i=0; i<vt.size(); i++) {
			String[] col = vt.get(i);
			String sname = col[1];

			dummy1 += sname+"=?,";
			if (vt.get(i)[7].length() > 0)
				dummy2 += sname+"=? and ";
		}

		if (dummy1.endsWith(",")) dummy1 = dummy1.substring(0, dummy1.length()-1);
		// Removes the trailing "and " (four characters) left by the last key column.
		if (dummy2.endsWith("and ")) dummy2 = dummy2.substring(0, dummy2.length()-4);

		return (dummy1+dummy2);
	}

	/**
	 * The where clause holds only key rows, so with keys id and code the result is "delete from t
	 * where id=? and code=?".
	 */
	public static String buildDeleteSql(Vector<String[]> vt, String tableName) {
		String dummy1 = "delete from "+tableName+" where ";

		for (int i=0; i<vt.size(); i++) {
			String[] col = vt.get(i);
			String sname = col[1];

			if (vt.get(i)[7].length() > 0)
				dummy1 += sname+"=? and ";
		}

		if (dummy1.endsWith("and ")) dummy1 = dummy1.substring(0, dummy1.length()-4);

		return (dummy1);
	}

	/**
	 * oscId is indexed by column position and needs an entry for every column in the table. Result
	 * rows hold: [0] the text after '#', [1] the column name, [2] the caption, [3] the type name,
	 * [4] the precision, [5] the scale, [6] a format letter and [7] the column name if it is a
	 * key, else empty. If an error occurs, the rows built so far are returned.
	 */
	public static Vector<String[]> loadColumnDefinitions(Connection con, String tableName, String[] oscId) {
		Vector<String[]> vt = new Vector<String[]>();

		try {
			DatabaseMetaData mt = con.getMetaData();

			// collect primary key column names, each wrapped in '@'
			String pkeyString = "@";
			// With keys id and code the string becomes "@@id@@code@". The test at the end looks
			// for "@name@", so only whole names match: "@id@" is not found inside "@@pid@".
			ResultSet rspk = mt.getPrimaryKeys(null, null, tableName);
			while (rspk.next()) {
				String pkeyName = rspk.getString("COLUMN_NAME");
				pkeyString += "@"+pkeyName+"@";
			}
			rspk.close();

			// "limit 1" keeps the query small because only the result metadata is used, not the
			// rows.
			ResultSet rs = con.createStatement().executeQuery("SELECT * FROM "+tableName+" limit 1");
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			rs.close();

			for (int i=0; i<count; i++) {
				String lc_ename = meta.getColumnName(i+1);
				String lc_cname = "";
				String lc_osc = "";
				String vchar = "";
				int lc_length = 0;
				int lc_precision = 0;
				String format = "";

				// an entry may hold "caption#osc"
				if (oscId[i].contains("#")) {
					String dummy = oscId[i];
					// For "Name#X" the caption is "Name" and osc is "X". split drops trailing
					// empty strings, so "Name#" leaves osc empty.
					String parts[] = dummy.split("#");
					if (parts.length > 0)
						lc_cname = parts[0];
					if (parts.length >= 2)
						lc_osc = parts[1];
				}
				else {
					lc_cname = oscId[i];
				}

				vchar = meta.getColumnTypeName(i+1);			// get type
				lc_length = meta.getPrecision(i+1);				// get precision
				lc_precision = meta.getScale(i+1);				// get scale

				// The case-sensitive test maps every type name containing "char", such as bpchar
				// or varchar, to "varchar".
				if (vchar.indexOf("char") >= 0)
					vchar = "varchar";

				if (vchar.startsWith("timestamp") || vchar.equals("date"))
		  		lc_precision = 0;

				// These per-table overrides set the type to "numeric", which the
				// smallint/double/float rule below does not match, so they survive it. A caption
				// marker can still replace their format.
				if (tableName.equals("product")) {
					if (lc_ename.equals("price")) {
						vchar = "numeric";
						lc_precision = 1;
						format = "d";
					}
					else if (lc_ename.equals("cost")) {
						vchar = "numeric";
						lc_precision = 5;
						format = "d";
					}
				}

				if (tableName.equals("adj_price")) {
					if (lc_ename.equals("price")) {
						vchar = "numeric";
						lc_precision = 1;
						format = "d";
					}
				}

				if (tableName.equals("set_islanddisc")) {
					if (lc_ename.equals("setvalue")) {
						vchar = "numeric";
						lc_precision = 1;
						format = "D";
					}
				}

				// A double column reported as double precision becomes "int" with length 8, scale
				// 0 and format i.
				if (vchar.startsWith("smallint") || vchar.startsWith("double") || vchar.contains("float")) {
					vchar = "int";
					lc_length = 8;
					lc_precision = 0;
					format = "i";
				}

				// Only the first marker found, in this order, is applied and stripped. For
				// example, "Code(u)" gives caption "Code" and format u. The marker overrides any
				// format chosen from the type. contains is case-sensitive, so (i) and (I) are
				// distinct markers.
				if (lc_cname.contains("(upper)") || lc_cname.contains("(u)")) {
					format = "u";
					lc_cname = lc_cname.replace("(upper)", "");
					lc_cname = lc_cname.replace("(u)", "");
				}
				else if (lc_cname.contains("(lower)") || lc_cname.contains("(l)")) {
					format = "l";
					lc_cname = lc_cname.replace("(lower)", "");
					lc_cname = lc_cname.replace("(l)", "");
				}
				else if (lc_cname.contains("(i)")) {
					format = "i";
					lc_cname = lc_cname.replace("(i)", "");
				}
				else if (lc_cname.contains("(d)")) {
					format = "d";
					lc_cname = lc_cname.replace("(d)", "");
				}
				else if (lc_cname.contains("(I)")) {
					format = "I";
					lc_cname = lc_cname.replace("(I)", "");
				}
				else if (lc_cname.contains("(D)")) {
					format = "D";
					lc_cname = lc_cname.replace("(D)", "");
				}
				else if (lc_cname.contains("(t)")) {
					format = "t";
					lc_cname = lc_cname.replace("(t)", "");
				}

				String[] col = new String[8];
				col[0] = lc_osc;
				col[1] = lc_ename;
				col[2] = lc_cname;
				col[3] = vchar;
				col[4] = lc_length+"";
				col[5] = lc_precision != 0 ? String.valueOf(lc_precision) : "0";
				col[6] = format;
				col[7] = pkeyString.contains("@"+lc_ename+"@") ? lc_ename : "";

				vt.addElement(col);
			}
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		}

		return vt;
	}

	/**
	 * Lists all columns in table order, with one placeholder each. When the server reports BIG5,
	 * columns whose type name contains "char" get convert(?,'unicode','big5') instead of a plain
	 * ?. Returns "" on error.
	 */
	public static String buildInsertFromTable(Connection con, String tableName) {
		String rc = "";

		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT * FROM "+tableName+" limit 1");
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			rs.close();

			String s_encoding = getServerEncoding(con);

			String strS = "insert into "+tableName+" (";
			String strV = "(";

			for (int i=1; i<=count; i++) {
				String lc_ename = meta.getColumnName(i);
				String vchar = meta.getColumnTypeName(i);

				if (i == count) strS += lc_ename+")";
				else strS += lc_ename+",";

				if (vchar.indexOf("char") >= 0) {
					if (s_encoding.equals("BIG5")) {
						if (i == count) strV += "convert(?,'unicode','big5'))";
						else strV += "convert(?,'unicode','big5'),";
					}
					else {
						if (i == count) strV += "?)";
						else strV += "?,";
					}
				}
				else {
					if (i == count) strV += "?)";
					else strV += "?,";
				}
			}

			rc = strS+" values "+strV;
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}

		return rc;
	}

	/**
	 * Primary-key columns go only into the where clause, and all other columns into set;
	 * parameters bind set-first, then keys. Key placeholders never get the convert wrapper.
	 */
	public static String buildUpdateFromTable(Connection con, String tableName) {
		String rc = "";

		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT * FROM "+tableName+" limit 1");
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			rs.close();

			DatabaseMetaData mt = con.getMetaData();
			ResultSet rs2 = mt.getPrimaryKeys(null, null, tableName);
			Vector<String> vt = new Vector<String>();
			while (rs2.next())
				vt.addElement(rs2.getString("COLUMN_NAME"));
			rs2.close();

			String s_encoding = getServerEncoding(con);

			String strS="update "+tableName+" set ";
			String strW=" where ";

			for (int i=1; i<=count; i++) {
				String lc_ename = meta.getColumnName(i);
				String vchar = meta.getColumnTypeName(i);

				boolean bfound = false;
				for (int j=0; j<vt.size(); j++) {
					String dummy = vt.get(j);
					if (dummy.equals(lc_ename)) {
						strW += lc_ename+"=? and ";
						bfound = true;
						break;
					}
				}

				if (bfound)
					continue;

				if (vchar.indexOf("char") >= 0) {
					if (s_encoding.equals("BIG5")) strS += lc_ename+"=convert(?,'unicode','big5'),";
					else strS += lc_ename+"=?,";
				}
				else
					strS += lc_ename+"=?,";
			}

			// A table with no non-key columns, or with no primary key, empties one part, and the
			// check below then returns "".
			if (strS.endsWith(",")) strS = strS.substring(0, strS.length()-1);
			else strS = "";
			if (strW.endsWith("and ")) strW = strW.substring(0, strW.length()-4);
			else strW = "";

			if (strS.length() > 0 && strW.length() > 0) {
				rc = strS+" "+strW;
			}
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}

		return rc;
	}

	/**
	 * Inserts one d_log row on the Xdata connection, with the message cut to its first 500
	 * characters. Under JDBC, switching auto-commit back on commits the open transaction. The
	 * finally block therefore both commits the row and restores auto-commit even if the batch
	 * fails. A null msg throws inside the try and is only printed.
	 */
	public static void writeLog(String msg) {
		try {
			PreparedStatement pstmt = DatabaseManager.getXdataConnection().prepareStatement("insert into d_log (station_id,tran_time,ip,operator_name,operator_namex,message) values (?,?,?,?,?,?)");
			pstmt.setString(1, DatabaseManager.config.currentStationId);
			pstmt.setString(2, DbUtil.clock.getDateTime());
			pstmt.setString(3, DatabaseManager.config.statusMessage);
			pstmt.setString(4, DatabaseManager.config.selectedStationId+"|"+DatabaseManager.config.selectedTaxId);
			pstmt.setString(5, DatabaseManager.config.selectedStationAddress);
			pstmt.setString(6, msg.length() >= 500 ? msg.substring(0, 500) : msg);
			pstmt.addBatch();
			DatabaseManager.getXdataConnection().setAutoCommit(false);
			try {
	  			pstmt.executeBatch();
			}
			finally {
      			DatabaseManager.getXdataConnection().setAutoCommit(true);
			}
      		pstmt.close();
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeLiteral(String value) {
		// A null argument resolves to String.valueOf(Object) and becomes the text null. For
		// example, O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The year is compared as text: "2015" and "15" are rejected, while "2016" and later pass. An
	 * empty product id also returns without touching the database.
	 */
	public static void recordProductCharge(String sAcctYear, String sPrdId) {
		if (sAcctYear.length() != 4 || sAcctYear.compareTo("2016") < 0 || sPrdId.length() == 0)
			return;

		Statement stmt = null;

		try {
			stmt = DatabaseManager.getPosConnection().createStatement();
			String dateTime = DbUtil.clock.getDateTime();

			// The existence check and the insert share the same clock value, so repeated calls
			// within one clock reading add a single row.
			ResultSet rs = stmt.executeQuery("SELECT * FROM d_prd_cjp where tran_time='"+dateTime+"' and year='"+escapeLiteral(sAcctYear)+"' and prd_id='"+escapeLiteral(sPrdId)+"'");
			boolean bfound = false;
			if (rs.next())
				bfound = true;
			rs.close();

      		if (!bfound)
      			stmt.executeUpdate("insert into d_prd_cjp (tran_time,year,prd_id) values ('"+dateTime+"','"+escapeLiteral(sAcctYear)+"','"+escapeLiteral(sPrdId)+"')");
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+(new SqlUtil().getClass().getName())+" : "+e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing unless both sAcctMonth and sCustId are non-empty; sPrdId may be empty. The
	 * three values fill cust_id, prd_cust_id and prd_id in that order.
	 */
	public static void recordProdCustCharge(String sAcctMonth, String sCustId, String sPrdId) {
		Statement stmt = null;

		try {
			stmt = DatabaseManager.getPosConnection().createStatement();
			String dateTime = DbUtil.clock.getDateTime();

			if (sAcctMonth.length() > 0 && sCustId.length() > 0) {
				ResultSet rs = stmt.executeQuery("SELECT * FROM d_prd_cust_cjp where tran_time='"+dateTime+"' and cust_id='"+escapeLiteral(sAcctMonth)+"' and prd_cust_id='"+escapeLiteral(sCustId)+"' and prd_id='"+escapeLiteral(sPrdId)+"'");
				boolean bfound = false;
				if (rs.next())
					bfound = true;
				rs.close();

	      		if (!bfound)
	      			stmt.executeUpdate("insert into d_prd_cust_cjp (tran_time,cust_id,prd_cust_id,prd_id) values ('"+dateTime+"','"+escapeLiteral(sAcctMonth)+"','"+escapeLiteral(sCustId)+"','"+escapeLiteral(sPrdId)+"')");
			}
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+(new Object() { } .getClass().getName())+" : "+e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds a d_accept_cjp row for the current clock time unless an identical one exists. Unlike
	 * the product variant, there is no input check.
	 */
	public static void recordAcceptCharge(String sStationId, String sAcctMonth, String sCustId) {
		Statement stmt = null;

		try {
			stmt = DatabaseManager.getPosConnection().createStatement();
			String dateTime = DbUtil.clock.getDateTime();

			ResultSet rs = stmt.executeQuery("SELECT * FROM d_accept_cjp where tran_time='"+dateTime+"' and station_id='"+escapeLiteral(sStationId)+"' and account_month='"+escapeLiteral(sAcctMonth)+"' and cust_id='"+escapeLiteral(sCustId)+"'");
			boolean bfound = false;
			if (rs.next())
				bfound = true;
			rs.close();

      		if (!bfound)
      			stmt.executeUpdate("insert into d_accept_cjp (tran_time,station_id,account_month,cust_id) values ('"+dateTime+"','"+escapeLiteral(sStationId)+"','"+escapeLiteral(sAcctMonth)+"','"+escapeLiteral(sCustId)+"')");
		}
		catch(Exception e) {
			System.err.println(getClassName()+"."+(new Object() { } .getClass().getName())+" : "+e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Follows the same check-then-insert pattern against d_payment_cjp, with the supplier id
	 * stored in supply_id.
	 */
	public static void recordPaymentCharge(String sStationId, String sAcctMonth, String sSupId) {
		Statement stmt = null;

		try {
			stmt = DatabaseManager.getPosConnection().createStatement();
			String dateTime = DbUtil.clock.getDateTime();

			ResultSet rs = stmt.executeQuery("SELECT * FROM d_payment_cjp where tran_time='"+dateTime+"' and station_id='"+escapeLiteral(sStationId)+"' and account_month='"+escapeLiteral(sAcctMonth)+"' and supply_id='"+escapeLiteral(sSupId)+"'");
			boolean bfound = false;
			if (rs.next())
				bfound = true;
			rs.close();

      		if (!bfound)
      			stmt.executeUpdate("insert into d_payment_cjp (tran_time,station_id,account_month,supply_id) values ('"+dateTime+"','"+escapeLiteral(sStationId)+"','"+escapeLiteral(sAcctMonth)+"','"+escapeLiteral(sSupId)+"')");
		}
		catch(Exception e) {
        	System.err.println(getClassName()+"."+(new Object() { } .getClass().getName())+" : "+e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the rate of the first matching d_taxname row. No connection, no matching row, or an
	 * error all yield 0.0.
	 */
	public static double getTaxRate(String sTaxname) {
		double rc = 0.0;

		if (DatabaseManager.getPosConnection() == null)
			return 0.0;

		Statement stmt = null;

		try {
			stmt = DatabaseManager.getPosConnection().createStatement();

			ResultSet rs = stmt.executeQuery("select rate from d_taxname where taxname_id='"+escapeLiteral(sTaxname)+"'");
			if (rs.next())
				rc = rs.getDouble(1);
			rs.close();
		}
		catch(Exception e) {
			System.err.println("dataFunc.get_taxname_rate : "+e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return rc;
	}

	public static String buildSingleLeftJoin(String table1, String keyOnTable1, String table2, String keyOnTable2) {
		String[] keysOnTable1 = {keyOnTable1};
		String[] keysOnTable2 = {keyOnTable2};
		return buildLeftJoin(table1, keysOnTable1, table2, keysOnTable2);
	}

	/**
	 * Pairs keys by index, so keysOnTable2 needs at least as many entries as keysOnTable1. For
	 * example, ("a",{"id"},"b",{"aid"}) gives " left join b on b.aid=a.id". The leading space lets
	 * the result be appended directly after a table name.
	 */
	public static String buildLeftJoin(String table1, String[] keysOnTable1, String table2, String[] keysOnTable2) {
		String rc = " left join "+table2+" on ";

		for (int i=0; i<keysOnTable1.length; i++) {
			rc += table2+"."+keysOnTable2[i]+"="+table1+"."+keysOnTable1[i]+" and ";
		}
		if (rc.endsWith("and "))
			rc = rc.substring(0, rc.length()-4);

		return rc;
	}

	public static String buildSingleColumnList(String table, String field) {
		String[] fields = {field};
		return buildColumnList(table, fields);
		
	}
	
	/**
	 * ("t",{"x","y"}) gives "t.x,t.y"; an empty array gives "".
	 */
	public static String buildColumnList(String table, String[] fields) {
		String rc = "";

		for (int i=0; i<fields.length; i++)
			rc += table+"."+fields[i]+",";
		if (rc.endsWith(","))
			rc = rc.substring(0, rc.length()-1);

		return rc;
	}

	public static String getClassName() {
		// Takes the class at index 2 of the current stack trace and strips the package, so
		// app.common.SqlUtil becomes SqlUtil. For a name with no dot, lastIndexOf returns -1 and
		// the +1 keeps the whole name.
		String className = Thread.currentThread().getStackTrace()[2].getClassName();
		int index = className.lastIndexOf('.') + 1;
		className = className.substring(index);
		return className;
	}
	
	// Moves the rows into a new vector ordered by the given column; originRows is emptied of matched rows
	public static Vector<String[]> sortRows(Vector<String[]> originRows, int colId, int order, ProgressBar pbar) {
		// The column values are sorted as Strings, so "10" sorts before "9". For each sorted
		// value, the first remaining row with that value is moved. Each value came from one row,
		// so every row is moved, and ties keep their original order in both directions. Any order
		// other than SWT.UP sorts descending.
		Vector<String[]> vtFinal = new Vector<String[]>();
		Vector<String> vdummy = new Vector<String>();

		for (int i=0; i<originRows.size(); i++) {
			String[] col = originRows.get(i);
			vdummy.addElement(col[colId]);
		}

		java.util.Collections.sort(vdummy);

		if (order == SWT.UP) {
			for (int i=0; i<vdummy.size(); i++) {
				if (pbar != null)
					pbar.setSelection(100*i/vdummy.size());
				for (int j=0; j<originRows.size(); j++) {
					String[] col = originRows.get(j);
					if (col[colId].equals(vdummy.get(i))) {
						vtFinal.addElement(col);
						originRows.remove(j);
						break;
					}
				}
			}
		}
		else {
			for (int i=vdummy.size()-1; i>=0; i--) {
				if (pbar != null)
					pbar.setSelection(100*(vdummy.size()-i)/vdummy.size());
				for (int j=0; j<originRows.size(); j++) {
					String[] col = originRows.get(j);
					if (col[colId].equals(vdummy.get(i))) {
						vtFinal.addElement(col);
						originRows.remove(j);
						break;
					}
				}
			}
		}

		return vtFinal;
	}

	// Loads an image relative to the JNLP code base, falling back to the local image store
	public static Image loadImage(String imageFile, int widthReq, int heightReq) {
		if (imageFile.length() == 0)
			return null;

		Image image = null;

		try {
			// Create the service objects
			BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			URL codeBase = bs.getCodeBase();

			// Create the SWT image
			URL imageUrl = new URL(codeBase, imageFile);
			InputStream src = imageUrl.openStream();
			if (src != null) {
				ImageData data = new ImageData(src);
				try {
					// The stream is closed once ImageData has decoded it, before the SWT image is
					// created.
					src.close();
				} catch (Exception e) {
				}
				if (widthReq != 0 && heightReq != 0) {
					Image dummy = new Image(Display.getDefault(), data.scaledTo(widthReq, heightReq));
					image = dummy;
				} else
					image = new Image(Display.getDefault(), data);
			}
		} catch (Exception e) {
			image = null;
		}

		if (image == null)
			image = DatabaseManager.imageRegistry.loadImage(imageFile, widthReq, heightReq);

		return image;
	}
	
	/**
	 * The package-private constructor keeps outside code from creating instances; all helpers are
	 * static.
	 */
	SqlUtil()
	{
	}

}
