/*
 * Static data-access and form helpers for an SWT table-editing screen over JDBC. They load column
 * definitions from table metadata plus marker strings, read rows (with a progress window and
 * lookup joins), read one record, and update, insert, delete and void rows after key-uniqueness
 * checks. Definitions are String[] rows whose positions are read throughout: 1 name, 3 type, 5
 * scale, 7 key name, 13 join spec. visibleColumns condenses the key definitions into {name, type,
 * scale, definition index, display position} tuples, which drive where clauses and the picking of
 * cells from tables. Writes run as PreparedStatement batches with auto-commit off only around
 * executeBatch and a rollback on error, while deletes, voids and locked edits first require a
 * LoginDialog authorization.
 */
package app.editor2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import app.common.LoginDialog;
import app.common.DatabaseManager;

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

/**
 * All members are static. The only shared state is the results Vector, and each database method
 * creates and closes its own statements on the Connection it is given.
 */
public class RecordDao {
	/**
	 * Reset to an empty Vector by loadWithProgress and returned by it once the progress window is
	 * gone; it is package-visible, and this class itself only resets and returns it.
	 */
	static Vector results;

	/**
	 * Builds the header list for the row grid. Each definition whose index is in the table's form
	 * index list gives one {label, type} pair. If the definition's join spec at position 13 has at
	 * least four parts, an extra {"|caption|", "c"} pair follows, with the fourth part as the
	 * caption. For example, the spec d_cust,cust_id,cust_sname,客戶簡稱 adds {"|客戶簡稱|","c"} right
	 * after the column's own pair, matching the joined display value that fetchRows places after
	 * the base value.
	 */
	public static Vector selectedColumns(String tableName, Vector resultColumns) {
		// Positions into resultColumns, not names. The order of this array does not matter,
		// because the loop walks the definitions in their own order.
		int[] formIndexes = QcTableHelper.getColumnIndexes(tableName);
		boolean visible;
		String label;
		String value;
		String layout;
		String[] layoutParts;

		Vector columns = new Vector();

		for (int i = 0; i < resultColumns.size(); i++) {
			visible = false;

			// Linear search for each definition, so the cost is definitions times form indexes; a
			// duplicate index has no extra effect.
			for (int j = 0; j < formIndexes.length; j++) {
				if (i == formIndexes[j]) {
					visible = true;
					break;
				}
			}

			if (!visible)
				continue;

			label = ((String[]) resultColumns.get(i))[2];
			value = ((String[]) resultColumns.get(i))[3];

			layout = ((String[]) resultColumns.get(i))[13];
			columns.addElement(new String[] { label, value });

			if (layout.length() > 0) {
	    		// Commas are turned into '@' before splitting, so a spec such as a,b,c,d yields
	    		// four parts.
	    		layoutParts = layout.replace(",", "@").split("@");
	    		
	    		if (layoutParts.length >= 4)
	    			columns.addElement(new String[] { "|"+layoutParts[3]+"|", "c" });
			}
		}

		return columns;
	}

	/**
	 * Shows a small borderless progress window and starts a ProgressUpdateThread with the query
	 * arguments, the bar and the shell. It then pumps the SWT event loop on the calling thread, so
	 * the call blocks until that window is disposed and only then returns the static results
	 * field.
	 */
	public static Vector loadWithProgress(Connection conn, String tableName, Vector columns,
			String sqlWhere) {

		ProgressBar pb;
		Shell sh;

		// Any rows the caller receives are whatever has been placed in this fresh Vector by the
		// time the window is disposed.
		results = new Vector();

		try {
			Display display = Display.getDefault();
			sh = new Shell(SWT.BORDER);

			Monitor monitor[] = display.getMonitors();

			sh.setSize(500, 60);
			// Centers the 500x60 window on the first monitor, clamping the offset at zero on
			// screens smaller than the window. A 1920x1080 monitor at origin 0,0 gives x =
			// (1920-500)/2 = 710 and y = (1080-60)/2 = 510.
			sh.setBounds(monitor[0].getBounds().x
					+ (Math.max(
							0,
							(monitor[0].getBounds().width - 500) / 2)),
					monitor[0].getBounds().y
							+ (Math.max(0, (monitor[0].getBounds().height - 60) / 2)),
					500, 60);
			sh.setBackground(new Color(display, new RGB(0x40, 0x80, 0x80)));

			BorderPainter wndpainter = new BorderPainter(sh, display);
			sh.addPaintListener(wndpainter);

			pb = new ProgressBar(sh, SWT.HORIZONTAL);
			// The range 0-100 lets a percentage be set directly, as fetchRows does with rec * 100
			// / count.
			pb.setMinimum(0);
			pb.setMaximum(100);
			pb.setSelection(0);
			pb.setBounds(6, 6, 480, 42);

			pb.addPaintListener(new ProgressTextPainter(pb, display));

			// The loop below ends only when the shell is disposed, so whoever disposes it decides
			// when this method returns.
			new ProgressUpdateThread(display, pb, sh, conn,
					tableName, columns, sqlWhere).start();

			sh.setActive();
			sh.open();

			// Wait for Shell to close
			while (!sh.isDisposed()) {
				// Sleeps only when no event was pending, so paint and progress events keep being
				// handled while the thread runs.
				if (!display.readAndDispatch())
					display.sleep();
			}

		} catch (Exception e) {

		}

		// Exceptions while building the window are ignored, and the current contents of results
		// are returned.
		return results;
	}

	/**
	 * Counts the matching rows, then selects every form-listed column plus the display column of
	 * each lookup join, ordered by the key columns. Each result row becomes a String[] of
	 * formatted values. The bar advances by the percentage of the count. On any error the rows
	 * read so far are returned and the error is printed.
	 */
	public static Vector fetchRows(Connection conn, String tableName,
			Vector columns, String sqlWhere, ProgressBar pb) {

		// The class and method names only prefix the error line written to standard error.
		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		ResultSet rs;
		Statement statement = null;
		Vector results = new Vector();
		// The key tuples are used here only for the order by clause.
		Vector visibleColumns = visibleColumns(columns);
		// Same form-index filter as selectedColumns, so each row's cells line up with that header
		// list.
		int[] formIndexes = QcTableHelper.getColumnIndexes(tableName);

		try {
			String fields;
			int rec = 0;
			int count = 0;
			String columnName;
			String columnValue;
			String layout;
			String index;
			String[] layoutParts;
			String list = "";
			String join = "";
			String type;
			boolean visible;
			int scale;

			statement = conn.createStatement();

			// sqlWhere is a bare condition without the keyword. Empty becomes one space so both
			// queries can append it; "qty>0" becomes " where qty>0".
			sqlWhere = sqlWhere.length() == 0 ? " " : (" where " + sqlWhere);

			rs = statement.executeQuery("SELECT count(*) FROM " + tableName
					+ sqlWhere);
			// count feeds the percentage. When it stays 0 the bar is not touched, which avoids a
			// division by zero.
			if (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();

			for (int i = 0; i < columns.size(); i++) {
				visible = false;

				for (int j = 0; j < formIndexes.length; j++) {
					if (i == formIndexes[j]) {
						visible = true;
						break;
					}
				}

				if (!visible)
					continue;

				columnName = ((String[]) columns.get(i))[1];
				layout = ((String[]) columns.get(i))[13];
				layoutParts = layout.replace(",", "@").split("@");

				// Every base column is qualified with the table name, so a joined table with
				// equally named columns does not make it ambiguous.
				list += tableName + "." + columnName + ",";

				// A spec with at least four parts is read as join table, join column, display
				// column and caption. SqlUtil.buildSingleLeftJoin supplies the join text, and the
				// display column is selected right after its base column.
				if (layoutParts.length >= 4) {
					String joinTable = layoutParts[0];
					String joinPara = layoutParts[1];
					String showPara = layoutParts[2];

					join += SqlUtil.buildSingleLeftJoin(tableName,columnName, joinTable, joinPara)+" ";
					list += joinTable + "." + showPara + ",";
				}
			}

			// Drops the trailing comma. If no column is listed, list is empty, substring(0, -1)
			// throws, and the catch returns an empty Vector.
			fields = list.substring(0, list.length() - 1);

			String order = " order by ";

			// Orders by the key columns in definition order; keys id and seq on table t give "
			// order by t.id,t.seq".
			for (int i = 0; i < visibleColumns.size(); i++) {
				columnName = ((String[]) visibleColumns.get(i))[0];

				order += tableName + "." + columnName + ",";
			}
			if (order.endsWith(","))
				order = order.substring(0, order.length() - 1);

			rs = statement.executeQuery("select " + fields + " from "
					+ tableName + join + " " + sqlWhere + order);

			while (rs.next()) {
				if (count > 0) {
					rec++;
					// Integer percentage: with count 150, the 37th row sets 37*100/150 = 24.
					pb.setSelection(rec * 100 / count);
				}

				Vector rowValues = new Vector();

				// index is the 1-based result column, kept as a String and advanced by parsing. It
				// must follow exactly the order in which the select list was built above.
				index = "1";

				for (int i = 0; i < columns.size(); i++) {
					visible = false;

					for (int j = 0; j < formIndexes.length; j++) {
						if (i == formIndexes[j]) {
							visible = true;
							break;
						}
					}

					if (!visible)
						continue;

					type = ((String[]) columns.get(i))[3];
					layout = ((String[]) columns.get(i))[13];
					// Scale comes from definition position 5 and must parse as an integer, or
					// reading stops in the catch.
					scale = Integer.valueOf(((String[]) columns.get(i))[5]);

					// Types are tested float, num, int, in that order, and the first substring
					// match wins. float and numeric values are formatted with the scale, int is
					// read with getInt, and anything else is read as text. A SQL NULL reads as 0
					// in the numeric branches and as null text.
					if (type.contains("float")) {
						columnValue = DbUtil.formatAmount(Double.valueOf(rs.getDouble(Integer.valueOf(index))),scale);
					} else if (type.contains("num")) {
							columnValue = DbUtil.formatAmount(Double.valueOf(rs.getDouble(Integer.valueOf(index))),scale);
					} else if (type.contains("int")) {
						columnValue = String.valueOf(rs.getInt(Integer.valueOf(index)));
					} else {
						columnValue = rs.getString(Integer.valueOf(index));
					}

					rowValues.addElement(columnValue);

					index = String.valueOf(Integer.valueOf(index) + 1);

					// Any non-empty join spec is taken to have added one display column right
					// after the base column, and that column is read as plain text.
					if (layout.length() > 0) {
						rowValues.addElement(rs.getString(Integer.valueOf(index)));

						index = String.valueOf(Integer.valueOf(index) + 1);
					}
				}

				// Each row keeps select order: base value, followed by the joined display text
				// where present.
				String[] row = new String[rowValues.size()];

				for (int i = 0; i < rowValues.size(); i++) {
					row[i] = (String) rowValues.get(i);
				}

				results.addElement(row);
			}
			rs.close();
		} catch (Exception e) {
			// Failures are only printed, so the caller sees a short or empty result rather than an
			// exception.
			System.err.println(className + "." + methodName + "  : " + e);
		} finally {
			try {
				// statement is null if createStatement failed; the resulting exception is
				// swallowed.
				statement.close();
			} catch (Exception e) {
			}
		}

		return results;
	}

	/**
	 * Returns one 5-cell entry per definition: marker, label, value, joined display text and an
	 * empty cell. Values are filled from the row whose key columns equal columnValues, which must
	 * be in visibleColumns order. With an empty columnValues no query runs and only markers and
	 * labels are returned.
	 */
	public static Vector fetchRecord(Connection conn, String tableName,
			Vector columns, Vector columnValues) {

		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		ResultSet rs;
		Statement statement = null;
		Vector record = new Vector();
		Vector visibleColumns = visibleColumns(columns);

		try {
			String fields;
			String columnName;
			String columnValue;
			String layout;
			String index;
			String[] layoutParts;
			String label;
			String name;
			String sqlWhere = "";
			String list = "";
			String join = "";
			String type;
			int scale;

			statement = conn.createStatement();

			for (int i = 0; i < columns.size(); i++) {
				name = ((String[]) columns.get(i))[9];
				// Position 9 holds "x" for lookup-only columns, as loadColumnDefs sets it, and
				// such entries get the ※ marker.
				label = name.equals("x") ? "※" : "";
				record.addElement(new String[] {
						label,
						((String[]) columns.get(i))[2],
						"",
						"", "" });
			}

			// Numeric keys are compared unquoted, with empty text treated as 0; other keys go in
			// single quotes. Keys id=5 and code=A give " where t.id=5 and t.code='A' " once the
			// last "and " is cut.
			if (columnValues.size() > 0) {
				sqlWhere = " where ";

				for (int i = 0; i < visibleColumns.size(); i++) {
					columnName = ((String[]) visibleColumns.get(i))[0];
					type = ((String[]) visibleColumns.get(i))[1];
					columnValue = (String) columnValues.get(i);

					if (type.contains("int") || type.contains("num")
							|| type.contains("float")) {
						columnValue = columnValue.length() == 0 ? "0"
								: columnValue;

						sqlWhere += tableName + "." + columnName + "="
								+ columnValue + " and ";
					} else {
						sqlWhere += tableName + "." + columnName + "='"
								+ columnValue + "' and ";
					}
				}
				sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 4);

				// Unlike fetchRows, every definition is selected here, so there is exactly one
				// result value (plus a join value) per entry.
				for (int i = 0; i < columns.size(); i++) {
					columnName = ((String[]) columns.get(i))[1];
					layout = ((String[]) columns.get(i))[13];
					layoutParts = layout.replace(",", "@").split("@");

					list += tableName + "." + columnName + ",";

					if (layoutParts.length >= 4) {
						String joinTable = layoutParts[0];
						String joinPara = layoutParts[1];
						String showPara = layoutParts[2];

						join += SqlUtil.buildSingleLeftJoin(tableName,
								columnName, joinTable, joinPara) + " ";
						list += joinTable + "." + showPara + ",";
					}
				}

				fields = list.substring(0, list.length() - 1);

				rs = statement.executeQuery("select " + fields + " from "
						+ tableName + join + " " + sqlWhere);

				// Only the first matching row is used. When none matches, the value cells stay
				// empty.
				if (rs.next()) {
					index = "1";

					for (int i = 0; i < columns.size(); i++) {
						// Entries are filled in place; record.set stores the same array back.
						String[] row = (String[]) record.get(i);

						type = ((String[]) columns.get(i))[3];
						scale = Integer.valueOf(((String[]) columns.get(i))[5]);
						layout = ((String[]) columns.get(i))[13];

						if (type.contains("float")) {
							row[2] = DbUtil.formatAmount(Double.valueOf(rs.getDouble(Integer.valueOf(index))),scale);
						} else if (type.contains("num")) {
								row[2] = DbUtil.formatAmount(Double.valueOf(rs.getDouble(Integer.valueOf(index))),scale);
						} else if (type.contains("int")) {
							row[2] = String.valueOf(rs.getInt(Integer.valueOf(index)));
						} else {
							row[2] = rs.getString(Integer.valueOf(index));
						}
						index = String.valueOf(Integer.valueOf(index) + 1);

						// Same join rule as fetchRows: a non-empty spec consumes the next result
						// column into cell 3.
						if (layout.length() > 0) {
							row[3] = rs.getString(Integer.valueOf(index));

							index = String.valueOf(Integer.valueOf(index) + 1);
						}

						record.set(i, row);
					}
				}
				rs.close();
			}
		} catch (Exception e) {
			System.err.println(className + "." + methodName + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}

		return record;
	}

	/**
	 * Writes the edited texts back with one UPDATE built by SqlUtil.buildUpdateSql and returns
	 * true only when that batch ran. If any key text changed, it first checks whether another row
	 * already has the new key combination, and refuses the update when one does.
	 */
	public static boolean saveFromTexts(Connection conn, String tableName,
			Vector columns, Vector columnValues, Text[][] editTexts) {

		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		boolean error = true;
		Statement statement = null;
		Vector visibleColumns = visibleColumns(columns);

		try {
			statement = conn.createStatement();
			String type;
			String columnValue;
			String newValue;
			String updateStatement = SqlUtil.buildUpdateSql(columns, tableName);
			PreparedStatement pstmt = conn.prepareStatement(updateStatement);

			Vector values = new Vector();
			boolean changed = false;
			int index;
			boolean exist = false;
			int scale;

			for (int i = 0; i < visibleColumns.size(); i++) {
				columnValue = (String) columnValues.get(i);
				// visibleColumns slot 3 is the definition index, which is also the editTexts row
				// of that column; cell 2 of each row is the edited text. columnValues holds the
				// key texts as loaded, in the same order.
				index = Integer.valueOf(((String[]) visibleColumns.get(i))[3]);
				newValue = editTexts[index][2].getText();

				values.addElement(newValue);

				// The comparison is textual, so "5" against "5.0" counts as a change.
				if (!columnValue.equals(newValue)) {
					changed = true;
				}
			}

			if (changed) {
				exist = existsByValues(conn, tableName, visibleColumns, values);
			}

			// exist stays false when no key changed, so an unchanged key never triggers the
			// duplicate check.
			if (!exist) {
				// Binds parameters 1 to columns.size(), one per definition in definition order, so
				// the update SQL must list its set columns in that order.
				for (int i = 0; i < columns.size(); i++) {
					newValue = editTexts[i][2].getText();

					type = ((String[]) columns.get(i))[3];
					scale = Integer.valueOf(((String[]) columns.get(i))[5]);

					// Here types are tested int, num, float. Empty numeric text is stored as 0,
					// and text that does not parse throws, which leads to the rollback below.
					if (type.contains("int")) {
						newValue = newValue.length() == 0 ? "0" : newValue;

						pstmt.setInt(i + 1, Integer.valueOf(newValue));
					} else if (type.contains("num")) {
						newValue = newValue.length() == 0 ? "0" : newValue;

						pstmt.setDouble(i + 1,
								DbUtil.roundTo(Double.valueOf(newValue), scale));
					} else if (type.contains("float")) {
						newValue = newValue.length() == 0 ? "0" : newValue;
						// A float column with scale 0 is rounded by DbUtil.roundTo and cast to
						// int, so the bound double carries no fraction.
						if (scale == 0){
							int x=(int)DbUtil.roundTo(Double.valueOf(newValue), scale);
							pstmt.setDouble(i + 1,x);
						}
						else{
							pstmt.setDouble(i + 1,DbUtil.roundTo(Double.valueOf(newValue), scale));
						}
					} else {
						pstmt.setString(i + 1, newValue);
					}
				}

				// the key columns of the where clause take the values as they were before editing
				for (int i = 0; i < visibleColumns.size(); i++) {
					columnValue = (String) columnValues.get(i);
					type = ((String[]) visibleColumns.get(i))[1];
					// Key parameters come after all set parameters: with 6 definitions and 2 keys
					// they are positions 7 and 8. The scale comes from tuple slot 2.
					scale = Integer.valueOf(((String[]) visibleColumns.get(i))[2]);

					if (type.contains("int")) {
						columnValue = columnValue.length() == 0 ? "0"
								: columnValue;

						pstmt.setInt(columns.size() + i + 1,
								Integer.valueOf(columnValue));
					} else if (type.contains("num")) {
						columnValue = columnValue.length() == 0 ? "0"
								: columnValue;

						pstmt.setDouble(columns.size() + i + 1, DbUtil
								.roundTo(Double.valueOf(columnValue), scale));
					} else if (type.contains("float")) {
						columnValue = columnValue.length() == 0 ? "0"
								: columnValue;
						if (scale==0){
							int x = (int)DbUtil.roundTo(Double.valueOf(columnValue), scale);
							pstmt.setDouble(columns.size() + i + 1, x);
						}
						else{
							pstmt.setDouble(columns.size() + i + 1, DbUtil.roundTo(Double.valueOf(columnValue), scale));
						}
					} else {

						pstmt.setString(columns.size() + i + 1, columnValue);
					}
				}

				pstmt.addBatch();
				// Auto-commit is switched off only around the batch. Under JDBC, switching it back
				// on during a transaction commits that transaction, so the update is committed at
				// the next line.
				conn.setAutoCommit(false);
				pstmt.executeBatch();
				conn.setAutoCommit(true);
				pstmt.close();

				error = false;
			}
		} catch (Exception e) {
			// On failure the work is rolled back and auto-commit restored, so later calls on this
			// Connection start in the default mode.
			try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(className + "." + methodName + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}

		return !error;
	}

	/**
	 * Collects a new record's values through ExtendedConditionInputDialog and derives a product
	 * id. It checks that no row with the same key values exists, then inserts with
	 * SqlUtil.buildKeyedInsertSql. Returns the entered key values in definition order, or an empty
	 * Vector when nothing was inserted; when input was available but the insert did not happen, an
	 * error box is shown.
	 */
	public static Vector insertRecord(Shell sh, Connection conn, String tableName,
			Vector columns) {	
		Vector values = new Vector();

		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		boolean isInserted = false;
		Statement statement = null;

		String columnValue;
		String type;
		String layout;
		String[] row;
		int scale;

		// Rows follow the buildEditedRows layout: definition fields in 0-6, key name in 10, and
		// the entered value in 9, which starts empty.
		Vector editedRows = buildEditedRows(columns, QcTableHelper.getRowDefs(tableName));
		
		// The dialog runs as a Runnable on a new thread and is not joined. The insert proceeds
		// only if DatabaseManager.queryState reports extras ready when tested.
		Runnable runnable = new ExtendedConditionInputDialog(sh, tableName,editedRows);
		Thread thread = new Thread(runnable);
		thread.start();

		if (DatabaseManager.queryState.isExtrasReady()) {
			Vector updatedRows=DatabaseManager.queryState.getExtras();
			
			// Values are copied by position from the returned rows, so they must be in editedRows
			// order.
			for (int i = 0; i < updatedRows.size(); i++) {
				((String[]) editedRows.get(i))[9] = ((String[]) updatedRows.get(i))[9];
			}	

			// The third row's value is replaced by DbUtil.getProductId of the first two rows'
			// values. At least three edited rows are therefore required, and whatever was entered
			// in the third is overwritten.
			String productId = DbUtil.getProductId(((String[]) editedRows.get(0))[9], (((String[]) editedRows.get(1)))[9]);
			
			((String[]) editedRows.get(2))[9] = productId;
			
			try {
				statement = conn.createStatement();

				// Duplicate check on the key columns with the entered values. A match skips the
				// insert and leads to the error box.
				boolean exists = existsWhere(conn, tableName, editedRows);

				if (!exists) {
					String insertStatement = SqlUtil.buildKeyedInsertSql(editedRows, tableName);
					PreparedStatement pstmt = conn.prepareStatement(insertStatement);

					// Parameter i+1 is bound from edited row i, so the insert SQL must list its
					// columns in editedRows order.
					for (int i = 0; i < editedRows.size(); i++) {
						row = ((String[]) editedRows.get(i));
						
						columnValue = row[9];
						type = row[3];
						scale = Integer.valueOf(row[5]);
						layout = row[10];

						if (type.contains("int")) {
							columnValue = columnValue.length() == 0 ? "0" : columnValue;
							pstmt.setInt(i + 1, Integer.valueOf(columnValue));
						} else if (type.contains("num")) {
							columnValue = columnValue.length() == 0 ? "0" : columnValue;
							pstmt.setDouble(i + 1,DbUtil.roundTo(Double.valueOf(columnValue), scale));
						}else if (type.contains("float")) {
							columnValue = columnValue.length() == 0 ? "0" : columnValue;

							if (scale==0){
								int x=(int)DbUtil.roundTo(Double.valueOf(columnValue), scale);
								pstmt.setDouble(i + 1, x);
							}
							else{
								pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(columnValue), scale));
							}
						} else {
							pstmt.setString(i + 1, columnValue);
						}
						
						// row[10] is the key name, so only key values are returned.
						if (layout.length() > 0) {
							values.addElement(columnValue);
						}
						
					}
					pstmt.addBatch();
					conn.setAutoCommit(false);
					pstmt.executeBatch();
					conn.setAutoCommit(true);
					pstmt.close();

					isInserted = true;
				}
			} catch (Exception e) {
				try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
				// Discards values gathered before the failure, so the caller never gets a partial
				// key.
				values = new Vector();
				System.err.println(className + "." + methodName + " : " + e);
			} finally {
				try {
					statement.close();
				} catch (Exception e) {
				}
			}

			if (!isInserted) {
				MessageBox msgbox = new MessageBox(sh, SWT.ICON_ERROR | SWT.OK);
				msgbox.setText("提示訊息");
				msgbox.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");

				msgbox.open();
			}
		}

		return values;
	}
	
    //刪除checkbox
	 public static boolean deleteChecked(Shell sh, Connection conn, String tableName, Vector columns, Table table) {
	        
	        // Gathers the key texts of every checked table row. It then needs a LoginDialog
	        // authorization and a Yes answer before deleting them all in one batch. Returns true
	        // when the batch ran. Returns false when nothing was checked, no authorized user was
	        // set, the answer was No, or the delete failed.
	        String className = SqlUtil.getClassName();
			String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();

			boolean error = false;
	        Vector visibleColumns = visibleColumns(columns); 
	        int operator = 0; 
	        Vector updatedValues = new Vector();	      
	        for(int i=0;i<table.getItemCount();i++)
	        {
	            if(table.getItems()[i].getChecked()){                	
	                String[] row = new String[visibleColumns.size()];
	             
	                for(int j=0;j<visibleColumns.size();j++){
	                	// Tuple slot 4 is the key's column in the table, which counts the extra
	                	// columns joined lookups add. With keys at definitions 0 and 2 and a join
	                	// on definition 1, the keys are read from table columns 0 and 3.
	                	int value=Integer.valueOf(((String[])visibleColumns.get(j))[4]);
	                    row[j]=table.getItems()[i].getText(value);                        
	                }                    
	                updatedValues.addElement(row);
	            }
	        }
	        
	        if(updatedValues.size()>0){
			
	        	// LoginDialog runs on its own thread; the delete continues only if
	        	// DatabaseManager.config holds a non-empty authorized user when checked.
	        	Runnable runnable = new LoginDialog(sh,true);
				Thread thread = new Thread(runnable);
				thread.start();
				
				if(DatabaseManager.config.getAuthorizedUser().length()>0){
		        MessageBox msgbox = new MessageBox(sh, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		        msgbox.setText("");
		        msgbox.setMessage("是否刪除所勾選的資料?\n\n 共 "+updatedValues.size()+" 筆\n\n"+"請注意 : 刪除後不能還原");
		        
		        operator = msgbox.open();
		        if(operator == SWT.YES)
		        {
		
		            try
		            {
		            	// One placeholder per key joined by and, with the trailing "and " cut,
		            	// e.g. "delete from t where id=? and seq=? ".
		            	String prepareStatement = "delete from " + tableName + " where "; 
	
		                for(int i=0;i<visibleColumns.size();i++){
		                	String name = ((String[])visibleColumns.get(i))[0];
		                    prepareStatement+= name+"=? and ";
		                }
		                if(prepareStatement.endsWith("and ")){
		                	prepareStatement=prepareStatement.substring(0,prepareStatement.length()-4);
		                }
		                
		                PreparedStatement pstmt = conn.prepareStatement(prepareStatement);
		                // One batch entry per checked row. Key texts come straight from the table,
		                // so numeric cells must parse with Integer.valueOf or Double.valueOf, or
		                // nothing is deleted.
		                for(int i=0;i<updatedValues.size();i++){
		                	for(int j=0;j<((String[])updatedValues.get(i)).length;j++){                           		
		                        String type=((String[])visibleColumns.get(j))[1];
		                        int scale = Integer.valueOf(((String[])visibleColumns.get(j))[2]);
		                        if(type.contains("int")){
		                            pstmt.setInt(j+1,Integer.valueOf(((String[])updatedValues.get(i))[j]));
		                        }
		                        else if(type.contains("num")){
		                            pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])updatedValues.get(i))[j]),scale));
		                        }
		                        else if(type.contains("float")){
		                        	
		                            if (scale==0){
		                            	int x=(int)DbUtil.roundTo(Double.valueOf(((String[])updatedValues.get(i))[j]),scale);
		                            	pstmt.setDouble(j+1,x);
		                        	}
		                        	else{
		                        		pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])updatedValues.get(i))[j]),scale));
		                        	}
		                        }
		                        else{
		                                pstmt.setString(j+1,((String[])updatedValues.get(i))[j]);
		                        }
		                    }  
		                    pstmt.addBatch();
		                }
		                conn.setAutoCommit(false);
		                pstmt.executeBatch();
		                conn.setAutoCommit(true);
		                pstmt.close();            
		                
		                // error is the success flag here: it becomes true only once the batch has
		                // run and been committed.
		                error = true;
		            }
		            catch (Exception e) {
		    			try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
		    			System.err.println(className + "." + methodName + " : " + e);
		    		}
		            
		            // On success every key text is appended to a pipe-separated log line; rows
		            // (A,1) and (B,2) give "刪除|A|1|B|2|". Only the failure path shows a result
		            // box.
		            if(error){
		            	String message="刪除|";
		                for(int i=0;i<updatedValues.size();i++){
		                	for(int j=0;j<((String[])updatedValues.get(i)).length;j++){
		                		message+=((String[])updatedValues.get(i))[j]+"|";
		                	}                            
		                }                            
		            	SqlUtil.writeLog(message);
		            }
		            else{
		   	            MessageBox msgbox2 = new MessageBox(sh,error?SWT.ICON_INFORMATION:(SWT.ICON_ERROR|SWT.OK));
		   	            msgbox2.setText("");
		   	            msgbox2.setMessage("刪除結果 : "+(error?"成功":"失敗"));
		   	            msgbox2.open();    	 
		            }
		        }
				}
	        }
	        else{
	            MessageBox msgbox2 = new MessageBox(sh, SWT.ICON_ERROR | SWT.OK);
	            msgbox2.setText("");
	            msgbox2.setMessage("沒有勾選資料!!");
	            msgbox2.open();
	        }
		return error;
	}
	 
	 //從checkbox作廢
	 public static boolean voidChecked(Shell sh, Connection conn, String tableName, Vector columns, Table table) {
	        
	        // Same flow as deleteChecked, but instead of deleting it stamps void_time with
	        // DbUtil.getDateTime(). Only checked rows whose last table column is empty take part.
	        // Checked rows that already have text there are unchecked and left out.
	        String className = SqlUtil.getClassName();
			String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();

			boolean error = false;
	        Vector visibleColumns = visibleColumns(columns); 
	        int operator = 0; 
	        Vector updatedValues = new Vector();	      
	        for(int i=0;i<table.getItemCount();i++)
	        {
	            if(table.getItems()[i].getChecked()){  
	                
	                // The last table column serves as the void marker: text there means the row is
	                // skipped.
	                if(table.getItems()[i].getText(table.getColumnCount()-1).length()<=0){
	                	String[] row = new String[visibleColumns.size()];
		                for(int j=0;j<visibleColumns.size();j++){
		                	int value=Integer.valueOf(((String[])visibleColumns.get(j))[4]);
		                    row[j]=table.getItems()[i].getText(value);                        
		                }                    
		                updatedValues.addElement(row);
	                }
	                else
	                	table.getItems()[i].setChecked(false);
	            }
	        }
	        
	        if(updatedValues.size()>0){
			
	            Runnable runnable = new LoginDialog(sh,true);
	    		Thread thread = new Thread(runnable);
	    		thread.start();
	    		
				if(DatabaseManager.config.getAuthorizedUser().length()>0){
		        MessageBox msgbox = new MessageBox(sh, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		        msgbox.setText("");
		        msgbox.setMessage("是否作廢所勾選的資料?\n\n 共 "+updatedValues.size()+" 筆\n\n"+"請注意 : 作廢後不能還原");
		        
		        operator = msgbox.open();
		        if(operator == SWT.YES)
		        {
		
		            try
		            {
		            	// The timestamp is written into the statement text once, so every row in
		            	// the batch receives the same value.
		            	String prepareStatement = "update " + tableName + " set void_time='" + DbUtil.getDateTime()+ "' where ";
	
		                for(int i=0;i<visibleColumns.size();i++){
		                	String name = ((String[])visibleColumns.get(i))[0];
		                    prepareStatement+= name+"=? and ";
		                }
		                if(prepareStatement.endsWith("and ")){
		                	prepareStatement=prepareStatement.substring(0,prepareStatement.length()-4);
		                }
		                
		                PreparedStatement pstmt = conn.prepareStatement(prepareStatement);
		                for(int i=0;i<updatedValues.size();i++){
		                	for(int j=0;j<((String[])updatedValues.get(i)).length;j++){                           		
		                        String type=((String[])visibleColumns.get(j))[1];
		                        int scale = Integer.valueOf(((String[])visibleColumns.get(j))[2]);
		                        if(type.contains("int")){
		                            pstmt.setInt(j+1,Integer.valueOf(((String[])updatedValues.get(i))[j]));
		                        }
		                        else if(type.contains("num")){
		                            pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])updatedValues.get(i))[j]),scale));
		                        }
		                        else if(type.contains("float")){
		                        	
		                            if (scale==0){
		                            	int x=(int)DbUtil.roundTo(Double.valueOf(((String[])updatedValues.get(i))[j]),scale);
		                            	pstmt.setDouble(j+1,x);
		                        	}
		                        	else{
		                        		pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])updatedValues.get(i))[j]),scale));
		                        	}
		                        }
		                        else{
		                                pstmt.setString(j+1,((String[])updatedValues.get(i))[j]);
		                        }
		                    }  
		                    pstmt.addBatch();
		                }
		                conn.setAutoCommit(false);
		                pstmt.executeBatch();
		                conn.setAutoCommit(true);
		                pstmt.close();            
		                
		                error = true;
		            }
		            catch (Exception e) {
		    			try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
		    			System.err.println(className + "." + methodName + " : " + e);
		    		}
		            
		            if(error){
		            	// Unlike the delete log, values within a row are separated by spaces and
		            	// rows by '|': "作廢|A 1 |B 2 |".
		            	String message="作廢|";
		                for(int i=0;i<updatedValues.size();i++){
		                	for(int j=0;j<((String[])updatedValues.get(i)).length;j++){
		                		message+=((String[])updatedValues.get(i))[j]+" ";
		                	}                            
		                	message+="|";
		                }                            
		            	SqlUtil.writeLog(message);
		            }
		            else{
		   	            MessageBox msgbox2 = new MessageBox(sh,error?SWT.ICON_INFORMATION:(SWT.ICON_ERROR|SWT.OK));
		   	            msgbox2.setText("");
		   	            msgbox2.setMessage("作廢結果 : "+(error?"成功":"失敗"));
		   	            msgbox2.open();    	 
		            }
		        }
				} 
	        }
	        else{
	            MessageBox msgbox2 = new MessageBox(sh, SWT.ICON_ERROR | SWT.OK);
	            msgbox2.setText("");
	            msgbox2.setMessage("沒有勾選資料!!");
	            msgbox2.open();
	        }
		return error;
	}
	 
	 

	/**
	 * Returns true when a row already has the key values held in the edited rows (key name at 10,
	 * value at 9, type at 3). Returns false when none does or the query fails. Rows without a key
	 * name are ignored.
	 */
	private static boolean existsWhere(Connection conn, String tableName,
			Vector columns) {

		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		ResultSet rs;
		Statement statement = null;
		boolean exists = false;

		try {
			statement = conn.createStatement();

			String columnName;
			String type;
			String columnValue;
			String layoutPara;
			String prepareStatement = " where ";
			Vector params = new Vector();

			for (int i = 0; i < columns.size(); i++) {
				columnName = ((String[]) columns.get(i))[1];
				type = ((String[]) columns.get(i))[3];
				columnValue = ((String[]) columns.get(i))[9];
				layoutPara = ((String[]) columns.get(i))[10];

				if (layoutPara.length() > 0) {

					// Numeric keys with empty text are looked up as 0 and flagged "n", so
					// bindParams binds them with setDouble; other keys bind as strings.
					if (type.contains("int") || type.contains("num")
							|| type.contains("float")) {
						columnValue = columnValue.length() == 0 ? "0"
								: columnValue;

						prepareStatement += tableName + "." + columnName + "=? and ";
						params.addElement(new String[] { columnValue, "n" });
					} else {
						prepareStatement += tableName + "." + columnName + "=? and ";
						params.addElement(new String[] { columnValue, "" });
					}
				}
			}
			if (prepareStatement.endsWith("and ")) {
				prepareStatement = prepareStatement.substring(0,
						prepareStatement.length() - 4);
			}

			PreparedStatement pstmt = conn.prepareStatement("SELECT * FROM " + tableName + " "
					+ prepareStatement);
			// The plain Statement is closed and the variable reused, so the finally block closes
			// the PreparedStatement instead.
			statement.close();
			statement = pstmt;
			bindParams(pstmt, params);
			rs = pstmt.executeQuery();
			exists = rs.next();
			rs.close();
		} catch (Exception e) {
			System.err.println(className + "." + methodName + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}

		return exists;
	}

	/**
	 * Like existsWhere, but takes visibleColumns tuples (name at 0, type at 1) and a parallel list
	 * of candidate texts, such as the edited keys from saveFromTexts. Every listed key is
	 * compared.
	 */
	private static boolean existsByValues(Connection conn, String tableName,
			Vector columns, Vector values) {

		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		ResultSet rs;
		Statement statement = null;
		boolean exists = false;

		try {
			statement = conn.createStatement();

			String columnName;
			String type;
			String columnValue;
			String prepareStatement = " where ";
			Vector params = new Vector();

			for (int i = 0; i < columns.size(); i++) {
				columnName = ((String[]) columns.get(i))[0];
				type = ((String[]) columns.get(i))[1];
				columnValue = (String) values.get(i);

				if (type.contains("int") || type.contains("num")
						|| type.contains("float")) {
					columnValue = columnValue.length() == 0 ? "0" : columnValue;

					prepareStatement += tableName + "." + columnName + "=? and ";
					params.addElement(new String[] { columnValue, "n" });
				} else {
					prepareStatement += tableName + "." + columnName + "=? and ";
					params.addElement(new String[] { columnValue, "" });
				}
			}
			if (prepareStatement.endsWith("and ")) {
				prepareStatement = prepareStatement.substring(0,
						prepareStatement.length() - 4);
			}

			PreparedStatement pstmt = conn.prepareStatement("SELECT * FROM " + tableName + " "
					+ prepareStatement);
			statement.close();
			statement = pstmt;
			bindParams(pstmt, params);
			rs = pstmt.executeQuery();

			exists = rs.next();
			rs.close();
		} catch (Exception e) {
			System.err.println(className + "." + methodName + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}

		return exists;
	}

	/**
	 * Each param is {text, flag}. A non-empty flag binds Double.valueOf(text) with setDouble,
	 * otherwise setString, at position i+1, so params must be in placeholder order. Text such as
	 * "1,000" fails to parse and throws to the caller.
	 */
	private static void bindParams(PreparedStatement pstmt, Vector params) throws Exception {
		for (int i = 0; i < params.size(); i++) {
			String[] param = (String[]) params.get(i);
			if (param[1].length() > 0)
				pstmt.setDouble(i + 1, Double.valueOf(param[0]));
			else
				pstmt.setString(i + 1, param[0]);
		}
	}

	/**
	 * Turns definitions into 13-cell input rows: cells 0-6 copied, 7 a key flag, 8 an override, 9
	 * an empty value, 10 the key name, 11 the option list and 12 the definition index. Without row
	 * settings every key definition gets flag "y". Otherwise only definitions named by a setting
	 * are included, still in definition order.
	 */
	private static Vector buildEditedRows(Vector columns, Vector updatedRow) {
		Vector editedRows = new Vector();	
		String[] row;

		if (updatedRow.size() == 0) {
			for (int i = 0; i < columns.size(); i++) {

				if (((String[]) columns.get(i))[7].length() > 0) {
					String isPrimary = "y";
					String isOveride = "";
					
					row = new String[13];
					row[0] = ((String[]) columns.get(i))[0];
					row[1] = ((String[]) columns.get(i))[1];
					row[2] = ((String[]) columns.get(i))[2];
					row[3] = ((String[]) columns.get(i))[3];
					row[4] = ((String[]) columns.get(i))[4];
					row[5] = ((String[]) columns.get(i))[5];
					row[6] = ((String[]) columns.get(i))[6];
					row[7] = isPrimary;
					row[8] = isOveride;
					row[9] = "";
					row[10] = ((String[]) columns.get(i))[7];
					row[11] = ((String[]) columns.get(i))[11];
						row[12] = String.valueOf(i);

					editedRows.addElement(row);
				}
			}
		} else
			for (int i = 0; i < columns.size(); i++) {
				for (int j = 0; j < updatedRow.size(); j++) {
					// Each setting's first cell must parse as a definition index. The first
					// setting naming an index is used, and later ones for the same index are
					// ignored.
					int index=Integer.valueOf(((String[]) updatedRow.get(j))[0]);
					
					if (index== i) {
						// Setting "true" maps to "y", "xtrue" to "x", and anything else to "n";
						// the setting's cell 2 becomes row cell 8.
						String isPrimary = ((String[]) updatedRow.get(j))[1].equals("true") ?"y":((String[]) updatedRow.get(j))[1].equals("xtrue") ?"x":"n";
						String isOveride = ((String[]) updatedRow.get(j))[2];
						
						row = new String[13];
						row[0] = ((String[]) columns.get(i))[0];
						row[1] = ((String[]) columns.get(i))[1];
						row[2] = ((String[]) columns.get(i))[2];
						row[3] = ((String[]) columns.get(i))[3];
						row[4] = ((String[]) columns.get(i))[4];
						row[5] = ((String[]) columns.get(i))[5];
						row[6] = ((String[]) columns.get(i))[6];
						row[7] = isPrimary;
						row[8] = isOveride;
						row[9] = "";
						row[10] = ((String[]) columns.get(i))[7];
						row[11] = ((String[]) columns.get(i))[11];
							row[12] = String.valueOf(i);

						editedRows.addElement(row);

						break;
					}
				}
			}

		return editedRows;
	}

	/**
	 * Builds up to four input rows from four parallel slot arrays, each needing at least four
	 * entries. A slot whose index is past the end of columns is skipped; a negative index throws.
	 */
	public static Vector pickRows(Vector columns, int[] indexes,
			String[] overides, String[] tableNames, boolean[] checks) {		
		String[] row;
		Vector updated = new Vector();
		
		int index;

		for (int i = 0; i < 4; i++) {
			index = indexes[i];

			if (index < columns.size()) {
				// An unchecked slot gets an empty flag, not "n" as in buildEditedRows.
				String isPrimary = checks[i]?"y":"";
				String isOverride = tableNames[i];

				// A non-empty override replaces the label. Cell 12 records the slot number 0-3,
				// not the definition index.
				if (overides[i].length() > 0)
					row = new String[] {
							((String[]) columns.get(index))[0],// remark
							((String[]) columns.get(index))[1],// column name
							overides[i],// label
							((String[]) columns.get(index))[3],// type
							((String[]) columns.get(index))[4],// precision
							((String[]) columns.get(index))[5],// scale
							((String[]) columns.get(index))[6],// input type
							isPrimary,
							isOverride,
							"", // value
							((String[]) columns.get(index))[7],// primary key
							((String[]) columns.get(index))[11],// option list
							String.valueOf(i)};
				else
					row = new String[] {
							((String[]) columns.get(index))[0],// remark
							((String[]) columns.get(index))[1],// column name
							((String[]) columns.get(index))[2],// label
							((String[]) columns.get(index))[3],// type
							((String[]) columns.get(index))[4],// precision
							((String[]) columns.get(index))[5],// scale
							((String[]) columns.get(index))[6],// input type
							isPrimary,
							isOverride,
							"", // value
							((String[]) columns.get(index))[7],// primary key
							((String[]) columns.get(index))[11],// option list
							String.valueOf(i)};

				updated.addElement(row);
			}
		}

		return updated;
	}

	/**
	 * Keeps definitions whose position 8 is "y" in any case, which is the required flag from
	 * loadColumnDefs. It attaches any saved setting whose first cell equals the column name. A
	 * match sets flag "y", the enabled value from setting cell 1 and the value from setting cell
	 * 2. With several matches the last wins; with none, or a null values, the three cells stay
	 * empty.
	 */
	public static Vector filterEnabledRows(Vector columns, Vector values) {
		String value;
		String enabled;
		String enabledValue;
		String pk;
		String[] row;

		Vector visibleColumns = new Vector();

		for (int i = 0; i < columns.size(); i++) {
			enabled = ((String[])columns.get(i))[8];
			if (enabled.toLowerCase().equals("y")) {

				pk = "";
				value = "";
				enabledValue = "";

				if(values!=null){
					for (int j = 0; j < values.size(); j++) {
						if (((String[])values.get(j))[0].equals(((String[]) columns.get(i))[1])) {
							pk = "y";
							enabledValue=((String[])values.get(j))[1];
							value=((String[])values.get(j))[2];
						}
					}	
				}

				row = new String[13];
				row[0] = ((String[]) columns.get(i))[0];// remark
				row[1] = ((String[]) columns.get(i))[1];// column name
				row[2] = ((String[]) columns.get(i))[2];// label
				row[3] = ((String[]) columns.get(i))[3];// type
				row[4] = ((String[]) columns.get(i))[4];// precision
				row[5] = ((String[]) columns.get(i))[5];// scale
				row[6] = ((String[]) columns.get(i))[6];// input type
				row[7] = pk;
				row[8] = enabledValue;
				row[9] = value;

				// Cells 10-12 repeat 7-9, which is where buildWhereClause reads the flag and both
				// bounds.
				row[10] = pk;
				row[11] = enabledValue;
				row[12] = value;

				visibleColumns.addElement(row);
			}
		}

		return visibleColumns;
	}

	/**
	 * Builds a literal condition from rows flagged "y" in cell 10. Both bounds in 11 and 12 give
	 * an inclusive range, one bound gives an equality, and none adds nothing. Single quotes are
	 * doubled, so a'b becomes a''b. qty with 10 and 20 gives "(t.qty>='10' and t.qty<='20') ".
	 */
	public static String buildWhereClause(String tableName, Vector values) {
		String condition = "";
		String[] row;
		String name;
		String label;
		String enabled;
		String value;

		for (int i = 0; i < values.size(); i++) {
			row = (String[]) values.get(i);

			name = row[1];
			enabled = row[10];
			label = row[11].replace("'", "''");
			value = row[12].replace("'", "''");

			if (enabled.toLowerCase().equals("y")) {
				if (label.length() > 0 && value.length() > 0) {
					condition += "(" + tableName + "." + name + ">='" + label
							+ "' and " + tableName + "." + name + "<='" + value
							+ "') and ";
				} else if (label.length() > 0 && value.length() == 0) {
					condition += "(" + tableName + "." + name + "='" + label
							+ "') and ";
				} else if (label.length() == 0 && value.length() > 0) {
					condition += "(" + tableName + "." + name + "='" + value
							+ "') and ";
				}
			}
		}

		// condition is either empty or ends with "and ", so the length test only separates those
		// two cases.
		return (condition.length() < 4) ? "" : condition.substring(0,
				condition.length() - 4);
	}

	/**
	 * Copies the chosen definitions into 10-cell query rows with enabled "N", operator "=" and an
	 * empty value, the layout findFirstValues reads at 7, 8 and 9. Null indexes give an empty
	 * result, and indexes past the end are skipped.
	 */
	public static Vector selectColumns(Vector columns, int[] selectedIndexes) {
		Vector selectedColumns = new Vector();

		if (selectedIndexes == null)
			return selectedColumns;

		String[] row;
		int index;

		for (int i = 0; i < selectedIndexes.length; i++) {
			index = selectedIndexes[i];

			if (index < columns.size()) {
				row = new String[10];
				row[0] = ((String[]) columns.get(index))[0];// remark
				row[1] = ((String[]) columns.get(index))[1];// column name
				row[2] = ((String[]) columns.get(index))[2];// label
				row[3] = ((String[]) columns.get(index))[3];// type
				row[4] = ((String[]) columns.get(index))[4];// precision
				row[5] = ((String[]) columns.get(index))[5];// scale
				row[6] = ((String[]) columns.get(index))[6];// input type
				row[7] = "N";
				row[8] = "=";
				row[9]="";

				selectedColumns.addElement(row);
			}
		}

		return selectedColumns;
	}
	/**
	 * Builds a parameterized condition from query rows that are enabled ("y" in any case) and
	 * carry a value. It fetches the first matching row in key order and returns that row's key
	 * values, formatted as fetchRows formats them. Returns an empty Vector when no condition
	 * applies, no row matches or the query fails.
	 */
	public static Vector findFirstValues(Connection conn, String tableName,Vector columns,Vector values){
	    
	    Vector firstValues = new Vector();
	    
		String sqlWhere="";
		Vector params = new Vector();
	    for (int i=0;i<values.size();i++){
	    	String columnName=((String[])values.get(i))[1];
	        String type=((String[])values.get(i))[3];
	        
	        String enabled=((String[])values.get(i))[7];
	        String label=((String[])values.get(i))[8];
	        String columnValue=((String[])values.get(i))[9];
	        
	        if(enabled.toLowerCase().equals("y") && columnValue.length()>0){
	            int before=sqlWhere.length();
	            if(type.contains("int")||type.contains("num")||type.contains("float")){
	                // The operators =, %, <, ≦, >, ≧ and ≠ map to SQL comparisons. For numeric
	                // types, % casts the column to varchar so like can be applied.
	                if(label.equals("="))
	                    sqlWhere+="("+tableName+"."+columnName+"=?) and ";
	                else if(label.equals("%"))
	                    sqlWhere+="(cast("+tableName+"."+columnName+" as varchar) like ? ) and ";
	                else if(label.equals("<"))
	                    sqlWhere+="("+tableName+"."+columnName+"<?) and ";
	                else if(label.equals("≦"))
	                    sqlWhere+="("+tableName+"."+columnName+"<=?) and ";
	                else if(label.equals(">"))
	                    sqlWhere+="("+tableName+"."+columnName+">?) and ";
	                else if(label.equals("≧"))
	                    sqlWhere+="("+tableName+"."+columnName+">=?) and ";
	                else if(label.equals("≠"))
	                    sqlWhere+="("+tableName+"."+columnName+"<>?) and ";    
	            }
	            else{
	                if(label.equals("="))
	                    sqlWhere+="("+tableName+"."+columnName+"=?) and ";
	                else if(label.equals("%"))
	                    sqlWhere+="("+tableName+"."+columnName+" like ? ) and ";
	                else if(label.equals("<"))
	                    sqlWhere+="("+tableName+"."+columnName+"<?) and ";
	                else if(label.equals("≦"))
	                    sqlWhere+="("+tableName+"."+columnName+"<=?) and ";
	                else if(label.equals(">"))
	                    sqlWhere+="("+tableName+"."+columnName+">?) and ";
	                else if(label.equals("≧"))
	                    sqlWhere+="("+tableName+"."+columnName+">=?) and ";
	                else if(label.equals("≠"))
	                    sqlWhere+="("+tableName+"."+columnName+"<>?) and ";
	            }
	            // A parameter is added only when a clause was appended, so an unknown operator
	            // adds neither and placeholders stay aligned. qty with ≧ and 5 gives "(t.qty>=?)
	            // and " and binds 5.0 with setDouble, while % with ab binds "%ab%" as a string.
	            if(sqlWhere.length()>before)
	                params.addElement(label.equals("%")?new String[]{"%"+columnValue+"%",""}:new String[]{columnValue,(type.contains("int")||type.contains("num")||type.contains("float"))?"n":""});
	        }
	    }
	    
	    sqlWhere = sqlWhere.length()>=4?sqlWhere.substring(0, sqlWhere.length()-4):"";
		if(sqlWhere.length()==0)
			return firstValues;
		
		Statement statement = null;

		try {
			statement = conn.createStatement();
			
			int scale;
			int index;
			String extra="";			
			
			String columnName;
			String storedType;	    
		    Vector visibleColumns = visibleColumns(columns);

		    String orderBy="";
		    orderBy += " order by ";

			for (int i = 0; i < visibleColumns.size(); i++) {
				columnName = ((String[]) visibleColumns.get(i))[0];

				// No join is used here, so the key names are left unqualified.
				orderBy += columnName + ",";
			}
		    if(orderBy.endsWith(","))
		      	orderBy=orderBy.substring(0,orderBy.length()-1);

		    // select * is read at definition index + 1, so columns must list the table's columns
		    // in their real order, as loadColumnDefs produces them. limit 1 keeps only the first
		    // row in key order.
		    PreparedStatement pstmt = conn.prepareStatement("select * from "+tableName+" where "+sqlWhere+orderBy+" limit 1");
		    statement.close();
		    statement = pstmt;
		    bindParams(pstmt, params);
		    ResultSet rs = pstmt.executeQuery();
		    if(rs.next()){
		        for(int i=0;i<visibleColumns.size();i++){
		        	storedType=((String[])visibleColumns.get(i))[1];
		            scale=Integer.valueOf(((String[])visibleColumns.get(i))[2]);
		            index=Integer.valueOf(((String[])visibleColumns.get(i))[3]);
		          
		            extra="";
		            if(storedType.contains("float")){
		                extra=DbUtil.formatAmount(Double.valueOf(rs.getDouble(index+1)),scale);
		            }
		            else if(storedType.contains("num")){
		                extra=DbUtil.formatAmount(Double.valueOf(rs.getDouble(index+1)),scale);
		            }
		            else if(storedType.contains("int")){
		                extra=String.valueOf(rs.getInt(index+1));
		            }
		            else{
		                extra=rs.getString(index+1);
		            }
		            
		            firstValues.addElement(extra);
		        }
		    }
		    rs.close();
		    
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+  Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		} finally {
			try { 
				statement.close();
			} catch (Exception e) {
			}
		}

	    return firstValues;
	}
	/**
	 * Returns the key cells of row index of values (rows of String[]), picked by each key's
	 * display position in tuple slot 4. With an empty values it returns one blank per key; an
	 * index outside values throws.
	 */
	public static Vector rowValues(Vector columns,Vector values, int index) {
		Vector visibleColumns = visibleColumns(columns);
		Vector v = new Vector();

		for (int i = 0; i < visibleColumns.size(); i++) {
			v.addElement("");
		}

		if (values.size() > 0) {
			for (int i = 0; i < visibleColumns.size(); i++) {
				int j=Integer.valueOf(((String[]) visibleColumns.get(i))[4]);
				v.set(i, ((String[]) values.get(index))[j]);
			}
		}

		return v;
	}

	/**
	 * Same as rowValues, but reads the SWT table, and an index outside the table yields blanks
	 * instead of throwing.
	 */
	public static Vector tableRowValues(Vector columns, Table table, int index) {
		Vector values = new Vector();

		Vector visibleColumns = visibleColumns(columns);

		for (int i = 0; i < visibleColumns.size(); i++) {

			if (index >= 0 && index < table.getItemCount()){
				int j=Integer.valueOf(((String[]) visibleColumns.get(i))[4]);
				values.addElement(table.getItems()[index].getText(j));
			}
			else
				values.addElement("");
		}

		return values;
	}

	/**
	 * True when every key cell of the table row equals the matching value by String equality.
	 * Returns false at the first difference, or when values is null or its size differs from the
	 * key count.
	 */
	public static boolean rowMatches(Vector columns, Vector values,	Table detailTable, int row) {
		boolean match = true;
		
		Vector visibleColumns = visibleColumns(columns);
		
		if(values == null || values.size()!=visibleColumns.size()) {
			return false;
		}		

		for (int i = 0; i < visibleColumns.size(); i++) {
			int j=Integer.valueOf(((String[]) visibleColumns.get(i))[4]);
			if(! detailTable.getItems()[row].getText(j).equals(values.get(i)))
				return false;
		}

		return match;
	}

	/**
	 * Returns one tuple per definition with a non-empty position 7: {name, type, scale, definition
	 * index, display position}. The display position counts one column per definition plus one
	 * more after each definition with a join spec at 13, which is where joined display values sit.
	 */
	public static Vector visibleColumns(Vector columns) {
		Vector visibleColumns = new Vector();
		int count=0;

		for (int i = 0; i < columns.size(); i++) {
			String layout = ((String[]) columns.get(i))[7];

			// For definitions A (key), B (join spec) and C (key), A gets display position 0 and C
			// gets 3, because B's display value takes position 2.
			if (layout.length() > 0) {
				visibleColumns.addElement(new String[] {
						((String[]) columns.get(i))[1],
						((String[]) columns.get(i))[3],
						((String[]) columns.get(i))[5],
						String.valueOf(i),
						String.valueOf(count)});
			}
			// Counted for every definition, listed or not, so positions stay aligned with the full
			// row.
			count++;
			layout = ((String[]) columns.get(i))[13];
			if (layout.length() > 0) {
					count++;
			}
		}

		return visibleColumns;
	}

	/**
	 * Reads one value from a lookup spec "table,keyColumn,resultColumn[,…]". For example,
	 * d_prd_cust,prd_cust_id,price,7 selects price from d_prd_cust where prd_cust_id equals
	 * sourcePara. Returns "" for an empty or too-short spec or on an error.
	 */
	public static String lookupValue(Connection conn, String	targetName, String sourcePara) {
		String className = SqlUtil.getClassName();
		String methodName = Thread.currentThread().getStackTrace()[1].getMethodName();

		ResultSet rs;
		PreparedStatement statement = null;
		String extra = "";
		
		if(targetName.length()==0)
			return "";

		try {
			// Both ',' and '@' split the spec; parts after the third are ignored.
			String[] parts = targetName.replace(",", "@").split("@");

			if (parts.length >= 3) {
				String joinTable = parts[0];
				String showPara = parts[1];
				String orderPara = parts[2];
	
				statement = conn.prepareStatement(
						"select "+orderPara+" from " + joinTable + " where "+showPara+"=?");
				statement.setString(1, sourcePara);
				rs = statement.executeQuery();
				if (rs.next()) {
					extra = rs.getString(1);
				}else{
					//notice: extra is null,can't ""
					extra = null;
				}
				rs.close();
			}

		} catch (Exception e) {
			System.err.println(className + "." + methodName + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}

		return extra;
	}
	
	/**
	 * Finds the first definition whose name equals partName and returns column 2 of the edit table
	 * item at that definition index, so the items must follow definition order. Returns "" when
	 * the name is absent or the table has too few items.
	 */
	public static String cellTextByName(Vector columns,String partName ,Table editTable, int tableRow){
		String cellText="";
		int index=-1;
		for(int i=0;i<columns.size();i++){
			if(((String[])columns.get(i))[1].equals(partName)){
				index=i;
				break;
			}
		}
		
		if(index>=0 && index<editTable.getItemCount()){
			cellText=editTable.getItems()[index].getText(2);
		}
		
		return cellText;
	}
	
   	 /**
   	  * Returns true when editing may go ahead: there are no lock rows, every locked field is blank
   	  * or numerically zero, or the user confirms and LoginDialog leaves a non-empty authorized
   	  * user. Only the first int[] from QcTableHelper.getSpecialRows is used; each entry is both an
   	  * edit table row and a definition index.
   	  */
   	 public static boolean checkLockedFields(Shell sh,String tableName,Vector columns,Table detailTable){
	   	  	Vector locks = QcTableHelper.getSpecialRows(tableName);
	   	  	
	   	  	if(locks.size()==0)
	   	  		return true;
	   	  	
	        boolean error = true;
	        String type;
	        String columnName="";
	        String columnValue="";
	        for(int i=0;i<((int[])locks.get(0)).length;i++){
	        	int columnIndex = ((int[])locks.get(0))[i];
	            // A blank field leaves the flag as it was. A non-zero number or any text in a
	            // non-numeric column sets it false and ends the scan. Text that does not parse in
	            // a numeric column throws.
	            if(detailTable.getItems()[columnIndex].getText(2).trim().length()>0){
	            	columnName=detailTable.getItems()[columnIndex].getText(1);
	            	columnValue=detailTable.getItems()[columnIndex].getText(2);
	                type=((String[])columns.get(columnIndex))[3];
	            	
		        	if(type.contains("int")){
		                error = Integer.valueOf(columnValue)==0?true:false;
		            }
		            else if(type.contains("num")){
		                error = Double.valueOf(columnValue)==0?true:false;
		            }
		            else if(type.contains("float")){
		                error = Double.valueOf(columnValue)==0?true:false;
		            }
		            else{
		                error = false;
		            }
	            }
	        	
		     	if(!error)
		     		break;  
	        }
	        
			if(!error){
				MessageBox msgbox = new MessageBox(sh, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				msgbox.setText("");
				// The prompt names the field that ended the scan, taken from table columns 1 and
				// 2.
				msgbox.setMessage("限制編輯欄位\n\n"+"欄位名稱 : "+columnName+"\n\n"
				+"已有資料 : "+columnValue+"\n\n"+"是否確認要修改?");
			
		        if(msgbox.open() == SWT.YES)
				{
					Runnable runnable = new LoginDialog(sh,true);
					Thread thread = new Thread(runnable);
					thread.start();			
					
					if (DatabaseManager.config.getAuthorizedUser().length()>0){
						error=true;
					}
				}   	
			}

	        return error;
	    }
   	 
   	 /**
   	  * Builds one 17-cell definition per table column from JDBC metadata and the marker string at
   	  * the same position in columnDefs. The cells are: remark, name, label, type, precision,
   	  * scale, value type, key name, required, lookup-only, form key, option list, join key, join
   	  * spec, output key, p flag and no-dup field. columnDefs needs at least as many entries as the
   	  * table has columns. On any error the definitions built so far are returned.
   	  */
   	 public static Vector loadColumnDefs(Connection conn, String tableName, String[] columnDefs) {
		 String lable;

   		Vector vector = new Vector();
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			String PK="@";
			ResultSet rs = metaData.getPrimaryKeys(null, null, tableName);
			while (rs.next())
			{
			   // get the column name
			   String column = rs.getString("COLUMN_NAME");
			   // Key names are wrapped as "@name@", so the contains test below cannot match part
			   // of a longer name; keys id and code give "@@id@@code@".
			   PK=PK+"@"+column+"@";
			}
			rs.close();

	
			// Only this query's metadata is used, and its column order sets the definition order.
			String sql = "SELECT * FROM " + tableName + " limit 1";
			Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			int columns = meta.getColumnCount();
			rs.close();

			int precision;
			int scale;
			String remark;
			String tableValueType;
			String tablePK;
			String dropDownTable;
			String dropDownOutPK;
			String joinTable;
			String joinPK;
			String columnName;
			String columnType;
			String lookupOnly;
			String tableNoDup;
			String required;
			String pFlag;

			for(int i = 0; i < columns; i++) {
		    	dropDownTable="";
		    	dropDownOutPK="";   	
		    	remark="";
		    	tableNoDup="";
		    	lable="";
		    		
		    	joinTable="";
		    	joinPK="";
					
				// For each marker, the marker is turned into '@' and the second piece is taken,
				// i.e. the text between its first two occurrences; a literal '@' in the string
				// would shift the pieces. '%' instead takes the text before it as the label.
				// "客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*" yields label 客戶編號,
				// remark cust_id and join spec d_cust,cust_id,cust_sname,客戶簡稱.
				String[] parts = columnDefs[i].replace("|", "@").split("@");  
				if (columnDefs[i].contains("|") && parts.length >= 2) {
					joinTable = parts[1];
				} 	
				parts = columnDefs[i].replace("^", "@").split("@");
				if (columnDefs[i].contains("^") && parts.length >= 2) {
					joinPK = parts[1];
				} 
				parts = columnDefs[i].replace("#", "@").split("@");
				if (columnDefs[i].contains("#") && parts.length >= 2) {
					remark = parts[1];
				} 
				parts = columnDefs[i].replace("%", "@").split("@");
				if (columnDefs[i].contains("%") && parts.length>0) {
					lable = parts[0];
				} 
				parts = columnDefs[i].replace("*", "@").split("@");
				if (columnDefs[i].contains("*") && parts.length >= 2) {
					dropDownTable = parts[1];
				}
				parts = columnDefs[i].replace("$", "@").split("@");
				if (columnDefs[i].contains("$") && parts.length >= 2) {
					dropDownOutPK = parts[1];
				}
				parts = columnDefs[i].replace("!", "@").split("@");
				if (columnDefs[i].contains("!") && parts.length >= 2) {
					tableNoDup = parts[1];
				}

				columnName = meta.getColumnName(i + 1);
				columnType = meta.getColumnTypeName(i + 1);
				precision = meta.getPrecision(i + 1);
				scale = meta.getScale(i + 1);
		
				// Every type name containing "char" is reported as varchar, so later substring
				// tests see one spelling.
				String tableType=(columnType.indexOf("char")>=0)?"varchar":columnType;
		
				tableValueType="";
				
				// Only the first of these value-type markers counts, tested in the order shown.
				if (columnDefs[i].contains("(u)")) {
					tableValueType = "u";
				} else if (columnDefs[i].contains("(l)")) {
					tableValueType = "l";
				} else if (columnDefs[i].contains("(i)")) {
					tableValueType = "i";
				} else if (columnDefs[i].contains("(d)")) {
					tableValueType = "d";
				} else if (columnDefs[i].contains("(I)")) {
					tableValueType = "I";
				} else if (columnDefs[i].contains("(D)")) {
					tableValueType = "D";
				} else if (columnDefs[i].contains("(s)")) {
					tableValueType = "s";
				} else if (columnDefs[i].contains("(t)")) {
					tableValueType = "t";
				} else if (columnDefs[i].contains("(T)")) {
					tableValueType = "T";
				} else if (columnDefs[i].contains("(c)")) {
					tableValueType = "c";
				}

				lookupOnly="";
				required="";
				tablePK="";
				pFlag="";
				if(columnDefs[i].contains("(r)"))
					required="y";
				if (columnDefs[i].contains("(x)")) 
					lookupOnly = "x";
				
				if(columnDefs[i].contains("(m)"))
					tablePK="y";

				if(columnDefs[i].contains("(p)"))
					pFlag="y";

				// For float columns the metadata scale is replaced by the (d1)–(d7) marker,
				// defaulting to 0, and the value type is made to agree. d/D become i/I at scale 0,
				// and i/I become d/D above it, so a float column marked only (d) ends up with type
				// i.
				if(tableType.contains("float")){
					scale = 0;

					if (columnDefs[i].contains("(d1)")) 
						scale = 1;
					else if (columnDefs[i].contains("(d2)")) 
						scale = 2;
					else if (columnDefs[i].contains("(d3)")) 
						scale = 3;
					else if (columnDefs[i].contains("(d4)")) 
						scale = 4;
					else if (columnDefs[i].contains("(d5)")) 
						scale = 5;
					else if (columnDefs[i].contains("(d6)")) 
						scale = 6;
					else if (columnDefs[i].contains("(d7)")) 
						scale = 7;

					if(scale==0){
						if(tableValueType.equals("d")){
							tableValueType="i";
						}
						else if(tableValueType.equals("D")){
							tableValueType="I";
						}
					}
					
					if(scale>0){
						if(tableValueType.equals("i")){
							tableValueType="d";
						}
						else if(tableValueType.equals("I")){
							tableValueType="D";
						}
					}
						
				}
				
				
				// Position 7 holds the column name only for primary-key columns; visibleColumns,
				// buildEditedRows and the duplicate checks rely on that.
				vector.addElement(new String[] { remark,
												 columnName,
												 lable, 
												 tableType, 		
												 String.valueOf(precision), 
												 (scale == 0) ? "0":String.valueOf(scale), 
												 tableValueType, 
												 PK.contains("@"+columnName+"@")?columnName:"",
												 required,
												 lookupOnly, 
												 tablePK,
												 joinTable,
												 joinPK,
												 dropDownTable,
												 dropDownOutPK,
												 pFlag,
												 tableNoDup});
				
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+ Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ tableName + " "+ e);
		}
   		
   		return vector;
   	}
   	 
	 /**
	  * Returns true when the value is acceptable. An empty value fails only when required is true.
	  * A non-empty value is checked according to the column tag, and a failed check shows an error
	  * box and returns false. Tags not listed here always pass.
	  */
	 public static boolean validateField(Shell shell, String columnTag, String message, boolean pk, boolean required) {
		  boolean error = true;
		  
		  if (message.length() == 0){
			  if(required)
				  error = false;
			  else
				  error = true;			  
		  }
		  else{
			  error = true; 

			 if (columnTag.equals("uid")) {
				 if(!DbUtil.isValidUniformNumber(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("統一編號 " + message + " 檢核碼錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("tran_time")
					 || columnTag.equals("void_time")) {
				 if(!DbUtil.isValidDateTime(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("日期時間 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("month")) {
				 if(!DbUtil.isValidYearMonth(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("月份 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 }  else if (columnTag.equals("account_month")) {
				 if(!DbUtil.isValidYearMonth(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("帳款月份 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("date")) {
				 if(!DbUtil.isValidDate(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("日期 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("date_tw")) {
				 if(!DbUtil.isValidDate(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("日期 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("time_short")) {
				 // Short times get ":00" appended, so "08:30" is checked as "08:30:00".
				 if(!DbUtil.isValidTime(message + ":00")) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("時間 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("time")) {
				 if(!DbUtil.isValidTime(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("日期 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 } else if (columnTag.equals("station_id")) {
				 if(!DbUtil.isKnownStation(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("公司代碼 " + message + " 檢查錯誤!!\n");
						msgbox.open();
						error = false;
					 }
			 } else if (columnTag.equals("invoice")) {
				 if(!DbUtil.isValidIdNumber(message)) {
					 MessageBox msgbox = new MessageBox(shell, SWT.ICON_ERROR|SWT.OK);
					 msgbox.setText("提示訊息");
					 msgbox.setMessage("發票號碼 " + message + " 檢查錯誤!!\n");
					 msgbox.open();
					 error = false;
   			 }
			 }
		  }
		  
	  	return error;
	  	}

	 /**
	  * Returns the marker strings that loadColumnDefs parses, one per table column in table order,
	  * for the two known forms, or null for any other name.
	  */
	 public static String[] getFormLayout(String formName){
		 // Wrapped in '|' so loadColumnDefs stores the comma list as the option list; its first
		 // entry is a single space.
		 String separators="| ,免稅,零稅率,應稅內含,應稅外加,不開發票|";
		 
	        if(formName.equals("d_prd_oub")){
	        	return new String[]{"銷退編號%(x)(r)(m)",
	        						"公司代碼%(u)(r)(m)(x)#station#",
	        						"銷退日期%(r)(c)(m)(x)#date#",
	        						"倉庫%(r)(m)|A,B|",
	        						"客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
	        						"INV. NO%(u)","發票號碼%(u)","發票抬頭%(x)","發票地址%(x)","收件人%",
	        						"營業稅%"+separators,"交易幣別%#currency_id#","交易條件%#trade_id#*d_trade,trade_id,trade_cname,交易條件*",
	        						"離岸價格%(i)","銷售額%(x)(2)","稅額%(x)","合計%(x)(2)","運費%(d)(2)",
	        						"其它費用1%(d)(2)","其它費用2%(d)(2)","其它費用3%(d)(2)",
	        						"總金額%(x)(2)",
	        						"註記%",
	        						"建檔員工%(x)#employee_name#",
	        						"作廢時間%(x)#date_time#"};
	        }
	        else if(formName.equals("d_prd_oub_detl")){
	        	return new String[]{"銷退編號%(x)",
	        						"序號%(x)",
	        						"訂單製令%#made_id#",
	        						"客戶訂單編號%",
	        						"客戶產品編號%(u)#prd_cust_id#$d_prd_cust,prd_cust_id,price,7$",
	        						"產品編號%(x)(u)#prd_id#",
	        						"DESCRIPTION%(u)",
	        						"數量%(i)",
	        						"單價%(d)",
	        						"金額%(d)(2)(x)",
	        						"註記%"};
	        }
	        
	        return null;
	 }

	 /**
	  * Positions into the d_prd_oub layout, from 0 for the first entry to 24 for the last; other
	  * form names give null.
	  */
	 public static int[] getFormIndexes(String formName){
	        if(formName.equals("d_prd_oub")){
	        	return new int[]{0,2,3,4,5,24};
	        }	        
	        return null;
	 }
	 
	    /**
	     * Recomputes line amounts and header totals. Each detail row with text in column 3 or 5
	     * gets qty × price written to column 8. The sum is split into net and tax by the tax type,
	     * and the fees are added for the grand total. Header rows follow the d_prd_oub layout: 10
	     * tax type, 11 currency, 14 net, 15 tax, 16 subtotal, 17-20 fees and 21 total.
	     */
	    public static void recalcTotals(Text[][] editTexts,Text[][] editTextsOld){
	        
	        if(editTexts==null || editTextsOld==null)
	        	return;
	        
	        String taxType = editTexts[10][2].getText();
	        String currency = editTexts[11][2].getText();
	        double taxRate=SqlUtil.getTaxRate(taxType);
	        double tax=0;
	        double total=0;
	        int rate=0;
	        // TWD amounts use 0 decimals and any other currency 2; the tax split below happens
	        // only at 0 decimals.
	        int scale=currency.equals("TWD")?0:2;

	        
	        String str_cost=editTexts[17][2].getText();
	        String str_post=editTexts[18][2].getText();
	        String str_special=editTexts[19][2].getText();
	        String str_other=editTexts[20][2].getText();
	        
	        	// Empty fee fields count as 0, others are rounded to the currency scale, and text
	        	// that does not parse throws.
	        	double cost=str_cost.length()==0?0:DbUtil.roundTo(Double.valueOf(str_cost),scale);
	        	double post=str_post.length()==0?0:DbUtil.roundTo(Double.valueOf(str_post),scale);
	        	double special=str_special.length()==0?0:DbUtil.roundTo(Double.valueOf(str_special),scale);
	        	double other=str_other.length()==0?0:DbUtil.roundTo(Double.valueOf(str_other),scale);
	        	
 
	        
	        	for(int i=0;i<editTextsOld.length;i++)
	        	{
	        		if(editTextsOld[i][3].getText().length()>0 || editTextsOld[i][5].getText().length()>0)
	        		{
	        		
	        			String str_qty;	        			
	        			String str_price;
	        			int qty=0;
	        			double price=0;  		
	        	
	        			str_qty=editTextsOld[i][6].getText();
	        			str_price=editTextsOld[i][7].getText();
	        			
	        			// Quantity is rounded to a whole number and price to 4 decimals before
	        			// multiplying.
	        			if(str_qty.length()>0){
	        			   str_qty=String.valueOf(DbUtil.roundTo(Double.valueOf(str_qty),0));
	        			   qty=(int)Double.parseDouble(str_qty);
	        			}
	        			if (str_price.length()>0){
	              	    price=DbUtil.roundTo(Double.valueOf(str_price),4);
	        			}
      
	        			double amtDetail=DbUtil.multiplyPrecise(qty,price,scale);

	        
	        			editTextsOld[i][8].setText(String.valueOf(amtDetail));
	        			total=DbUtil.addPrecise(total,amtDetail,scale);
	        		
	        		}
	        	}
	 

	        // tax holds the net amount and rate the tax amount. Tax added, with a 0.05 rate: a
	        // 1000 subtotal gives rate 50, total 1050 and net 1000. Tax included: 1050 gives
	        // 1050/1.05 × 0.05 = 50 and net 1000. Any other tax type, and any non-TWD currency,
	        // leaves rate 0 and net equal to the total.
	        if(scale==0){
		        if(taxType.equals("應稅外加")){
		            tax=total;
		            rate=(int)Math.round(DbUtil.multiplyPrecise(tax, taxRate,1));
		            total=tax+rate;
		        }
		        else if(taxType.equals("應稅內含")){
	        		rate=(int)Math.round(DbUtil.multiplyPrecise(total/(1+taxRate),taxRate,1));
		            tax=total-rate;
		        }
		        else{
		            tax=total;
		        }
	        }
	        else{
	            tax=total;
	        }
	        
	        // The fees are summed as plain doubles first, then added to the total at the currency
	        // scale.
	        double all=DbUtil.addPrecise(total,cost+post+special+other,scale); 

			editTexts[14][2].setText(DbUtil.formatAmount(Double.valueOf(tax),scale));
			// The tax amount is always shown with 0 decimals.
			editTexts[15][2].setText(DbUtil.formatAmount(rate,0));
			editTexts[16][2].setText(DbUtil.formatAmount(Double.valueOf(total),scale));
			editTexts[21][2].setText(DbUtil.formatAmount(Double.valueOf(all),scale));
	    }
	    
}
