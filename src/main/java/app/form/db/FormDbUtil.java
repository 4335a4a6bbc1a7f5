/*
 * Static helpers that move form and grid data between SWT widgets and database tables over JDBC,
 * driven by a vector of per-column String[] descriptors like those readColumnMetadata builds
 * (element 1 column name, 3 type name, 5 scale, 7 column name when it is a primary key, 13 lookup
 * spec). Loaders build SELECTs that left-join a lookup table per lookup column and format numbers
 * by scale; writers bind values by type and run batches with auto-commit off. visibleColumns maps
 * key columns to descriptor and grid positions, where a lookup column takes two grid columns. The
 * static results vector is the only shared state.
 */
package app.form.db;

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

import app.menu.ExtendedConditionInputDialog;

import app.editor.DbUtil;

import app.editor2.RecordDao;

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
 * All members are static; callers pass the connection, table name and descriptor vector on every
 * call, so nothing here is tied to one form.
 */
public final class FormDbUtil {
	/**
	 * Shared by all callers; each queryWithProgress call replaces it with a new empty vector
	 * before the progress window opens and returns whatever it holds once the window is disposed.
	 */
	static Vector results;

	/**
	 * Builds {label, value} pairs from elements 2 and 3 of each descriptor whose position is
	 * listed in RecordDao.getFormIndexes(tableName), in descriptor order. A lookup descriptor adds
	 * a second pair right after its own, so the result can be longer than the number of selected
	 * descriptors.
	 */
	public static Vector collectSelectedRows(String tableName, Vector controls) {
		int[] focusIndexes = RecordDao.getFormIndexes(tableName);
		Vector rows = new Vector();
		for (int i = 0; i < controls.size(); i++) {
			boolean needsFocus = false;
			for (int j = 0; j < focusIndexes.length; j++) {
				if (i == focusIndexes[j]) {
					needsFocus = true;
					break;
				}
			}
			if (needsFocus) {
				// Only one exact label text is shortened to its first two characters; every other
				// label passes through unchanged.
				String label = ((String[]) controls.get(i))[2].replace("作廢時間", "作廢");
				String value = ((String[]) controls.get(i))[3];
				String joinInfo = ((String[]) controls.get(i))[13];
				rows.addElement(new String[] { label, value });
				String[] parts;
				// Commas are turned into @ before splitting, so either separator works; for the
				// spec "t,id,name,Caption" the parts are t, id, name, Caption and the extra row is
				// {"|Caption|", "c"}. Specs with fewer than four parts add no row.
				if (joinInfo.length() > 0 && (parts = joinInfo.replace(",", "@").split("@")).length >= 4) {
					rows.addElement(new String[] { "|" + parts[3] + "|", "c" });
				}
			}
		}
		return rows;
	}

	/**
	 * Produces the same pair layout as collectSelectedRows, but for every descriptor from the one
	 * whose column is seq to the end, and it tags labels with a marker symbol and lookup captions
	 * with a trailing ※.
	 */
	public static Vector buildPrintRows(Vector controls) {
		int startIndex = indexOfColumn(controls, "seq");
		Vector rows = new Vector();
		for (int i = startIndex; i < controls.size(); i++) {
			String order = ((String[]) controls.get(i))[0];
			String label = ((String[]) controls.get(i))[2];
			String value = ((String[]) controls.get(i))[3];
			String requiredMark = ((String[]) controls.get(i))[11];
			String numericMark = ((String[]) controls.get(i))[12];
			String joinInfo = ((String[]) controls.get(i))[13];
			// Only one symbol is added, chosen by the first non-empty element among 0, 11 and 12;
			// a descriptor with both element 0 and element 11 set gets only ⊙.
			if (order.length() > 0) {
				label = label + "⊙";
			} else if (requiredMark.length() > 0) {
				label = label + "∥";
			} else if (numericMark.length() > 0) {
				label = label + "⊕";
			}
			rows.addElement(new String[] { label, value });
			String[] parts;
			// With the spec "t@id@name@Caption" the added row is {"|Caption※|", "c"}; the ※ inside
			// the pipes is what tells a lookup caption apart from the ones collectSelectedRows
			// produces.
			if (joinInfo.length() > 0 && (parts = joinInfo.replace(",", "@").split("@")).length >= 4) {
				rows.addElement(new String[] { "|" + parts[3] + "※|", "c" });
			}
		}
		return rows;
	}

	/**
	 * Opens a small borderless progress window and starts a QueryWorker thread with the query
	 * arguments, then pumps SWT events on the calling thread until that window is disposed. It
	 * returns the static results vector, which it resets on entry but never fills itself, so any
	 * rows come from work done while the loop ran. Any exception ends the method early and returns
	 * results as it stands.
	 */
	public static Vector queryWithProgress(Connection conn, String tableName, Vector controls, String whereClause) {
		results = new Vector();
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(1 << 11);
			Monitor[] monitors = display.getMonitors();
			Monitor primary = monitors[0];
			shell.setSize(500, 60);
			// Centres the 500x60 window on the first monitor; on a monitor at x 0 that is 1920
			// wide the left edge is (1920 - 500) / 2 = 710, and Math.max keeps it at the monitor
			// origin when the screen is narrower than the window.
			shell.setBounds(
					primary.getBounds().x + Math.max(0, (primary.getBounds().width - 500) / 2),
					primary.getBounds().y + Math.max(0, (primary.getBounds().height - 60) / 2),
					500, 60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new ShellPainter2(shell, display));

			ProgressBar bar = new ProgressBar(shell, 0x100);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new BarPaintListener(bar, display));

			// The worker gets the display, bar and shell so it can update and close the window;
			// the while loop below blocks until the shell is disposed, which is what makes this
			// call synchronous for its caller.
			new QueryWorker(display, bar, shell, conn, tableName, controls, whereClause).start();
			shell.setActive();
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception ex) {
		}
		return results;
	}

	/**
	 * Counts the matching rows first so the progress bar can show a percentage, then runs one
	 * SELECT of the focused columns plus their lookup display columns, ordered by the key columns.
	 * Each result row becomes a String[] in the column order of the SELECT. On any SQL or parse
	 * error it logs and returns the rows read so far.
	 */
	public static Vector loadRowsWithProgress(Connection conn, String tableName, Vector controls, String whereClause, ProgressBar progress) {
		Vector rows = new Vector();
		Vector keyRows = visibleColumns(controls);
		int[] focusIndexes = RecordDao.getFormIndexes(tableName);
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// An empty whereClause gives a single space, so the same concatenations below build a
			// valid statement with or without a filter; a non-empty one is inserted as given.
			String where = whereClause.length() == 0 ? " " : " where " + whereClause;
			int total = 0;
			// The count uses the same WHERE as the data query so the percentage reaches 100 on the
			// last row.
			ResultSet rs = stmt.executeQuery("SELECT count(*) FROM " + tableName + where);
			if (rs.next()) {
				total = rs.getInt(1);
			}
			rs.close();

			int count = 0;
			// With key columns a and b on table t this yields " order by t.a,t.b"; with no key
			// columns it stays " order by ", so at least one column in element 7 is needed for
			// valid SQL.
			String orderClause = " order by ";
			for (int i = 0; i < keyRows.size(); i++) {
				String column = ((String[]) keyRows.get(i))[0];
				orderClause += tableName + "." + column + ",";
			}
			if (orderClause.endsWith(",")) {
				orderClause = orderClause.substring(0, orderClause.length() - 1);
			}

			String selectList = "";
			String joinClause = "";
			// For each focused descriptor the table column goes into the select list, followed by
			// the lookup display column when its spec has four or more parts, and a matching LEFT
			// JOIN from SqlUtil is appended; the read loop below relies on this exact order.
			for (int i = 0; i < controls.size(); i++) {
				boolean visible = false;
				for (int j = 0; j < focusIndexes.length; j++) {
					if (i == focusIndexes[j]) {
						visible = true;
						break;
					}
				}
				if (visible) {
					String column = ((String[]) controls.get(i))[1];
					String joinInfo = ((String[]) controls.get(i))[13];
					String[] parts = joinInfo.replace(",", "@").split("@");
					selectList += tableName + "." + column + ",";
					if (parts.length >= 4) {
						String joinTable = parts[0];
						String foreignKey = parts[1];
						String displayName = parts[2];
						joinClause += SqlUtil.buildSingleLeftJoin(tableName, column, joinTable, foreignKey) + " ";
						selectList += joinTable + "." + displayName + ",";
					}
				}
			}
			// Drops the trailing comma; the method expects at least one focused descriptor, since
			// the list would otherwise be empty.
			selectList = selectList.substring(0, selectList.length() - 1);
			rs = stmt.executeQuery("select " + selectList
					+ " from " + tableName + joinClause
					+ " " + where + orderClause);
			while (rs.next()) {
				// Skipping the update when total is 0 avoids a division by zero; with total 200,
				// the 50th row sets the bar to 50 * 100 / 200 = 25.
				if (total > 0) {
					count++;
					progress.setSelection(count * 100 / total);
				}
				Vector rowValues = new Vector();
				int columnIndex = 1;
				for (int i = 0; i < controls.size(); i++) {
					boolean visible = false;
					for (int j = 0; j < focusIndexes.length; j++) {
						if (i == focusIndexes[j]) {
							visible = true;
							break;
						}
					}
					if (visible) {
						String controlType = ((String[]) controls.get(i))[3];
						String joinInfo = ((String[]) controls.get(i))[13];
						int scale = Integer.valueOf(((String[]) controls.get(i))[5]).intValue();
						String cellValue;
						// float is tested before num and int because the checks use contains; a
						// type name holding more than one of these words takes the first matching
						// branch.
						if (controlType.contains("float")) {
							cellValue = DbUtil.formatAmount(Double.valueOf(rs.getDouble(columnIndex)), scale);
						} else if (controlType.contains("num")) {
							cellValue = DbUtil.formatAmount(Double.valueOf(rs.getDouble(columnIndex)), scale);
						} else if (controlType.contains("int")) {
							cellValue = rs.getInt(columnIndex) + "";
						} else if (((String[]) controls.get(i))[1].equals("void_time")) {
							String voidTime = rs.getString(columnIndex);
							cellValue = voidTime != null && voidTime.length() > 0 ? "是" : "";
						} else {
							cellValue = rs.getString(columnIndex);
						}
						rowValues.addElement(cellValue);
						columnIndex++;
						// The reader takes an extra column whenever the spec is non-empty, while
						// the SELECT adds one only for specs with four or more parts, so every
						// non-empty spec must have four parts to keep columnIndex in step.
						if (joinInfo.length() > 0) {
							rowValues.addElement(rs.getString(columnIndex));
							columnIndex++;
						}
					}
				}
				String[] row = new String[rowValues.size()];
				for (int i = 0; i < rowValues.size(); i++) {
					row[i] = (String) rowValues.get(i);
				}
				rows.addElement(row);
			}
			rs.close();
		} catch (Exception ex) {
			// Logs the class and method name with the exception to standard error; the caller gets
			// no other sign of failure and receives the rows collected before the error.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return rows;
	}

	/**
	 * Returns one five-element String[] per descriptor: a marker, the label from element 2, the
	 * column value, the lookup display value and an unused slot. Values are filled only when
	 * keyValues is non-empty and a row matches; otherwise the value slots stay empty, which gives
	 * a blank form for new records.
	 */
	public static Vector loadFormValues(Connection conn, String tableName, Vector controls, Vector keyValues) {
		Vector values = new Vector();
		Vector keyRows = visibleColumns(controls);
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			for (int i = 0; i < controls.size(); i++) {
				// The marker is ※ for descriptors whose element 9 is exactly "x" and empty for the
				// rest.
				String marker = ((String[]) controls.get(i))[9].equals("x") ? "※" : "";
				values.addElement(new String[] { marker, ((String[]) controls.get(i))[2], "", "", "" });
			}
			// With no key values no query runs, so the result is the blank template built above.
			if (keyValues.size() > 0) {
				String where = " where ";
				Vector params = new Vector();
				// keyValues must be in the same order as visibleColumns returns key columns.
				// Numeric keys are bound as Double with an empty value treated as 0, others as
				// String; the text " where t.a=? and t.b=? and " then loses its final four
				// characters ("and ") before use.
				for (int i = 0; i < keyRows.size(); i++) {
					String column = ((String[]) keyRows.get(i))[0];
					String controlType = ((String[]) keyRows.get(i))[1];
					String value = (String) keyValues.get(i);
					if (controlType.contains("float") || controlType.contains("num") || controlType.contains("int")) {
						if (value.length() == 0) {
							value = "0";
						}
						where += tableName + "." + column + "=? and ";
						params.addElement(Double.valueOf(value));
					} else {
						where += tableName + "." + column + "=? and ";
						params.addElement(value);
					}
				}
				where = where.substring(0, where.length() - 4);

				String selectList = "";
				String joinClause = "";
				for (int i = 0; i < controls.size(); i++) {
					String column = ((String[]) controls.get(i))[1];
					String joinInfo = ((String[]) controls.get(i))[13];
					String[] parts = joinInfo.replace(",", "@").split("@");
					selectList += tableName + "." + column + ",";
					if (parts.length >= 4) {
						String joinTable = parts[0];
						String foreignKey = parts[1];
						String displayName = parts[2];
						joinClause += SqlUtil.buildSingleLeftJoin(tableName, column, joinTable, foreignKey) + " ";
						selectList += joinTable + "." + displayName + ",";
					}
				}

				selectList = selectList.substring(0, selectList.length() - 1);
				PreparedStatement ps = conn.prepareStatement("select " + selectList
						+ " from " + tableName + joinClause
						+ " " + where);
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, params.get(i));
				}
				ResultSet rs = ps.executeQuery();
				// Only the first matching row is read; the key columns are expected to identify a
				// single record.
				if (rs.next()) {
					int columnIndex = 1;
					for (int i = 0; i < controls.size(); i++) {
						String[] row = (String[]) values.get(i);
						String controlType = ((String[]) controls.get(i))[3];
						int scale = Integer.valueOf(((String[]) controls.get(i))[5]).intValue();
						String joinInfo = ((String[]) controls.get(i))[13];
						if (controlType.contains("float")) {
							row[2] = DbUtil.formatAmount(Double.valueOf(rs.getDouble(columnIndex)), scale);
						} else if (controlType.contains("num")) {
							row[2] = DbUtil.formatAmount(Double.valueOf(rs.getDouble(columnIndex)), scale);
						} else if (controlType.contains("int")) {
							row[2] = rs.getInt(columnIndex) + "";
						} else {
							row[2] = rs.getString(columnIndex);
						}
						columnIndex++;
						// The lookup display value goes into slot 3 of the same row, and
						// columnIndex moves past it so the next descriptor reads its own column.
						if (joinInfo.length() > 0) {
							row[3] = rs.getString(columnIndex);
							columnIndex++;
						}
						values.set(i, row);
					}
				}
				rs.close();
				ps.close();
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return values;
	}

	/**
	 * Loads the detail rows for one master key, ordered by seq, reading only the descriptors from
	 * the seq column onward, and then pads the list with blank rows so the grid has room for new
	 * lines. keyColumns describes the master key and keyValues holds its values in visibleColumns
	 * order.
	 */
	public static Vector loadSequencedRows(Connection conn, String tableName, Vector controls, Vector keyColumns, Vector keyValues) {
		Vector rows = new Vector();
		// The WHERE clause is built from the key columns of keyColumns, not of controls, so the
		// master and detail descriptors can differ.
		Vector keyRows = visibleColumns(keyColumns);
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			int maxKey = 0;
			int startIndex = indexOfColumn(controls, "seq");
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < keyRows.size(); i++) {
				String column = ((String[]) keyRows.get(i))[0];
				String controlType = ((String[]) keyRows.get(i))[1];
				String value = (String) keyValues.get(i);
				if (controlType.contains("float") || controlType.contains("num") || controlType.contains("int")) {
					if (value.length() == 0) {
						value = "0";
					}
					where += tableName + "." + column + "=? and ";
					params.addElement(Double.valueOf(value));
				} else {
					where += tableName + "." + column + "=? and ";
					params.addElement(value);
				}
			}
			where = where.substring(0, where.length() - 4);

			// Ordering by seq is what makes the last row read carry the highest sequence number
			// used for maxKey below.
			String orderClause = " order by seq ";
			String selectList = "";
			String joinClause = "";
			int columnCount = 0;
			// columnCount counts the table columns plus each lookup display column, so blank rows
			// added later have the same width as loaded rows.
			for (int i = startIndex; i < controls.size(); i++) {
				String column = ((String[]) controls.get(i))[1];
				String joinInfo = ((String[]) controls.get(i))[13];
				String[] parts = joinInfo.replace(",", "@").split("@");
				selectList += tableName + "." + column + ",";
				columnCount++;
				if (parts.length >= 4) {
					String joinTable = parts[0];
					String foreignKey = parts[1];
					String displayName = parts[2];
					joinClause += SqlUtil.buildSingleLeftJoin(tableName, column, joinTable, foreignKey) + " ";
					selectList += joinTable + "." + displayName + ",";
					columnCount++;
				}
			}
			selectList = selectList.substring(0, selectList.length() - 1);

			PreparedStatement ps = conn.prepareStatement("select " + selectList
					+ " from " + tableName + joinClause
					+ where + orderClause);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Vector rowValues = new Vector();
				int columnIndex = 1;
				for (int i = startIndex; i < controls.size(); i++) {
					String controlType = ((String[]) controls.get(i))[3];
					String joinInfo = ((String[]) controls.get(i))[13];
					int scale = Integer.valueOf(((String[]) controls.get(i))[5]).intValue();
					String value;
					if (controlType.contains("float")) {
						value = DbUtil.formatAmount(Double.valueOf(rs.getDouble(columnIndex)), scale);
					} else if (controlType.contains("num")) {
						value = DbUtil.formatAmount(Double.valueOf(rs.getDouble(columnIndex)), scale);
					} else if (controlType.contains("int")) {
						value = rs.getInt(columnIndex) + "";
					} else {
						value = rs.getString(columnIndex);
					}
					rowValues.addElement(value);
					columnIndex++;
					if (joinInfo.length() > 0) {
						rowValues.addElement(rs.getString(columnIndex));
						columnIndex++;
					}
				}
				String[] row = new String[rowValues.size()];
				for (int i = 0; i < rowValues.size(); i++) {
					row[i] = (String) rowValues.get(i);
				}
				rows.addElement(row);
				// The first cell of each row is the seq value because reading starts at the seq
				// descriptor; it must parse as an integer, and after the loop maxKey holds the seq
				// of the last row.
				maxKey = Integer.valueOf((String) rowValues.get(0)).intValue();
			}
			rs.close();
			ps.close();

			// append up to ten blank rows numbered after the last sequence number
			for (int i = maxKey + 1; i <= maxKey + 10; i++) {
				// A number is added only if no loaded row already has it in its first cell; after
				// rows ending at seq 7 the numbers 8 to 17 are added, and with no rows maxKey
				// stays 0 and the numbers are 1 to 10.
				boolean missing = true;
				for (int j = 0; j < rows.size(); j++) {
					if (((String[]) rows.get(j))[0].equals(String.valueOf(i))) {
						missing = false;
						break;
					}
				}
				if (missing) {
					// Every blank row has its sequence number in cell 0 and empty strings in all
					// other cells.
					String[] row = new String[columnCount];
					for (int j = 0; j < columnCount; j++) {
						if (j == 0) {
							row[j] = String.valueOf(i);
						} else {
							row[j] = "";
						}
					}
					rows.addElement(row);
				}
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return rows;
	}

	/**
	 * Writes the values in column 2 of each text control row back to the record identified by the
	 * original key values, using the UPDATE from SqlUtil.buildUpdateSql. Returns true only when
	 * the statement ran; a changed key that collides with another record, or any exception, gives
	 * false.
	 */
	public static boolean saveFormValues(Connection conn, String tableName, Vector controls, Vector keyValues, Text[][] textControls) {
		boolean success = false;
		Vector keyRows = visibleColumns(controls);
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// Parameters are bound as one per descriptor in order, followed by one per key column
			// at positions controls.size() + 1 onward, so the generated SQL must place its key
			// conditions after all SET values.
			PreparedStatement ps = conn.prepareStatement(SqlUtil.buildUpdateSql(controls, tableName));
			Vector reloadValues = new Vector();
			boolean changed = false;
			// The current key values are read from the text control at the descriptor index that
			// visibleColumns stored in element 3, and compared to the old values to see whether
			// the key is being changed.
			for (int i = 0; i < keyRows.size(); i++) {
				String oldValue = (String) keyValues.get(i);
				String currentValue = textControls[Integer.valueOf(((String[]) keyRows.get(i))[3]).intValue()][2].getText();
				reloadValues.addElement(currentValue);
				if (!oldValue.equals(currentValue)) {
					changed = true;
				}
			}
			boolean duplicate = false;
			// The duplicate lookup runs only when a key changed, since an unchanged key matches
			// the record being updated itself.
			if (changed) {
				duplicate = existsByValues(conn, tableName, keyRows, reloadValues);
			}

			if (!duplicate) {
				for (int i = 0; i < controls.size(); i++) {
					// An empty numeric cell is stored as 0; int values must parse as integers, and
					// num and float values are rounded to the descriptor's scale by
					// DbUtil.roundTo.
					String value = textControls[i][2].getText();
					String controlType = ((String[]) controls.get(i))[3];
					int scale = Integer.valueOf(((String[]) controls.get(i))[5]).intValue();
					if (controlType.contains("int")) {
						if (value.length() == 0) {
							value = "0";
						}
						ps.setInt(i + 1, Integer.valueOf(value).intValue());
					} else if (controlType.contains("num")) {
						if (value.length() == 0) {
							value = "0";
						}
						ps.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
					} else if (controlType.contains("float")) {
						if (value.length() == 0) {
							value = "0";
						}
						// A float column with scale 0 is truncated to an int after rounding, so
						// 12.6 rounded to scale 0 then cast is stored as a whole number.
						if (scale == 0) {
							ps.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						} else {
							ps.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						}
					} else {
						ps.setString(i + 1, value);
					}
				}
				// The WHERE parameters take the old key values, not the edited ones, so the update
				// still finds the record when the user changed its key.
				for (int i = 0; i < keyRows.size(); i++) {
					String controlType = ((String[]) keyRows.get(i))[1];
					int scale = Integer.valueOf(((String[]) keyRows.get(i))[2]).intValue();
					String value = (String) keyValues.get(i);
					if (controlType.contains("int")) {
						if (value.length() == 0) {
							value = "0";
						}
						ps.setInt(controls.size() + i + 1, Integer.valueOf(value).intValue());
					} else if (controlType.contains("num")) {
						if (value.length() == 0) {
							value = "0";
						}
						ps.setDouble(controls.size() + i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
					} else if (controlType.contains("float")) {
						if (value.length() == 0) {
							value = "0";
						}
						if (scale == 0) {
							ps.setDouble(controls.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						} else {
							ps.setDouble(controls.size() + i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						}
					} else {
						ps.setString(controls.size() + i + 1, value);
					}
				}
				ps.addBatch();
				// Re-enabling auto-commit after executeBatch commits the open transaction, as JDBC
				// does when auto-commit is switched back on mid-transaction.
				conn.setAutoCommit(false);
				ps.executeBatch();
				conn.setAutoCommit(true);
				ps.close();
				success = true;
			}
		} catch (Exception ex) {
			// The rollback and reset are attempted together and any error from them is ignored, so
			// the original exception is still the one logged.
			try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return success;
	}

	/**
	 * Replaces all detail rows of one master key: a DELETE for the key and one INSERT per filled
	 * grid row are queued, then run in one transaction. Sequence numbers are reassigned from 1 in
	 * grid order, so gaps and emptied rows disappear from the stored data.
	 */
	public static boolean saveGridRows(Connection conn, String tableName, Vector controls, Vector keyColumns, Vector keyValues, Text[][] textControls) {
		boolean success = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String insertSql = SqlUtil.buildInsertSql(controls, tableName);
			String deleteSql = SqlUtil.buildDeleteSql(keyColumns, tableName);
			PreparedStatement insertStmt = conn.prepareStatement(insertSql);
			PreparedStatement deleteStmt = conn.prepareStatement(deleteSql);
			// Every key value is bound as a string, in the order the key columns appear in the
			// delete SQL.
			for (int i = 0; i < keyValues.size(); i++) {
				deleteStmt.setString(i + 1, (String) keyValues.get(i));
			}
			deleteStmt.addBatch();

			// grid columns holding joined display values; they are skipped when inserting
			int seqIndex = indexOfColumn(controls, "seq");
			// With descriptors k, seq, x (lookup), y the seq index is 1; the counter reaches 3 at
			// x, giving marker "@2@", which is x's display column in a grid whose cell 0 is seq,
			// cell 1 x, cell 2 x's display and cell 3 y.
			Vector joinMarkers = new Vector();
			int columnIdx = 0;
			for (int i = 0; i < controls.size(); i++) {
				columnIdx++;
				if (((String[]) controls.get(i))[13].length() > 0) {
					joinMarkers.addElement("@" + (columnIdx - seqIndex) + "@");
					columnIdx++;
				}
			}

			Vector rows = new Vector();
			int sequence = 1;
			for (int i = 0; i < textControls.length; i++) {
				// Each stored row holds the key values, the new sequence number and the grid cells
				// from 1 on minus the lookup display cells; with two keys, a four-cell grid row
				// and one marker it is 2 + 4 - 1 = 5 values.
				String[] row = new String[keyValues.size() + textControls[i].length - joinMarkers.size()];
				int rowIndex = 0;
				for (int j = 0; j < keyValues.size(); j++) {
					row[rowIndex] = (String) keyValues.get(j);
					rowIndex++;
				}
				// A row counts as filled when cell 3 or cell 5 has text; the test that also needs
				// cells 1 and 2 requires cell 3 too.
				if ((textControls[i][1].getText().length() > 0 && textControls[i][2].getText().length() > 0 && textControls[i][3].getText().length() > 0)
						|| textControls[i][3].getText().length() > 0
						|| textControls[i][5].getText().length() > 0) {
					// Sequence numbers count only kept rows, so three filled rows separated by
					// empty ones are stored as 1, 2 and 3.
					row[rowIndex] = sequence++ + "";
					rowIndex++;
					for (int k = 1; k < textControls[i].length; k++) {
						boolean skip = false;
						for (int j = 0; j < joinMarkers.size(); j++) {
							if (((String) joinMarkers.get(j)).equals("@" + k + "@")) {
								skip = true;
								break;
							}
						}
						if (!skip) {
							String value = textControls[i][k].getText();
							row[rowIndex] = value;
							rowIndex++;
						}
					}
					rows.addElement(row);
				} else {
					// Rows that are not kept are cleared in the grid from cell 1 on, so the screen
					// matches what is saved.
					for (int k = 1; k < textControls[i].length; k++) {
						textControls[i][k].setText("");
					}
				}
			}

			// Value j of a row is bound with the type and scale of descriptor j, so the
			// descriptors must begin with the key columns followed by seq and then the remaining
			// columns in grid order.
			for (int i = 0; i < rows.size(); i++) {
				String[] row = (String[]) rows.get(i);
				for (int j = 0; j < row.length; j++) {
					String value = row[j];
					String controlType = ((String[]) controls.get(j))[3];
					int scale = Integer.valueOf(((String[]) controls.get(j))[5]).intValue();
					if (controlType.contains("int")) {
						if (value.length() == 0) {
							value = "0";
						}
						// int columns are parsed as double and rounded to scale 0 before the cast,
						// so a cell like "3.0" is accepted where Integer.valueOf would fail.
						int roundScale = 0;
						insertStmt.setInt(j + 1, (int) DbUtil.roundTo(Double.valueOf(value).doubleValue(), roundScale));
					} else if (controlType.contains("num")) {
						if (value.length() == 0) {
							value = "0";
						}
						insertStmt.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
					} else if (controlType.contains("float")) {
						if (value.length() == 0) {
							value = "0";
						}
						if (scale == 0) {
							insertStmt.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						} else {
							insertStmt.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						}
					} else {
						insertStmt.setString(j + 1, value);
					}
				}
				insertStmt.addBatch();
			}

			// The delete runs before the inserts in the same transaction, so a failed insert rolls
			// back the delete too and the old rows remain.
			conn.setAutoCommit(false);
			deleteStmt.executeBatch();
			insertStmt.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
			deleteStmt.close();
			insertStmt.close();

			success = true;
		} catch (Exception ex) {
			try {
				// Rollback is attempted only when auto-commit is off, which is the case only if
				// the failure came after the transaction started.
				if (!conn.getAutoCommit()) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
			} catch (Exception rollbackEx) {
			}
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return success;
	}

	/**
	 * Collects the fields of a new record through an ExtendedConditionInputDialog, checks them,
	 * fills contact and customer data and inserts one row. Returns the values of the key fields
	 * that were inserted, or an empty vector when the dialog result is not ready, a check fails,
	 * the key already exists or the insert fails.
	 */
	public static Vector insertRecord(Shell shell, Connection conn, String tableName, Vector controls) {
		boolean insertOk = false;
		Vector changedColumns = new Vector();
		Vector rows = new Vector();
		String form = tableName;
		Connection connection = conn;
		// For d_prd_oub each option is {descriptor index, required mode, default}; "true" fields
		// become required and "xtrue" fields get mode x, and the first default is the next serial
		// number for the current station and date.
		if (form.equals("d_prd_oub")) {
			rows.addElement(new String[] { "0", "true", nextSerialNumber(connection, form, "prd_oub_id", DatabaseManager.config.getCurrentStationId(), DbUtil.getDate()) });
			rows.addElement(new String[] { "1", "true", DatabaseManager.config.getCurrentStationId() });
			rows.addElement(new String[] { "2", "true", DbUtil.getDate() });
			rows.addElement(new String[] { "3", "true", "A" });
			rows.addElement(new String[] { "4", "true", DatabaseManager.configHolder.getCustomerId() });
			rows.addElement(new String[] { "5", "true", DbUtil.currentYear() });
			rows.addElement(new String[] { "7", "xtrue", "" });
			rows.addElement(new String[] { "8", "xtrue", "" });
			rows.addElement(new String[] { "9", "xtrue", "" });
			rows.addElement(new String[] { "10", "xtrue", "" });
			rows.addElement(new String[] { "11", "xtrue", "" });
			rows.addElement(new String[] { "12", "xtrue", "" });
			rows.addElement(new String[] { "23", "xtrue", DatabaseManager.config.getHealthCardId() });
		}

		// The definition list only holds descriptors named in the options, in descriptor order, so
		// for d_prd_oub definitions 0 to 5 are descriptors 0 to 5, definitions 6 to 11 are
		// descriptors 7 to 12 and definition 12 is descriptor 23.
		Vector definitions = buildChangedRows(controls, rows);
		Thread thread = new Thread(new ExtendedConditionInputDialog(shell, tableName, definitions));
		thread.start();

		// Proceeds only when the shared query state reports its extras ready; otherwise the empty
		// vector is returned with no message.
		if (DatabaseManager.queryState.isExtrasReady()) {
			Vector authority = DatabaseManager.queryState.getExtras();
			// The station check uses element 9 of the second extras row; on a match, element 9 of
			// each extras row is copied into the definition at the same position.
			if (DatabaseManager.config.getStationIds().contains(((String[]) authority.get(1))[9])) {
				for (int i = 0; i < authority.size(); i++) {
					((String[]) definitions.get(i))[9] = ((String[]) authority.get(i))[9];
					definitions.set(i, (String[]) definitions.get(i));
				}
			} else {
				return changedColumns;
			}
		} else {
			return changedColumns;
		}

		// Positions 3, 4 and 5 of the definition list carry the warehouse, customer and invoice
		// number values checked below.
		String warehouseId = ((String[]) definitions.get(3))[9];
		String firmCode = ((String[]) definitions.get(4))[9];
		String invoiceNo = ((String[]) definitions.get(5))[9];
		// String.contains is used, so any substring of ABC passes, including an empty value or
		// "AB".
		if (!"ABC".contains(warehouseId)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("提示訊息");
			box.setMessage("倉庫別 : " + warehouseId + " 不正確!!");
			box.open();
			return changedColumns;
		}
		if (!InvoiceService.customerExists(firmCode)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("提示訊息");
			box.setMessage("客戶編號 : " + firmCode + " 不存在!!");
			box.open();
			return changedColumns;
		}
		// The invoice number must be 8 to 10 characters long; a 7-character value fails here
		// before the existence lookup.
		if (invoiceNo.length() < 8 || invoiceNo.length() > 10) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("提示訊息");
			box.setMessage("INV NO : 長度需>=8 且 <=10");
			box.open();
			return changedColumns;
		}
		if (InvoiceService.invNoExists(invoiceNo)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("提示訊息");
			box.setMessage("INV NO : " + invoiceNo + " 已存在!!");
			box.open();
			return changedColumns;
		}

		// Elements 0 to 2 of each InvoiceService result go into definitions 6 to 8 and 9 to 11;
		// set stores back the same array that was already changed in place.
		String[] contactInfo = InvoiceService.getInvoiceContact(firmCode);
		((String[]) definitions.get(6))[9] = contactInfo[0];
		definitions.set(6, (String[]) definitions.get(6));
		((String[]) definitions.get(7))[9] = contactInfo[1];
		definitions.set(7, (String[]) definitions.get(7));
		((String[]) definitions.get(8))[9] = contactInfo[2];
		definitions.set(8, (String[]) definitions.get(8));

		String[] customerInfo = InvoiceService.getCustomerDetails(firmCode);
		((String[]) definitions.get(9))[9] = customerInfo[0];
		definitions.set(9, (String[]) definitions.get(9));
		((String[]) definitions.get(10))[9] = customerInfo[1];
		definitions.set(10, (String[]) definitions.get(10));
		((String[]) definitions.get(11))[9] = customerInfo[2];
		definitions.set(11, (String[]) definitions.get(11));

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// existsByKey checks the definitions whose element 10 is set, which buildChangedRows
			// copies from element 7 of the descriptor.
			boolean duplicate = existsByKey(conn, tableName, definitions);
			if (!duplicate) {
				PreparedStatement ps = conn.prepareStatement(SqlUtil.buildKeyedInsertSql(definitions, tableName));
				for (int i = 0; i < definitions.size(); i++) {
					String value = ((String[]) definitions.get(i))[9];
					String controlType = ((String[]) definitions.get(i))[3];
					int scale = Integer.valueOf(((String[]) definitions.get(i))[5]).intValue();
					if (controlType.contains("int")) {
						if (value.length() == 0) {
							value = "0";
						}
						ps.setInt(i + 1, Integer.valueOf(value).intValue());
					} else if (controlType.contains("num")) {
						if (value.length() == 0) {
							value = "0";
						}
						ps.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
					} else if (controlType.contains("float")) {
						if (value.length() == 0) {
							value = "0";
						}
						if (scale == 0) {
							ps.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						} else {
							ps.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
						}
					} else {
						ps.setString(i + 1, value);
					}
					// Only values of key-flagged definitions are returned, in definition order,
					// after any empty numeric value has been turned into "0".
					if (((String[]) definitions.get(i))[10].length() > 0) {
						changedColumns.addElement(value);
					}
				}
				ps.addBatch();
				conn.setAutoCommit(false);
				ps.executeBatch();
				conn.setAutoCommit(true);
				ps.close();
				insertOk = true;
			}
		} catch (Exception ex) {
			try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
			// After a failure the returned vector is reset to empty, so callers can treat a
			// non-empty result as a successful insert.
			changedColumns = new Vector();
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}

		// This one message covers both a duplicate key and an insert error.
		if (!insertOk) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("提示訊息");
			box.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			box.open();
		}
		return changedColumns;
	}

	/**
	 * Deletes the record shown in one table row from tableName and the same key from shadowTable,
	 * after a login prompt and a yes/no confirmation. Returns true only when both deletes ran; on
	 * success it writes a log entry, on failure it shows a result box.
	 */
	public static boolean deleteRecord(Shell shell, Connection conn, String tableName, Vector controls, Table table, String shadowTable, int rowIndex) {
		boolean success = false;
		Vector keyColumns = visibleColumns(controls);
		Vector toDelete = new Vector();
		String[] keyValues = new String[keyColumns.size()];
		String label = "";
		for (int i = 0; i < keyColumns.size(); i++) {
			// Key values come from the table row at the grid column stored in element 4 by
			// visibleColumns; the label shown in the confirmation is the row's first cell.
			int column = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
			keyValues[i] = table.getItems()[rowIndex].getText(column);
			label = table.getItems()[rowIndex].getText(0);
		}
		toDelete.addElement(keyValues);

		if (toDelete.size() > 0) {
			// The login dialog runs on its own thread; the delete goes ahead only if the
			// configuration then holds a non-empty authorised user.
			Thread loginThread = new Thread(new LoginDialog(shell, true));
			loginThread.start();
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setText("");
				box.setMessage("是否刪除銷退編號 " + label + "\n\n請注意 : 刪除後不能還原");
				// 64 is the value of SWT.YES, so the delete runs only when the user answers yes.
				if (box.open() == 64) {
					try {
						String sql = "delete from " + tableName + " where ";
						for (int i = 0; i < keyColumns.size(); i++) {
							String column = ((String[]) keyColumns.get(i))[0];
							sql += column + "=? and ";
						}
						if (sql.endsWith("and ")) {
							sql = sql.substring(0, sql.length() - 4);
						}
						PreparedStatement ps = conn.prepareStatement(sql);
						// The shadow statement is the same SQL with the table name replaced by
						// shadowTable, and both get identical key values.
						PreparedStatement shadowPs = conn.prepareStatement(sql.replace(tableName, shadowTable));
						for (int i = 0; i < toDelete.size(); i++) {
							for (int j = 0; j < ((String[]) toDelete.get(i)).length; j++) {
								String controlType = ((String[]) keyColumns.get(j))[1];
								int scale = Integer.valueOf(((String[]) keyColumns.get(j))[2]).intValue();
								if (controlType.contains("int")) {
									ps.setInt(j + 1, Integer.valueOf(((String[]) toDelete.get(i))[j]).intValue());
									shadowPs.setInt(j + 1, Integer.valueOf(((String[]) toDelete.get(i))[j]).intValue());
								} else if (controlType.contains("num")) {
									ps.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) toDelete.get(i))[j]).doubleValue(), scale));
									shadowPs.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) toDelete.get(i))[j]).doubleValue(), scale));
								} else if (controlType.contains("float")) {
									if (scale == 0) {
										ps.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) toDelete.get(i))[j]).doubleValue(), scale));
										shadowPs.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) toDelete.get(i))[j]).doubleValue(), scale));
									} else {
										ps.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) toDelete.get(i))[j]).doubleValue(), scale));
										shadowPs.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) toDelete.get(i))[j]).doubleValue(), scale));
									}
								} else {
									ps.setString(j + 1, ((String[]) toDelete.get(i))[j]);
									shadowPs.setString(j + 1, ((String[]) toDelete.get(i))[j]);
								}
							}
							ps.addBatch();
							shadowPs.addBatch();
						}
						// Both batches run in one transaction that is committed when auto-commit
						// is switched back on, so the record is removed from both tables or from
						// neither.
						conn.setAutoCommit(false);
						ps.executeBatch();
						shadowPs.executeBatch();
						conn.setAutoCommit(true);
						ps.close();
						shadowPs.close();
						success = true;
					} catch (Exception ex) {
						try {
							if (!conn.getAutoCommit()) {
								conn.rollback();
								conn.setAutoCommit(true);
							}
						} catch (Exception rollbackEx) {
						}
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
					}
					// The log line has the operation prefix, then each key tuple as
					// space-separated values closed by a pipe; key values A1 and 3 give "prefix|A1
					// 3 |".
					if (success) {
						String logMessage = "刪除|";
						for (int i = 0; i < toDelete.size(); i++) {
							for (int j = 0; j < ((String[]) toDelete.get(i)).length; j++) {
								logMessage += ((String[]) toDelete.get(i))[j] + " ";
							}
							logMessage += "|";
						}
						SqlUtil.writeLog(logMessage);
					} else {
						// This branch runs only when success is false, so the style is 33, the sum
						// of SWT.ICON_ERROR (1) and SWT.OK (32).
						box = new MessageBox(shell, success ? 2 : 33);
						box.setText("");
						box.setMessage("刪除結果 : " + (success ? "成功" : "失敗"));
						box.open();
					}
				}
			}
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("");
			box.setMessage("沒有勾選資料!!");
			box.open();
		}
		return success;
	}

	/**
	 * Marks every checked table row as void by setting its void_time to the current date-time,
	 * after a login prompt and confirmation. Rows already voided are left out and unchecked.
	 * Returns true when the batch update ran; the log and message handling match deleteRecord.
	 */
	public static boolean voidRecords(Shell shell, Connection conn, String tableName, Vector controls, Table table) {
		boolean success = false;
		Vector keyColumns = visibleColumns(controls);
		Vector toVoid = new Vector();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItems()[i].getChecked()) {
				// The last table column is taken as the void status; only rows with an empty last
				// cell are collected.
				if (table.getItems()[i].getText(table.getColumnCount() - 1).length() <= 0) {
					String[] keyValues = new String[keyColumns.size()];
					for (int j = 0; j < keyColumns.size(); j++) {
						int column = Integer.valueOf(((String[]) keyColumns.get(j))[4]).intValue();
						keyValues[j] = table.getItems()[i].getText(column);
					}
					toVoid.addElement(keyValues);
				} else {
					table.getItems()[i].setChecked(false);
				}
			}
		}

		if (toVoid.size() > 0) {
			Thread loginThread = new Thread(new LoginDialog(shell, true));
			loginThread.start();
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setText("");
				box.setMessage("是否作廢所勾選的資料?\n\n 共 " + toVoid.size() + " 筆\n\n請注意 : 作廢後不能還原");
				if (box.open() == 64) {
					try {
						// The timestamp from DbUtil.getDateTime is placed in the SQL text, so
						// every row of one call gets the same value.
						String sql = "update " + tableName + " set void_time='" + DbUtil.getDateTime() + "' where ";
						for (int i = 0; i < keyColumns.size(); i++) {
							String column = ((String[]) keyColumns.get(i))[0];
							sql += column + "=? and ";
						}
						if (sql.endsWith("and ")) {
							sql = sql.substring(0, sql.length() - 4);
						}
						PreparedStatement ps = conn.prepareStatement(sql);
						// Each collected row adds one batch entry, with its key values bound by
						// the type and scale of the matching key column.
						for (int i = 0; i < toVoid.size(); i++) {
							for (int j = 0; j < ((String[]) toVoid.get(i)).length; j++) {
								String controlType = ((String[]) keyColumns.get(j))[1];
								int scale = Integer.valueOf(((String[]) keyColumns.get(j))[2]).intValue();
								if (controlType.contains("int")) {
									ps.setInt(j + 1, Integer.valueOf(((String[]) toVoid.get(i))[j]).intValue());
								} else if (controlType.contains("num")) {
									ps.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) toVoid.get(i))[j]).doubleValue(), scale));
								} else if (controlType.contains("float")) {
									if (scale == 0) {
										ps.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) toVoid.get(i))[j]).doubleValue(), scale));
									} else {
										ps.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) toVoid.get(i))[j]).doubleValue(), scale));
									}
								} else {
									ps.setString(j + 1, ((String[]) toVoid.get(i))[j]);
								}
							}
							ps.addBatch();
						}
						conn.setAutoCommit(false);
						ps.executeBatch();
						conn.setAutoCommit(true);
						ps.close();
						success = true;
					} catch (Exception ex) {
						try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
					}
					if (success) {
						String logMessage = "作廢|";
						for (int i = 0; i < toVoid.size(); i++) {
							for (int j = 0; j < ((String[]) toVoid.get(i)).length; j++) {
								logMessage += ((String[]) toVoid.get(i))[j] + " ";
							}
							logMessage += "|";
						}
						SqlUtil.writeLog(logMessage);
					} else {
						box = new MessageBox(shell, success ? 2 : 33);
						box.setText("");
						box.setMessage("作廢結果 : " + (success ? "成功" : "失敗"));
						box.open();
					}
				}
			}
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("");
			box.setMessage("沒有勾選資料!!");
			box.open();
		}
		return success;
	}

	/**
	 * Returns whether a row exists whose key-flagged definitions equal their element 9 values;
	 * numeric types are compared as Double with empty treated as 0. Any error is logged and
	 * reported as false.
	 */
	private static boolean existsByKey(Connection conn, String tableName, Vector controls) {
		boolean exists = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < controls.size(); i++) {
				String controlType = ((String[]) controls.get(i))[3];
				String column = ((String[]) controls.get(i))[1];
				String value = ((String[]) controls.get(i))[9];
				String flag = ((String[]) controls.get(i))[10];
				// Only definitions with element 10 set take part, so the check covers the key
				// columns copied from element 7 by buildChangedRows.
				if (flag.length() > 0) {
					if (controlType.contains("int") || controlType.contains("num") || controlType.contains("float")) {
						if (value.length() == 0) {
							value = "0";
						}
						where += tableName + "." + column + "=? and ";
						params.addElement(Double.valueOf(value));
					} else {
						where += tableName + "." + column + "=? and ";
						params.addElement(value);
					}
				}
			}
			if (where.endsWith("and ")) {
				where = where.substring(0, where.length() - 4);
			}
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + tableName + " " + where);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ResultSet rs = ps.executeQuery();
			exists = rs.next();
			rs.close();
			ps.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return exists;
	}

	/**
	 * Like existsByKey, but the columns come from visibleColumns rows (element 0 name, element 1
	 * type) and the values are passed separately in the same order.
	 */
	private static boolean existsByValues(Connection conn, String tableName, Vector controls, Vector values) {
		boolean exists = false;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < controls.size(); i++) {
				String column = ((String[]) controls.get(i))[0];
				String controlType = ((String[]) controls.get(i))[1];
				String value = (String) values.get(i);
				if (controlType.contains("int") || controlType.contains("num") || controlType.contains("float")) {
					if (value.length() == 0) {
						value = "0";
					}
					where += tableName + "." + column + "=? and ";
					params.addElement(Double.valueOf(value));
				} else {
					where += tableName + "." + column + "=? and ";
					params.addElement(value);
				}
			}
			if (where.endsWith("and ")) {
				where = where.substring(0, where.length() - 4);
			}
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + tableName + " " + where);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ResultSet rs = ps.executeQuery();
			exists = rs.next();
			rs.close();
			ps.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return exists;
	}

	/**
	 * Builds 13-element definition rows for the input dialog from the descriptors: fields 0 to 6
	 * are copied, 7 is the required mode, 8 the option default, 9 the value to be filled, 10 the
	 * key column from descriptor element 7, 11 descriptor element 11 and 12 the descriptor index.
	 */
	private static Vector buildChangedRows(Vector controls, Vector options) {
		Vector rows = new Vector();
		// With no options every key descriptor (element 7 set) becomes a required row with an
		// empty default.
		if (options.size() == 0) {
			for (int i = 0; i < controls.size(); i++) {
				if (((String[]) controls.get(i))[7].length() > 0) {
					String required = "y";
					String lengthText = "";
					String[] row = new String[13];
					row[0] = ((String[]) controls.get(i))[0];
					row[1] = ((String[]) controls.get(i))[1];
					row[2] = ((String[]) controls.get(i))[2];
					row[3] = ((String[]) controls.get(i))[3];
					row[4] = ((String[]) controls.get(i))[4];
					row[5] = ((String[]) controls.get(i))[5];
					row[6] = ((String[]) controls.get(i))[6];
					row[7] = required;
					row[8] = lengthText;
					row[9] = "";
					row[10] = ((String[]) controls.get(i))[7];
					row[11] = ((String[]) controls.get(i))[11];
					row[12] = String.valueOf(i);
					rows.addElement(row);
				}
			}
		} else {
			for (int i = 0; i < controls.size(); i++) {
				for (int j = 0; j < options.size(); j++) {
					// Options are matched by descriptor index, and the break takes the first
					// matching option; descriptors with no option are left out, so definition
					// positions differ from descriptor indexes.
					if (Integer.valueOf(((String[]) options.get(j))[0]).intValue() == i) {
						String required;
						if (((String[]) options.get(j))[1].equals("true")) {
							required = "y";
						} else if (((String[]) options.get(j))[1].equals("xtrue")) {
							required = "x";
						} else {
							required = "n";
						}
						String lengthText = ((String[]) options.get(j))[2];
						String[] row = new String[13];
						row[0] = ((String[]) controls.get(i))[0];
						row[1] = ((String[]) controls.get(i))[1];
						row[2] = ((String[]) controls.get(i))[2];
						row[3] = ((String[]) controls.get(i))[3];
						row[4] = ((String[]) controls.get(i))[4];
						row[5] = ((String[]) controls.get(i))[5];
						row[6] = ((String[]) controls.get(i))[6];
						row[7] = required;
						row[8] = lengthText;
						row[9] = "";
						row[10] = ((String[]) controls.get(i))[7];
						row[11] = ((String[]) controls.get(i))[11];
						row[12] = String.valueOf(i);
						rows.addElement(row);
						break;
					}
				}
			}
		}
		return rows;
	}

	/**
	 * Builds a 13-element row for each descriptor whose element 8 is "y" in any letter case,
	 * filling required mode, length text and value from the option whose first field equals the
	 * column name. Fields 7 to 9 are repeated in 10 to 12; a null options vector gives rows with
	 * these fields empty.
	 */
	public static Vector mergeOptions(Vector controls, Vector options) {
		Vector rows = new Vector();
		for (int i = 0; i < controls.size(); i++) {
			if (((String[]) controls.get(i))[8].toLowerCase().equals("y")) {
				String required = "";
				String lengthText = "";
				String value = "";
				if (options != null) {
					for (int j = 0; j < options.size(); j++) {
						String key = ((String[]) options.get(j))[0];
						// The loop does not stop on a match, so when several options name the same
						// column the last one wins.
						if (key.equals(((String[]) controls.get(i))[1])) {
							required = "y";
							lengthText = ((String[]) options.get(j))[1];
							value = ((String[]) options.get(j))[2];
						}
					}
				}
				String[] row = new String[13];
				row[0] = ((String[]) controls.get(i))[0];
				row[1] = ((String[]) controls.get(i))[1];
				row[2] = ((String[]) controls.get(i))[2];
				row[3] = ((String[]) controls.get(i))[3];
				row[4] = ((String[]) controls.get(i))[4];
				row[5] = ((String[]) controls.get(i))[5];
				row[6] = ((String[]) controls.get(i))[6];
				row[7] = required;
				row[8] = lengthText;
				row[9] = value;
				row[10] = required;
				row[11] = lengthText;
				row[12] = value;
				rows.addElement(row);
			}
		}
		return rows;
	}

	/**
	 * Turns descriptors whose element 10 is "y" into a SQL condition: with both bounds in elements
	 * 11 and 12 a closed range, with only one of them an equality. For column amt with 10 and 20
	 * the text is "(t.amt>='10' and t.amt<='20') "; with no active descriptor the result is empty.
	 */
	public static String buildRangeCondition(String tableName, Vector controls) {
		String condition = "";
		for (int i = 0; i < controls.size(); i++) {
			String column = ((String[]) controls.get(i))[1];
			String lowerValue = ((String[]) controls.get(i))[10];
			String upperValue = ((String[]) controls.get(i))[11];
			String maxValue = ((String[]) controls.get(i))[12];
			if (lowerValue.toLowerCase().equals("y")) {
				if (upperValue.length() > 0 && maxValue.length() > 0) {
					condition += "(" + tableName + "." + column + ">='" + escapeQuotes(upperValue) + "' and " + tableName + "." + column + "<='" + escapeQuotes(maxValue) + "') and ";
				} else if (upperValue.length() > 0 && maxValue.length() == 0) {
					condition += "(" + tableName + "." + column + "='" + escapeQuotes(upperValue) + "') and ";
				} else if (upperValue.length() == 0 && maxValue.length() > 0) {
					condition += "(" + tableName + "." + column + "='" + escapeQuotes(maxValue) + "') and ";
				}
			}
		}
		// Removes the last "and " and keeps the space before it; the length test also covers the
		// empty condition, which returns "".
		if (condition.length() >= 4) {
			condition = condition.substring(0, condition.length() - 4);
			return condition;
		}
		return "";
	}

	/**
	 * Doubles each single quote so a value like O'Neil stays inside its SQL string literal.
	 */
	private static String escapeQuotes(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Builds 10-element filter rows for the chosen descriptor indexes, copying fields 0 to 6 and
	 * setting flag "N", operator "=" and an empty value, which are the fields loadRowByFilter
	 * reads. Indexes past the end are skipped and a null array gives an empty vector.
	 */
	public static Vector pickColumns(Vector controls, int[] columnIndexes) {
		Vector rows = new Vector();
		if (columnIndexes == null) {
			return rows;
		}
		for (int i = 0; i < columnIndexes.length; i++) {
			int column = columnIndexes[i];
			if (column < controls.size()) {
				String[] row = new String[10];
				row[0] = ((String[]) controls.get(column))[0];
				row[1] = ((String[]) controls.get(column))[1];
				row[2] = ((String[]) controls.get(column))[2];
				row[3] = ((String[]) controls.get(column))[3];
				row[4] = ((String[]) controls.get(column))[4];
				row[5] = ((String[]) controls.get(column))[5];
				row[6] = ((String[]) controls.get(column))[6];
				// Flag "N" keeps a new filter row inactive in loadRowByFilter until it is set to
				// "y" and given a value.
				row[7] = "N";
				row[8] = "=";
				row[9] = "";
				rows.addElement(row);
			}
		}
		return rows;
	}

	/**
	 * Applies the active filter rows (element 7 "y" with a non-empty value in element 9) as
	 * parameterised conditions and returns the key values of the first matching row in key order,
	 * as a flat vector. With no active filter no query runs and the result is empty.
	 */
	public static Vector loadRowByFilter(Connection conn, String tableName, Vector controls, Vector options) {
		Vector rows = new Vector();
		String where = "";
		Vector params = new Vector();
		Vector numericFlags = new Vector();
		for (int i = 0; i < options.size(); i++) {
			String column = ((String[]) options.get(i))[1];
			String controlType = ((String[]) options.get(i))[3];
			String operator = ((String[]) options.get(i))[8];
			String value = ((String[]) options.get(i))[9];
			String flag = ((String[]) options.get(i))[7];
			if (flag.toLowerCase().equals("y") && value.length() > 0) {
				int before = where.length();
				// For numeric columns the % operator casts the column to varchar so LIKE can match
				// digits; every other operator compares the column directly.
				if (controlType.contains("int") || controlType.contains("num") || controlType.contains("float")) {
					if (operator.equals("=")) {
						where += "(" + tableName + "." + column + "=?) and ";
					} else if (operator.equals("%")) {
						where += "(cast(" + tableName + "." + column + " as varchar) like ? ) and ";
					} else if (operator.equals("<")) {
						where += "(" + tableName + "." + column + "<?) and ";
					} else if (operator.equals("≦")) {
						where += "(" + tableName + "." + column + "<=?) and ";
					} else if (operator.equals(">")) {
						where += "(" + tableName + "." + column + ">?) and ";
					} else if (operator.equals("≧")) {
						where += "(" + tableName + "." + column + ">=?) and ";
					} else if (operator.equals("≠")) {
						where += "(" + tableName + "." + column + "<>?) and ";
					}
				} else if (operator.equals("=")) {
					where += "(" + tableName + "." + column + "=?) and ";
				} else if (operator.equals("%")) {
					where += "(" + tableName + "." + column + " like ? ) and ";
				} else if (operator.equals("<")) {
					where += "(" + tableName + "." + column + "<?) and ";
				} else if (operator.equals("≦")) {
					where += "(" + tableName + "." + column + "<=?) and ";
				} else if (operator.equals(">")) {
					where += "(" + tableName + "." + column + ">?) and ";
				} else if (operator.equals("≧")) {
					where += "(" + tableName + "." + column + ">=?) and ";
				} else if (operator.equals("≠")) {
					where += "(" + tableName + "." + column + "<>?) and ";
				}
				// A parameter is added only if a condition was appended, so an unknown operator
				// adds neither; for value "12" with operator % the parameter is "%12%" and is
				// bound as a string, while numeric = binds 12.0 as a double.
				if (where.length() > before) {
					boolean like = operator.equals("%");
					params.addElement(like ? "%" + value + "%" : value);
					numericFlags.addElement(Boolean.valueOf(!like && (controlType.contains("int") || controlType.contains("num") || controlType.contains("float"))));
				}
			}
		}
		if (where.length() >= 4) {
			where = where.substring(0, where.length() - 4);
		} else {
			where = "";
		}
		if (where.length() == 0) {
			return rows;
		}

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			Vector keyColumns = visibleColumns(controls);
			String orderClause = " order by ";
			for (int i = 0; i < keyColumns.size(); i++) {
				String column = ((String[]) keyColumns.get(i))[0];
				orderClause += column + ",";
			}
			if (orderClause.endsWith(",")) {
				orderClause = orderClause.substring(0, orderClause.length() - 1);
			}
			// The results are ordered by the key columns and limited to one row, so the first
			// matching record in key order is returned.
			PreparedStatement ps = conn.prepareStatement("select * from " + tableName + " where " + where + orderClause + " limit 1");
			for (int i = 0; i < params.size(); i++) {
				if (((Boolean) numericFlags.get(i)).booleanValue()) {
					ps.setDouble(i + 1, Double.valueOf((String) params.get(i)).doubleValue());
				} else {
					ps.setString(i + 1, (String) params.get(i));
				}
			}
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				for (int i = 0; i < keyColumns.size(); i++) {
					String controlType = ((String[]) keyColumns.get(i))[1];
					int scale = Integer.valueOf(((String[]) keyColumns.get(i))[2]).intValue();
					// The value is read at the descriptor index plus one, which assumes SELECT *
					// returns columns in descriptor order.
					int index = Integer.valueOf(((String[]) keyColumns.get(i))[3]).intValue();
					String cellValue;
					if (controlType.contains("float")) {
						cellValue = DbUtil.formatAmount(Double.valueOf(rs.getDouble(index + 1)), scale);
					} else if (controlType.contains("num")) {
						cellValue = DbUtil.formatAmount(Double.valueOf(rs.getDouble(index + 1)), scale);
					} else if (controlType.contains("int")) {
						cellValue = rs.getInt(index + 1) + "";
					} else {
						cellValue = rs.getString(index + 1);
					}
					rows.addElement(cellValue);
				}
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return rows;
	}

	/**
	 * Returns one value per key column: empty strings when candidates is empty, otherwise the
	 * cells of candidates row index at each key's grid column.
	 */
	public static Vector buildPlaceholderRow(Vector controls, Vector candidates, int index) {
		Vector keyColumns = visibleColumns(controls);
		Vector values = new Vector();
		for (int i = 0; i < keyColumns.size(); i++) {
			values.addElement("");
		}
		if (candidates.size() > 0) {
			for (int i = 0; i < keyColumns.size(); i++) {
				int column = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
				values.set(i, ((String[]) candidates.get(index))[column]);
			}
			return values;
		}
		return values;
	}

	/**
	 * Returns the key cells of one table row at the grid columns from visibleColumns; an index
	 * outside the table gives an empty string for every key column.
	 */
	public static Vector readTableRow(Vector controls, Table table, int rowIndex) {
		Vector values = new Vector();
		Vector keyColumns = visibleColumns(controls);
		for (int i = 0; i < keyColumns.size(); i++) {
			if (rowIndex < 0 || rowIndex >= table.getItemCount()) {
				values.addElement("");
				continue;
			}
			int column = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
			values.addElement(table.getItems()[rowIndex].getText(column));
		}
		return values;
	}

	/**
	 * True when every key cell of the table row equals the expected value at the same position; a
	 * null or wrong-sized list gives false before any cell is read.
	 */
	public static boolean rowMatchesTable(Vector controls, Vector expectedValues, Table table, int rowIndex) {
		boolean same = true;
		Vector keyColumns = visibleColumns(controls);
		if (expectedValues == null || expectedValues.size() != keyColumns.size()) {
			return false;
		}
		for (int i = 0; i < keyColumns.size(); i++) {
			int column = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
			if (!table.getItems()[rowIndex].getText(column).equals(expectedValues.get(i))) {
				same = false;
				break;
			}
		}
		return same;
	}

	/**
	 * Returns {column, type, scale, descriptor index, grid column index} for each descriptor with
	 * element 7 set, which marks key columns. The grid index counts one column per descriptor plus
	 * one more after each lookup descriptor: for A (key), B (lookup), C (key), A gets grid 0 and C
	 * gets grid 3 with descriptor index 2.
	 */
	public static Vector visibleColumns(Vector controls) {
		Vector rows = new Vector();
		int index = 0;
		for (int i = 0; i < controls.size(); i++) {
			if (((String[]) controls.get(i))[7].length() > 0) {
				rows.addElement(new String[] {
						((String[]) controls.get(i))[1],
						((String[]) controls.get(i))[3],
						((String[]) controls.get(i))[5],
						String.valueOf(i),
						String.valueOf(index)
				});
			}
			index++;
			if (((String[]) controls.get(i))[13].length() > 0) {
				index++;
			}
		}
		return rows;
	}

	/**
	 * Returns the position of the first descriptor whose column name matches exactly, or -1 when
	 * none does.
	 */
	public static int indexOfColumn(Vector controls, String column) {
		int index = -1;
		for (int i = 0; i < controls.size(); i++) {
			if (((String[]) controls.get(i))[1].equals(column)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Looks up one value from the lookup table named in the spec: part 0 is the table, part 1 the
	 * key column and part 2 the returned column. Returns "" for an empty or short spec or on
	 * error, and null when no row has the key.
	 */
	public static String queryScalar(Connection conn, String joinInfo, String key) {
		String value = "";
		if (joinInfo.length() == 0) {
			return "";
		}
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String[] parts = joinInfo.replace(",", "@").split("@");
			if (parts.length >= 3) {
				String table = parts[0];
				String column = parts[1];
				String name = parts[2];
				PreparedStatement ps = conn.prepareStatement("select " + name + " from " + table + " where " + column + "=?");
				ps.setString(1, key);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					value = rs.getString(1);
				} else {
					value = null;
				}
				rs.close();
				ps.close();
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return value;
	}

	/**
	 * Lists the grid positions of lookup display columns relative to seq, each with a leading
	 * comma, numbered as saveGridRows numbers its markers: for k, seq, x (lookup), y the counter
	 * starts at -1, reaches 2 at x and the result is ",2".
	 */
	public static String buildSeqList(Vector controls) {
		String seqList = "";
		int index = indexOfColumn(controls, "seq") * -1;
		for (int i = 0; i < controls.size(); i++) {
			index++;
			if (((String[]) controls.get(i))[13].length() > 0) {
				seqList += "," + index;
				index++;
			}
		}
		return seqList;
	}

	/**
	 * Builds one 17-element descriptor per table column from JDBC metadata, merged with settings
	 * parsed from specs, where specs[i] belongs to the column at position i. The primary key flag
	 * in element 7 comes from DatabaseMetaData.getPrimaryKeys. Any error is logged with the table
	 * name and the rows built so far are returned.
	 */
	public static Vector readColumnMetadata(Connection conn, String tableName, String[] specs) {
		Vector rows = new Vector();
		try {
			DatabaseMetaData meta = conn.getMetaData();
			ResultSet keys = meta.getPrimaryKeys(null, null, tableName);
			// Key names are stored as "@name@" pieces so a contains test on "@col@" matches whole
			// names only; "id" does not match a key named "order_id".
			String primaryKeys = "@";
			while (keys.next()) {
				String keyColumn = keys.getString("COLUMN_NAME");
				primaryKeys += "@" + keyColumn + "@";
			}
			keys.close();

			// Fetching at most one row is enough to get column names, types, precision and scale
			// from the result set metadata.
			String sql = "SELECT * FROM " + tableName + " limit 1";
			ResultSet rs = conn.createStatement().executeQuery(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			rs.close();

			for (int i = 0; i < columnCount; i++) {
				String column = metaData.getColumnName(i + 1);
				String defaultValue = "";
				String primaryKeyFlag = "";
				String isJoinKey = "";
				String isNotJoin = "";
				String joinTable = "";
				String joinDescription = "";
				String nameOverride = "";
				// each spec carries marker-delimited settings such as |x|, ^x^, #x#, *x*, $x$, !x! and (flag)
				String[] parts;
				// Each marker pair is found by replacing it with @ and splitting, so part 1 is the
				// text between the first pair; in "Qty%#1#(2)" the # markers give "1". Any @
				// already in the spec also splits the text.
				if (specs[i].contains("|") && (parts = specs[i].replace("|", "@").split("@")).length >= 2) {
					isJoinKey = parts[1];
				}
				if (specs[i].contains("^") && (parts = specs[i].replace("^", "@").split("@")).length >= 2) {
					isNotJoin = parts[1];
				}
				if (specs[i].contains("#") && (parts = specs[i].replace("#", "@").split("@")).length >= 2) {
					primaryKeyFlag = parts[1];
				}
				// The % marker works differently: part 0 is the text before it, so "Qty%#1#" gives
				// the default value "Qty".
				if (specs[i].contains("%") && (parts = specs[i].replace("%", "@").split("@")).length > 0) {
					defaultValue = parts[0];
				}
				if (specs[i].contains("*") && (parts = specs[i].replace("*", "@").split("@")).length >= 2) {
					joinTable = parts[1];
				}
				if (specs[i].contains("$") && (parts = specs[i].replace("$", "@").split("@")).length >= 2) {
					joinDescription = parts[1];
				}
				if (specs[i].contains("!") && (parts = specs[i].replace("!", "@").split("@")).length >= 2) {
					nameOverride = parts[1];
				}
				String typeName = metaData.getColumnTypeName(i + 1);
				int precision = metaData.getPrecision(i + 1);
				int scale = metaData.getScale(i + 1);
				// Every type name containing char, such as bpchar or varchar, is stored as varchar
				// so the type checks elsewhere see one name.
				if (typeName.indexOf("char") >= 0) {
					typeName = "varchar";
				}
				String amountFlag = "";
				// The flags are tested in a fixed order and only the first one found is kept, so a
				// spec with (u) and (d) gets u.
				if (specs[i].contains("(u)")) {
					amountFlag = "u";
				} else if (specs[i].contains("(l)")) {
					amountFlag = "l";
				} else if (specs[i].contains("(i)")) {
					amountFlag = "i";
				} else if (specs[i].contains("(d)")) {
					amountFlag = "d";
				} else if (specs[i].contains("(I)")) {
					amountFlag = "I";
				} else if (specs[i].contains("(D)")) {
					amountFlag = "D";
				} else if (specs[i].contains("(s)")) {
					amountFlag = "s";
				} else if (specs[i].contains("(t)")) {
					amountFlag = "t";
				} else if (specs[i].contains("(T)")) {
					amountFlag = "T";
				} else if (specs[i].contains("(c)")) {
					amountFlag = "c";
				}

				String readonlyFlag = "";
				String queryFlag = "";
				String operatorFlag = "";
				String printFlag = "";
				if (specs[i].contains("(r)")) {
					readonlyFlag = "y";
				}
				if (specs[i].contains("(x)")) {
					queryFlag = "x";
				}
				if (specs[i].contains("(m)")) {
					operatorFlag = "y";
				}
				if (specs[i].contains("(p)")) {
					printFlag = "y";
				}
				// The scale override applies only to float and num types and replaces the database
				// scale; (0) is checked first, so a spec with (0) and (2) gets scale 0.
				if (typeName.contains("float") || typeName.contains("num")) {
					if (specs[i].contains("(0)")) {
						scale = 0;
					} else if (specs[i].contains("(1)")) {
						scale = 1;
					} else if (specs[i].contains("(2)")) {
						scale = 2;
					} else if (specs[i].contains("(3)")) {
						scale = 3;
					} else if (specs[i].contains("(4)")) {
						scale = 4;
					} else if (specs[i].contains("(5)")) {
						scale = 5;
					} else if (specs[i].contains("(6)")) {
						scale = 6;
					}
				}
				// Element 7 holds the column name only for primary key columns; visibleColumns and
				// the key-based methods use this to find the key.
				String[] row = new String[] {
						primaryKeyFlag,
						column,
						defaultValue,
						typeName,
						precision + "",
						scale == 0 ? "0" : scale + "",
						amountFlag,
						primaryKeys.contains("@" + column + "@") ? column : "",
						readonlyFlag,
						queryFlag,
						operatorFlag,
						isJoinKey,
						isNotJoin,
						joinTable,
						joinDescription,
						printFlag,
						nameOverride
				};
				rows.addElement(row);
			}
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + tableName + " " + ex);
		}
		return rows;
	}

	/**
	 * Finds the descriptor position of the named column and reads column 2 of the table row at
	 * that same position, so the table is expected to list one field per row in descriptor order.
	 * Returns "" when the name is missing or the position is past the last row.
	 */
	public static String readCellByName(Vector controls, String column, Table table, int rowIndex) {
		String cell = "";
		int index = -1;
		for (int i = 0; i < controls.size(); i++) {
			if (((String[]) controls.get(i))[1].equals(column)) {
				index = i;
				break;
			}
		}
		if (index >= 0 && index < table.getItemCount()) {
			cell = table.getItems()[index].getText(2);
		}
		return cell;
	}

	/**
	 * For d_prd_oub, checks whether table row 24 already holds data: a non-blank numeric value
	 * other than zero, or any non-blank non-numeric value, blocks editing with a message naming
	 * the field. Other tables pass with no check.
	 */
	public static boolean checkRequiredFields(Shell shell, String tableName, Vector controls, Table table) {
		String form = tableName;
		Vector indexesList = new Vector();
		if (form.equals("d_prd_oub")) {
			indexesList.addElement(new int[] { 24 });
		}
		if (indexesList.size() == 0) {
			return true;
		}

		boolean ok = true;
		String label = "";
		String value = "";
		for (int i = 0; i < ((int[]) indexesList.get(0)).length; i++) {
			int index = ((int[]) indexesList.get(0))[i];
			// A blank value cell is skipped and leaves ok true; for numeric types "0" or "0.00"
			// pass, and any other non-blank text fails.
			if (table.getItems()[index].getText(2).trim().length() > 0) {
				label = table.getItems()[index].getText(1);
				value = table.getItems()[index].getText(2);
				String controlType = ((String[]) controls.get(index))[3];
				if (controlType.contains("int")) {
					ok = Integer.valueOf(value).intValue() == 0;
				} else if (controlType.contains("num")) {
					ok = Double.valueOf(value).doubleValue() == 0.0;
				} else if (controlType.contains("float")) {
					ok = Double.valueOf(value).doubleValue() == 0.0;
				} else {
					ok = false;
				}
				if (!ok) {
					break;
				}
			}
		}
		if (!ok) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("");
			box.setMessage("限制編輯\n\n欄位名稱 : " + label + "\n\n欄位資料 : " + value + "\n\n已有資料!!\n\n");
			box.open();
		}
		return ok;
	}

	/**
	 * Validates one value by field name with the matching DbUtil check and shows an error box when
	 * it fails. An empty value is valid only when showMessage is false; field names not listed are
	 * always valid.
	 */
	public static boolean validateField(Shell shell, String field, String value, boolean allowBlankInGrid, boolean showMessage) {
		if (value.length() == 0) {
			if (showMessage) {
				return false;
			}
			return true;
		}

		boolean valid = true;
		if (field.equals("uid")) {
			if (!DbUtil.isValidUniformNumber(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("統一編號 " + value + " 檢核碼錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("tran_time") || field.equals("void_time")) {
			if (!DbUtil.isValidDateTime(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("日期時間 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("month")) {
			if (!DbUtil.isValidYearMonth(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("月份 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("account_month")) {
			if (!DbUtil.isValidYearMonth(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("帳款月份 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("date")) {
			if (!DbUtil.isValidDate(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("日期 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("date_tw")) {
			if (!DbUtil.isValidDate(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("日期 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("time_short")) {
			// Short times get ":00" appended before the check, so "08:30" is checked as
			// "08:30:00".
			if (!DbUtil.isValidTime(value + ":00")) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("時間 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("time")) {
			if (!DbUtil.isValidTime(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("日期 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("station_id")) {
			if (!DbUtil.isKnownStation(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("公司代碼 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("invoice")) {
			if (!DbUtil.isValidIdNumber(value)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("發票號碼 " + value + " 檢查錯誤!!\n");
				box.open();
				valid = false;
			}
		} else if (field.equals("dot") && !DbUtil.isValidWeekCode(value)) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("提示訊息");
			box.setMessage("生產週期 " + value + " 檢查錯誤!!\n");
			box.open();
			valid = false;
		}
		return valid;
	}

	/**
	 * Makes the next 8-character serial for a factory and month: a one-letter factory code, four
	 * month digits and a three-digit counter. It reads the highest existing serial with the same
	 * five-character prefix and adds one; on error it returns "".
	 */
	public static String nextSerialNumber(Connection conn, String tableName, String columnName, String factory, String date) {
		Statement stmt = null;
		String serial = "";
		try {
			stmt = conn.createStatement();
			// Only the factory id SLI01 gets code A; every other id gets B.
			String factoryCode = factory.equals("SLI01") ? "A" : "B";
			// After the slashes are removed, characters 2 to 5 are taken; a date in YYYY/MM/DD
			// form gives YYMM.
			String monthCode = date.replace("/", "").substring(2, 6);
			String prefix = factoryCode + monthCode;
			String number = "000";
			// Only 8-character values with the same prefix count, and the descending order puts
			// the highest first.
			ResultSet rs = stmt.executeQuery(
					"SELECT * FROM " + tableName + " where length(" + columnName + ")=8 and substr(" + columnName + ",1,5)='" + prefix + "' order by " + columnName + " desc limit 1");
			if (rs.next()) {
				number = rs.getString(columnName).substring(5);
			}
			rs.close();
			// The last three characters are read as the counter and increased by one, then padded
			// to three digits: a last serial ending 041 gives 042, and with no match the counter
			// starts from 000 and gives 001.
			serial = prefix + DbUtil.padIntTo(Integer.valueOf(number).intValue() + 1, 3);
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
		}
		return serial;
	}
}
