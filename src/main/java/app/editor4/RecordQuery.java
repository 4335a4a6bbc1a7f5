/*
 * Static helpers that back a table-based record editor built on JDBC and SWT. readTableColumns
 * turns database metadata and one description string per column into 17-field String arrays, and
 * most other methods read those arrays by position (1 name, 3 type, 5 scale, 7 key name, 13 lookup
 * spec). Read methods build SELECT text, left-join lookup tables and format each value by its
 * type. Write methods bind parameters using the same type tests and run batches with auto-commit
 * off. Grid positions count one extra cell per lookup column, so visibleColumns, buildKeyIndexList
 * and saveGridRows must agree on that layout.
 */
package app.editor4;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import app.bom.SalesRecordStore;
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

public final class RecordQuery {
	
	
	/**
	 * Rows collected for loadWithProgress. Each call empties it at the start and returns it after
	 * the progress shell closes, so every caller of this class shares it.
	 */
	static Vector results;

	/**
	 * Builds {heading, type} rows only for the columns that SalesRecordStore lists as form indexes
	 * for the table. A column whose field 13 lookup spec has at least four comma parts adds a
	 * second row {"|label|", "c"}, where the label is the fourth part. A spec with fewer parts
	 * adds nothing.
	 */
	public static Vector buildColumnRows(String x,Vector columnInfoVector) {
		int[] indexes = SalesRecordStore.getFormIndexes(x);
		Vector data = new Vector();
		for (int i = 0; i < columnInfoVector.size(); i++) {
			boolean isin = false;
			// A column counts only if its position appears in the index array. The output follows
			// column order, not the order of the array.
			for (int j = 0; j < indexes.length; j++) {
				if (i == indexes[j]) {
					isin = true;
					break;
				}
			}
			if (isin == false)
				continue;

			// Field 2 is the heading. One particular heading text is swapped for a shorter form
			// before display.
			String aa = ((String[]) columnInfoVector.get(i))[2].replace("作廢時間", "作廢");
			String gg = ((String[]) columnInfoVector.get(i))[3];
			String dd = ((String[]) columnInfoVector.get(i))[13];

			data.addElement(new String[] { aa, gg });
			if (dd.length() > 0) {
				String[] cc;
				// Commas become @ so that one split separates the spec; e.g.
				// "cust,id,name,Customer" gives four parts and the label Customer.
				cc = dd.replace(",", "@").split("@");
				if (cc.length >= 4) {
					aa = "|" + cc[3] + "|";
					data.addElement(new String[] { aa, "c" });
				}
			}
		}
		return data;
	}
	/**
	 * Same row shape as buildColumnRows, but it covers every column from the seq column to the end
	 * and appends a marker to the heading. A non-empty field 0 wins over field 11, which wins over
	 * field 12, so at most one marker is added.
	 */
	public static Vector buildMarkedRows(Vector columnInfoVector) {
		// The loop starts at this position, so the table is expected to have a column named seq.
		int index=indexOfColumn(columnInfoVector,"seq");
		Vector data = new Vector();
		for (int i = index; i < columnInfoVector.size(); i++) {
			
			String bb=((String[])columnInfoVector.get(i))[0];
			String aa=((String[])columnInfoVector.get(i))[2];
			String gg=((String[])columnInfoVector.get(i))[3];
			String rr=((String[])columnInfoVector.get(i))[11];
			String ww=((String[])columnInfoVector.get(i))[12];
			String dd=((String[])columnInfoVector.get(i))[13];

			if(bb.length()>0)
				aa+="\u2299";
			else if(rr.length()>0)
				aa+="\u2225";
			else if(ww.length()>0)
				aa+="\u2295";

			data.addElement(new String[] { aa, gg });
			if (dd.length() > 0) {
				String[] cc;
				cc = dd.replace(",", "@").split("@");
				if (cc.length >= 4) {
					// Lookup label rows here carry an extra marker before the closing bar, unlike
					// those of buildColumnRows.
					aa = "|" + cc[3] + "\u203b|";
					data.addElement(new String[] { aa, "c" });
				}
			}
		}
		return data;
	}

	/**
	 * Shows a small progress shell and starts a QueryWorker thread with the query inputs plus the
	 * display, bar and shell. It then pumps SWT events on the calling thread until the shell is
	 * disposed. The return value is the static results field, emptied at the start, so it holds
	 * whatever was placed in it before the shell closed.
	 */
	public static Vector loadWithProgress(Connection con,String ttable,Vector columnInfoVector,String aa) {
		try{
			results = new Vector();
			Display display = Display.getDefault();
			final   Shell shell = new Shell(SWT.BORDER);		
			Monitor[] monitors = display.getMonitors(); 
						
		    shell.setSize(500, 60);
			// Centres the 500×60 shell on the first monitor, and Math.max keeps it at the left and
			// top edges on a smaller screen. For a monitor 1920 wide at x 0, x = (1920 − 500) / 2
			// = 710.
			shell.setBounds(
					monitors[0].getBounds().x+ Math.max(0,(monitors[0].getBounds().width - 500) / 2), 
					monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height - 60) / 2), 
					500, 60);			

			shell.setBackground(new Color(display,new RGB(64,128,128)));
			shell.addPaintListener(new ShellPainter2(shell, display));
			ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new BarPaintListener(bar, display));

			// The worker receives the shell, bar and display along with the query inputs, and runs
			// alongside the event loop below.
			QueryWorker comp=new QueryWorker(display,bar,shell,con,ttable,columnInfoVector,aa);
			comp.start();

			shell.setActive();
			shell.open();
			// Standard SWT loop: dispatch pending events and sleep when idle. It is what keeps
			// this method from returning until the shell is disposed.
			while(!shell.isDisposed())
				if (!display.readAndDispatch()) {
					display.sleep();
				}
		}catch(Exception e){
		}
		// Also reached after an exception while building the shell, and then returns results as
		// they stand.
		return results;
	}
	
	/**
	 * Loads every row of table x for the form columns, ordered by the key columns, and returns
	 * each row as a String[] of formatted cells. A first count(*) query sizes the progress bar.
	 * The second query selects each form column and, for lookup columns, the joined display column
	 * right after it, so a row has one cell per form column plus one per lookup column.
	 */
	public static Vector queryRows(Connection con,String x,Vector columnInfoVector,String aa,ProgressBar bar) {
		Vector data = new Vector();
		Vector header=visibleColumns(columnInfoVector);
		
		int[] indexes = SalesRecordStore.getFormIndexes(x);

		Statement stmt = null;
		try {
			stmt = con.createStatement();

			ResultSet result;
			
			// Callers pass only the predicate: an empty condition becomes a single space, and
			// "a=1" becomes " where a=1".
			aa=aa.length()==0? " ": " where "+aa;
			result = stmt.executeQuery("SELECT count(*) FROM "+x+aa);
			// kk counts the rows read and soMuch holds the count(*) total. soMuch stays 0 when the
			// count returns no row.
			int kk=0,soMuch=0;
			if(result.next())
				soMuch=result.getInt(1);
			result.close();
			
			// Sorts by every key column qualified by the table name, e.g. " order by t.a,t.b" once
			// the trailing comma is cut.
			String sort=" order by ";
			for(int i=0;i<header.size();i++)
				sort+=x+"."+((String[])header.get(i))[0]+",";			
			if(sort.endsWith(","))
				sort=sort.substring(0,sort.length()-1);
			
			// ss collects the select list and jj the join clauses. Both follow the same column
			// order as the reading loop below, since cells are read by position k.
			String ss="",jj="";
			for(int i=0;i<columnInfoVector.size();i++){
				
				boolean isin = false;
				for (int j = 0; j < indexes.length; j++) {
					if (i == indexes[j]) {
						isin = true;
						break;
					}
				}
				if (isin == false)
					continue;
				String rr = ((String[]) columnInfoVector.get(i))[1];
				String dd = ((String[]) columnInfoVector.get(i))[13];

				String[] cc=dd.replace(",", "@").split("@");
				ss+=x+"."+rr+",";
				// Parts 0 and 1 go to SqlUtil.buildSingleLeftJoin together with the table and this
				// column. Part 2 is selected from the joined table as an extra column right after
				// this one.
				if(cc.length>=4){
					String ff = cc[0];
					String ee = cc[1];
					String bb1 = cc[2];
					jj+=SqlUtil.buildSingleLeftJoin( x, rr, ff, ee)+" ";
					ss+=ff+"."+bb1+",";
				}
			}
			// Drops the trailing comma. If no form column matched, ss is empty, substring throws
			// and the catch below logs it.
			ss=ss.substring(0,ss.length()-1);			
			
			result = stmt.executeQuery("select "+ss+" from "+x+jj+" "+aa+sort);
			
			
			while (result.next()) {
				// Progress is the percentage of rows read: the 50th of 200 rows sets 25. The
				// soMuch check avoids a division by zero.
				if(soMuch>0)
					bar.setSelection((++kk)*100/soMuch);
				
				Vector datas2 = new Vector();	
				// k is the 1-based result column. It advances once per form column and once more
				// for a lookup column, mirroring the select list.
				int k=1;
				for(int i=0;i<columnInfoVector.size();i++){
					
					boolean isin = false;
					for (int j = 0; j < indexes.length; j++) {
						if (i == indexes[j]) {
							isin = true;
							break;
						}
					}
					if (isin == false)
						continue;
					String pp=((String[]) columnInfoVector.get(i))[3];
					String dd = ((String[]) columnInfoVector.get(i))[13];
					
					String fff=((String[]) columnInfoVector.get(i))[5];
					// Field 5 is the scale, passed to formatAmount as the number of decimals for
					// float and num types.
					int ffff=Integer.valueOf(fff);
					
					// The type is matched by substring in this order: float, num, int, then text.
					// For example, numeric hits num and int4 hits int.
					if(pp.contains("float"))
						datas2.addElement(DbUtil.formatAmount(result.getDouble(k), ffff));
					else if(pp.contains("num"))
						datas2.addElement(DbUtil.formatAmount(result.getDouble(k), ffff));
					else if(pp.contains("int"))
						datas2.addElement("" +result.getInt(k));
					else{
							String uu=((String[]) columnInfoVector.get(i))[1];
							// The void_time column is shown as a flag: any non-empty value becomes
							// one fixed mark, and an empty one stays empty.
							if(uu.equals("void_time")){
								String pp2=result.getString(k);
								if(pp2.length()>0)
									datas2.addElement("是");
								else 
									datas2.addElement("");
							}else
								datas2.addElement(result.getString(k));
					}
					k++;
					
					// The joined display value follows its column in the result, so it is read at
					// the already advanced k.
					if(dd.length()>0)						
						datas2.addElement(result.getString(k++));
				}			
				
				// Each row is stored as a String[] sized to the cells actually added.
				String[] qq=new String[datas2.size()];
				for(int i=0;i<datas2.size();i++)
					qq[i]=(String)datas2.get(i);
				data.addElement(qq);	
				qq=null;				
			}
			result.close();
		} catch (Exception ex) {
			// Errors are only printed, and the rows gathered before the error are returned.
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		}
		finally{
			// stmt is null when createStatement failed. The close is wrapped so that case is
			// ignored.
			try{
				stmt.close();
			}catch(Exception ee){
				
			}	
		}
			
		return data;
	}
	
	/**
	 * Builds the detail view of one record as one 5-cell row per column: cell 0 marks columns
	 * whose field 9 is x, cell 1 is the heading, cell 2 the value and cell 3 the joined display
	 * value. header holds the key values in key-column order. When it is empty only headings are
	 * returned; otherwise the first row matching all keys fills the cells.
	 */
	public static Vector fetchRecord(Connection con, String x, Vector columnInfoVector,
			Vector header) {
		Vector data = new Vector();

		Vector head=visibleColumns(columnInfoVector);
		Statement stmt = null;
		try {
			stmt = con.createStatement();

			for(int i=0;i<columnInfoVector.size();i++){
				String aa=((String[])columnInfoVector.get(i))[9];
				aa=aa.equals("x")? "\u203b":"";
				data.addElement(new String[]{aa,((String[])columnInfoVector.get(i))[2],"","",""});
			}
			
			if (header.size() > 0) {
				ResultSet result;

				String aa = " where ";
				for (int i = 0; i < head.size(); i++) {
					String bb = ((String[]) head.get(i))[0];
					String cc = ((String[]) head.get(i))[1];
					String gg = (String) header.get(i);
					// Numeric keys are written unquoted, with an empty value as 0, and others are
					// quoted. For example, id(int4)=7 and code(varchar)=AB give " where t.id=7 and
					// t.code='AB' ".
					if (cc.contains("float") || cc.contains("num") || cc.contains("int"))  {
						String dd = gg.length() == 0 ? "0" : gg;
						aa += x + "." + bb + "=" + dd + " and ";
					} else
						aa += x + "." + bb + "='" + gg + "' and ";
				}
				// Cuts the final "and " so the clause ends after the last condition.
				aa = aa.substring(0, aa.length() - 4);
				
				
				String ss="",jj="";
			
				// Unlike queryRows, every column is selected here, so the counter k below lines up
				// with all columns.
				for(int i=0;i<columnInfoVector.size();i++){
					String rr = ((String[]) columnInfoVector.get(i))[1];
					String dd = ((String[]) columnInfoVector.get(i))[13];
					
					String[] cc=dd.replace(",", "@").split("@");
					ss+=x+"."+rr+",";
					if(cc.length>=4){
						String ff = cc[0];
						String ee = cc[1];
						String bb = cc[2];
						jj+=SqlUtil.buildSingleLeftJoin( x, rr, ff, ee)+" ";
						ss+=ff+"."+bb+",";
					}
				}
				ss=ss.substring(0,ss.length()-1);				
				
				result = stmt.executeQuery("select " + ss+ " from " + x+jj
						+ " "+ aa);

				// Only the first matching row is used. If none matches, the value cells stay
				// empty.
				if (result.next()) {
					int k=1;
					for (int i = 0; i < columnInfoVector.size(); i++) {
						String[] cc = (String[]) data.get(i);
						String bb = ((String[]) columnInfoVector.get(i))[3];
						String fff=((String[]) columnInfoVector.get(i))[5];
						int ffff=Integer.valueOf(fff);
						String dd = ((String[]) columnInfoVector.get(i))[13];

					if(bb.contains("float"))
						cc[2]=DbUtil.formatAmount(result.getDouble(k), ffff);
					else if(bb.contains("num"))
						cc[2]=DbUtil.formatAmount(result.getDouble(k), ffff);
					else if(bb.contains("int"))
					    	cc[2]=""+result.getInt(k);
					else
						cc[2]=result.getString(k);
					 	// k moves past the column, then past the joined value when one was
					 	// selected.
					 	k++;

					 	if(dd.length()>0)
					 		cc[3]=result.getString(k++);
					 	
						data.set(i, cc);
					}
				}
				result.close();
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}

		return data;
	}
	/**
	 * Loads the detail lines of one document. It takes the columns from seq to the end and the
	 * rows whose key columns, taken from header (itself a column-info vector), equal the values in
	 * results, ordered by seq. Up to ten empty rows follow, numbered after the last loaded seq, so
	 * the grid has room for new lines.
	 */
	public static Vector fetchSequencedRows(Connection con, String x, Vector columnInfoVector,Vector header,
			Vector results) {
			Vector data = new Vector();
			// head comes from header's key columns, not columnInfoVector's, and results must list
			// their values in the same order.
			Vector head=visibleColumns(header);
			
			Statement stmt = null;
			try {
				stmt = con.createStatement();
				
				int index=indexOfColumn(columnInfoVector,"seq");
				
				String aa = " where ";
				for (int i = 0; i < head.size(); i++) {
					String bb = ((String[]) head.get(i))[0];
					String cc = ((String[]) head.get(i))[1];
					String gg=(String)results.get(i);
					
					if (cc.contains("float") || cc.contains("num") || cc.contains("int")) {
						String dd = gg.length()==0? "0": gg;						
						aa += x + "." + bb + "=" + dd + " and ";
					} else
						aa += x + "." + bb + "='" + gg + "' and ";
				}
				aa = aa.substring(0, aa.length() - 4);
				
				String sort=" order by seq ";
				String ss="",jj="";
				// sum counts the cells per row: one per column and one more per lookup column. The
				// blank rows below use it as their width.
				int sum=0;
				for(int i=index;i<columnInfoVector.size();i++){
					String rr = ((String[]) columnInfoVector.get(i))[1];
					String dd = ((String[]) columnInfoVector.get(i))[13];
					
					String[] cc=dd.replace(",", "@").split("@");
					ss+=x+"."+rr+",";
					sum++;
					if(cc.length>=4){
						String ff = cc[0];
						String ee = cc[1];
						String bb = cc[2];
						jj+=SqlUtil.buildSingleLeftJoin( x, rr, ff, ee)+" ";
						ss+=ff+"."+bb+",";
						sum++;
					}
				}
				ss=ss.substring(0,ss.length()-1);
				
				ResultSet result;
				result = stmt.executeQuery("select " + ss+ " from " + x+jj
						+ aa+sort);

				int xcount=0;
				while (result.next()) {
					Vector datas2 = new Vector();	
					int k=1;
					for(int i=index;i<columnInfoVector.size();i++){
						String pp=((String[]) columnInfoVector.get(i))[3];
						String dd = ((String[]) columnInfoVector.get(i))[13];
						
						String fff=((String[]) columnInfoVector.get(i))[5];
						int ffff=Integer.valueOf(fff);						
						
						if(pp.contains("float"))
							datas2.addElement(DbUtil.formatAmount(result.getDouble(k), ffff));
						else if(pp.contains("num"))
							datas2.addElement(DbUtil.formatAmount(result.getDouble(k), ffff));
						else if(pp.contains("int"))
							datas2.addElement("" +result.getInt(k));
						else
								datas2.addElement(result.getString(k));
						k++;
						
						if(dd.length()>0)						
							datas2.addElement(result.getString(k++));
					}			
					
					String[] qq=new String[datas2.size()];
					for(int i=0;i<datas2.size();i++)
						qq[i]=(String)datas2.get(i);
					data.addElement(qq);	
					qq=null;	
					// Cell 0 is the seq value, so after the loop xcount holds the seq of the last
					// row in sort order, or 0 when no row was read.
					xcount=Integer.valueOf(((String)datas2.get(0)));
				}
				result.close();
				
				// append empty rows numbered after the last seq, skipping numbers already present
				for(int i=xcount+1;i<=xcount+10;i++){
					
					// Scans every row for a first cell equal to i. For example, loaded seqs 1, 2
					// and 5 give xcount 5 and blank rows 6 to 15.
					boolean bb=true;
					for (int j = 0; j < data.size(); j++) {
						String[] cc = (String[]) data.get(j);
						if (cc[0].equals(""+i)) {
							bb=false;
							break;
						}
					}					
					
					if(bb){
						
						// A blank row has the seq number in cell 0 and empty strings everywhere
						// else.
						String[] bbb=new String[sum];
						for(int k=0;k<bbb.length;k++){
							if(k==0)
								bbb[k]=""+i;
							else
								bbb[k]="";
						}
						data.addElement(bbb);
						bbb=null;
					}
					
				}
					
			} catch (Exception ex) {
				System.err.println(SqlUtil.getClassName() + "."
						+ Thread.currentThread().getStackTrace()[1].getMethodName()
						+ "  : " + ex);
			}
			finally{
				try{
					stmt.close();	
				}catch(Exception ee){
					
				}	
			}
			return data;
	}

	/**
	 * Writes the edited values of one record back. data lists the key columns, datas their
	 * original values, and texts[i][2] the edited text for column i. If a key changed,
	 * hasMatchingRow looks for a row with the new keys, and when one exists the update is skipped
	 * and false returned. Column values bind to placeholders 1..n and the original keys to n+1
	 * onward, so the SQL from buildUpdateSql must take its placeholders in that order.
	 */
	public static boolean updateFromTexts(Connection con, String x,Vector columnInfoVector, Vector datas, Text[][] texts) {
		boolean result=false;
		
		Vector data=visibleColumns(columnInfoVector);
		
		Statement stmt = null;
		try {
			stmt = con.createStatement();				
			
			PreparedStatement pstmt;
			pstmt = con.prepareStatement(SqlUtil.buildUpdateSql(columnInfoVector,x));
			
			Vector values=new Vector();
			
			boolean df=false;
			for(int i=0;i<data.size();i++){
				String dd=(String)datas.get(i);
				// Field 3 of a key row is its column position, which selects the text row to read.
				int ttt=Integer.valueOf(((String[])data.get(i))[3]);
				String gg=texts[ttt][2].getText();				
				values.addElement(gg);
				// df becomes true when any key text differs from its original, e.g. an order
				// number edited from 100 to 101. Unchanged keys skip the existence check.
				if(!dd.equals(gg))
					df=true;
			}			
			boolean isx=false;
			if(df){
				isx=hasMatchingRow(con,x,data,values);
			}
			if(!isx){
				
				// texts has one row per column in column order, and text index i binds placeholder
				// i+1.
				for(int i=0;i<columnInfoVector.size();i++){
					String gg=texts[i][2].getText();
					String pp=((String[])columnInfoVector.get(i))[3];
					
					String fff=((String[])columnInfoVector.get(i))[5];
					int ffff=Integer.valueOf(fff);						
					
					// Here int is tested first, then num, then float, unlike the read paths. Empty
					// numeric text is bound as 0.
					if(pp.contains("int"))
						pstmt.setInt(i+1,Integer.valueOf(gg.length()==0? "0":gg));
					else if(pp.contains("num"))
						pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(gg.length()==0? "0":gg), ffff));
					else if(pp.contains("float")){
						String gx=gg.length()==0? "0":gg;
						
						// With a float scale of 0, the value rounded by DbUtil.roundTo is cast to
						// int before binding, so only a whole number is stored.
						if(ffff==0)
							pstmt.setDouble(i+1,(int)DbUtil.roundTo(Double.valueOf(gx), ffff));
						else
							pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(gx), ffff));
					}else
						pstmt.setString(i+1,gg);
					}
				
				// key parameters follow the column parameters and take the original key values
				for(int i=0;i<data.size();i++){
					// Key rows come from visibleColumns: field 1 is the type and field 2 the
					// scale.
					String vv=((String[])data.get(i))[1];
					String fff=((String[])data.get(i))[2];
					int ffff=Integer.valueOf(fff);					
					
					String gg=(String)datas.get(i);
					if(vv.contains("int"))
						pstmt.setInt(columnInfoVector.size()+i+1, Integer.valueOf(gg.length()==0? "0":gg));
					else if(vv.contains("num"))
						pstmt.setDouble(columnInfoVector.size()+i+1, DbUtil.roundTo(Double.valueOf(gg.length()==0? "0":gg),ffff));	
					else if(vv.contains("flaot")){
						String gx=gg.length()==0? "0":gg;
						if(ffff==0)
							pstmt.setDouble(columnInfoVector.size()+i+1,(int)DbUtil.roundTo(Double.valueOf(gx), ffff));
						else
							pstmt.setDouble(columnInfoVector.size()+i+1,DbUtil.roundTo(Double.valueOf(gx), ffff));
					}else
						pstmt.setString(columnInfoVector.size()+i+1,gg);				
				}
				
				pstmt.addBatch();
				// Auto-commit is turned off and then on again, and under JDBC rules switching it
				// back on commits the batch.
				con.setAutoCommit(false);
				pstmt.executeBatch();
				con.setAutoCommit(true);
				pstmt.close();				

				result=true;
			}
		} catch (Exception ex) {
			// On failure, roll back and restore auto-commit so later calls on this connection run
			// in auto-commit mode.
			try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}		
		
		return result;	
	}
	
	/**
	 * Replaces all detail lines of one document in one transaction: a delete keyed by vecDatas
	 * removes the old lines, then one insert per non-blank grid row adds the new ones. Each
	 * inserted row holds vecDatas (the columns before seq), then a seq renumbered 1, 2, 3 over the
	 * kept rows, then the grid cells from column 1 on, minus lookup display cells. If either batch
	 * fails, both are rolled back and false is returned.
	 */
	public static boolean saveGridRows(Connection con, String x,Vector columnInfoVector, Vector header, Vector vecDatas, Text[][] texts) {						
		
		boolean result=false;		
		
		Statement stmt = null;
		try {
			stmt = con.createStatement();
				
			
			String aa1=SqlUtil.buildInsertSql(columnInfoVector,x);
			String aa2=SqlUtil.buildDeleteSql(header,x);
			
	
			PreparedStatement pstmt,pstmt2;
			pstmt=con.prepareStatement(aa1);
			pstmt2=con.prepareStatement(aa2);
			
			for(int i=0;i<vecDatas.size();i++){
				String dd=(String)vecDatas.get(i);
				// vecDatas fills the delete placeholders in order, so it must follow the key order
				// of the statement from buildDeleteSql.
				pstmt2.setString(i+1, dd);
			}				
			pstmt2.addBatch();


			int index=indexOfColumn(columnInfoVector,"seq");
			
			// grid positions of the looked-up display columns, which are not saved
			Vector markIndex=new Vector();	
			// Grid positions count from seq at 0, and for a lookup column the pre-increment gives
			// the position of its display cell. Example: seq at index 2 and a lookup on column 3.
			// total is 3 before column 3, ++total is 4, and 4 − 2 gives mark @2@, the cell right
			// after column 3's own cell 1.
			int total=0;
			for(int i=0;i<columnInfoVector.size();i++){
				if(((String[])columnInfoVector.get(i))[13].length()>0){
					markIndex.addElement("@"+(++total-index)+"@");
					total++;
				}else				
					total++;
			}
				
			Vector data=new Vector();
			int x2=1;
			for(int x3=0;x3<texts.length;x3++){
				
				// The row width drops one slot per lookup cell, since display values are not
				// stored.
				String[] bb=new String[(vecDatas.size()+texts[x3].length)-markIndex.size()];	
				int y=0;
				for(int i=0;i<vecDatas.size();i++){
					String cc=(String)vecDatas.get(i);
					bb[y++]=cc;
				}								
				
				// A grid row is kept when cells 1, 2 and 3 are all filled, or cell 3 alone, or
				// cell 5. Otherwise its cells from 1 on are cleared on screen.
				if((texts[x3][1].getText().length()>0 && texts[x3][2].getText().length()>0 && texts[x3][3].getText().length()>0) 
					|| texts[x3][3].getText().length()>0 || texts[x3][5].getText().length()>0){
				
					// Grid cell 0 is not copied. The running counter x2 takes its place, so kept
					// rows are renumbered without gaps.
					bb[y++]=""+x2++;			
					
					for(int i=1;i<texts[x3].length;i++){
						
						
						boolean ggg=true;
						for(int x4=0;x4<markIndex.size();x4++){
							String dd=(String)markIndex.get(x4);
							// The @ delimiters make the match exact, so mark @1@ does not match
							// position 12.
							if(dd.equals("@"+i+"@")){
								ggg=false;
								break;
							}
						}
						
						if(ggg){
							String dd=texts[x3][i].getText();
							bb[y++]=dd;
						}
					}
					data.addElement(bb);
					bb=null;
				}else{
					for(int i=1;i<texts[x3].length;i++)
						texts[x3][i].setText("");
				}
			}		
			
			for(int i=0;i<data.size();i++){
				String[] cc=(String[])data.get(i);
				for(int j=0;j<cc.length;j++){
					String ww=cc[j];
					
					// Cell j of the row takes the type and scale of column j. This lines up
					// because the lookup cells were dropped and vecDatas covers exactly the
					// columns before seq.
					String pp=((String[])columnInfoVector.get(j))[3];
					
					String fff=((String[])columnInfoVector.get(j))[5];
					int ffff=Integer.valueOf(fff);						
					
					// Int columns are rounded at scale 0 before the cast, so text such as 2.0 is
					// accepted.
					if(pp.contains("int"))
						pstmt.setInt(j+1, (int)DbUtil.roundTo(Double.valueOf(ww.length()==0? "0":ww),0));	
					else if(pp.contains("num"))
						pstmt.setDouble(j+1, DbUtil.roundTo(Double.valueOf(ww.length()==0? "0":ww),ffff));	
					else if(pp.contains("float")){
					String gx=ww.length()==0? "0":ww;						
						if(ffff==0)
							pstmt.setDouble(j+1,(int)DbUtil.roundTo(Double.valueOf(gx), ffff));
						else
							pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(gx), ffff));
					}else
						pstmt.setString(j+1, ww);
				}
					pstmt.addBatch();				
			}		
			
			// The delete runs before the inserts inside one transaction, so the new lines can
			// reuse the same keys. The finally block restores auto-commit even when the rollback
			// path rethrows.
			con.setAutoCommit(false);
			try{
				pstmt2.executeBatch();
			
				pstmt.executeBatch();
				con.commit();
			}catch(Exception e){
				con.rollback();
				throw e;
			}finally{
				con.setAutoCommit(true);
			}
			pstmt2.close();
			pstmt.close();			
			
			result=true;
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}		
		
		return result;
	}

	/**
	 * Creates a new header record from values a dialog collects. For d_prd_out it presets which
	 * columns are asked for and their defaults, runs ExtendedConditionInputDialog, validates the
	 * entries and fills address and customer fields from OrderCheck. It then inserts the row
	 * unless a row with the same keys exists. It returns the key values on success and an empty
	 * vector on any refusal or failure.
	 */
	public static Vector insertNewRecord(Shell shell, Connection con, String x,
			Vector columnInfoVector) {
		Vector data = new Vector();

		boolean result = false;

		Vector header=new Vector();
		
		// Each preset is {column position, flag, default}; buildPresetRows turns true into y and
		// xtrue into x. The entries keep column order, so the positions used below map to columns:
		// position 6 is column 7, position 12 is column 26.
		if(x.equals("d_prd_out")){
			String DocID="prd_out_id";
			// The document code comes from nextSequenceCode for the current station and date.
			String DocID1=nextSequenceCode(con,x,DocID,DatabaseManager.config.getCurrentStationId(),DbUtil.getDate());
			
			String[] aa1 ={"0","true",DocID1};
			header.addElement(aa1);
	
			String aa2[] ={"1","true",DatabaseManager.config.getCurrentStationId()};
			header.addElement(aa2);		
			
			String aa3[] ={"2","true",DbUtil.getDate()};
			header.addElement(aa3);		
			
			String aa4[] ={"3","true","A"};
			header.addElement(aa4);				
			
	        String aa5[] ={"4","true",DatabaseManager.configHolder.getCustomerId()};
			header.addElement(aa5);				
	
			String aa6[] ={"5","true",DbUtil.currentYear()};
			header.addElement(aa6);		
			
			String aa7[] ={"7","xtrue",""};
			header.addElement(aa7);	

			String aa8[] ={"8","xtrue",""};
			header.addElement(aa8);
			
			String aa9[] ={"9","xtrue",""};
			header.addElement(aa9);	
			
			String aa10[] ={"10","xtrue",""};
			header.addElement(aa10);
			
			String aa11[] ={"11","xtrue",""};
			header.addElement(aa11);	
			
			String aa12[] ={"12","xtrue",""};
			header.addElement(aa12);
			
			String aa13[] ={"26","xtrue",""};
			header.addElement(aa13);	
			
			String aa14[] ={"27","xtrue",""};
			header.addElement(aa14);		
			
			String aa15[] ={"37","xtrue",DatabaseManager.config.getHealthCardId()};
			header.addElement(aa15);	
			
		}

		// For any other table, header stays empty and buildPresetRows falls back to the key
		// columns only.
		Vector aaa=buildPresetRows(columnInfoVector,header);
		
		// The dialog runs on its own thread. Its entries are read back from
		// DatabaseManager.queryState after the start, and when isExtrasReady is false the method
		// returns an empty vector without inserting.
		Thread thread1=new Thread(new ExtendedConditionInputDialog(shell,x,aaa));
		thread1 .start();		
				
		if(DatabaseManager.queryState.isExtrasReady()==false) {
			return data;
		}else{
			Vector login=DatabaseManager.queryState.getExtras();
			// Field 9 of entry 1 must be one of the configured station ids.
			if(DatabaseManager.config.getStationIds().contains(((String[])login.get(1))[9])==false){
				return data;
			}else{
				// Field 9 of each entry takes the value entered for it. The loop runs over login,
				// so aaa needs at least as many entries.
				for(int i=0;i<login.size();i++){
					String[] bb=((String[])aaa.get(i));
					String cc=((String[])login.get(i))[9];
					
					bb[9]=cc;
					aaa.set(i,bb);
				}
			}
		}
		
		String aa16=((String[])aaa.get(3))[9];
		String aa17=((String[])aaa.get(4))[9];
		String aa18=((String[])aaa.get(5))[9];
		
		// Position 3 passes when its value occurs within "ABC", e.g. A or B.
		if(!"ABC".contains(aa16)){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("倉庫別 : "+aa16+" 不正確!!");
				dialog.open();						
				return data;
			}	
		
		if(OrderCheck.customerExists(aa17)==false){	
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("提示訊息");
			dialog.setMessage("客戶編號 : "+aa17+" 不存在!!");
			dialog.open();						
			return data;			
		}
		
		// Position 5 must be 8 to 10 characters long and must not already be recorded.
		if(aa18.length()<8 || aa18.length()>10){
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("提示訊息");
			dialog.setMessage("INV NO : 長度需>=8 且 <=10");
			dialog.open();						
			return data;					
		}
		
		if(OrderCheck.invNoExists(aa18)==true){
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("提示訊息");
			dialog.setMessage("INV NO : "+aa18+" 已存在!!");
			dialog.open();						
			return data;					
		}
		
		// Address parts fill positions 6 to 8 (columns 7 to 9). Customer defaults fill positions 9
		// to 13 (columns 10 to 12, 26 and 27).
		String [] aa19 =OrderCheck.loadInvoiceAddress(aa17);
		String aa20[]=((String[])aaa.get(6));
		aa20[9]=aa19[0];
		aaa.set(6,aa20);
		
		String aa21[]=((String[])aaa.get(7));
		aa21[9]=aa19[1];
		aaa.set(7,aa21);
		
		String aa22[]=((String[])aaa.get(8));
		aa22[9]=aa19[2];
		aaa.set(8,aa22);
		
		String [] aa23 =OrderCheck.loadCustomerDefaults(aa17);
		String aa24[]=((String[])aaa.get(9));
		aa24[9]=aa23[0];
		aaa.set(9,aa24);
		
		String aa25[]=((String[])aaa.get(10));
		aa25[9]=aa23[1];
		aaa.set(10,aa25);
		
		String aa26[]=((String[])aaa.get(11));
		aa26[9]=aa23[2];
		aaa.set(11,aa26);
		
		String aa27[]=((String[])aaa.get(12));
		aa27[9]=aa23[3];
		aaa.set(12,aa27);		
		
		String aa28[]=((String[])aaa.get(13));
		aa28[9]=aa23[4];
		aaa.set(13,aa28);
		
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			
			// Only entries that have a key name in field 10 take part in the existence check.
			boolean isx=hasMatchingRow(con,x,aaa);
			
			if (!isx) {		
				PreparedStatement pstmt = con.prepareStatement(SqlUtil.buildKeyedInsertSql(aaa,x));
				
				// Placeholders follow aaa order: field 3 is the type, field 5 the scale and field
				// 9 the value. Empty numeric values are bound as 0.
				for(int i=0;i<aaa.size();i++){
					String cc=((String[]) aaa.get(i))[9];
					String bb= ((String[]) aaa.get(i))[3];
					String fff=((String[])aaa.get(i))[5];
					int ffff=Integer.valueOf(fff);						
					
					if(bb.contains("int")){
						cc=cc.length()==0? "0":cc;
						pstmt.setInt(i+1,Integer.valueOf(cc));
					}
					else if(bb.contains("num")){
						cc=cc.length()==0? "0":cc;						
						pstmt.setDouble(i+1, DbUtil.roundTo(Double.valueOf(cc),ffff));
					}else if(bb.contains("float")){
						
						cc=cc.length()==0? "0":cc;
						if(ffff==0)
							pstmt.setDouble(i+1,(int)DbUtil.roundTo(Double.valueOf(cc), ffff));
						else
							pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(cc), ffff));
						
					}else
						pstmt.setString(i+1,cc);
					
					// Key values are collected as bound, i.e. after empty numerics became 0.
					if(((String[])aaa.get(i))[10].length()>0)
						data.addElement(cc);
				}				
				
				pstmt.addBatch();
				con.setAutoCommit(false);
				pstmt.executeBatch();
				con.setAutoCommit(true);
				pstmt.close();
				
				result=true;
			}
			
		} catch (Exception ex) {
			try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
			// A failure discards any collected key values, so the caller gets an empty result.
			data=new Vector();
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}
		
		// One error dialog covers both an existing row and a failed insert.
		if(result==false){
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("提示訊息");
			dialog.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			dialog.open();						
		}
			
		
		return data;
	}
	
	 
	
	/**
	 * Deletes the record shown in row index of tbl from x and from tttable, after a login dialog
	 * and a yes/no confirmation. Key values are read from that row at each key column's grid
	 * position, and cell 0 is shown in the prompt. Both deletes share one transaction. Success is
	 * logged through SqlUtil.writeLog and failure shown in a dialog.
	 */
	public static boolean deleteSelectedRow(Shell shell, Connection con, String x,Vector columnInfoVector, Table tbl,
			String tttable, int index) {
					
		boolean result=false;
		
		Vector header1=visibleColumns(columnInfoVector);
		Vector data=new Vector();	
		
		String[] cc=new String[header1.size()];
		String kk="";
			for(int j=0;j<header1.size();j++){
				
				// Field 4 of a key row is its grid position, which already counts lookup display
				// cells.
				int ww=Integer.valueOf(((String[])header1.get(j))[4]);
				cc[j]=tbl.getItems()[index].getText(ww);
				kk=tbl.getItems()[index].getText(0);
			}
			data.addElement(cc);			
		
		if(data.size()>0){
			
		LoginDialog desktop2=new LoginDialog(shell,true);
		Thread thread1=new Thread(desktop2);	
		thread1 .start();
		
		// When the authorized user in DatabaseManager.config is empty, nothing is deleted and
		// false is returned.
		if(DatabaseManager.config.getAuthorizedUser().length()>0){
			
			MessageBox dialog =new MessageBox(shell, SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			dialog.setText("");			
			dialog.setMessage("是否刪除銷貨編號 "+kk+"\n\n請注意 : 刪除後不能還原");			
			int result1=dialog.open();
			if(result1==SWT.YES){ 
				
				try {
					String aa2="delete from "+x+" where ";
					for(int i=0;i<header1.size();i++){
						String hhh=((String[])header1.get(i))[0];
						aa2+=hhh+"=? and ";
					}
			    	if(aa2.endsWith("and "))
			    		aa2=aa2.substring(0,aa2.length()-4);
			    	
			    	PreparedStatement pstmt = con.prepareStatement(aa2);
					// The second statement is the same text with every occurrence of x replaced by
					// tttable, so both tables are deleted using the same key values.
					PreparedStatement pstmt2 = con.prepareStatement(aa2.replace(x,tttable));
					
					for(int j=0;j<data.size();j++){
						for(int i=0;i<((String[])data.get(j)).length;i++){
							String bb= ((String[]) header1.get(i))[1];
							String fff=((String[])header1.get(i))[2];
							int ffff=Integer.valueOf(fff);						
							
							// Keys bind by type as in the writers above. Key text that is not a
							// number throws and ends in the catch.
							if(bb.contains("int")){
								pstmt.setInt(i+1,Integer.valueOf(((String[]) data.get(j))[i]));
								pstmt2.setInt(i+1,Integer.valueOf(((String[]) data.get(j))[i]));
							}	
							else if(bb.contains("num")){
								pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
								pstmt2.setDouble(i+1,DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
							}else if(bb.contains("float")){
								if(ffff==0){
									pstmt.setDouble(i+1,(int)DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
									pstmt2.setDouble(i+1,(int)DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));	
								}
								else{
									pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
									pstmt2.setDouble(i+1,DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
								}
							}else{
								pstmt.setString(i+1,((String[]) data.get(j))[i]);
								pstmt2.setString(i+1,((String[]) data.get(j))[i]);
							}
							
							
						}
						pstmt.addBatch();
						pstmt2.addBatch();
					}			
											
					con.setAutoCommit(false);
					try{
						pstmt.executeBatch();
						pstmt2.executeBatch();
						con.commit();
					}catch(Exception e){
						con.rollback();
						throw e;
					}finally{
						con.setAutoCommit(true);
					}
					pstmt.close();
					pstmt2.close();			
					
					result=true;
				} catch (Exception ex) {
					System.err.println(SqlUtil.getClassName() + "."
							+ Thread.currentThread().getStackTrace()[1].getMethodName()
							+ " : " + ex);
				}
				
				// The log line is a fixed tag and a bar, then each row's keys separated by spaces
				// and closed by a bar.
				if(result){
					String uuu="刪除|";
					for(int i=0;i<data.size();i++){
						for(int j=0;j<((String[])data.get(i)).length;j++)
							uuu+=((String[])data.get(i))[j]+" ";
						uuu+="|";
					}
						
					SqlUtil.writeLog(uuu);	
				
				}else{
					// Reached only when result is false, so the dialog always shows the error icon
					// and the failure text.
					MessageBox dialog2 =new MessageBox(shell, result? SWT.ICON_INFORMATION : SWT.ICON_ERROR|SWT.OK);
					dialog2.setText("");
					dialog2.setMessage("刪除結果 : "+(result? "成功":"失敗"));
					dialog2.open();						
				}
				
	        }
		}
		}else{
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("");
			dialog.setMessage("沒有勾選資料!!");
			dialog.open();						
		}

		return result;
	}
	/**
	 * Voids the checked table rows by setting void_time to the current date and time. Rows whose
	 * last table column is non-empty are unchecked and left out, so only rows not yet voided are
	 * sent. The login, confirmation and logging steps match deleteSelectedRow, with one batch of
	 * updates keyed by each row's key columns.
	 */
	public static boolean voidCheckedRows(Shell shell,Connection con, String x,Vector aa, Table tbl) {	
		boolean result=false;		
		
		Vector header1=visibleColumns(aa);
		Vector data=new Vector();
		
		for(int i=0;i<tbl.getItemCount();i++){
			boolean k=tbl.getItems()[i].getChecked();
			if(k){
				// The last table column holds the void time display, and an empty cell means the
				// row is not yet voided.
				String uu= tbl.getItems()[i].getText(tbl.getColumnCount()-1);
				if(uu.length()<=0){
					String[]cc=new String[header1.size()];
					for(int j=0;j<header1.size();j++){
						int ww=Integer.valueOf(((String[])header1.get(j))[4]);
						cc[j]=tbl.getItems()[i].getText(ww);
					}
					data.addElement(cc);	
				}else
					tbl.getItems()[i].setChecked(false);
			}
		}

		if(data.size()>0){
			
			LoginDialog desktop2=new LoginDialog(shell,true);
			Thread thread1=new Thread(desktop2);	
			thread1 .start();
			
			if(DatabaseManager.config.getAuthorizedUser().length()>0){
			MessageBox dialog =new MessageBox(shell, SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			dialog.setText("");			
			dialog.setMessage("是否作廢所勾選的資料?\n\n"+" 共 "+data.size()+" 筆\n\n請注意 : 作廢後不能還原");			
			int result1=dialog.open();
			if(result1==SWT.YES){
				
				try {
					// The time is written into the SQL text once, so every row in the batch gets
					// the same value.
					String aa2="update "+x+" set void_time='"+DbUtil.getDateTime()+"' where ";
					for(int i=0;i<header1.size();i++){
						String hhh=((String[])header1.get(i))[0];
						aa2+=hhh+"=? and ";
					}
			    	if(aa2.endsWith("and "))
			    		aa2=aa2.substring(0,aa2.length()-4);
			    	
			    	PreparedStatement pstmt = con.prepareStatement(aa2);
						    	
					for(int j=0;j<data.size();j++){
						for(int i=0;i<((String[])data.get(j)).length;i++){
							String bb= ((String[]) header1.get(i))[1];
							String fff=((String[])header1.get(i))[2];
							int ffff=Integer.valueOf(fff);							
							
							if(bb.contains("int"))
								pstmt.setInt(i+1,Integer.valueOf(((String[]) data.get(j))[i]));
							else if(bb.contains("num"))
								pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
							else if(bb.contains("float")){
								if(ffff==0)
									pstmt.setDouble(i+1,(int)DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
								else
									pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(((String[]) data.get(j))[i]),ffff));
							}else
								pstmt.setString(i+1,((String[]) data.get(j))[i]);
							
						}
						pstmt.addBatch();
					}			
											
					// Turning auto-commit back on commits the batch. A failure is rolled back in
					// the catch.
					con.setAutoCommit(false);
					pstmt.executeBatch();
					con.setAutoCommit(true);
					pstmt.close();				

					result=true;
				} catch (Exception ex) {
					try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
					System.err.println(SqlUtil.getClassName() + "."
							+ Thread.currentThread().getStackTrace()[1].getMethodName()
							+ " : " + ex);
				}
				
				if(result){
					String uuu="作廢|";
					for(int i=0;i<data.size();i++){
						for(int j=0;j<((String[])data.get(i)).length;j++)
							uuu+=((String[])data.get(i))[j]+" ";
						uuu+="|";
					}
						
					SqlUtil.writeLog(uuu);	
				
				}else{
					MessageBox dialog2 =new MessageBox(shell, result? SWT.ICON_INFORMATION : SWT.ICON_ERROR|SWT.OK);
					dialog2.setText("");
					dialog2.setMessage("作廢結果 : "+(result? "成功":"失敗"));
					dialog2.open();						
				}
					
	        }
			}
		}else{
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("");
			dialog.setMessage("沒有勾選資料!!");
			dialog.open();						
		}
		
		return result;
	}
		
	/**
	 * Checks whether x has a row matching the preset entries whose field 10 names a key. Field 1
	 * is the column, field 3 the type and field 9 the value. Numeric values are written unquoted,
	 * with empty as 0. Any error returns false.
	 */
	private static boolean hasMatchingRow(Connection con, String x, Vector header) {
		boolean result=false;		
		
		Statement stmt =null;
				
		try {
			stmt = con.createStatement();				
			
			
			String aa=" where ";
			for(int i=0;i<header.size();i++){
				String bb=((String[])header.get(i))[1];
				String gg=((String[])header.get(i))[3];
				String dd=((String[])header.get(i))[9];
				
				String rr=((String[])header.get(i))[10];
				if(rr.length()>0){
				
				if(gg.contains("int") || gg.contains("num") || gg.contains("float")){
					dd=dd.length()==0? "0":dd;
					aa+=x+"."+bb+"="+dd+" and ";					
				}else
					aa+=x+"."+bb+"='"+dd+"' and ";	
					
				}
			}
			
			if(aa.endsWith("and "))
				aa=aa.substring(0,aa.length()-4);
			
			ResultSet result1 = stmt.executeQuery("SELECT * FROM "+x+" "+aa);
			result=result1.next();
			result1.close();
			
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}		
		
		return result;		
	}	
	/**
	 * Same check using placeholders. kk holds key rows from visibleColumns (field 0 name, field 1
	 * type) and datas the values in the same order. Numeric keys bind as double with empty as 0,
	 * and others as strings.
	 */
	private static boolean hasMatchingRow(Connection con, String x,
			Vector kk, Vector datas) {
		boolean result=false;		
		
		Statement stmt =null;
				
		try {
			stmt = con.createStatement();				
			
			
			String aa=" where ";
			for(int i=0;i<kk.size();i++){
				String bb=((String[])kk.get(i))[0];
				String gg=((String[])kk.get(i))[1];
				String dd=(String)datas.get(i);
				
				// Both branches append the same placeholder text; the type matters only when
				// binding below.
				if(gg.contains("int") || gg.contains("num") || gg.contains("float")){
					dd=dd.length()==0? "0":dd;					
					aa+=x+"."+bb+"=? and ";

				}else
					aa+=x+"."+bb+"=? and ";
			}
			if(aa.endsWith("and "))
				aa=aa.substring(0,aa.length()-4);
			
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM "+x+" "+aa);
			// The plain statement is closed and replaced by the prepared one, so the finally
			// closes the statement that is still open.
			stmt.close();
			stmt = pstmt;
			for(int i=0;i<kk.size();i++){
				String gg=((String[])kk.get(i))[1];
				String dd=(String)datas.get(i);
				if(gg.contains("int") || gg.contains("num") || gg.contains("float"))
					pstmt.setDouble(i+1, Double.valueOf(dd.length()==0? "0":dd));
				else
					pstmt.setString(i+1, dd);
			}
			ResultSet result1 = pstmt.executeQuery();
			result=result1.next();
			result1.close();
			
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}		
		
		return result;
	}

	/**
	 * Builds 13-field entries for the new-record dialog. Fields 0 to 6 are copied; 7 is the flag,
	 * 8 the default, 9 an empty value slot, 10 the key name, 11 the column's field 11 and 12 the
	 * column position. With no presets every key column is taken with flag y. Otherwise only the
	 * listed columns are taken, in column order whatever the order of header.
	 */
	private static Vector buildPresetRows(Vector aaa, Vector header) {
		Vector data=new Vector();		
		if(header.size()==0){
			for(int i=0;i<aaa.size();i++){
				String key=((String[])aaa.get(i))[7];
				if(key.length()<=0)
					continue;
				
				String aa="y";
				String bb="";
				data.addElement(new String[]{((String[])aaa.get(i))[0],((String[])aaa.get(i))[1],((String[])aaa.get(i))[2],
						((String[])aaa.get(i))[3],((String[])aaa.get(i))[4],((String[])aaa.get(i))[5],((String[])aaa.get(i))[6],aa,bb,"",((String[])aaa.get(i))[7],
						((String[])aaa.get(i))[11],""+i});
			}				
			return data;
		}
		for(int i=0;i<aaa.size();i++){
			for(int j=0;j<header.size();j++){
				int ww=Integer.valueOf(((String[])header.get(j))[0]);
				if(ww!=i)
					continue;
				else{
					// Flag true maps to y, xtrue to x, and anything else to n.
					String aa= ((String[]) header.get(j))[1].equals("true")? "y": 
							((String[]) header.get(j))[1].equals("xtrue")? "x": "n";
					String bb = ((String[]) header.get(j))[2];					
					data.addElement(new String[]{((String[])aaa.get(i))[0],((String[])aaa.get(i))[1],((String[])aaa.get(i))[2],
						((String[])aaa.get(i))[3],((String[])aaa.get(i))[4],((String[])aaa.get(i))[5],((String[])aaa.get(i))[6],aa,bb,"",((String[])aaa.get(i))[7],
						((String[])aaa.get(i))[11],""+i});					
					break;
				}
			}
		}
		return data;
	}		
	/**
	 * Keeps the columns whose field 8 is y in any case and copies their fields 0 to 6. If cc has a
	 * row whose first cell equals the column name, field 7 becomes y and that row's cells 1 and 2
	 * fill fields 8 and 9, with the same three values repeated in fields 10 to 12. With several
	 * matches the last wins; with cc null or no match, those fields stay empty.
	 */
	public static Vector filterEditableRows(Vector aaa,Vector cc) {
		Vector data=new Vector();			
		
		for(int i=0;i<aaa.size();i++){
			String key=((String[])aaa.get(i))[8].toLowerCase();
			if(key.equals("y")){
				
				String aa="";
				String bb="";
				String gg="";
				if(cc!=null)
					for(int j=0;j<cc.size();j++){
						String kk=((String[])cc.get(j))[0];
						if(kk.equals(((String[])aaa.get(i))[1])){
							aa="y";
							bb= ((String[]) cc.get(j))[1];
							gg= ((String[]) cc.get(j))[2];
						}
					}
				data.addElement(new String[]{((String[])aaa.get(i))[0],((String[])aaa.get(i))[1],((String[])aaa.get(i))[2],
						((String[])aaa.get(i))[3],((String[])aaa.get(i))[4],((String[])aaa.get(i))[5],((String[])aaa.get(i))[6],aa,bb,gg,
						aa,bb,gg});
			}
		}

		
		return data;
	}
	
	/**
	 * Builds a condition from the entries whose field 10 is y, using fields 11 and 12 as from and
	 * to values. Both set give a range and only one gives equality. For example, column qty with 5
	 * and 9 gives "(t.qty>='5' and t.qty<='9') " once the final and is cut. Returns an empty
	 * string when no entry applies.
	 */
	public static String buildRangeCondition(String x, Vector header) {
		String aa="";		
		
		for(int i=0;i<header.size();i++){
			String aa1=((String[])header.get(i))[1];
			String dd=((String[])header.get(i))[10];
			String cc=escapeQuotes(((String[])header.get(i))[11]);
			String kk=escapeQuotes(((String[])header.get(i))[12]);
			if(dd.toLowerCase().equals("y")){
				if(cc.length()>0 && kk.length()>0)
					aa+="("+x+"."+aa1+">='"+cc+"' and "+x+"."+aa1+"<='"+kk+"') and ";
				else if(cc.length()>0 && kk.length()==0)
					aa+="("+x+"."+aa1+"='"+cc+"') and ";
				else if(cc.length()==0 && kk.length()>0)
					aa+="("+x+"."+aa1+"='"+kk+"') and ";
			}
		}

		if(aa.length()>=4)
			aa=aa.substring(0,aa.length()-4);
		
		return aa;
	}
	/**
	 * Doubles single quotes so a value like it's becomes it''s and stays inside its quoted
	 * literal.
	 */
	private static String escapeQuotes(String s) {
		return s.replace("'", "''");
	}
	/**
	 * Copies fields 0 to 6 of the columns at the given positions and adds N, = and an empty value,
	 * the layout fetchFirstRow reads. Positions at or past the end are skipped, and null gives an
	 * empty vector.
	 */
	public static Vector selectColumnsByIndex(Vector columnInfoVector,int[] bb) {
		Vector data = new Vector();		
		if(bb==null)
			return data;
				
		for (int i = 0; i < bb.length; i++) {
			int tt = bb[i];
			if(tt<columnInfoVector.size())
			data.addElement(new String[] { ((String[]) columnInfoVector.get(tt))[0],
					((String[])columnInfoVector.get(tt))[1],
					((String[])columnInfoVector.get(tt))[2],
					((String[])columnInfoVector.get(tt))[3],
					((String[])columnInfoVector.get(tt))[4],
					((String[])columnInfoVector.get(tt))[5],
					((String[])columnInfoVector.get(tt))[6],
					"N" ,"=","" });
		}
		return data;
	}
	/**
	 * Finds the first row of x, in key order, that meets the conditions in header1s, and returns
	 * its key values formatted. An entry counts when field 7 is y and field 9, the value, is
	 * non-empty; field 8 picks the operator. Returns an empty vector when no condition results or
	 * no row matches.
	 */
	public static Vector fetchFirstRow(Connection con, String x,
			Vector columnInfoVector, Vector header1s) {
		Vector data = new Vector();
		
		String aa="";
		Vector params=new Vector();
		for (int i = 0; i < header1s.size(); i++) {
			String cc=((String[]) header1s.get(i))[1];
			String pp=((String[]) header1s.get(i))[3];	
			String dd=((String[]) header1s.get(i))[7];
			String kk=((String[]) header1s.get(i))[8];
			String ff=((String[]) header1s.get(i))[9];
			if(dd.toLowerCase().equals("y") && ff.length()>0){
				int mark=aa.length();
				// For numeric columns, like casts the column to varchar so a partial number can
				// match, e.g. 12 matches 3120.
				if(pp.contains("int") || pp.contains("num") || pp.contains("float")){
					
						if(kk.equals("="))
							aa+="("+x+"."+cc+"=?) and ";
						else if(kk.equals("%"))
							aa+="(cast("+x+"."+cc+" as varchar) like ? ) and ";
						else if(kk.equals("<"))
							aa+="("+x+"."+cc+"<?) and ";
						else if(kk.equals("≦"))
							aa+="("+x+"."+cc+"<=?) and ";
						else if(kk.equals(">"))
							aa+="("+x+"."+cc+">?) and ";
						else if(kk.equals("≧"))
							aa+="("+x+"."+cc+">=?) and ";
						else if(kk.equals("≠"))
							aa+="("+x+"."+cc+"<>?) and ";
					
				}	
				else if(kk.equals("="))
					aa+="("+x+"."+cc+"=?) and ";
				else if(kk.equals("%"))
					aa+="("+x+"."+cc+" like ? ) and ";
				else if(kk.equals("<"))
					aa+="("+x+"."+cc+"<?) and ";
				else if(kk.equals("≦"))
					aa+="("+x+"."+cc+"<=?) and ";
				else if(kk.equals(">"))
					aa+="("+x+"."+cc+">?) and ";
				else if(kk.equals("≧"))
					aa+="("+x+"."+cc+">=?) and ";
				else if(kk.equals("≠"))
					aa+="("+x+"."+cc+"<>?) and ";
				// A parameter is recorded only when an operator matched and text was added, which
				// keeps placeholders and parameters aligned. Like values are wrapped in % and
				// bound as strings even for numeric columns.
				if(aa.length()>mark)
					params.addElement(new String[]{kk.equals("%")? "%"+ff+"%": ff, kk.equals("%") || !(pp.contains("int") || pp.contains("num") || pp.contains("float"))? "s": "n"});
				
			}
		}
		
		if(aa.length()>=4)
			aa=aa.substring(0,aa.length()-4);
		
		if(aa.length()==0)
			return data;		
		
		Statement stmt = null;
		try {
			stmt = con.createStatement();					
			Vector header=visibleColumns(columnInfoVector);
			
			String sort=" order by ";
			// The sort columns here are unqualified, unlike in queryRows.
			for(int i=0;i<header.size();i++)
				sort+=((String[])header.get(i))[0]+",";			
			if(sort.endsWith(","))
				sort=sort.substring(0,sort.length()-1);			
			
			ResultSet result;
			// limit 1 keeps only the first row in key order.
			PreparedStatement pstmt = con.prepareStatement("select * from "+x+" where "+aa+sort+" limit 1");
			stmt.close();
			stmt = pstmt;
			for(int i=0;i<params.size();i++){
				String[] pv=(String[])params.get(i);
				if(pv[1].equals("n"))
					pstmt.setDouble(i+1, Double.valueOf(pv[0]));
				else
					pstmt.setString(i+1, pv[0]);
			}
			result = pstmt.executeQuery();
			if(result.next()){
				for(int j=0;j<header.size();j++){
					String bb=((String[]) header.get(j))[1];
					String xx=((String[]) header.get(j))[2];
					int ttt=Integer.valueOf(xx);
					// Field 3 of a key row is its column position. select * returns columns in
					// table order, so position + 1 is the result column.
					int tt2=Integer.valueOf(((String[]) header.get(j))[3]);						
					
					if(bb.contains("float"))
						data.addElement(DbUtil.formatAmount(result.getDouble(tt2+1), ttt));
					else if(bb.contains("num"))
						data.addElement(DbUtil.formatAmount(result.getDouble(tt2+1), ttt));
					else if(bb.contains("int"))
						data.addElement("" +result.getInt(tt2+1));
					else 
						data.addElement(result.getString(tt2+1));
					
				}
			}
			result.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}
		
		return data;
	}	
	
	/**
	 * Returns the key values of one data row, read at each key column's grid position. With no
	 * data rows, it returns one empty string per key. row must be a valid index whenever data
	 * exists.
	 */
	public static Vector rowValuesFor(Vector columnInfoVector1,
			Vector columnDataVector, int row) {
		Vector header=visibleColumns(columnInfoVector1);
		
		Vector kkz1=new Vector();
		for(int i=0;i<header.size();i++)
			kkz1.addElement("");
		if(columnDataVector.size()>0){
			for(int i=0;i<header.size();i++){	
				int ww = Integer.valueOf(((String[]) header.get(i))[4]);
				kkz1.set(i, ((String[])columnDataVector.get(row))[ww]);
			}
			return kkz1;
		}else{
			return kkz1;
		}			
	}
	
	/**
	 * Works like rowValuesFor but reads an SWT table row. An index outside the table yields empty
	 * strings.
	 */
	public static Vector readTableRow(Vector columnInfoVector1, Table tbl, int index) {
		Vector kkz1=new Vector();
		Vector kkz=visibleColumns(columnInfoVector1);
		for(int i=0;i<kkz.size();i++){	
			if(index<0 || index>=tbl.getItemCount())
				kkz1.addElement("");
			else{
				int ww = Integer.valueOf(((String[]) kkz.get(i))[4]);
				kkz1.addElement(tbl.getItems()[index].getText(ww));
			}
		}	
		return kkz1;
	}
	/**
	 * Returns true when each key cell of table row index equals the matching entry of kkz1. A null
	 * or differently sized kkz1 returns false. index must be a valid row.
	 */
	public static boolean rowMatchesTable(Vector columnInfoVector1, Vector kkz1, Table tbl, int index) {
		Vector kkz=visibleColumns(columnInfoVector1);
		
		if(kkz1 == null || kkz1.size() != kkz.size()) 
			return false;
		
		for (int i = 0; i < kkz.size(); i++) {
			int xx = Integer.valueOf(((String[])kkz.get(i))[4]);
			if(!tbl.getItems()[index].getText(xx).equals(kkz1.get(i)))
				return false;
		}
		return true;		
	}
	
	/**
	 * Returns one entry per key column (field 7 set): {name, type, scale, column position, grid
	 * position}. The grid position adds one for each earlier lookup column. For example, key a,
	 * lookup column b and key c give grid positions 0 and 3 for a and c.
	 */
	public static Vector visibleColumns(Vector aa) {
		Vector data=new Vector();
		int m=0;
		for(int i=0;i<aa.size();i++){
			if(((String[])aa.get(i))[7].length()>0)
				data.addElement(new String[]{((String[])aa.get(i))[1],((String[])aa.get(i))[3],((String[])aa.get(i))[5],""+i,""+m});						
			m++;
			if(((String[])aa.get(i))[13].length()>0)
				m++;			
		}
		return data;
	}
	
	/**
	 * Returns the first column whose field 1 equals name, or -1 if none does.
	 */
	public static int indexOfColumn(Vector columnInfoVector, String name) {
		int index = -1;
		for (int i = 0; i < columnInfoVector.size(); i++) {
			if (((String[]) columnInfoVector.get(i))[1].equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Reads one value through a spec "table,key,value": the value column of the first row whose
	 * key column equals code. Returns an empty string for an empty spec or one with fewer than
	 * three parts, and null when no row matches. Errors are printed.
	 */
	public static String lookupValue(Connection con, String spec, String code) {
		String value = "";
		if (spec.length() == 0)
			return "";
		PreparedStatement stmt = null;
		try {
			String[] arr = spec.replace(",", "@").split("@");
			if (arr.length >= 3) {
				String table = arr[0];
				String keyColumn = arr[1];
				String valueColumn = arr[2];

				stmt = con.prepareStatement("select " + valueColumn + " from "
						+ table + " where " + keyColumn + "=?");
				stmt.setString(1, code);
				ResultSet result = stmt.executeQuery();
				if (result.next()) {
					value = result.getString(1);
				} else
					value = null;
				result.close();
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ee) {

			}
		}
		return value;
	}
	
	/**
	 * Lists the grid positions of lookup display cells relative to seq, each after a comma,
	 * counted the same way as in saveGridRows. With seq at index 2 and a lookup on column 3, aa
	 * runs −1, 0 and 1, then reaches 2 at column 3, giving ",2".
	 */
	public static String buildKeyIndexList(Vector columnInfoVector) {
		String keyIndexes = "";
		
		int seq=indexOfColumn(columnInfoVector,"seq");
		
		int aa=(-seq);
		for (int i = 0; i < columnInfoVector.size(); i++) {
			aa++;
			String dd = ((String[]) columnInfoVector.get(i))[13];
			if (dd.length() > 0) {
				keyIndexes += "," + aa;
				aa++;
			}
		}
		return keyIndexes;
	}

	/**
	 * Builds the column-info vector for table x from JDBC metadata and baseline, which needs one
	 * description string per column in table order. Each entry has 17 fields: 0 # part, 1 name, 2
	 * heading, 3 type, 4 precision, 5 scale, 6 sign letter, 7 name if primary key, 8 (r), 9 (x),
	 * 10 (m), 11 | part, 12 ^ part, 13 * lookup spec, 14 $ part, 15 (p), 16 ! part. Errors are
	 * printed and the entries built so far are returned.
	 */
	public static Vector readTableColumns(Connection con, String x, String[] baseline) {
		Vector columnInfoVector = new Vector();
		try {

			// Key names are wrapped in @ so the contains test below matches whole names only. For
			// example, key id gives "@@id@", in which @id@ is found and @i@ is not.
			String keyString = "@";
			
			DatabaseMetaData meta = con.getMetaData();
			ResultSet result = meta.getPrimaryKeys(null, null, x);
			while (result.next()) {
				String columnName = result.getString("COLUMN_NAME");
				keyString += "@" + columnName + "@";
			}
			result.close();
			result=null;			
			

			// Only the result metadata is read, so one row is enough.
			String sql = "SELECT * FROM " + x + " limit 1";
			Statement stmt = con.createStatement();
			result = stmt.executeQuery(sql);
			ResultSetMetaData metadata;

			int i;
			metadata = result.getMetaData();
			int columns = metadata.getColumnCount();
			result.close();
			result=null;

			for (i = 0; i < columns; i++) {

				String columnName = metadata.getColumnName(i + 1);
				String headName = "";
				String kkey="";
				String kkkey="";
				String fromName="";
				String joinSpec="";
				String toName="";
				String dateName="";				
				
				// markers in the column description: "|", "^", "#", "*", "$", "!" each take the part after them, "%" the part before
				if (baseline[i].contains("|") ){
					// Part 1 is the text after the first marker up to the next marker or @, e.g.
					// "Name|code" gives code.
					String[] pp =baseline[i].replace("|","@").split("@");
					if(pp.length>=2)
						kkey=pp[1];
				}					
					
				if (baseline[i].contains("^") ){
					String[] pp =baseline[i].replace("^","@").split("@");
					if(pp.length>=2)
						kkkey=pp[1];
				}					
				

				if (baseline[i].contains("#")){
					String[] pp =baseline[i].replace("#","@").split("@");
					if(pp.length>=2)
						fromName=pp[1];
				}

				if (baseline[i].contains("%")) {
					String[] pp =baseline[i].replace("%","@").split("@");
					if(pp.length>0)
						headName=pp[0];
				}

				if (baseline[i].contains("*")){
					String[] pp =baseline[i].replace("*","@").split("@");
					if(pp.length>=2)
						joinSpec=pp[1];
				}					
				
				if (baseline[i].contains("$")){
					String[] pp =baseline[i].replace("$","@").split("@");
					if(pp.length>=2)
						toName=pp[1];
				}

				if (baseline[i].contains("!")){
					String[] pp =baseline[i].replace("!","@").split("@");
					if(pp.length>=2)
						dateName=pp[1];
				}

				
				
				String dataType = metadata.getColumnTypeName(i + 1);
				int dataLen = metadata.getPrecision(i + 1);
				int dataScale = metadata.getScale(i + 1);

				// Any type name containing char is stored as varchar, so the later type tests see
				// a single text type.
				String dataType2 = dataType.indexOf("char") >= 0 ? "varchar"
						: dataType;

				String signType = "";
				// Only the first sign marker found in this order is kept; e.g. a description with
				// (u) and (d) gets u.
				if (baseline[i].contains("(u)")) {
					signType = "u";
				} else if (baseline[i].contains("(l)")) {
					signType = "l";
				} else if (baseline[i].contains("(i)")) {
					signType = "i";
				} else if (baseline[i].contains("(d)")) {
					signType = "d";
				}
				
				else if (baseline[i].contains("(I)")) {
					signType = "I";
				} else if (baseline[i].contains("(D)")) {
					signType = "D";
				}else if (baseline[i].contains("(s)")) {
					signType = "s";
				} else if (baseline[i].contains("(t)")) {
					signType = "t";
				}else if (baseline[i].contains("(T)")) {
					signType = "T";
				}else if (baseline[i].contains("(c)")) {
					signType = "c";
				}				

				String requireSign = "";
				String readonlySign = "";
				String passwordSign = "";
				String primarySign = "";
				
				if (baseline[i].contains("(r)")) {
					requireSign = "y";
				}
				if (baseline[i].contains("(x)")) {
					readonlySign = "x";
				}
				if (baseline[i].contains("(m)")) {
					passwordSign = "y";
				}
				if (baseline[i].contains("(p)")) {
					primarySign = "y";
				}					
				
				// A marker from (0) to (6) overrides the scale, but only for float and numeric
				// columns. The first match in that order wins.
				if(dataType2.contains("float") || dataType2.contains("num")){					
					if (baseline[i].contains("(0)")) {
						dataScale=0;
					} else if (baseline[i].contains("(1)")) {
						dataScale=1;
					} else if (baseline[i].contains("(2)")) {
						dataScale=2;
					} else if (baseline[i].contains("(3)")) {
						dataScale=3;
					} else if (baseline[i].contains("(4)")) {
						dataScale=4;
					} else if (baseline[i].contains("(5)")) {
						dataScale=5;
					} else if (baseline[i].contains("(6)")) {
						dataScale=6;
					}
				}

				// Every field is a string, so the scale is stored as text, which readers parse
				// back with Integer.valueOf.
				columnInfoVector.addElement(new String[] { fromName,columnName, headName,
						dataType2, dataLen + "",(dataScale == 0 ? "0": dataScale+""), signType, keyString.contains("@" + columnName + "@") ? columnName : "",
						requireSign,readonlySign,passwordSign ,kkey,kkkey,joinSpec,toName,primarySign,dateName});
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + x + " " + ex);
		}
		return columnInfoVector;
	}
	
	
	/**
	 * Finds the column position of comboFieldName and returns cell 2 of the table row at that
	 * position, so the table is expected to hold one row per column. Returns an empty string when
	 * the name is missing or the table is shorter.
	 */
	public static String getCellByName(Vector columnInfoVector, String comboFieldName,Table tbl,int linea) {
		String value="";
		
		int index=-1;
		for (int i = 0; i < columnInfoVector.size(); i++) {
			if (((String[]) columnInfoVector.get(i))[1].equals(comboFieldName)) {
				index = i;
				break;				
			}
		}	
		
		if(index>=0 && index<tbl.getItemCount())
			value=tbl.getItems()[index].getText(2);		
		
		return value;
	}	
	
	/**
	 * Returns false and shows a dialog when a protected field already holds data. Only d_prd_out
	 * has one, table row 38; other tables always pass. Cell 2 counts as data when it is non-blank
	 * and, for numeric types, not zero; for text, any value counts. Cell 1 is shown as the field
	 * name.
	 */
	public static boolean checkReadonlyFields(Shell shell, String x,Vector columnInfoVector, Table tbl) {
				
		Vector table1List=new Vector();
		if(x.equals("d_prd_out")){
			int bb[]={38};
			table1List.addElement(bb);
		}		
		
		if(table1List.size()==0)
			return true;		
			
		boolean result=true;
		String cccm="";
		String corrmm="";
		for(int cc=0;cc<((int[])table1List.get(0)).length;cc++) {
			int bbb=((int[])table1List.get(0))[cc];
			if(tbl.getItems()[bbb].getText(2).trim().length()>0){
				cccm=tbl.getItems()[bbb].getText(1);	
				corrmm=tbl.getItems()[bbb].getText(2);
				
    			String dd=((String[])columnInfoVector.get(bbb))[3];
    			if(dd.contains("int")){
    				// A value of 0 passes and a value of 5 fails.
    				double kk=Integer.valueOf(corrmm);
    				if(kk!=0){
    					result=false;
    					break;
    				}
    			}else if(dd.contains("num")){
    				double kk=Double.valueOf(corrmm);
    				if(kk!=0){
    					result=false;
    					break;
    				}
    			}else if(dd.contains("float")){
    				double kk=Double.valueOf(corrmm);
    				if(kk!=0){
    					result=false;
    					break;
    				}
    			}else{
    					result=false;
    				break;

    			}
			}
		}
		if(result==false){
			MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
			dialog.setText("");
			dialog.setMessage("限制編輯\n\n欄位名稱 : "+cccm+"\n\n欄位資料 : "+corrmm+"\n\n已有資料!!\n\n");
			dialog.open();					
		}
		
	return result;			
	}	

	/**
	 * Checks one field value by the field name aa and shows a dialog when it fails. An empty value
	 * fails only when pp2 is set. Names without a rule always pass. Some names share a validator,
	 * e.g. month and account_month both use isValidYearMonth with different messages.
	 */
	public static boolean validateField(Shell shell, String aa, String gg,boolean pp,boolean pp2) {
		
		if(gg.length()==0){			
			if(pp2)
				return false;
			else
				return true;
		}
		
		boolean ff=true;
		if(aa.equals("uid")){
			if(DbUtil.isValidUniformNumber(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("統一編號 "+gg+" 檢核碼錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}			
		}else if(aa.equals("tran_time") || aa.equals("void_time")){
			if(DbUtil.isValidDateTime(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("日期時間 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}					
		}else if(aa.equals("month")){
			if(DbUtil.isValidYearMonth(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("月份 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}									
		}else if(aa.equals("account_month")){
			if(DbUtil.isValidYearMonth(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("帳款月份 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}									
		}else if(aa.equals("date")){
			if(DbUtil.isValidDate(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("日期 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}									
		}else if(aa.equals("date_tw")){
			if(DbUtil.isValidDate(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("日期 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}								
		}else if(aa.equals("time_short")){
			// Short times get :00 appended so the full-time check can be reused, e.g. 09:30
			// becomes 09:30:00.
			if(DbUtil.isValidTime(gg+":00")==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("時間 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}								
		}else if(aa.equals("time")){
			if(DbUtil.isValidTime(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("日期 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}										
		}else if(aa.equals("station_id")){
			if(DbUtil.isKnownStation(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("公司代碼 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}										
		}else if(aa.equals("invoice")){
			if(DbUtil.isValidIdNumber(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("發票號碼 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}										
		}else if(aa.equals("dot")){
			if(DbUtil.isValidWeekCode(gg)==false){
				MessageBox dialog =new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
				dialog.setText("提示訊息");
				dialog.setMessage("生產週期 "+gg+" 檢查錯誤!!\n");
				dialog.open();					
				
				ff=false;
			}										
		}				
		
		return ff;
	}
	/**
	 * Builds the next 8-character code for column yy of x: a letter, four date digits and a
	 * 3-digit counter. Station SLI01 gives A and any other station B. The digits are characters 3
	 * to 6 of the date with slashes removed, e.g. 12345678 gives 3456. It takes the highest
	 * existing code with that prefix and adds one to its counter, starting at 001 when none
	 * exists. On error it returns an empty string.
	 */
	public static String nextSequenceCode(Connection con, String x, String yy,String sLIxx,String date){	
		String seq="";
		Statement stmt = null;
		try {
			stmt = con.createStatement();	
			
			String m = sLIxx.equals("SLI01")? "A" : "B";
			String d = date.replace("/","").substring(2, 6);
			final String prefix=m+d;
			
			String p="000";
			ResultSet result;
			// length 8 and the 5-character prefix limit the search to codes of this form, and the
			// descending sort puts the highest first. For example, a latest code of A3456007 leads
			// to A3456008.
			result = stmt.executeQuery("SELECT * FROM "+x+" where length("+yy+")=8 and substr("+yy+",1,5)="+"'"+prefix+"'"+" order by "+yy+" desc limit 1");
			if (result.next()) {
				p=result.getString(yy).substring(5);
			}
			result.close();
			
			seq=prefix+DbUtil.padIntTo(Integer.valueOf(p)+1,3);		
	
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + ex);
		}
		finally{
			try{
				stmt.close();	
			}catch(Exception ee){
				
			}	
		}	
		
		return seq;
	}


}
