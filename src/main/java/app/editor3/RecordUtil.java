/*
 * Static helpers that run a master/detail record editor over JDBC and SWT. They read a table's
 * column metadata into 17-field String[] descriptors, build display rows and parameterised SQL
 * from those descriptors, and run the query, insert, update, delete and void operations behind the
 * editor's widgets. Almost every method indexes the descriptor Vector from readColumnDefs by
 * position (1 name, 2 title, 3 type, 5 scale, 7 primary-key name, 13 join spec), so those
 * positions must stay fixed. getVisibleColumns derives the key-column list that the query, lookup
 * and write methods share, and maps each key to a display column that allows for the extra lookup
 * column a join adds. Detail lines hang off the seq column: queryRecordsByKeys loads them, and
 * saveRecords replaces them in one transaction.
 */
package app.editor3;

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
import app.db.form.RecordDb;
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
 * Holds no instance state; the static results buffer is the only state shared between calls.
 */
public final class RecordUtil {

	/**
	 * 讀取主檔資訊
	 */
	public static Vector buildHeaderRows(String tableName, Vector columns) {
		// Builds the list-view header as {title, type} pairs for the columns whose indexes
		// RecordDb.columnIndexes returns, in column order. A column whose join spec has at least
		// four parts is followed by a {|caption|, c} pair. For example, the spec
		// t2,id,name,Caption adds |Caption|. The pair count therefore matches the value count that
		// queryRows produces per record for the same selection.
		int[] indexes = RecordDb.columnIndexes(tableName);
		Vector rows = new Vector();
		for (int i = 0; i < columns.size(); i++) {
			boolean selected = false;
			// Linear membership test of column i in the selected indexes; a repeated index has no
			// extra effect.
			for (int j = 0; j < indexes.length; j++) {
				if (i == indexes[j])
					selected = true;
			}
			if (selected) {
				// Descriptor field 2 is the title, 3 the type and 13 the join spec; the replace
				// shortens one specific title text for the header.
				String title = ((String[]) columns.get(i))[2].replace("作廢時間", "作廢");
				String type = ((String[]) columns.get(i))[3];
				String join = ((String[]) columns.get(i))[13];
				rows.addElement(new String[] { title, type });
				if (join.length() > 0) {
					// Commas become @ so a spec split by either separator yields the same parts;
					// part 3 is the caption of the looked-up field.
					String[] parts = join.replace(",", "@").split("@");
					if (parts.length >= 4)
						rows.addElement(new String[] { "|" + parts[3] + "|", "c" });
				}
			}
		}
		return rows;
	}

	/**
	 * 讀取摘要資訊
	 */
	public static Vector buildSummaryRows(Vector columns) {
		// Needs a column named seq. Rows start at that column, so the master-key columns that
		// precede it are not part of the detail header.
		int seqIndex = indexOfColumn(columns, "seq");
		Vector rows = new Vector();
		for (int i = seqIndex; i < columns.size(); i++) {
			String mark = ((String[]) columns.get(i))[0];
			String title = ((String[]) columns.get(i))[2];
			String type = ((String[]) columns.get(i))[3];
			String pipeTag = ((String[]) columns.get(i))[11];
			String caretTag = ((String[]) columns.get(i))[12];
			String join = ((String[]) columns.get(i))[13];
			// Only one marker is appended, in this priority: field 0 (the # tag) adds ⊙, otherwise
			// the | tag adds ∥, otherwise the ^ tag adds ⊕.
			if (mark.length() > 0)
				title += "⊙";
			else if (pipeTag.length() > 0)
				title += "∥";
			else if (caretTag.length() > 0)
				title += "⊕";
			rows.addElement(new String[] { title, type });
			if (join.length() > 0) {
				String[] parts = join.replace(",", "@").split("@");
				// Lookup captions in the detail header end with ※ inside the bars, e.g.
				// |Caption※|.
				if (parts.length >= 4)
					rows.addElement(new String[] { "|" + parts[3] + "※|", "c" });
			}
		}
		return rows;
	}

	/**
	 * Package-visible static buffer that loadWithProgress resets and returns. Because it is
	 * static, every call works on the same Vector.
	 */
	static Vector results = null;

	/**
	 * 執行 SQL 查詢、加入進度條顯示
	 */
	public static Vector loadWithProgress(Connection connection, String tableName,
			Vector columns, String condition) {
		// Reset first, so a failure while building the window returns an empty Vector rather than
		// rows from an earlier call.
		results = new Vector();
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			shell.setSize(500, 60);
			// Centres the 500x60 bordered shell on the first monitor. On a 1920-pixel-wide monitor
			// at x 0, the left edge is (1920-500)/2 = 710. Math.max pins the shell to the
			// monitor's edge when the monitor is smaller than the shell.
			shell.setBounds(
					monitors[0].getBounds().x
							+ Math.max(0,
									(monitors[0].getBounds().width - 500) / 2),
					monitors[0].getBounds().y
							+ Math.max(0,
									(monitors[0].getBounds().height - 60) / 2), 500,
					60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new ShellPaintListener(shell, display));
			ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new BarPaintListener(bar, display));
			// The query work goes to a separate thread along with the bar and shell. This thread
			// keeps the SWT event loop running so the window can repaint.
			ProgressThread thread = new ProgressThread(display, bar, shell, connection,
					tableName, columns, condition);
			thread.start();
			shell.setActive();
			shell.open();
			// Blocks here until the shell is disposed; results is returned only after that.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * 執行 SQL 查詢
	 */
	public static Vector queryRows(Connection connection, String tableName, Vector columns,
			String condition, ProgressBar bar) {
		// Runs the list query. It first counts matching rows to scale the progress bar, then
		// selects the chosen columns plus one looked-up field per joined column, ordered by the
		// key columns. Each returned String[] holds the selected values in column order, with each
		// lookup value right after its column, matching buildHeaderRows. If an exception occurs,
		// the rows read so far are returned.
		Vector rows = new Vector();
		Vector keyColumns = getVisibleColumns(columns);
		int[] indexes = RecordDb.columnIndexes(tableName);
		Statement statement = null;
		try {
			statement = connection.createStatement();
			// An empty condition becomes a single space so the concatenation still forms a
			// statement. A non-empty condition is inserted as written, for example the text
			// buildWhereClause returns.
			String where = (condition.length() == 0) ? " " : " where " + condition;
			ResultSet countSet = statement.executeQuery("SELECT count(*) FROM " + tableName
					+ where);
			int total = 0;
			// total stays 0 when the count returns no row. That skips every progress update below
			// and keeps the division from running with a zero divisor.
			if (countSet.next())
				total = countSet.getInt(1);
			countSet.close();
			int count = 0;
			String orderBy = " order by ";
			// Sorting by every primary-key column, in column order, gives a repeatable row order
			// for the list.
			for (int i = 0; i < keyColumns.size(); i++) {
				String keyName = ((String[]) keyColumns.get(i))[0];
				orderBy += tableName + "." + keyName + ",";
			}
			if (orderBy.endsWith(","))
				orderBy = orderBy.substring(0, orderBy.length() - 1);
			String fields = "";
			String joins = "";
			for (int i = 0; i < columns.size(); i++) {
				boolean selected = false;
				for (int j = 0; j < indexes.length; j++)
					if (i == indexes[j])
						selected = true;
				if (selected) {
					String name = ((String[]) columns.get(i))[1];
					String join = ((String[]) columns.get(i))[13];
					// A spec with fewer than four parts, including an empty one, adds neither a
					// join nor an extra field.
					String[] parts = join.replace(",", "@").split("@");
					fields += tableName + "." + name + ",";
					if (parts.length >= 4) {
						String joinTable = parts[0];
						String joinKey = parts[1];
						String joinField = parts[2];
						// SqlUtil.buildSingleLeftJoin supplies the join from this column into the
						// joined table. The joined field is selected right after the column, so
						// result positions alternate between value and lookup.
						joins += SqlUtil.buildSingleLeftJoin(tableName, name, joinTable,
								joinKey) + " ";
						fields += joinTable + "." + joinField + ",";
					}
				}
			}
			// Drops the trailing comma; at least one column must be selected for the field list to
			// be non-empty.
			String fieldList = fields.substring(0, fields.length() - 1);
			ResultSet set = statement.executeQuery("select " + fieldList + " from "
					+ tableName + joins + " " + where + orderBy);
			while (set.next()) {

				if (total > 0) {
					count++;
					// Integer percentage of rows read so far; the 50th of 250 rows sets the bar to
					// 50*100/250 = 20.
					int percent = (count) * 100 / total;
					bar.setSelection(percent);
				}

				Vector values = new Vector();
				// col is the 1-based JDBC position. It advances once more for each joined column,
				// so it stays aligned with the field list built above under the same selection and
				// join rules.
				for (int i = 0, col = 1; i < columns.size(); i++) {
					boolean selected = false;
					for (int j = 0; j < indexes.length; j++)
						if (i == indexes[j])
							selected = true;
					if (selected) {
						String value = "";
						String type = ((String[]) columns.get(i))[3];
						String join = ((String[]) columns.get(i))[13];
						// Descriptor field 5 holds the scale, which sets the decimal places
						// DbUtil.formatAmount shows for float and num types.
						int scale = Integer
								.valueOf(((String[]) columns.get(i))[5]);
						// Types are matched by substring in the order float, num, int; anything
						// else is read as text.
						if (type.contains("float"))
							value = DbUtil.formatAmount(new Double(set
									.getDouble(col)), scale);
						else if (type.contains("num"))
							value = DbUtil.formatAmount(new Double(set
									.getDouble(col)), scale);
						else if (type.contains("int"))
							value = "" + set.getInt(col);
						else {
							// void_time is shown as a fixed yes marker when it holds text and as
							// an empty string otherwise. The list only shows whether a record is
							// voided, not when.
							if ((((String[]) columns.get(i))[1])
									.equals("void_time")) {
								if (set.getString(col).length() > 0)
									value = "是";
							} else {
								value = set.getString(col);
							}
						}
						values.addElement(value);
						col++;
						if (join.length() > 0) {
							// The lookup value is read as text at the next position. This test
							// uses a non-empty field 13, while the query used the four-part rule,
							// so the two must agree for positions to line up.
							values.addElement(set.getString(col));
							col++;
						}
					}
				}
				String[] row = new String[values.size()];
				for (int k = 0; k < values.size(); k++)
					row[k] = (String) values.get(k);
				rows.addElement(row);
			}
			set.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		} finally {
			try {
				// The empty catch also absorbs the case where statement was never created.
				statement.close();
			} catch (Exception e2) {
			}
		}
		return rows;
	}

	/**
	 * 讀取主檔資料
	 */
	public static Vector fetchRowValues(Connection connection, String tableName,
			Vector columns, Vector keyValues) {
		// Builds one 5-field row per column for the master edit form: field 0 is ※ for columns
		// with the (x) flag, field 1 the title, field 2 the value, field 3 the lookup value of a
		// joined column, and field 4 is empty. Rows are created for every column before querying.
		// An empty keyValues, or keys that match nothing, therefore still return a labelled but
		// empty form.
		Vector rows = new Vector();
		Vector keyColumns = getVisibleColumns(columns);
		PreparedStatement statement = null;
		try {
			for (int i = 0; i < columns.size(); i++) {
				boolean marked = ((String[]) columns.get(i))[9].equals("x");
				rows.addElement(new String[] { marked ? "※" : "",
						(((String[]) columns.get(i))[2]), "", "", "" });
			}
			if (keyValues.size() > 0) {
				String where = " where ";
				Vector params = new Vector();
				for (int i = 0; i < keyColumns.size(); i++) {
					String keyName = ((String[]) keyColumns.get(i))[0];
					String keyType = ((String[]) keyColumns.get(i))[1];
					// keyValues must follow the order of getVisibleColumns(columns). An empty
					// numeric key is sent as 0.
					String keyValue = (String) keyValues.get(i);
					if (keyType.contains("float") || keyType.contains("num")
							|| keyType.contains("int"))
						keyValue = (keyValue.length() == 0) ? "0" : keyValue;
					where += tableName + "." + keyName + "=? and ";
					params.addElement(keyValue);
				}
				// Cuts the final "and ", so " where t.a=? and " becomes " where t.a=? ".
				String whereClause = where.substring(0, where.length() - 4);
				String fields = "";
				String joins = "";
				for (int i = 0; i < columns.size(); i++) {
					String name = ((String[]) columns.get(i))[1];
					String join = ((String[]) columns.get(i))[13];
					String[] parts = join.replace(",", "@").split("@");
					fields += tableName + "." + name + ",";
					if (parts.length >= 4) {
						String joinTable = parts[0];
						String joinKey = parts[1];
						String joinField = parts[2];
						joins += SqlUtil.buildSingleLeftJoin(tableName, name, joinTable,
								joinKey) + " ";
						fields += joinTable + "." + joinField + ",";
					}
				}
				String fieldList = fields.substring(0, fields.length() - 1);
				statement = connection.prepareStatement("select " + fieldList + " from "
						+ tableName + joins + " " + whereClause);
				for (int i = 0; i < params.size(); i++)
					statement.setString(i + 1, (String) params.get(i));
				ResultSet set = statement.executeQuery();
				// Only the first matching record fills the form.
				if (set.next()) {
					// Unlike queryRows, every column is selected here. col therefore walks through
					// all of them, plus one extra position per joined column.
					for (int i = 0, col = 1; i < columns.size(); i++) {
						String[] row = (String[]) rows.get(i);
						String type = ((String[]) columns.get(i))[3];
						int scale = Integer
								.valueOf(((String[]) columns.get(i))[5]);
						String join = ((String[]) columns.get(i))[13];
						if (type.contains("float"))
							row[2] = DbUtil.formatAmount(new Double(set
									.getDouble(col)), scale);
						else if (type.contains("num"))
							row[2] = DbUtil.formatAmount(new Double(set
									.getDouble(col)), scale);
						else if (type.contains("int"))
							row[2] = "" + set.getInt(col);
						else
							row[2] = set.getString(col);
						col++;
						if (join.length() > 0) {
							row[3] = set.getString(col);
							col++;
						}
						// row is the array already stored in rows, so this set leaves the same
						// object in place.
						rows.set(i, row);
					}
				}
				set.close();
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return rows;
	}

	/**
	 * 根據主檔鍵值執行序號查詢
	 */
	public static Vector queryRecordsByKeys(Connection connection, String tableName,
			Vector columns, Vector masterColumns, Vector keyValues) {
		// Loads the detail lines of one master record. masterColumns supplies the key columns and
		// keyValues their values; the select covers seq and every column after it, plus joined
		// lookups, ordered by seq. Each returned row starts with its seq value. Blank rows
		// carrying the next ten sequence numbers are appended for new entries.
		Vector rows = new Vector();
		Vector keyColumns = getVisibleColumns(masterColumns);
		PreparedStatement statement = null;
		try {
			// Needs a seq column; only seq and the columns after it are selected and returned.
			int seqIndex = indexOfColumn(columns, "seq");
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < keyColumns.size(); i++) {
				String keyName = ((String[]) keyColumns.get(i))[0];
				String keyType = ((String[]) keyColumns.get(i))[1];
				String keyValue = (String) keyValues.get(i);
				if (keyType.contains("float") || keyType.contains("num")
						|| keyType.contains("int"))
					keyValue = (keyValue.length() == 0) ? "0" : keyValue;
				where += tableName + "." + keyName + "=? and ";
				params.addElement(keyValue);
			}
			String whereClause = where.substring(0, where.length() - 4);
			// Sorting by seq makes the last row read carry the highest sequence number, which the
			// padding loop starts from.
			String orderBy = " order by seq ";
			String fields = "";
			String joins = "";
			// fieldCount counts every selected field, lookups included, so blank rows have the
			// same width as loaded rows.
			int fieldCount = 0;
			for (int i = seqIndex; i < columns.size(); i++) {
				String name = ((String[]) columns.get(i))[1];
				String join = ((String[]) columns.get(i))[13];
				String[] parts = join.replace(",", "@").split("@");
				fields += tableName + "." + name + ",";
				fieldCount++;
				if (parts.length >= 4) {
					String joinTable = parts[0];
					String joinKey = parts[1];
					String joinField = parts[2];
					joins += SqlUtil.buildSingleLeftJoin(tableName, name, joinTable, joinKey)
							+ " ";
					fields += joinTable + "." + joinField + ",";
					fieldCount++;
				}
			}
			String fieldList = fields.substring(0, fields.length() - 1);
			int lastSeq = 0;
			statement = connection.prepareStatement("select " + fieldList + " from "
					+ tableName + joins + whereClause + orderBy);
			for (int i = 0; i < params.size(); i++)
				statement.setString(i + 1, (String) params.get(i));
			ResultSet set = statement.executeQuery();
			while (set.next()) {
				Vector values = new Vector();
				for (int i = seqIndex, col = 1; i < columns.size(); i++) {
					String type = ((String[]) columns.get(i))[3];
					String join = ((String[]) columns.get(i))[13];
					int scale = Integer
							.valueOf(((String[]) columns.get(i))[5]);
					String value = "";
					if (type.contains("float"))
						value = DbUtil.formatAmount(new Double(set
								.getDouble(col)), scale);
					else if (type.contains("num"))
						value = DbUtil.formatAmount(new Double(set
								.getDouble(col)), scale);
					else if (type.contains("int"))
						value = "" + set.getInt(col);
					else
						value = set.getString(col);
					values.addElement(value);
					col++;
					if (join.length() > 0) {
						value = set.getString(col);
						values.addElement(value);
						col++;
					}
				}
				String[] row = new String[values.size()];
				for (int k = 0; k < values.size(); k++)
					row[k] = (String) values.get(k);
				rows.addElement(row);
				// Field 0 is seq, formatted by the int branch, so it parses back to a number.
				// After the loop, lastSeq holds the highest seq, or 0 when no line exists.
				lastSeq = Integer.valueOf((String) values.get(0));
			}
			// 補足其後十個空白序號列
			for (int next = lastSeq + 1; next <= lastSeq + 10; next++) {
				// For lastSeq 3 the candidates are 4 to 13; with no loaded lines they are 1 to 10.
				// A candidate already present as some row's seq is not added again.
				int seq = next;
				boolean missing = true;
				for (int i = 0; i < rows.size(); i++) {
					if (((String[]) rows.get(i))[0]
							.equals(String.valueOf(seq))) {
						missing = false;
					}
				}
				if (missing) {
					// A blank row has the seq number in field 0 and empty strings in every other
					// field.
					String[] blank = new String[fieldCount];
					for (int k = 0; k < fieldCount; k++) {
						if (k == 0)
							blank[k] = String.valueOf(seq);
						else
							blank[k] = "";
					}
					rows.addElement(blank);
				}
			}
			set.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		return rows;
	}

	/**
	 * 修改主檔資料
	 */
	public static boolean updateRecord(Connection connection, String tableName,
			Vector columns, Vector oldKeyValues, Text[][] texts) {
		// Writes the edited master record. It reads the new key values from the form and refuses
		// the update when changed keys already exist. Otherwise it binds every column from texts,
		// then the old key values, into the statement from SqlUtil.buildUpdateSql. Returns true
		// only after the batch has run; a duplicate key or any exception gives false.
		boolean updated = false;
		Vector keyColumns = getVisibleColumns(columns);
		Statement statement = null;
		try {
			statement = connection.createStatement();
			String sql = SqlUtil.buildUpdateSql(columns, tableName);
			PreparedStatement update = connection.prepareStatement(sql);
			Vector newKeyValues = new Vector();
			boolean keyChanged = false;
			for (int i = 0; i < keyColumns.size(); i++) {
				String oldValue = (String) oldKeyValues.get(i);
				int index = Integer
						.valueOf(((String[]) keyColumns.get(i))[3]).intValue();
				// texts is indexed by column, with the value editor in slot 2. Key field 3 is the
				// column index, so each key is read from its own form row.
				String newValue = texts[index][2].getText();
				newKeyValues.addElement(newValue);
				if (!oldValue.equals(newValue))
					keyChanged = true;
			}
			boolean duplicate = false;
			// existsByValues is asked only when some key differs from oldKeyValues. Saving a
			// record under its unchanged key is therefore not rejected as a duplicate of itself.
			if (keyChanged)
				duplicate = existsByValues(connection, tableName, keyColumns, newKeyValues);
			if (!duplicate) {
				for (int i = 0; i < columns.size(); i++) {
					// Parameters 1 to columns.size() are the column values in column order; the
					// update statement must place its placeholders the same way.
					String text = texts[i][2].getText();
					String type = ((String[]) columns.get(i))[3];
					int scale = Integer.valueOf(((String[]) columns.get(i))[5])
							.intValue();
					// Empty numeric input is stored as 0. Numbers are rounded to the column scale
					// by DbUtil.roundTo, and a float with scale 0 is additionally cast to int.
					if (type.contains("int")) {
						text = (text.length() == 0) ? "0" : text;
						update.setInt(i + 1, Integer.valueOf(text));
					} else if (type.contains("num")) {
						text = (text.length() == 0) ? "0" : text;
						update.setDouble(
								i + 1,
								DbUtil.roundTo(Double.valueOf(text)
										.doubleValue(), scale));
					} else if (type.contains("float")) {
						text = (text.length() == 0) ? "0" : text;
						if (scale == 0)
							update.setDouble(
									i + 1,
									(int) DbUtil.roundTo(Double.valueOf(text)
											.doubleValue(), scale));
						else
							update.setDouble(i + 1, DbUtil.roundTo(Double
									.valueOf(text).doubleValue(), scale));
					} else
						update.setString(i + 1, text);
				}
				// The old key values fill parameters columns.size()+1 onward, so the where clause
				// finds the record as it was before any key edit. Key field 2 is the scale.
				for (int i = 0; i < keyColumns.size(); i++) {
					String keyValue = (String) oldKeyValues.get(i);
					String keyType = ((String[]) keyColumns.get(i))[1];
					int scale = Integer
							.valueOf(((String[]) keyColumns.get(i))[2]).intValue();
					if (keyType.contains("int")) {
						keyValue = (keyValue.length() == 0) ? "0" : keyValue;
						update.setInt(i + columns.size() + 1, Integer
								.valueOf(keyValue));
					} else if (keyType.contains("num")) {
						keyValue = (keyValue.length() == 0) ? "0" : keyValue;
						update.setDouble(i + columns.size() + 1, DbUtil
								.roundTo(Double.valueOf(keyValue).doubleValue(),
										scale));
					} else if (keyType.contains("float")) {
						keyValue = (keyValue.length() == 0) ? "0" : keyValue;
						if (scale == 0)
							update.setDouble(
									i + columns.size() + 1,
									(int) DbUtil.roundTo(Double.valueOf(keyValue)
											.doubleValue(), scale));
						else
							update.setDouble(i + columns.size() + 1, DbUtil
									.roundTo(Double.valueOf(keyValue).doubleValue(),
											scale));
					} else
						update.setString(i + columns.size() + 1, keyValue);
				}
				update.addBatch();
				// Auto-commit is off only around the batch. Turning it back on in the finally
				// commits the pending update, per JDBC; after a failure, the rollback runs first.
				connection.setAutoCommit(false);
				try {
					update.executeBatch();
				} catch (Exception e) {
					connection.rollback();
					throw e;
				} finally {
					connection.setAutoCommit(true);
				}
				update.close();
				updated = true;
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return updated;
	}

	/**
	 * 新增或修改序號資料
	 */
	public static boolean saveRecords(Connection connection, String tableName,
			Vector columns, Vector keyColumns, Vector keyValues, Text[][] texts) {
		// Replaces all detail lines of one master record. A delete by the master key and one
		// insert per non-empty form row run in a single transaction. keyValues must match the
		// placeholders of SqlUtil.buildDeleteSql. Each inserted record holds the master keys, then
		// seq, then the editable form columns, which must follow the order of columns.
		boolean saved = false;
		Statement statement = null;
		try {
			statement = connection.createStatement();
			String insertSql = SqlUtil.buildInsertSql(columns, tableName);
			String deleteSql = SqlUtil.buildDeleteSql(keyColumns, tableName);
			PreparedStatement insert = connection.prepareStatement(insertSql);
			PreparedStatement delete = connection.prepareStatement(deleteSql);
			// Delete parameters are bound as strings, in keyValues order.
			for (int i = 0; i < keyValues.size(); i++)
				delete.setString(i + 1, (String) keyValues.get(i));
			delete.addBatch();
			int seqIndex = indexOfColumn(columns, "seq");
			Vector joinedColumns = new Vector();
			// Marks the form slots that hold lookup values so they are left out of the insert. col
			// counts columns and lookups; col - seqIndex is the lookup's slot in a form row whose
			// slot 0 is seq. With seq at index 2 and a join on column 3, column 3 reaches col 4,
			// giving @2@. The form slots are seq, column 3, its lookup and column 4, so slot 2 is
			// skipped.
			for (int i = 0, col = 0; i < columns.size(); i++) {
				col++;
				if (((String[]) columns.get(i))[13].length() > 0) {
					joinedColumns.addElement("@" + (col - seqIndex) + "@");
					col++;
				}
			}
			Vector records = new Vector();
			for (int i = 0, seq = 1; i < texts.length; i++) {
				// Record width is the key count plus the form row length minus its lookup slots:
				// keys, seq and the editable columns.
				String[] record = new String[keyValues.size() + texts[i].length
						- joinedColumns.size()];
				int pos = 0;
				for (int j = 0; j < keyValues.size(); j++) {
					String keyValue = (String) keyValues.get(j);
					record[pos++] = keyValue;
				}
				// A row is saved only when form slot 3 has text. Saved rows are renumbered 1, 2, 3
				// in form order, so gaps and blank rows vanish from the stored sequence; rows not
				// saved are cleared on screen.
				if (texts[i][3].getText().length() > 0) {
					record[pos++] = "" + seq++;
					for (int j = 1; j < texts[i].length; j++) {
						boolean editable = true;
						for (int k = 0; k < joinedColumns.size(); k++) {
							if (((String) joinedColumns.get(k))
									.equals("@" + j + "@"))
								editable = false;
						}
						if (editable) {
							String text = texts[i][j].getText();
							record[pos++] = text;
						}
					}
					records.addElement(record);
				} else {
					for (int j = 1; j < texts[i].length; j++)
						texts[i][j].setText("");
				}
			}

			// 新增資料
			for (int i = 0; i < records.size(); i++) {
				String[] record = (String[]) records.get(i);
				for (int j = 0; j < record.length; j++) {
					String value = record[j];
					// Field j takes its type and scale from column j, so the record layout must
					// follow the column order of the detail table.
					String type = ((String[]) columns.get(j))[3];
					int scale = Integer.valueOf(((String[]) columns.get(j))[5])
							.intValue();
					if (type.contains("int")) {
						value = (value.length() == 0) ? "0" : value;
						// Integer columns are parsed as a double, rounded at scale 0 and cast.
						// Text such as 3.0 is therefore accepted, where Integer.valueOf would
						// throw.
						insert.setInt(j + 1, (int) DbUtil.roundTo(Double
								.valueOf(value).doubleValue(), 0));
					} else if (type.contains("num")) {
						value = (value.length() == 0) ? "0" : value;
						insert.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(
								value).doubleValue(), scale));
					} else if (type.contains("float")) {
						value = (value.length() == 0) ? "0" : value;
						if (scale == 0)
							insert.setDouble(
									j + 1,
									(int) DbUtil.roundTo(Double.valueOf(value)
											.doubleValue(), scale));
						else
							insert.setDouble(j + 1, DbUtil.roundTo(Double
									.valueOf(value).doubleValue(), scale));
					} else
						insert.setString(j + 1, value);
				}
				insert.addBatch();
			}

			// 刪除原有資料
			connection.setAutoCommit(false);
			// The delete runs before the inserts in one transaction, so reused seq numbers do not
			// collide with old lines. A failure in either step rolls both back before the
			// exception reaches the outer catch.
			try {
				delete.executeBatch();
				insert.executeBatch();
				connection.commit();
			} catch (Exception e) {
				connection.rollback();
				throw e;
			} finally {
				// Restored whether the batches succeeded or not.
				connection.setAutoCommit(true);
			}
			delete.close();
			insert.close();
			saved = true;
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return saved;
	}

	/**
	 * 新增主檔資料
	 */
	public static Vector addRecord(Shell shell, Connection connection, String tableName,
			Vector columns) {
		// Creates a new master record through an input dialog. It builds the field rows (with
		// presets for d_prd_inb), reads the entered values, and checks station, warehouse and
		// supplier. It then sets the currency from the supplier, rejects an existing key and
		// inserts. Returns the key-field values of the inserted record, or an empty Vector when
		// input is not confirmed, a check fails or the insert fails.
		boolean inserted = false;
		Vector keys = new Vector();
		Vector defaults = new Vector();

		// Each default is {column index, flag, value}. In buildRecordRows, true becomes y, xtrue
		// becomes x, and only the listed columns reach the dialog.
		if (tableName.equals("d_prd_inb")) {
			// The record code comes from nextSequenceCode for the current station and today's
			// date.
			defaults.addElement(new String[] {
					"0",
					"true",
					nextSequenceCode(connection, tableName, "prd_inb_id",
							DatabaseManager.config.getCurrentStationId(), DbUtil.getDate()) });
			defaults.addElement(new String[] { "1", "true",
					DatabaseManager.config.getCurrentStationId() });
			defaults.addElement(new String[] { "2", "true", DbUtil.getDate() });
			defaults.addElement(new String[] { "3", "true", "A" });
			defaults.addElement(new String[] { "4", "true",
					DatabaseManager.configHolder.getSupplierId() });
			defaults.addElement(new String[] { "5", "xtrue", "" });
			defaults.addElement(new String[] { "11", "xtrue",
					DatabaseManager.config.getHealthCardId() });
		}

		Vector records = buildRecordRows(columns, defaults);
		Runnable dialog = new ExtendedConditionInputDialog(shell, tableName, records);
		// The dialog runs on its own thread. The ready flag in DatabaseManager.queryState is read
		// once, right after that thread starts.
		Thread thread = new Thread(dialog);
		thread.start();

		boolean confirmed = DatabaseManager.queryState.isExtrasReady();

		if (confirmed) {
			Vector input = DatabaseManager.queryState.getExtras();
			boolean allowed = false;
			// Field 9 holds each entered value. The second row's value, preset to the current
			// station, must be among the configured station ids; otherwise nothing is saved and no
			// message appears.
			if (DatabaseManager.config.getStationIds().contains(
					((String[]) input.get(1))[9]))
				allowed = true;
			if (allowed) {
				// 取回輸入的欄位值
				for (int i = 0; i < input.size(); i++) {
					// Copies entered values back by position, so the dialog must return its rows
					// in the same order as records.
					String value = ((String[]) input.get(i))[9];
					((String[]) records.get(i))[9] = value;
				}

				String warehouse = ((String[]) records.get(3))[9]; // 倉庫別
				String supplier = ((String[]) records.get(4))[9]; // 廠商編號
				// This is a substring test against AB, so A, B, AB and an empty value all pass.
				if (!"AB".contains(warehouse)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setText("提示訊息");
					box.setMessage("倉庫別 : " + warehouse + " 不正確!!");
					box.open();
					return keys;
				}
				if (!ReturnSlipReport.supplyExists(supplier)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setText("提示訊息");
					box.setMessage("廠商編號 : " + supplier + " 不存在!!");
					box.open();
					return keys;
				}
				// Row 5 is overwritten with the currency ReturnSlipReport returns for the
				// supplier, whatever was entered there.
				String currency = ReturnSlipReport.getSupplyCurrency(supplier);
				((String[]) records.get(5))[9] = currency; // 幣別
				Statement statement = null;
				try {
					statement = connection.createStatement();
					// 檢查是否有重複記錄
					boolean exists = existsByKeyFields(connection, tableName, records);
					// The duplicate check uses the rows whose field 10 (key name) is set. On a
					// duplicate, inserted stays false and the failure box below is shown.
					if (!exists) {
						// 新增資料
						String sql = SqlUtil.buildKeyedInsertSql(records,
								tableName);
						PreparedStatement insert = connection.prepareStatement(sql);
						for (int i = 0; i < records.size(); i++) {
							// Parameters follow records order, so the statement from
							// SqlUtil.buildKeyedInsertSql must list the same fields in that order.
							String value = ((String[]) records.get(i))[9];
							String type = ((String[]) records.get(i))[3];
							int scale = Integer
									.valueOf(((String[]) records.get(i))[5]);
							if (type.contains("int")) {
								value = (value.length() == 0) ? "0" : value;
								insert.setInt(i + 1, Integer.valueOf(value));
							} else if (type.contains("num")) {
								value = (value.length() == 0) ? "0" : value;
								insert.setDouble(i + 1, DbUtil.roundTo(
										Double.valueOf(value).doubleValue(),
										scale));
							} else if (type.contains("float")) {
								value = (value.length() == 0) ? "0" : value;
								if (scale == 0)
									insert.setDouble(i + 1, (int) DbUtil
											.roundTo(Double.valueOf(value)
													.doubleValue(), scale));
								else
									insert.setDouble(i + 1, DbUtil
											.roundTo(Double.valueOf(value)
													.doubleValue(), scale));
							} else
								insert.setString(i + 1, value);

							// The value actually bound, after the empty-to-0 default, is what is
							// returned as the key.
							if (((String[]) records.get(i))[10].length() > 0) {
								keys.addElement(value);
							}
						}
						insert.addBatch();
						// Turning auto-commit back on right after the batch commits the insert. On
						// an exception, the catch rolls back, restores auto-commit and clears
						// keys.
						connection.setAutoCommit(false);
						insert.executeBatch();
						connection.setAutoCommit(true);
						insert.close();
						inserted = true;
					}
				} catch (Exception e) {
					try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
					keys = new Vector();
					System.err.println(SqlUtil.getClassName()
							+ "."
							+ Thread.currentThread().getStackTrace()[1]
									.getMethodName() + " : " + e);
				} finally {
					try {
						statement.close();
					} catch (Exception e2) {
					}
				}
				// The same message covers a duplicate key and any insert exception.
				if (!inserted) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setText("提示訊息");
					box.setMessage("新增失敗\n\n可能唯一鍵值重複!!" + "\n\n" + "或\n\n"
							+ "數值欄位長度或小位數錯誤\n");
					box.open();
				}
			}
		}
		return keys;
	}

	/**
	 * 刪除主檔資料
	 */
	public static boolean deleteRecords(Shell shell, Connection connection, String tableName,
			Vector columns, Table table, String detailTable, int row) {
		// Deletes one master record and its detail lines after a login check and a yes/no
		// confirmation. The keys come from the given table row, one per key's display column. The
		// same where clause, aimed at detailTable, deletes the detail lines. Returns true once
		// both deletes ran and a log line was written.
		boolean deleted = false;
		Vector keyColumns = getVisibleColumns(columns);
		Vector keyRows = new Vector();
		String[] keyRow = new String[keyColumns.size()];
		String number = "";
		for (int i = 0; i < keyColumns.size(); i++) {
			int col = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
			keyRow[i] = table.getItems()[row].getText(col);
			// number is taken from table column 0 of the row, for the confirmation text.
			number = table.getItems()[row].getText(0);
		}
		keyRows.addElement(keyRow);
		if (keyRows.size() > 0) {

			Runnable login = new LoginDialog(shell, true);
			Thread thread = new Thread(login);
			thread.start();

			// Proceeds only when DatabaseManager.config reports an authorized user; otherwise it
			// returns false without a message.
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox confirm = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.YES | SWT.NO);
				confirm.setText("");
				confirm.setMessage("是否刪除進退編號 " + number + "\n\n"
						+ "請注意 : 刪除後不能還原");
				int answer = confirm.open();
				if (answer == SWT.YES) {
					try {
						// Produces "delete from t where a=? and b=? " with one placeholder per key
						// column.
						String sql = "delete from " + tableName + " where ";
						for (int i = 0; i < keyColumns.size(); i++) {
							String keyName = ((String[]) keyColumns.get(i))[0];
							sql += keyName + "=? and ";
						}
						if (sql.endsWith("and "))
							sql = sql.substring(0, sql.length() - 4);
						PreparedStatement delete = connection.prepareStatement(sql);
						// The detail statement is the master text with tableName replaced by
						// detailTable, so the detail table must hold key columns of the same
						// names.
						PreparedStatement deleteDetail = connection
								.prepareStatement(sql.replace(tableName, detailTable));
						for (int i = 0; i < keyRows.size(); i++) {
							String[] values = (String[]) keyRows.get(i);
							for (int j = 0; j < values.length; j++) {
								String keyType = ((String[]) keyColumns.get(j))[1];
								int scale = Integer
										.valueOf(((String[]) keyColumns.get(j))[2]);
								// Each key is converted by its type and bound to both statements.
								// No empty-to-0 default applies here, so numeric key text must
								// parse.
								if (keyType.contains("int")) {
									delete.setInt(j + 1, Integer.valueOf(values[j]));
									deleteDetail.setInt(j + 1, Integer.valueOf(values[j]));
								} else if (keyType.contains("num")) {
									delete.setDouble(j + 1, DbUtil.roundTo(
											Double.valueOf(values[j]).doubleValue(), scale));
									deleteDetail.setDouble(j + 1, DbUtil.roundTo(
											Double.valueOf(values[j]).doubleValue(), scale));
								} else if (keyType.contains("float")) {
									if (scale == 0) {
										delete.setDouble(j + 1, (int) DbUtil.roundTo(
												Double.valueOf(values[j]).doubleValue(), scale));
										deleteDetail.setDouble(j + 1, (int) DbUtil.roundTo(
												Double.valueOf(values[j]).doubleValue(), scale));
									} else {
										delete.setDouble(j + 1, DbUtil.roundTo(
												Double.valueOf(values[j]).doubleValue(), scale));
										deleteDetail.setDouble(j + 1, DbUtil.roundTo(
												Double.valueOf(values[j]).doubleValue(), scale));
									}
								} else {
									delete.setString(j + 1, values[j]);
									deleteDetail.setString(j + 1, values[j]);
								}
							}
							delete.addBatch();
							deleteDetail.addBatch();
						}
						// Both batches run with auto-commit off and are committed when it is
						// turned back on. An exception rolls back and leaves deleted false.
						connection.setAutoCommit(false);
						delete.executeBatch();
						deleteDetail.executeBatch();
						connection.setAutoCommit(true);
						delete.close();
						deleteDetail.close();
						deleted = true;
					} catch (Exception e) {
						try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()
								+ "."
								+ Thread.currentThread().getStackTrace()[1]
										.getMethodName() + " : " + e);
					}
					// 寫入作業記錄檔
					if (deleted) {
						// Log line format: the action word, a bar, each key value followed by a
						// space, then a bar. Keys A001 and 1 give 刪除|A001 1 |.
						String log = "刪除|";
						for (int i = 0; i < keyRows.size(); i++) {
							for (int j = 0; j < ((String[]) keyRows.get(i)).length; j++) {
								log += ((String[]) keyRows.get(i))[j]
										+ " ";
							}
							log += "|";
						}
						SqlUtil.writeLog(log);
						return deleted;
					} else {
						// Reached only when deleted is false, so the box always reports failure.
						MessageBox result = new MessageBox(shell, deleted ? SWT.ICON_INFORMATION
								: SWT.ICON_ERROR | SWT.OK);
						result.setText("");
						result.setMessage("刪除結果 : " + (deleted ? "成功" : "失敗"));
						result.open();
					}
				}
			}
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("");
			box.setMessage("沒有勾選資料!!");
			box.open();
		}
		return deleted;
	}

	/**
	 * 作廢主檔資料
	 */
	public static boolean voidRecords(Shell shell, Connection connection, String tableName,
			Vector columns, Table table) {
		// Voids every checked row that has no void time yet, after a login check and a
		// confirmation showing the count. It writes the current date-time into void_time. Checked
		// rows whose last column already holds a time are unchecked and skipped. Returns true when
		// the batch ran and the log line was written.
		boolean voided = false;
		Vector keyColumns = getVisibleColumns(columns);
		Vector keyRows = new Vector();
		for (int i = 0; i < table.getItemCount(); i++) {
			boolean checked = table.getItems()[i].getChecked();
			if (checked) {
				// The last table column holds the void time; non-empty text there means the row is
				// already voided.
				String voidTime = table.getItems()[i].getText(table
						.getColumnCount() - 1);
				if (voidTime.length() <= 0) {
					String[] keyRow = new String[keyColumns.size()];
					for (int j = 0; j < keyColumns.size(); j++) {
						int col = Integer.valueOf(((String[]) keyColumns.get(j))[4]);
						keyRow[j] = table.getItems()[i].getText(col);
					}
					keyRows.addElement(keyRow);
				} else {
					table.getItems()[i].setChecked(false);
				}
			}
		}
		if (keyRows.size() > 0) {

			Runnable login = new LoginDialog(shell, true);
			Thread thread = new Thread(login);
			thread.start();

			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox confirm = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.YES | SWT.NO);
				confirm.setText("");
				confirm.setMessage("是否作廢所勾選的資料?\n\n" + " 共 " + keyRows.size()
						+ " 筆\n\n" + "請注意 : 作廢後不能還原");
				int answer = confirm.open();
				if (answer == SWT.YES) {
					try {
						// The time from DbUtil.getDateTime is inserted as a quoted literal and is
						// identical for every row in the batch.
						String sql = "update " + tableName + " set "
								+ "void_time" + "='" + DbUtil.getDateTime()
								+ "' where ";
						for (int i = 0; i < keyColumns.size(); i++) {
							String keyName = ((String[]) keyColumns.get(i))[0];
							sql += keyName + "=? and ";
						}
						if (sql.endsWith("and "))
							sql = sql.substring(0, sql.length() - 4);
						PreparedStatement update = connection
								.prepareStatement(sql);
						for (int i = 0; i < keyRows.size(); i++) {
							String[] values = (String[]) keyRows.get(i);
							for (int j = 0; j < values.length; j++) {
								String keyType = ((String[]) keyColumns.get(j))[1];
								int scale = Integer
										.valueOf(((String[]) keyColumns.get(j))[2]);
								if (keyType.contains("int")) {
									update.setInt(j + 1, Integer.valueOf(values[j]));
								} else if (keyType.contains("num")) {
									update.setDouble(j + 1, DbUtil.roundTo(
											Double.valueOf(values[j]).doubleValue(), scale));
								} else if (keyType.contains("float")) {
									if (scale == 0)
										update.setDouble(j + 1, (int) DbUtil.roundTo(
												Double.valueOf(values[j]).doubleValue(), scale));
									else
										update.setDouble(j + 1, DbUtil.roundTo(
												Double.valueOf(values[j]).doubleValue(), scale));
								} else {
									update.setString(j + 1, values[j]);
								}
							}
							update.addBatch();
						}
						connection.setAutoCommit(false);
						update.executeBatch();
						connection.setAutoCommit(true);
						update.close();
						voided = true;
					} catch (Exception e) {
						try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()
								+ "."
								+ Thread.currentThread().getStackTrace()[1]
										.getMethodName() + " : " + e);
					}
					// 寫入作業記錄檔
					if (voided) {
						// Same log format as deleteRecords, with the void action word.
						String log = "作廢|";
						for (int i = 0; i < keyRows.size(); i++) {
							for (int j = 0; j < ((String[]) keyRows.get(i)).length; j++) {
								log += ((String[]) keyRows.get(i))[j] + " ";
							}
							log += "|";
						}
						SqlUtil.writeLog(log);
						return voided;
					} else {
						MessageBox result = new MessageBox(shell, voided ? SWT.ICON_INFORMATION
								: SWT.ICON_ERROR | SWT.OK);
						result.setText("");
						result.setMessage("作廢結果 : " + (voided ? "成功" : "失敗"));
						result.open();
					}
				}
			}
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("");
			box.setMessage("沒有勾選資料!!");
			box.open();
		}
		return voided;
	}

	/**
	 * 根據鍵值欄位，檢查資料是否存在。
	 */
	private static boolean existsByKeyFields(Connection connection, String tableName,
			Vector records) {
		// Tests whether a row with the key values held in records already exists. Each entry with
		// field 10 set contributes name=? with its field 9 value, and an empty numeric value is
		// sent as 0. Returns true if any row matches, false if none does or the query fails.
		boolean exists = false;
		PreparedStatement statement = null;
		try {
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < records.size(); i++) {
				String name = ((String[]) records.get(i))[1];
				String type = ((String[]) records.get(i))[3];
				String value = ((String[]) records.get(i))[9];
				String key = ((String[]) records.get(i))[10];
				if (key.length() > 0) {
					if (type.contains("int") || type.contains("num")
							|| type.contains("float"))
						value = (value.length() == 0) ? "0" : value;
					where += tableName + "." + name + "=? and ";
					params.addElement(value);
				}
			}
			if (where.endsWith("and "))
				where = where.substring(0, where.length() - 4);
			statement = connection.prepareStatement("SELECT * FROM " + tableName + " "
					+ where);
			for (int i = 0; i < params.size(); i++)
				statement.setString(i + 1, (String) params.get(i));
			ResultSet set = statement.executeQuery();
			exists = set.next();
			set.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		return exists;
	}

	/**
	 * 根據指定欄位資料檢查主檔資料是否存在。
	 */
	private static boolean existsByValues(Connection connection, String tableName,
			Vector keyColumns, Vector values) {
		// Same existence test as existsByKeyFields, driven by getVisibleColumns descriptors and a
		// parallel values Vector; updateRecord uses it for changed keys.
		boolean exists = false;
		PreparedStatement statement = null;
		try {
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < keyColumns.size(); i++) {
				String keyName = ((String[]) keyColumns.get(i))[0];
				String keyType = ((String[]) keyColumns.get(i))[1];
				String value = (String) values.get(i);
				if (keyType.contains("int") || keyType.contains("num")
						|| keyType.contains("float"))
					value = (value.length() == 0) ? "0" : value;
				where += tableName + "." + keyName + "=? and ";
				params.addElement(value);
			}
			if (where.endsWith("and "))
				where = where.substring(0, where.length() - 4);
			statement = connection.prepareStatement("SELECT * FROM " + tableName + " "
					+ where);
			for (int i = 0; i < params.size(); i++)
				statement.setString(i + 1, (String) params.get(i));
			ResultSet set = statement.executeQuery();
			exists = set.next();
			set.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		return exists;
	}

	/**
	 * 建立主檔預設資料
	 */
	private static Vector buildRecordRows(Vector columns, Vector defaults) {
		// Builds the 13-field rows the input dialog edits. Fields 0 to 6 copy the descriptor, 7 is
		// the enabled flag, 8 the preset value and 9 the value to be entered. Field 10 is the
		// primary-key name, 11 the | tag and 12 the column index as text.
		Vector records = new Vector();
		// Without defaults, only primary-key columns are offered, each enabled and with no preset.
		if (defaults.size() == 0) {
			for (int i = 0; i < columns.size(); i++) {
				String key = ((String[]) columns.get(i))[7];
				if (key.length() > 0) {
					String enabled = "y";
					String value = "";
					String[] record = new String[] { ((String[]) columns.get(i))[0],
							((String[]) columns.get(i))[1],
							((String[]) columns.get(i))[2],
							((String[]) columns.get(i))[3],
							((String[]) columns.get(i))[4],
							((String[]) columns.get(i))[5],
							((String[]) columns.get(i))[6], enabled,
							value, "", ((String[]) columns.get(i))[7],
							((String[]) columns.get(i))[11], "" + i };
					records.addElement(record);
				}
			}
		} else {
			// With defaults, only the listed columns appear, in column order rather than defaults
			// order. The break keeps the first default when an index repeats.
			for (int i = 0; i < columns.size(); i++) {
				for (int j = 0; j < defaults.size(); j++) {
					int index = 0;
					index = Integer.valueOf(((String[]) defaults.get(j))[0])
							.intValue();
					if (index == i) {
						// The flag true gives y, xtrue gives x, and any other flag gives n.
						String enabled = ((((String[]) defaults.get(j))[1])
								.equals("true")) ? "y" : ((((String[]) defaults
								.get(j))[1]).equals("xtrue")) ? "x" : "n";
						String value = ((String[]) defaults.get(j))[2];
						String[] record = new String[] {
								((String[]) columns.get(i))[0],
								((String[]) columns.get(i))[1],
								((String[]) columns.get(i))[2],
								((String[]) columns.get(i))[3],
								((String[]) columns.get(i))[4],
								((String[]) columns.get(i))[5],
								((String[]) columns.get(i))[6],
								enabled,
								value,
								"",
								((String[]) columns.get(i))[7],
								((String[]) columns.get(i))[11],
								"" + i };
						records.addElement(record);
						break;
					}
				}
			}
		}
		return records;
	}

	/**
	 * 依覆蓋資料建立可篩選欄位資料
	 */
	public static Vector buildEditableRows(Vector columns, Vector overrides) {
		// Lists the columns carrying the (r) flag as 13-field filter rows. Fields 0 to 6 come from
		// the descriptor, followed by enabled, from and to twice; buildWhereClause reads the
		// second copy.
		Vector rows = new Vector();
		for (int i = 0; i < columns.size(); i++) {

			// Descriptor field 8 is y only when the column's settings contain (r).
			String flag = ((String[]) columns.get(i))[8].toLowerCase();
			if (flag.equals("y")) {
				String enabled = "";
				String from = "";
				String to = "";
				if (overrides != null) {
					// overrides entries are {column name, from, to}. A null Vector leaves every
					// filter off; when a name repeats, the last entry wins.
					for (int j = 0; j < overrides.size(); j++) {
						if (((String[]) overrides.get(j))[0]
								.equals(((String[]) columns.get(i))[1])) {
							enabled = "y";
							from = ((String[]) overrides.get(j))[1];
							to = ((String[]) overrides.get(j))[2];
						}
					}
				}
				String[] row = new String[] { ((String[]) columns.get(i))[0],
						((String[]) columns.get(i))[1],
						((String[]) columns.get(i))[2],
						((String[]) columns.get(i))[3],
						((String[]) columns.get(i))[4],
						((String[]) columns.get(i))[5],
						((String[]) columns.get(i))[6], enabled, from, to,
						enabled, from, to };
				rows.addElement(row);
			}
		}
		return rows;
	}

	/**
	 * 根據選擇的欄位建立查詢條件。
	 */
	public static String buildWhereClause(String tableName, Vector rows) {
		// Turns the enabled filter rows into a condition without the word where, in the form
		// queryRows expects. Two bounds give a range: from A to C becomes (t.name>='A' and
		// t.name<='C'). A single bound becomes an equality, and a row with neither adds nothing.
		String where = "";
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.get(i);
			String name = row[1]; // 欄位名稱
			String enabled = row[10]; // 欄位是否啟動過濾器
			String from = row[11]; // 開始值
			String to = row[12]; // 結束值
			if (enabled.toLowerCase().equals("y")) {
				if (from.length() > 0 && to.length() > 0) {
					where += "(" + tableName + "." + name + ">=" + quoteLiteral(from)
							+ " and " + tableName + "." + name + "<=" + quoteLiteral(to)
							+ ") and ";
				} else if (from.length() > 0 && to.length() == 0) {
					where += "(" + tableName + "." + name + "=" + quoteLiteral(from)
							+ ") and ";
				} else if (from.length() == 0 && to.length() > 0) {
					where += "(" + tableName + "." + name + "=" + quoteLiteral(to)
							+ ") and ";
				}
			}
		}
		// Cuts "and " from the trailing " and ". An empty result stays empty, and queryRows then
		// adds no where clause.
		if (where.length() >= 4)
			where = where.substring(0, where.length() - 4);
		return where;
	}

	/**
	 * Quotes a value as an SQL string literal by doubling backslashes and single quotes, so it's
	 * becomes 'it''s'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Copies the descriptors at the given indexes into 10-field filter rows for
	 * nextSequenceCodeRows. Fields 0 to 6 come from the descriptor, then enabled N, operator = and
	 * an empty value. A null array gives an empty Vector, and indexes at or past the column count
	 * are skipped.
	 */
	public static Vector selectRows(Vector columns, int[] indexes) {
		Vector rows = new Vector();
		if (indexes == null)
			return rows;
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			if (index < columns.size()) {
				String[] row = new String[] { ((String[]) columns.get(index))[0],
						((String[]) columns.get(index))[1],
						((String[]) columns.get(index))[2],
						((String[]) columns.get(index))[3],
						((String[]) columns.get(index))[4],
						((String[]) columns.get(index))[5],
						((String[]) columns.get(index))[6], "N", "=", "" };
				rows.addElement(row);
			}
		}
		return rows;
	}

	/**
	 * 讀取序號資訊
	 */
	public static Vector nextSequenceCodeRows(Connection connection, String tableName,
			Vector columns, Vector filters) {
		// Finds the first record, in key order, that matches the enabled filters, and returns its
		// key values formatted by type. With no usable filter it returns an empty Vector without
		// querying.
		Vector values = new Vector();
		String where = "";
		Vector params = new Vector();
		for (int i = 0; i < filters.size(); i++) {
			String[] filter = (String[]) filters.get(i);
			String name = filter[1]; // 欄位名稱
			String enabled = filter[7]; // 欄位是否啟動過濾器
			String operator = filter[8]; // 欄位命令
			String value = filter[9]; // 參數值
			if (enabled.toLowerCase().equals("y") && value.length() > 0) {
				int length = where.length();
				// Supported operators are =, % (contains), <, ≦, >, ≧ and ≠. Any other operator
				// leaves where unchanged, and the length check then adds no parameter, keeping
				// placeholders and parameters in step.
				if (operator.equals("="))
					where += "(" + tableName + "." + name + "=?) and ";
				else if (operator.equals("%"))
					where += "(" + tableName + "." + name + " like ? ) and ";
				else if (operator.equals("<"))
					where += "(" + tableName + "." + name + "<?) and ";
				else if (operator.equals("≦"))
					where += "(" + tableName + "." + name + "<=?) and ";
				else if (operator.equals(">"))
					where += "(" + tableName + "." + name + ">?) and ";
				else if (operator.equals("≧"))
					where += "(" + tableName + "." + name + ">=?) and ";
				else if (operator.equals("≠"))
					where += "(" + tableName + "." + name + "<>?) and ";
				// 參數值以繫結方式帶入
				if (where.length() > length)
					params.addElement(operator.equals("%") ? "%" + value + "%" : value);
			}
		}
		String whereClause = "";
		if (where.length() >= 4)
			whereClause = where.substring(0, where.length() - 4);
		// Filters that are off or have an empty value contribute nothing; if none remain, the
		// lookup is skipped.
		if (whereClause.length() == 0)
			return values;
		PreparedStatement statement = null;
		try {
			Vector keyColumns = getVisibleColumns(columns);
			String orderBy = " order by ";
			for (int i = 0; i < keyColumns.size(); i++) {
				String keyName = ((String[]) keyColumns.get(i))[0];
				orderBy += keyName + ",";
			}
			if (orderBy.endsWith(","))
				orderBy = orderBy.substring(0, orderBy.length() - 1);
			// limit 1 keeps only the first record in key order.
			statement = connection.prepareStatement("select * from " + tableName
					+ " where " + whereClause + orderBy + " limit 1");
			for (int i = 0; i < params.size(); i++)
				statement.setString(i + 1, (String) params.get(i));
			ResultSet set = statement.executeQuery();
			if (set.next()) {
				for (int i = 0; i < keyColumns.size(); i++) {
					String keyType = ((String[]) keyColumns.get(i))[1];
					int scale = Integer.valueOf(((String[]) keyColumns.get(i))[2]);
					// select * returns columns in table order, so key field 3, the column index,
					// plus 1 is the JDBC position.
					int index = Integer
							.valueOf(((String[]) keyColumns.get(i))[3]);
					String value = "";
					if (keyType.contains("float"))
						value = DbUtil.formatAmount(new Double(set
								.getDouble(index + 1)), scale);
					else if (keyType.contains("num"))
						value = DbUtil.formatAmount(new Double(set
								.getDouble(index + 1)), scale);
					else if (keyType.contains("int"))
						value = "" + set.getInt(index + 1);
					else
						value = set.getString(index + 1);
					values.addElement(value);
				}
			}
			set.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return values;
	}

	/**
	 * 由 rows 中,取得所需的資料
	 */
	public static Vector getRowValues(Vector columns, Vector rows, int row) {
		// Extracts the key values of one row produced by queryRows, using each key's display
		// column. Returns one empty string per key when rows is empty; otherwise row must be a
		// valid index.
		Vector keyColumns = getVisibleColumns(columns);
		Vector values = new Vector();
		for (int i = 0; i < keyColumns.size(); i++)
			values.addElement("");
		if (rows.size() > 0) {
			for (int i = 0; i < keyColumns.size(); i++) {
				int col = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
				values.set(i, ((String[]) rows.get(row))[col]);
			}
		}
		return values;
	}

	/**
	 * Same extraction from an SWT table row; a row index outside the table gives one empty string
	 * per key.
	 */
	public static Vector getTableRowValues(Vector columns, Table table, int row) {
		Vector values = new Vector();
		Vector keyColumns = getVisibleColumns(columns);
		for (int i = 0; i < keyColumns.size(); i++) {
			if (row >= 0 && row < table.getItemCount()) {
				int col = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
				values.addElement(table.getItems()[row].getText(col));
			} else
				values.addElement("");
		}
		return values;
	}

	/**
	 * 檢查表格中第 row 筆資料與 values 中的資料是否相符。
	 */
	public static boolean rowMatchesTable(Vector columns, Vector values, Table table,
			int row) {
		// True only when values holds one entry per key column and each equals the text in that
		// key's display column of the row. A null or wrongly sized Vector gives false.
		boolean matches = true;
		Vector keyColumns = getVisibleColumns(columns);
		if (values == null || values.size() != keyColumns.size())
			matches = false;
		else { // equal length
			for (int i = 0; i < keyColumns.size(); i++) {
				int col = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
				if (!table.getItems()[row].getText(col).equals(
						(String) values.get(i))) {
					matches = false;
					break;
				}
			}
		}
		return matches;
	}

	/**
	 * 取得鍵值欄位的參數
	 */
	public static Vector getVisibleColumns(Vector columns) {
		// Collects the primary-key columns (descriptor field 7 non-empty) as {name, type, scale,
		// column index, display column}. The display column advances one per column plus one per
		// joined lookup. With columns A, B (joined) and key C, C gets display column 3, because
		// B's lookup takes 2.
		Vector keyColumns = new Vector();
		for (int i = 0, col = 0; i < columns.size(); i++) {
			if (((String[]) columns.get(i))[7].length() > 0) {
				// name, type, scale, index, col
				keyColumns.addElement(new String[] { ((String[]) columns.get(i))[1],
						((String[]) columns.get(i))[3],
						((String[]) columns.get(i))[5], "" + i,
						String.valueOf(col) });
			}
			col++;
			if (((String[]) columns.get(i))[13].length() > 0)
				col++;
		}
		return keyColumns;
	}

	/**
	 * 取得指定欄位的序號
	 */
	public static int indexOfColumn(Vector columns, String name) {
		// Returns the index of the first column whose name (field 1) equals name exactly, or -1.
		int index = -1;
		for (int i = 0; i < columns.size(); i++) {
			if (((String[]) columns.get(i))[1].equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 取得對照資料
	 */
	public static String queryLookupValue(Connection connection, String lookup,
			String key) {
		// Reads one field for the key from a spec table,keyField,field. Returns an empty string
		// for an empty spec, a spec with fewer than three parts or a query error. Returns null
		// when no row matches, and the stored value otherwise.
		String value = "";
		if (lookup.length() == 0)
			return "";

		PreparedStatement statement = null;
		try {
			String[] parts = lookup.replace(",", "@").split("@");
			if (parts.length >= 3) {
				String table = parts[0];
				String keyField = parts[1];
				String field = parts[2];
				statement = connection.prepareStatement("select " + field + " from "
						+ table + " where " + keyField + "=?");
				statement.setString(1, key);
				ResultSet set = statement.executeQuery();
				if (set.next())
					value = set.getString(1);
				else
					value = null;
				set.close();
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return value;
	}

	/**
	 * 取得序號項次
	 */
	public static String getSeqIndexes(Vector columns) {
		// Lists, as text with a leading comma, the positions of joined columns counted from seq,
		// where seq is position 1 and each lookup takes one extra position. With seq at index 2
		// and a join on column 3, column 3 is position 2 and its lookup 3, so the result is ,2.
		int seqIndex = indexOfColumn(columns, "seq");
		String indexes = "";
		for (int i = 0, col = -seqIndex; i < columns.size(); i++) {
			col++;
			if (((String[]) columns.get(i))[13].length() > 0) {
				indexes = indexes + "," + (col);
				col++;
			}
		}
		return indexes;
	}

	/** 取得資料庫欄位資料 */
	public static Vector readColumnDefs(Connection connection, String tableName,
			String[] settings) {
		// Builds one 17-field descriptor per table column from JDBC metadata and the settings
		// string at the same position. The fields are: 0 # tag, 1 name, 2 title, 3 type, 4
		// precision, 5 scale, 6 edit mode, 7 key name for primary-key columns, 8 (r), 9 (x), 10
		// (m), 11 | tag, 12 ^ tag, 13 * join spec, 14 $ tag, 15 (p), 16 ! tag. settings needs an
		// entry for every column; on an error, the descriptors built so far are returned.
		Vector columns = new Vector();
		try {
			// 取得主鍵
			DatabaseMetaData dbMetaData = connection.getMetaData();
			ResultSet primaryKeys = dbMetaData.getPrimaryKeys(null, null, tableName);
			// Keys are stored as @@a@@b@, so the contains test matches whole names; @a@ does not
			// match inside @ab@.
			String keys = "@";
			while (primaryKeys.next()) {
				String keyName = primaryKeys.getString("COLUMN_NAME");
				keys += "@" + keyName + "@";
			}
			primaryKeys.close();

			// The select exists only to read metadata; limit 1 keeps it to at most one row.
			String sql = "SELECT * FROM " + tableName + " limit 1";
			Statement statement = connection.createStatement();
			ResultSet set = statement.executeQuery(sql);
			ResultSetMetaData metaData = set.getMetaData();
			int columnCount = metaData.getColumnCount();
			set.close();
			for (int i = 0; i < columnCount; i++) {
				String columnName = metaData.getColumnName(i + 1);
				String title = "";
				String hashTag = "";
				String pipeTag = "";
				String caretTag = "";
				String joinSpec = "";
				String dollarTag = "";
				String bangTag = "";
				// Each tag is the text between the first and second occurrence of its marker; %
				// instead takes the text before it as the title. Qty%*t2,id,name,Caption* yields
				// title Qty and join spec t2,id,name,Caption.
				if (settings[i].contains("|")) {
					String[] parts = settings[i].replace("|", "@").split("@");
					if (parts.length >= 2)
						pipeTag = parts[1];
				}
				if (settings[i].contains("^")) {
					String[] parts = settings[i].replace("^", "@").split("@");
					if (parts.length >= 2)
						caretTag = parts[1];
				}
				if (settings[i].contains("#")) {
					String[] parts = settings[i].replace("#", "@").split("@");
					if (parts.length >= 2)
						hashTag = parts[1];
				}
				if (settings[i].contains("%")) {
					String[] parts = settings[i].replace("%", "@").split("@");
					if (parts.length > 0)
						title = parts[0];
				}
				if (settings[i].contains("*")) {
					String[] parts = settings[i].replace("*", "@").split("@");
					if (parts.length >= 2)
						joinSpec = parts[1];
				}
				if (settings[i].contains("$")) {
					String[] parts = settings[i].replace("$", "@").split("@");
					if (parts.length >= 2)
						dollarTag = parts[1];
				}
				if (settings[i].contains("!")) {
					String[] parts = settings[i].replace("!", "@").split("@");
					if (parts.length >= 2)
						bangTag = parts[1];
				}
				// Type names come from the driver; any name containing char is stored as varchar,
				// so substring tests elsewhere treat it as text.
				String type = metaData.getColumnTypeName(i + 1);
				int precision = metaData.getPrecision(i + 1);
				int scale = metaData.getScale(i + 1);
				// 特別處理資料型態
				if (type.indexOf("char") >= 0)
					type = "varchar";
				String editMode = "";

				// The first edit-mode marker found in this order wins. The test is case-sensitive,
				// so (i) and (I) give different modes.
				if (settings[i].contains("(u)"))
					editMode = "u";
				else if (settings[i].contains("(l)"))
					editMode = "l";
				else if (settings[i].contains("(i)"))
					editMode = "i";
				else if (settings[i].contains("(d)"))
					editMode = "d";
				else if (settings[i].contains("(I)"))
					editMode = "I";
				else if (settings[i].contains("(D)"))
					editMode = "D";
				else if (settings[i].contains("(s)"))
					editMode = "s";
				else if (settings[i].contains("(t)"))
					editMode = "t";
				else if (settings[i].contains("(T)"))
					editMode = "T";
				else if (settings[i].contains("(c)"))
					editMode = "c";
				String xFlag = "";
				String rFlag = "";
				String mFlag = "";
				String pFlag = "";
				if (settings[i].contains("(r)"))
					rFlag = "y";
				if (settings[i].contains("(x)"))
					xFlag = "x";
				if (settings[i].contains("(m)"))
					mFlag = "y";
				if (settings[i].contains("(p)"))
					pFlag = "y";
				// For float and num columns, a marker (0) to (6) overrides the database scale,
				// checked from 0 upward.
				if (type.contains("float") || type.contains("num")) {
					if (settings[i].contains("(0)"))
						scale = 0;
					else if (settings[i].contains("(1)"))
						scale = 1;
					else if (settings[i].contains("(2)"))
						scale = 2;
					else if (settings[i].contains("(3)"))
						scale = 3;
					else if (settings[i].contains("(4)"))
						scale = 4;
					else if (settings[i].contains("(5)"))
						scale = 5;
					else if (settings[i].contains("(6)"))
						scale = 6;
				}
				// Scale is stored as text, and field 7 is set only for primary-key columns, which
				// is how getVisibleColumns finds the keys.
				String[] column = new String[] { hashTag, columnName, title, type,
						precision + "",
						(scale == 0) ? "0" : String.valueOf(scale), editMode,
						keys.contains("@" + columnName + "@") ? columnName : "", rFlag,
						xFlag, mFlag, pipeTag, caretTag, joinSpec, dollarTag, pFlag, bangTag };
				columns.addElement(column);
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + tableName + " " + e);
		}
		return columns;
	}

	/** 取得指定欄位內容 */
	public static String getCellTextByName(Vector columns, String name, Table table,
			int row) {
		// For a table with one row per column, like the form built from fetchRowValues, returns
		// the value text (table column 2) at the named column's index. An unknown name, or an
		// index past the last row, gives an empty string.
		String text = "";
		int index = -1;
		for (int i = 0; i < columns.size(); i++) {
			text = "";
			if (((String[]) columns.get(i))[1].equals(name)) {
				index = i;
				break;
			}
		}
		if (index >= 0 && index < table.getItemCount())
			text = table.getItems()[index].getText(2);
		return text;
	}

	public static boolean validateFieldRequired(Shell shell, String tableName, Vector columns,
			Table table) {
		// For d_prd_inb, requires that the field in form row 12 still be empty or zero. Returns
		// true in that case; otherwise it shows which field already has data and returns false.
		// Other tables always pass.
		java.util.Vector restricted = new java.util.Vector();
		if (tableName.equals("d_prd_inb")) {
			restricted.addElement(new int[] { 12 });
		}

		boolean allEmpty = true; // 是否是空的全部
		String fieldName = "";
		String fieldValue = "";
		if (restricted.size() != 0) {
			for (int i = 0; i < ((int[]) restricted.get(0)).length; i++) {
				int row = ((int[]) restricted.get(0))[i];
				String text = table.getItems()[row].getText(2).trim();
				if (text.length() > 0) {
					fieldName = table.getItems()[row].getText(1);
					fieldValue = table.getItems()[row].getText(2);
					String type = ((String[]) columns.get(row))[3];
					// A numeric type counts as empty only when its value is 0; for any other type,
					// non-blank text counts as data.
					if ((type.contains("int")) ? Integer.valueOf(fieldValue)
							.intValue() == 0
							: type.contains("num") ? Double.valueOf(fieldValue)
									.doubleValue() == 0 : type
									.contains("float")
									&& Double.valueOf(fieldValue).doubleValue() == 0) {
					} else {
						allEmpty = false;
					}
					if (!allEmpty) {
						break;
					}
				}
			}
			if (!allEmpty) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("");
				mb
						.setMessage("限制編輯" + "\n\n" + "欄位名稱 : " + fieldName + "\n\n"
								+ "欄位資料 : " + fieldValue + "\n\n" + "已有資料!!" + "\n\n");
				mb.open();
			}
		}
		return allEmpty;
	}

	public static boolean validateField(Shell shell, String fieldName, String value,
			boolean editing, boolean required) {
		// Validates one entered value by field name and shows an error box when a check fails. An
		// empty value is valid unless required, and names without a rule are always valid.
		boolean valid = true;
		if (value.length() == 0) {
			valid = (required == false) ? true : false;
		} else if (fieldName.equals("uid")) {
			if (!DbUtil.isValidUniformNumber(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("統一編號 " + value + " 檢核碼錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("tran_time") || fieldName.equals("void_time")) {
			if (!DbUtil.isValidDateTime(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("日期時間 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("month")) {
			if (!DbUtil.isValidYearMonth(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("月份 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("account_month")) {
			if (!DbUtil.isValidYearMonth(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("帳款月份 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("date")) {
			if (!DbUtil.isValidDate(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("日期 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("date_tw")) {
			if (!DbUtil.isValidDate(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("日期 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("time_short")) {
			// time_short holds hours and minutes, so :00 is appended before the full time check;
			// 08:30 is checked as 08:30:00.
			if (!DbUtil.isValidTime(value + ":00")) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("時間 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("time")) {
			if (!DbUtil.isValidTime(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("日期 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("station_id")) {
			if (!DbUtil.isKnownStation(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("公司代碼 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("invoice")) {
			if (!DbUtil.isValidIdNumber(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("發票號碼 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		} else if (fieldName.equals("dot")) {
			if (!DbUtil.isValidWeekCode(value)) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("提示訊息");
				mb.setMessage("生產週期 " + value + " 檢查錯誤!!" + "\n");
				mb.open();
				valid = false;
			}
		}
		return valid;
	}

	/** 產生下一個序號 */
	public static String nextSequenceCode(Connection connection, String tableName,
			String field, String stationId, String date) {
		// Produces the next 8-character code: a letter (A for the one station id compared here,
		// otherwise B), four date characters, and a three-digit counter one above the highest
		// existing code with that prefix. Returns an empty string on any error.
		String code = "";
		Statement statement = null;
		try {
			statement = connection.createStatement();
			String prefix = (stationId.equals("SLI01")) ? "A" : "B";
			// Removing the slashes from a yyyy/MM/dd date and taking characters 2 to 5 gives yyMM.
			String period = date.replace("/", "").substring(2, 2 + 4);
			prefix = prefix + period;
			String last = "000";
			ResultSet set = statement.executeQuery("SELECT * FROM " + tableName
					+ " where length(" + field + ")=8" + " and substr(" + field
					+ ",1,5)='" + prefix + "'" + " order by " + field
					+ " desc limit 1");
			// Only 8-character values with this 5-character prefix count, and the highest in sort
			// order supplies the counter. A last code ending 007 gives 008; with no match the
			// counter starts from 000 and gives 001.
			if (set.next()) {
				last = set.getString(field).substring(5);
			}
			set.close();

			int next = Integer.valueOf(last) + 1;
			code = prefix + DbUtil.padIntTo(next, 3);
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return code;
	}

}
