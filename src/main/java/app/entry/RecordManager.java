/*
 * Reads, edits, inserts, deletes and voids rows of one database table. The table's columns are
 * described by String arrays that readTableColumns builds from JDBC metadata and from caption
 * marker strings. gridColumns cuts that description down to the key columns and their positions in
 * the displayed table, and most other methods use its output to build WHERE clauses, bind
 * parameters and pull key values out of SWT tables. Reads format numbers by column scale. Writes
 * run through prepared statements in a manual-commit block that rolls back on SQL errors.
 * recalculateAmounts keeps formula fields and header totals of an order form in step with their
 * inputs.
 */
package app.entry;

import app.common.DatabaseManager;
import app.common.LoginDialog;
import app.common.SqlUtil;
import app.dbtable.TableDataUtil;
import app.menu.ExtendedConditionInputDialog;
import app.order.RecordDao;
import app.editor.DbUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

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
 * Every member is static; loadedRows is the only state that lives between calls.
 */
public class RecordManager {
   /**
    * Rows gathered for the current loadWithProgress call; that method replaces it with an empty
    * Vector on entry and returns whatever it holds once the progress shell is gone.
    */
   static Vector loadedRows;

   /**
    * Builds {caption, type} pairs (elements 2 and 3 of each column description) for the columns
    * that TableDataUtil selects for this form, in column order. A selected column whose element 13
    * splits into at least four comma-separated parts adds a second pair {"|" + fourth part + "|",
    * "c"}. For example, a spec "d_cust,cust_id,cust_sname,X" adds {"|X|", "c"} right after the
    * column's own pair.
    */
   public static Vector selectedColumnPairs(String formName, Vector showColumnbasis) {
      int[] selectedColumnIndexes = TableDataUtil.columnIndexesFor(formName);
      Vector selectedPairs = new Vector();

      for(int i = 0; i < showColumnbasis.size(); ++i) {
         boolean flagSelected = false;

         for(int j = 0; j < selectedColumnIndexes.length; ++j) {
            if (i == selectedColumnIndexes[j]) {
               flagSelected = true;
               break;
            }
         }

         if (flagSelected) {
            String captionName = ((String[])showColumnbasis.get(i))[2];
            String columnName = ((String[])showColumnbasis.get(i))[3];
            String fkInfo = ((String[])showColumnbasis.get(i))[13];
            selectedPairs.addElement(new String[]{captionName, columnName});
            if (fkInfo.length() > 0) {
               // Commas are turned into "@" before splitting, so a spec is split on both
               // characters alike; a short spec adds no extra pair.
               String[] losupItems = fkInfo.replace(",", "@").split("@");
               if (losupItems.length >= 4) {
                  captionName = losupItems[3];
                  columnName = "c";
                  selectedPairs.addElement(new String[]{"|" + captionName + "|", columnName});
               }
            }
         }
      }

      return selectedPairs;
   }

   /**
    * Opens a borderless progress shell, centred on the first monitor, and runs the SWT event loop
    * until the shell is disposed; the existing comment names who disposes it. Any exception is
    * swallowed, so the caller gets whatever loadedRows holds at that point, possibly an empty
    * Vector.
    */
   public static Vector loadWithProgress(Connection connection, String formName, Vector showColumnbasis, String whereStr) {
      loadedRows = new Vector();

      try {
         Display display = Display.getDefault();
         Shell progressShell = new Shell(2048);
         Monitor[] monitor = display.getMonitors();
         int progressH = 60;
         progressShell.setSize(500, progressH);
         // Centres a 500 by 60 shell: on a 1920 by 1080 monitor at the origin, x = (1920 - 500) /
         // 2 = 710 and y = (1080 - 60) / 2 = 510. Math.max keeps the offset at zero on a screen
         // smaller than the shell.
         progressShell.setBounds(monitor[0].getBounds().x + Math.max(0, (monitor[0].getBounds().width - 500) / 2), monitor[0].getBounds().y + Math.max(0, (monitor[0].getBounds().height - progressH) / 2), 500, progressH);
         progressShell.setBackground(new Color(display, new RGB(64, 128, 128)));
         progressShell.addPaintListener(new BorderPainter(progressShell, display));
         ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL);
         progressBar.setMinimum(0);
         progressBar.setMaximum(100);
         progressBar.setSelection(0);
         progressBar.setBounds(6, 6, 480, 42);
         progressBar.addPaintListener(new ProgressBarTextPainter(progressBar, display));
         // the worker thread fills loadedRows and disposes the shell when done
         (new SyncProgressThread(display, progressBar, progressShell, connection, formName, showColumnbasis, whereStr)).start();
         progressShell.setActive();
         progressShell.open();

         // Blocks the calling UI thread but keeps dispatching events, so the progress bar repaints
         // while the worker runs.
         while(!progressShell.isDisposed()) {
            if (!display.readAndDispatch()) {
               display.sleep();
            }
         }
      } catch (Exception e) {
      }

      // Read after the loop ends, so the caller sees the rows the worker stored before it closed
      // the shell.
      Vector result = loadedRows;
      return result;
   }

   /**
    * Runs a count query first so progress can be shown as a percentage. It then selects the chosen
    * columns, plus one looked-up column for each lookup spec, left-joined to their lookup tables
    * and ordered by the key columns. Each result row becomes a String[] in selection order. A
    * lookup value follows its base column. Numbers are formatted by scale, and int columns are
    * read with getInt, so SQL NULL becomes "0". Errors are printed to stderr and the rows read so
    * far are returned.
    */
   public static Vector fetchRowsWithProgress(Connection conn, String formName, Vector showColumnbasis, String whereStr, ProgressBar progBar) {
      Vector foundRows = new Vector();
      Vector keyColumns = gridColumns(showColumnbasis);
      int[] selectedColumnIndexes = TableDataUtil.columnIndexesFor(formName);
      Statement statement = null;

      try {
         statement = conn.createStatement();
         // An empty filter gives a single space, so the count and select statements stay valid
         // with no WHERE clause.
         String whereStrSQL = whereStr.length() == 0 ? " " : " where " + whereStr;
         int totalrecords = 0;
         ResultSet result1 = statement.executeQuery("SELECT count(*) FROM " + formName + whereStrSQL);
         if (result1.next()) {
            totalrecords = result1.getInt(1);
         }

         result1.close();
         int currentcount = 0;
         String orderStr = " order by ";

         // Qualifies each key column with the table name so ORDER BY is not ambiguous once lookup
         // tables are joined in.
         for(int indx = 0; indx < keyColumns.size(); ++indx) {
            String keyName = ((String[])keyColumns.get(indx))[0];
            orderStr = orderStr + formName + "." + keyName + ",";
         }

         if (orderStr.endsWith(",")) {
            orderStr = orderStr.substring(0, orderStr.length() - 1);
         }

         String sqlColumns = "";
         String joinClause = "";

         // Uses the same selection test as selectedColumnPairs, so the column order here matches
         // the order in which values are read back below.
         for(int j = 0; j < showColumnbasis.size(); ++j) {
            boolean flagSelected = false;

            for(int i = 0; i < selectedColumnIndexes.length; ++i) {
               if (j == selectedColumnIndexes[i]) {
                  flagSelected = true;
                  break;
               }
            }

            if (flagSelected) {
               String colName = ((String[])showColumnbasis.get(j))[1];
               String[] losupItems = ((String[])showColumnbasis.get(j))[13].replace(",", "@").split("@");
               sqlColumns = sqlColumns + formName + "." + colName + ",";
               if (losupItems.length >= 4) {
                  String losupTable = losupItems[0];
                  String fkField = losupItems[1];
                  String losupColumn = losupItems[2];
                  // The join links this table's column to the lookup table's key field; the lookup
                  // table's display column is then added to the select list right after the base
                  // column.
                  joinClause = joinClause + SqlUtil.buildSingleLeftJoin(formName, colName, losupTable, fkField) + " ";
                  sqlColumns = sqlColumns + losupTable + "." + losupColumn + ",";
               }
            }
         }

         // Drops the trailing comma; when no column is selected the list is empty, substring
         // throws, and an empty result is returned through the catch block.
         sqlColumns = sqlColumns.substring(0, sqlColumns.length() - 1);
         ResultSet rs = statement.executeQuery("select " + sqlColumns + " from " + formName + joinClause + " " + whereStrSQL + orderStr);

         while(rs.next()) {
            if (totalrecords > 0) {
               ++currentcount;
               // Integer division: with 250 rows, row 1 shows 0 percent, row 125 shows 50 and row
               // 250 shows 100. Skipping the update when the count is zero avoids division by
               // zero.
               progBar.setSelection(currentcount * 100 / totalrecords);
            }

            Vector rowValues = new Vector();
            // JDBC column positions start at 1 and advance once per base column, and once more for
            // each lookup value.
            int rcdCol = 1;

            for(int r = 0; r < showColumnbasis.size(); ++r) {
               boolean flagSelected = false;

               for(int i = 0; i < selectedColumnIndexes.length; ++i) {
                  if (r == selectedColumnIndexes[i]) {
                     flagSelected = true;
                     break;
                  }
               }

               if (flagSelected) {
                  String coldatatype = ((String[])showColumnbasis.get(r))[3];
                  String oStr = ((String[])showColumnbasis.get(r))[13];
                  int len = Integer.valueOf(((String[])showColumnbasis.get(r))[5]);
                  // "float" is tested before "num" and "int", so a type name is handled by the
                  // first substring it contains; both decimal kinds use the column's scale from
                  // element 5.
                  if (coldatatype.contains("float")) {
                     rowValues.addElement(DbUtil.formatAmount(rs.getDouble(rcdCol), len));
                  } else if (coldatatype.contains("num")) {
                     rowValues.addElement(DbUtil.formatAmount(rs.getDouble(rcdCol), len));
                  } else if (coldatatype.contains("int")) {
                     rowValues.addElement("" + rs.getInt(rcdCol));
                  } else {
                     rowValues.addElement(rs.getString(rcdCol));
                  }

                  ++rcdCol;
                  // a lookup column brings one more value from the joined table
                  if (oStr.length() > 0) {
                     rowValues.addElement(rs.getString(rcdCol));
                     ++rcdCol;
                  }
               }
            }

            // Each row is stored as a plain String[]; a string column holding NULL stays null in
            // the array.
            String[] strRowValues = new String[rowValues.size()];

            for(int j = 0; j < rowValues.size(); ++j) {
               strRowValues[j] = (String)rowValues.get(j);
            }

            foundRows.addElement(strRowValues);
         }

         rs.close();
      } catch (Exception e) {
         System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
      } finally {
         try {
            // If createStatement failed, statement is still null; the resulting exception is
            // swallowed here.
            statement.close();
         } catch (Exception e) {
         }

      }

      return foundRows;
   }

   /**
    * Returns one 5-element row per column: [0] a marker when element 9 is "x", [1] the caption,
    * [2] the value, [3] the looked-up value, [4] empty. v holds key values in gridColumns order
    * and is turned into a literal WHERE clause. With an empty v, or when no row matches, only
    * marker and caption are filled and the value slots stay empty.
    */
   public static Vector fetchRecordValues(Connection conn, String formName, Vector allColumns, Vector v) {
      Vector recordValues = new Vector();
      Vector nonID_Columns = gridColumns(allColumns);
      Statement statement = null;

      try {
         statement = conn.createStatement();

         for(int i = 0; i < allColumns.size(); ++i) {
            String starFlag = ((String[])allColumns.get(i))[9];
            starFlag = starFlag.equals("x") ? "\u203b" : "";
            recordValues.addElement(new String[]{starFlag, ((String[])allColumns.get(i))[2], "", "", ""});
         }

         if (v.size() > 0) {
            String wherestr = " where ";

            for(int idx = 0; idx < nonID_Columns.size(); ++idx) {
               String wherecol = ((String[])nonID_Columns.get(idx))[0];
               String coldatatype = ((String[])nonID_Columns.get(idx))[1];
               String cellvalue = (String)v.get(idx);
               // Non-numeric keys are quoted; numeric keys are inserted unquoted, and an empty
               // numeric value becomes 0 so the clause still parses.
               if (!coldatatype.contains("num") && !coldatatype.contains("int") && !coldatatype.contains("float")) {
                  wherestr = wherestr + formName + "." + wherecol + "='" + cellvalue + "' and ";
               } else {
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  wherestr = wherestr + formName + "." + wherecol + "=" + cellvalue + " and ";
               }
            }

            // Removes the final "and " and leaves a trailing space, which the SQL ignores.
            wherestr = wherestr.substring(0, wherestr.length() - 4);
            String sqlColumns = "";
            String joinClause = "";

            // Unlike fetchRowsWithProgress, this selects every column, so column k of allColumns
            // lines up with recordValues entry k.
            for(int col = 0; col < allColumns.size(); ++col) {
               String colName = ((String[])allColumns.get(col))[1];
               String losupStr = ((String[])allColumns.get(col))[13];
               String[] losupItems = losupStr.replace(",", "@").split("@");
               sqlColumns = sqlColumns + formName + "." + colName + ",";
               if (losupItems.length >= 4) {
                  String losupTable = losupItems[0];
                  String fkField = losupItems[1];
                  String losupColumn = losupItems[2];
                  joinClause = joinClause + SqlUtil.buildSingleLeftJoin(formName, colName, losupTable, fkField) + " ";
                  sqlColumns = sqlColumns + losupTable + "." + losupColumn + ",";
               }
            }

            sqlColumns = sqlColumns.substring(0, sqlColumns.length() - 1);
            ResultSet result1 = statement.executeQuery("select " + sqlColumns + " from " + formName + joinClause + " " + wherestr);
            // Only the first matching row is used; the values are written into the arrays already
            // held by recordValues.
            if (result1.next()) {
               int rcdCol = 1;

               for(int k = 0; k < allColumns.size(); ++k) {
                  String[] strOfRecordValue = (String[])recordValues.get(k);
                  String[] strOfTableColumnValue = (String[])allColumns.get(k);
                  String coldatatype = strOfTableColumnValue[3];
                  int len = Integer.valueOf(strOfTableColumnValue[5]);
                  String oStr = strOfTableColumnValue[13];
                  if (coldatatype.contains("float")) {
                     strOfRecordValue[2] = DbUtil.formatAmount(result1.getDouble(rcdCol), len);
                  } else if (coldatatype.contains("num")) {
                     strOfRecordValue[2] = DbUtil.formatAmount(result1.getDouble(rcdCol), len);
                  } else if (coldatatype.contains("int")) {
                     strOfRecordValue[2] = "" + result1.getInt(rcdCol);
                  } else {
                     strOfRecordValue[2] = result1.getString(rcdCol);
                  }

                  ++rcdCol;
                  // The lookup value is stored beside the base value in slot 3 rather than as a
                  // separate entry.
                  if (oStr.length() > 0) {
                     strOfRecordValue[3] = result1.getString(rcdCol);
                     ++rcdCol;
                  }

                  recordValues.set(k, strOfRecordValue);
               }
            }

            result1.close();
         }
      } catch (Exception e) {
         System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
      } finally {
         try {
            statement.close();
         } catch (Exception e) {
         }

      }

      return recordValues;
   }

   /**
    * Writes the values in the edit fields (settingText[col][2]) back to the row identified by the
    * old key values in matrixValues. Parameters 1..n take the new value of every column, and
    * parameters n+1..n+k take the old key values. This assumes the generated UPDATE has one SET
    * placeholder per column, then one WHERE placeholder per key column. The method returns true
    * only when the statement ran without error.
    */
   public static boolean updateRecord(Connection conn, String formName, Vector showColumnbasis, Vector matrixValues, Text[][] settingText) {
      boolean updateCompleted = false;
      Vector nonID_Columns = gridColumns(showColumnbasis);
      Statement statement = null;

      try {
         statement = conn.createStatement();
         String updateSQL = SqlUtil.buildUpdateSql(showColumnbasis, formName);
         PreparedStatement preparedSQL = conn.prepareStatement(updateSQL);
         Vector matrixValues2 = new Vector();
         boolean isDifferent = false;

         int i;
         String coldatatype;
         int len;
         String cellvalue;
         // Compares each old key value with the field now shown for that key; element 3 of a
         // gridColumns entry is the column's position in showColumnbasis and hence its row in
         // settingText.
         for(i = 0; i < nonID_Columns.size(); ++i) {
            coldatatype = (String)matrixValues.get(i);
            int indexColumn = Integer.valueOf(((String[])nonID_Columns.get(i))[3]);
            cellvalue = settingText[indexColumn][2].getText();
            matrixValues2.addElement(cellvalue);
            if (!coldatatype.equals(cellvalue)) {
               isDifferent = true;
            }
         }

         // a changed key must not collide with another record
         boolean isDuplicated = false;
         // Runs only when some key changed; if the new key already exists, nothing is written and
         // the method returns false.
         if (isDifferent) {
            isDuplicated = hasMatchingRecord(conn, formName, nonID_Columns, matrixValues2);
         }

         if (!isDuplicated) {
            int col;
            for(col = 0; col < showColumnbasis.size(); ++col) {
               coldatatype = ((String[])showColumnbasis.get(col))[3];
               len = Integer.valueOf(((String[])showColumnbasis.get(col))[5]);
               cellvalue = settingText[col][2].getText();
               // Empty numeric fields are sent as 0; decimal columns are rounded to their scale
               // from element 5 before binding.
               if (coldatatype.contains("int")) {
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  preparedSQL.setInt(col + 1, Integer.valueOf(cellvalue));
               } else if (coldatatype.contains("num")) {
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  preparedSQL.setDouble(col + 1, DbUtil.roundTo(Double.valueOf(cellvalue), len));
               } else if (coldatatype.contains("float")) {
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  // A float column with scale 0 is rounded and then cast to int, so no fractional
                  // part reaches the database.
                  if (len == 0) {
                     int newValue = (int)DbUtil.roundTo(Double.valueOf(cellvalue), len);
                     preparedSQL.setDouble(col + 1, (double)newValue);
                  } else {
                     preparedSQL.setDouble(col + 1, DbUtil.roundTo(Double.valueOf(cellvalue), len));
                  }
               } else {
                  preparedSQL.setString(col + 1, cellvalue);
               }
            }

            // The WHERE values come from matrixValues, the key as it was before editing, so the
            // row is found even when its key was changed.
            for(col = 0; col < nonID_Columns.size(); ++col) {
               coldatatype = ((String[])nonID_Columns.get(col))[1];
               len = Integer.valueOf(((String[])nonID_Columns.get(col))[2]);
               cellvalue = (String)matrixValues.get(col);
               if (coldatatype.contains("int")) {
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  preparedSQL.setInt(showColumnbasis.size() + col + 1, Integer.valueOf(cellvalue));
               } else if (!coldatatype.contains("num")) {
                  if (coldatatype.contains("float")) {
                     if (cellvalue.length() == 0) {
                        cellvalue = "0";
                     }

                     if (len == 0) {
                        i = (int)DbUtil.roundTo(Double.valueOf(cellvalue), len);
                        preparedSQL.setDouble(showColumnbasis.size() + col + 1, (double)i);
                     } else {
                        preparedSQL.setDouble(showColumnbasis.size() + col + 1, DbUtil.roundTo(Double.valueOf(cellvalue), len));
                     }
                  } else {
                     preparedSQL.setString(showColumnbasis.size() + col + 1, cellvalue);
                  }
               } else {
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  preparedSQL.setDouble(showColumnbasis.size() + col + 1, DbUtil.roundTo(Double.valueOf(cellvalue), len));
               }
            }

            preparedSQL.addBatch();
            // Turning auto-commit back on in the finally block commits the pending work under JDBC
            // rules. A SQLException rolls back first, then is rethrown to the outer catch.
            conn.setAutoCommit(false);
            try {
               preparedSQL.executeBatch();
            } catch (SQLException e) {
               conn.rollback();
               throw e;
            } finally {
               conn.setAutoCommit(true);
            }
            preparedSQL.close();
            // Reached only when executeBatch did not throw.
            updateCompleted = true;
         }
      } catch (Exception e) {
         System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
      } finally {
         try {
            statement.close();
         } catch (Exception e) {
         }

      }

      return updateCompleted;
   }

   /**
    * Collects values for a new row through an input dialog and inserts them, unless a row with the
    * same key columns already exists. It returns the inserted key values in column order. The
    * Vector is empty if the dialog did not finish, the insert failed, or the key already exists;
    * the last two cases also show an error box.
    */
   public static Vector insertRecord(Shell parent, Connection conn, String formName, Vector showColumnbasis) {
      boolean addSuccess = false;
      Vector addedKeys = new Vector();
      String formName2 = formName;
      Vector mdiffColums = new Vector();
      // Tables whose names start with "d_prd_2" use a fixed set of column positions and edit
      // flags; every other table gets only its key columns (see switchEditableColumns).
      if (formName2.startsWith("d_prd_2")) {
         mdiffColums.addElement(new String[]{"0", "true", ""});
         mdiffColums.addElement(new String[]{"1", "true", ""});
         mdiffColums.addElement(new String[]{"2", "true", ""});
         mdiffColums.addElement(new String[]{"12", "false", ""});
         mdiffColums.addElement(new String[]{"13", "false", ""});
      }

      Vector insertColumns = switchEditableColumns(showColumnbasis, mdiffColums);
      // The dialog runs on a new thread, and the insert goes ahead only if
      // DatabaseManager.queryState reports its extras ready when the check below is made.
      Thread thread2 = new Thread(new ExtendedConditionInputDialog(parent, formName, insertColumns));
      thread2.start();
      if (DatabaseManager.queryState.isExtrasReady()) {
         Vector items = DatabaseManager.queryState.getExtras();

         // Copies each entered value (element 9) into the matching insert column by position, so
         // the dialog's list must follow the same order as insertColumns.
         for(int i = 0; i < items.size(); ++i) {
            String[] insertColumn = new String[]{};
            insertColumn = ((String[])insertColumns.get(i));
            insertColumn[9] = ((String[])items.get(i))[9];
            insertColumns.set(i, insertColumn);
         }

         Statement statement = null;

         try {
            statement = conn.createStatement();
            // The duplicate check looks only at columns whose element 10 (the source key name) is
            // non-empty.
            boolean recordExists = isRecordExists(conn, formName, insertColumns);
            if (!recordExists) {
               String insertSQL = SqlUtil.buildKeyedInsertSql(insertColumns, formName);
               PreparedStatement preparedSQL = conn.prepareStatement(insertSQL);

               for(int col = 0; col < insertColumns.size(); ++col) {
                  String coldatatype = ((String[])insertColumns.get(col))[3];
                  int len = Integer.valueOf(((String[])insertColumns.get(col))[5]);
                  String cellvalue = ((String[])insertColumns.get(col))[9];
                  if (coldatatype.contains("int")) {
                     // The value after the empty-to-"0" substitution is also the one returned in
                     // addedKeys, so an empty numeric key comes back as "0".
                     if (cellvalue.length() == 0) {
                        cellvalue = "0";
                     }

                     preparedSQL.setInt(col + 1, Integer.valueOf(cellvalue));
                  } else if (coldatatype.contains("num")) {
                     if (cellvalue.length() == 0) {
                        cellvalue = "0";
                     }

                     preparedSQL.setDouble(col + 1, DbUtil.roundTo(Double.valueOf(cellvalue), len));
                  } else if (coldatatype.contains("float")) {
                     if (cellvalue.length() == 0) {
                        cellvalue = "0";
                     }

                     if (len == 0) {
                        int newValue = (int)DbUtil.roundTo(Double.valueOf(cellvalue), len);
                        preparedSQL.setDouble(col + 1, (double)newValue);
                     } else {
                        preparedSQL.setDouble(col + 1, DbUtil.roundTo(Double.valueOf(cellvalue), len));
                     }
                  } else {
                     preparedSQL.setString(col + 1, cellvalue);
                  }

                  // key column values are handed back to the caller
                  if (((String[])insertColumns.get(col))[10].length() > 0) {
                     addedKeys.addElement(cellvalue);
                  }
               }

               preparedSQL.addBatch();
               conn.setAutoCommit(false);
               try {
                  preparedSQL.executeBatch();
               } catch (SQLException e) {
                  conn.rollback();
                  throw e;
               } finally {
                  conn.setAutoCommit(true);
               }
               preparedSQL.close();
               addSuccess = true;
            }
         } catch (Exception e) {
            // A failure clears the keys collected so far, so callers never get keys for a row that
            // was not stored.
            addedKeys = new Vector();
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
         } finally {
            try {
               statement.close();
            } catch (Exception e) {
            }

         }

         // Also reached when the duplicate check found an existing row, since addSuccess stays
         // false in that case.
         if (!addSuccess) {
            MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("\u63d0\u793a\u8a0a\u606f");
            messageBox.setMessage("\u65b0\u589e\u5931\u6557\n\n\u53ef\u80fd\u552f\u4e00\u9375\u503c\u91cd\u8907!!\n\n\u6216\n\n\u6578\u503c\u6b04\u4f4d\u9577\u5ea6\u6216\u5c0f\u4f4d\u6578\u932f\u8aa4\n");
            messageBox.open();
         }
      }

      return addedKeys;
   }

   /**
    * Deletes every checked row of matrixTable in one transaction, matching each row on its key
    * columns. ProductDbHelper.hasProductData is called with the row's first cell. If it returns
    * false for any checked row, the method returns false before anything is deleted. A login
    * dialog and a confirmation box come next. On success the key values are written to the log and
    * true is returned.
    */
   public static boolean deleteCheckedRows(Shell parent, Connection conn, String formName, Vector showColumnbasis, Table matrixTable) {
      boolean deleted = false;
      Vector nonID_Columns = gridColumns(showColumnbasis);
      Vector matrixValues = new Vector();

      for(int i = 0; i < matrixTable.getItemCount(); ++i) {
         if (matrixTable.getItems()[i].getChecked()) {
            if (!ProductDbHelper.hasProductData(parent, matrixTable.getItems()[i].getText(0))) {
               return false;
            }

            String[] selectedRowTe = new String[nonID_Columns.size()];

            for(int j = 0; j < nonID_Columns.size(); ++j) {
               // Element 4 of a gridColumns entry is the table column that holds that key, and it
               // allows for the extra columns taken by lookup values.
               int indexID = Integer.valueOf(((String[])nonID_Columns.get(j))[4]);
               String cellvalue = matrixTable.getItems()[i].getText(indexID);
               selectedRowTe[j] = cellvalue;
            }

            matrixValues.addElement(selectedRowTe);
         }
      }

      if (matrixValues.size() > 0) {
         // The login dialog runs on a new thread; the delete goes ahead only if
         // DatabaseManager.config then reports an authorized user.
         Thread thread = new Thread(new LoginDialog(parent, true));
         thread.start();
         if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
            MessageBox mbox = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            mbox.setText("");
            mbox.setMessage("\u662f\u5426\u522a\u9664\u6240\u52fe\u9078\u7684\u8cc7\u6599?\n\n \u5171 " + matrixValues.size() + " \u7b46\n\n\u8acb\u6ce8\u610f : \u522a\u9664\u5f8c\u4e0d\u80fd\u9084\u539f");
            int option = mbox.open();
            // Only a return of 64 from the confirmation box continues; any other answer falls
            // through and returns false.
            if (option == 64) {
               try {
                  String deleteSQL = "delete from " + formName + " where ";

                  for(int j = 0; j < nonID_Columns.size(); ++j) {
                     String wherecol = ((String[])nonID_Columns.get(j))[0];
                     // Column names here are not qualified with the table name, because the DELETE
                     // has no joins.
                     deleteSQL = deleteSQL + wherecol + "=? and ";
                  }

                  if (deleteSQL.endsWith("and ")) {
                     deleteSQL = deleteSQL.substring(0, deleteSQL.length() - 4);
                  }

                  PreparedStatement preparedSQL = conn.prepareStatement(deleteSQL);

                  // One batch entry per checked row, with key values bound by type, so a failing
                  // row rolls back the whole batch.
                  for(int rcd = 0; rcd < matrixValues.size(); ++rcd) {
                     for(int colde = 0; colde < ((String[])matrixValues.get(rcd)).length; ++colde) {
                        String coldatatype = ((String[])nonID_Columns.get(colde))[1];
                        int idxNewScale = Integer.valueOf(((String[])nonID_Columns.get(colde))[2]);
                        if (coldatatype.contains("int")) {
                           preparedSQL.setInt(colde + 1, Integer.valueOf(((String[])matrixValues.get(rcd))[colde]));
                        } else if (coldatatype.contains("num")) {
                           preparedSQL.setDouble(colde + 1, DbUtil.roundTo(Double.valueOf(((String[])matrixValues.get(rcd))[colde]), idxNewScale));
                        } else if (coldatatype.contains("float")) {
                           if (idxNewScale == 0) {
                              int newValue = (int)DbUtil.roundTo(Double.valueOf(((String[])matrixValues.get(rcd))[colde]), idxNewScale);
                              preparedSQL.setDouble(colde + 1, (double)newValue);
                           } else {
                              preparedSQL.setDouble(colde + 1, DbUtil.roundTo(Double.valueOf(((String[])matrixValues.get(rcd))[colde]), idxNewScale));
                           }
                        } else {
                           preparedSQL.setString(colde + 1, ((String[])matrixValues.get(rcd))[colde]);
                        }
                     }

                     preparedSQL.addBatch();
                  }

                  conn.setAutoCommit(false);
                  try {
                     preparedSQL.executeBatch();
                  } catch (SQLException e) {
                     conn.rollback();
                     throw e;
                  } finally {
                     conn.setAutoCommit(true);
                  }
                  preparedSQL.close();
                  deleted = true;
               } catch (Exception e) {
                  System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
               }

               // On success the method returns straight after logging, so the result box below is
               // shown only after a failure.
               if (deleted) {
                  String log = "\u522a\u9664|";

                  for(int k = 0; k < matrixValues.size(); ++k) {
                     for(int col = 0; col < ((String[])matrixValues.get(k)).length; ++col) {
                        log = log + ((String[])matrixValues.get(k))[col] + "|";
                     }
                  }

                  // The log entry is the prefix followed by every key value of every row, each
                  // ending with "|".
                  SqlUtil.writeLog(log);
                  return deleted;
               }

               int dtype = 2;
               if (!deleted) {
                  dtype = 33;
               }

               MessageBox messageBox = new MessageBox(parent, dtype);
               messageBox.setText("");
               messageBox.setMessage("\u522a\u9664\u7d50\u679c : " + (deleted ? "\u6210\u529f" : "\u5931\u6557"));
               messageBox.open();
            }
         }
      } else {
         // Shown when no row is checked; the method then returns false.
         MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
         messageBox.setText("");
         messageBox.setMessage("\u6c92\u6709\u52fe\u9078\u8cc7\u6599!!");
         messageBox.open();
      }

      return deleted;
   }

   /**
    * Sets void_time, rather than deleting, on each checked row whose last table column is still
    * empty. It uses the same login, confirmation and transaction steps as deleteCheckedRows. Rows
    * already voided are unchecked in the table as a side effect, even when the method later stops.
    */
   public static boolean voidCheckedRows(Shell parent, Connection conn, String formName, Vector showColumnbasis, Table matrixTable) {
      boolean voided = false;
      Vector nonID_Columns = gridColumns(showColumnbasis);
      Vector matrixValues = new Vector();

      int j;
      for(j = 0; j < matrixTable.getItemCount(); ++j) {
         if (matrixTable.getItems()[j].getChecked()) {
            // rows already voided (last column filled) are unchecked and skipped
            String varCol = matrixTable.getItems()[j].getText(matrixTable.getColumnCount() - 1);
            if (varCol.length() <= 0) {
               String[] selectedRowTe = new String[nonID_Columns.size()];

               for(int i = 0; i < nonID_Columns.size(); ++i) {
                  int indexID = Integer.valueOf(((String[])nonID_Columns.get(i))[4]);
                  String cellvalue = matrixTable.getItems()[j].getText(indexID);
                  selectedRowTe[i] = cellvalue;
               }

               matrixValues.addElement(selectedRowTe);
            } else {
               matrixTable.getItems()[j].setChecked(false);
            }
         }
      }

      if (matrixValues.size() > 0) {
         Thread thread = new Thread(new LoginDialog(parent, true));
         thread.start();
         if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
            MessageBox mbox = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            mbox.setText("");
            mbox.setMessage("\u662f\u5426\u4f5c\u5ee2\u6240\u52fe\u9078\u7684\u8cc7\u6599?\n\n \u5171 " + matrixValues.size() + " \u7b46\n\n\u8acb\u6ce8\u610f : \u4f5c\u5ee2\u5f8c\u4e0d\u80fd\u9084\u539f");
            // j is reused here for the dialog's return value; only 64 continues.
            j = mbox.open();
            if (j == 64) {
               try {
                  // The time is read once and embedded as a literal, so every row in the batch
                  // gets the same void_time.
                  String updateSQL = "update " + formName + " set void_time='" + DbUtil.getDateTime() + "' where ";

                  for(int k = 0; k < nonID_Columns.size(); ++k) {
                     String wherecol = ((String[])nonID_Columns.get(k))[0];
                     updateSQL = updateSQL + wherecol + "=? and ";
                  }

                  if (updateSQL.endsWith("and ")) {
                     updateSQL = updateSQL.substring(0, updateSQL.length() - 4);
                  }

                  PreparedStatement preparedSQL = conn.prepareStatement(updateSQL);

                  // Key values are bound by type exactly as in deleteCheckedRows.
                  for(int rcd = 0; rcd < matrixValues.size(); ++rcd) {
                     for(int col = 0; col < ((String[])matrixValues.get(rcd)).length; ++col) {
                        String coldatatype = ((String[])nonID_Columns.get(col))[1];
                        int idxNewScale = Integer.valueOf(((String[])nonID_Columns.get(col))[2]);
                        if (coldatatype.contains("int")) {
                           preparedSQL.setInt(col + 1, Integer.valueOf(((String[])matrixValues.get(rcd))[col]));
                        } else if (coldatatype.contains("num")) {
                           preparedSQL.setDouble(col + 1, DbUtil.roundTo(Double.valueOf(((String[])matrixValues.get(rcd))[col]), idxNewScale));
                        } else if (coldatatype.contains("float")) {
                           if (idxNewScale == 0) {
                              int newValue = (int)DbUtil.roundTo(Double.valueOf(((String[])matrixValues.get(rcd))[col]), idxNewScale);
                              preparedSQL.setDouble(col + 1, (double)newValue);
                           } else {
                              preparedSQL.setDouble(col + 1, DbUtil.roundTo(Double.valueOf(((String[])matrixValues.get(rcd))[col]), idxNewScale));
                           }
                        } else {
                           preparedSQL.setString(col + 1, ((String[])matrixValues.get(rcd))[col]);
                        }
                     }

                     preparedSQL.addBatch();
                  }

                  // The batch runs as one transaction; any SQLException rolls all rows back.
                  conn.setAutoCommit(false);
                  try {
                     preparedSQL.executeBatch();
                  } catch (SQLException e) {
                     conn.rollback();
                     throw e;
                  } finally {
                     conn.setAutoCommit(true);
                  }
                  preparedSQL.close();
                  voided = true;
               } catch (Exception e) {
                  System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
               }

               if (voided) {
                  String log = "\u4f5c\u5ee2|";

                  // Unlike the delete log, values within a row are separated by spaces and each
                  // row ends with "|".
                  for(j = 0; j < matrixValues.size(); ++j) {
                     for(int k = 0; k < ((String[])matrixValues.get(j)).length; ++k) {
                        log = log + ((String[])matrixValues.get(j))[k] + " ";
                     }

                     log = log + "|";
                  }

                  SqlUtil.writeLog(log);
                  return voided;
               }

               int dtype = 2;
               if (!voided) {
                  dtype = 33;
               }

               MessageBox messageBox = new MessageBox(parent, dtype);
               messageBox.setText("");
               messageBox.setMessage("\u4f5c\u5ee2\u7d50\u679c : " + (voided ? "\u6210\u529f" : "\u5931\u6557"));
               messageBox.open();
            }
         }
      } else {
         MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
         messageBox.setText("");
         messageBox.setMessage("\u6c92\u6709\u52fe\u9078\u8cc7\u6599!!");
         messageBox.open();
      }

      return voided;
   }

   /**
    * Reports whether a row already has the key values held in element 9 of the columns flagged by
    * element 10. The values are bound as parameters through bindWhereValues. Any error is printed
    * and gives false.
    */
   private static boolean isRecordExists(Connection conn, String formName, Vector insertColumns) {
      boolean recordExists = false;
      Statement statement = null;

      try {
         Vector params = new Vector();
         String wherestr = " where ";

         for(int k = 0; k < insertColumns.size(); ++k) {
            String wherecol = ((String[])insertColumns.get(k))[1];
            String coldatatype = ((String[])insertColumns.get(k))[3];
            String cellvalue = ((String[])insertColumns.get(k))[9];
            String isPK = ((String[])insertColumns.get(k))[10];
            if (isPK.length() > 0) {
               if (!coldatatype.contains("int") && !coldatatype.contains("num") && !coldatatype.contains("float")) {
                  wherestr = wherestr + formName + "." + wherecol + "=? and ";
               } else {
                  // An empty numeric key is compared as 0, matching what insertRecord stores for
                  // it.
                  if (cellvalue.length() == 0) {
                     cellvalue = "0";
                  }

                  wherestr = wherestr + formName + "." + wherecol + "=? and ";
               }

               // params keeps type and value in the same order as the placeholders, which
               // bindWhereValues relies on.
               params.addElement(new String[]{coldatatype, cellvalue});
            }
         }

         if (wherestr.endsWith("and ")) {
            wherestr = wherestr.substring(0, wherestr.length() - 4);
         }

         // Assigned to statement so the finally block closes it.
         PreparedStatement preparedSQL = conn.prepareStatement("SELECT * FROM " + formName + " " + wherestr);
         statement = preparedSQL;
         bindWhereValues(preparedSQL, params);
         ResultSet result = preparedSQL.executeQuery();
         recordExists = result.next();
         result.close();
      } catch (Exception e) {
         System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
      } finally {
         try {
            statement.close();
         } catch (Exception e) {
         }

      }

      return recordExists;
   }

   /**
    * Same check as isRecordExists, but over all gridColumns entries, with values taken by position
    * from v; updateRecord uses it to catch a changed key that collides with another row.
    */
   private static boolean hasMatchingRecord(Connection conn, String formName, Vector nonID_Columns, Vector v) {
      boolean existingRecord = false;
      Statement statement = null;

      try {
         Vector params = new Vector();
         String wherestr = " where ";

         for(int k = 0; k < nonID_Columns.size(); ++k) {
            String wherecol = ((String[])nonID_Columns.get(k))[0];
            String coldatatype = ((String[])nonID_Columns.get(k))[1];
            String cellvalue = (String)v.get(k);
            if (!coldatatype.contains("int") && !coldatatype.contains("num") && !coldatatype.contains("float")) {
               wherestr = wherestr + formName + "." + wherecol + "=? and ";
            } else {
               if (cellvalue.length() == 0) {
                  cellvalue = "0";
               }

               wherestr = wherestr + formName + "." + wherecol + "=? and ";
            }

            params.addElement(new String[]{coldatatype, cellvalue});
         }

         if (wherestr.endsWith("and ")) {
            wherestr = wherestr.substring(0, wherestr.length() - 4);
         }

         PreparedStatement preparedSQL = conn.prepareStatement("SELECT * FROM " + formName + " " + wherestr);
         statement = preparedSQL;
         bindWhereValues(preparedSQL, params);
         ResultSet result = preparedSQL.executeQuery();
         existingRecord = result.next();
         result.close();
      } catch (Exception e) {
         System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
      } finally {
         try {
            statement.close();
         } catch (Exception e) {
         }

      }

      return existingRecord;
   }

   /**
    * Binds each {type, value} pair to the placeholder at its position, in order. Text types are
    * bound as strings and numeric types as BigDecimal from the trimmed text. Non-numeric text for
    * a numeric column throws NumberFormatException to the caller.
    */
   private static void bindWhereValues(PreparedStatement preparedSQL, Vector params) throws Exception {
      for(int p = 0; p < params.size(); ++p) {
         String coldatatype = ((String[])params.get(p))[0];
         String cellvalue = ((String[])params.get(p))[1];
         if (!coldatatype.contains("int") && !coldatatype.contains("num") && !coldatatype.contains("float")) {
            preparedSQL.setString(p + 1, cellvalue);
         } else {
            preparedSQL.setBigDecimal(p + 1, new BigDecimal(cellvalue.trim()));
         }
      }
   }

   /**
    * Builds the 13-element column arrays used for insert. Elements 0 to 6 are copied; 7 is the
    * edit flag; 8 is a key marker from mdiffColums; 9 is an empty value slot; 10 is the source's
    * key name; 11 is the source's element 11; 12 is the source position. With no overrides, only
    * key columns (non-empty element 7) are included and marked editable.
    */
   private static Vector switchEditableColumns(Vector showColumnbasis, Vector mdiffColums) {
      Vector vEditColums = new Vector();
      String isEditable;
      int i;
      int j;
      if (mdiffColums.size() == 0) {
         for(i = 0; i < showColumnbasis.size(); ++i) {
            if (((String[])showColumnbasis.get(i))[7].length() > 0) {
               isEditable = "y";
               String isPK = "";
               vEditColums.addElement(new String[]{((String[])showColumnbasis.get(i))[0], ((String[])showColumnbasis.get(i))[1], ((String[])showColumnbasis.get(i))[2], ((String[])showColumnbasis.get(i))[3], ((String[])showColumnbasis.get(i))[4], ((String[])showColumnbasis.get(i))[5], ((String[])showColumnbasis.get(i))[6], isEditable, isPK, "", ((String[])showColumnbasis.get(i))[7], ((String[])showColumnbasis.get(i))[11], String.valueOf(i)});
            }
         }
      } else {
         // With overrides, only positions named in mdiffColums are kept, in showColumnbasis order;
         // the inner break stops a duplicate entry for the same position from adding the column
         // twice.
         for(i = 0; i < showColumnbasis.size(); ++i) {
            for(j = 0; j < mdiffColums.size(); ++j) {
               int idxColumn = Integer.valueOf(((String[])mdiffColums.get(j))[0]);
               if (idxColumn == i) {
                  // "true" maps to "y", "xtrue" to "x", and anything else, such as "false", to
                  // "n".
                  isEditable = ((String[])mdiffColums.get(j))[1].equals("true") ? "y" : (((String[])mdiffColums.get(j))[1].equals("xtrue") ? "x" : "n");
                  String isPK = ((String[])mdiffColums.get(j))[2];
                  vEditColums.addElement(new String[]{((String[])showColumnbasis.get(i))[0], ((String[])showColumnbasis.get(i))[1], ((String[])showColumnbasis.get(i))[2], ((String[])showColumnbasis.get(i))[3], ((String[])showColumnbasis.get(i))[4], ((String[])showColumnbasis.get(i))[5], ((String[])showColumnbasis.get(i))[6], isEditable, isPK, "", ((String[])showColumnbasis.get(i))[7], ((String[])showColumnbasis.get(i))[11], String.valueOf(i)});
                  break;
               }
            }
         }
      }

      return vEditColums;
   }

   /**
    * Keeps the entries whose element 8 is "y" and attaches range values from editableRows, which
    * are matched by column name against element 1. The result carries the flag in slots 7 and 10,
    * the low value in 8 and 11, and the high value in 9 and 12. Slots 10 to 12 are the ones
    * buildRangeCondition reads.
    */
   public static Vector mergeEditableRows(Vector insertColumns, Vector editableRows) {
      Vector mergedColumns = new Vector();

      for(int i = 0; i < insertColumns.size(); ++i) {
         String colEditable = ((String[])insertColumns.get(i))[8].toLowerCase();
         if (colEditable.equals("y")) {
            String oisEditable = "";
            String isPK = "";
            String keyupdate = "";
            if (editableRows != null) {
               // No break, so if a name appears twice in editableRows the last match wins; a null
               // editableRows leaves all three values empty.
               for(int j = 0; j < editableRows.size(); ++j) {
                  String targetColumn = ((String[])editableRows.get(j))[0];
                  String colName = ((String[])insertColumns.get(i))[1];
                  if (targetColumn.equals(colName)) {
                     oisEditable = "y";
                     isPK = ((String[])editableRows.get(j))[1];
                     keyupdate = ((String[])editableRows.get(j))[2];
                  }
               }
            }

            mergedColumns.addElement(new String[]{((String[])insertColumns.get(i))[0], ((String[])insertColumns.get(i))[1], ((String[])insertColumns.get(i))[2], ((String[])insertColumns.get(i))[3], ((String[])insertColumns.get(i))[4], ((String[])insertColumns.get(i))[5], ((String[])insertColumns.get(i))[6], oisEditable, isPK, keyupdate, oisEditable, isPK, keyupdate});
         }
      }

      return mergedColumns;
   }

   /**
    * Turns range entries into a WHERE fragment without the "where" keyword. A flagged column with
    * both bounds gives a range test, and one with a single bound gives an equality test. Columns
    * with neither are skipped. For example, low 'A' and high 'C' on col give "(t.col>='A' and
    * t.col<='C')".
    */
   public static String buildRangeCondition(String formName, Vector v) {
      String wherestr = "";

      for(int i = 0; i < v.size(); ++i) {
         String[] old = new String[]{};
         old = ((String[])v.get(i));
         String wherecol = old[1];
         String isEditable = old[10];
         // Single quotes are doubled so a bound containing a quote stays one SQL string literal.
         String isPK = old[11].replace("'", "''");
         String isUpdate = old[12].replace("'", "''");
         if (isEditable.toLowerCase().equals("y")) {
            if (isPK.length() > 0 && isUpdate.length() > 0) {
               wherestr = wherestr + "(" + formName + "." + wherecol + ">='" + isPK + "' and " + formName + "." + wherecol + "<='" + isUpdate + "') and ";
            } else if (isPK.length() > 0 && isUpdate.length() == 0) {
               wherestr = wherestr + "(" + formName + "." + wherecol + "='" + isPK + "') and ";
            } else if (isPK.length() == 0 && isUpdate.length() > 0) {
               wherestr = wherestr + "(" + formName + "." + wherecol + "='" + isUpdate + "') and ";
            }
         }
      }

      // Strips the final "and "; an empty result means no column contributed.
      if (wherestr.length() >= 4) {
         wherestr = wherestr.substring(0, wherestr.length() - 4);
      } else {
         wherestr = "";
      }

      return wherestr;
   }

   /**
    * Copies the first seven elements of each chosen column and adds three filter slots: where-flag
    * "N", comparison "=" and an empty value. These are the slots fetchFirstRowMatching reads.
    * Positions at or past the end of allColumn are skipped, and a null index array gives an empty
    * Vector.
    */
   public static Vector selectColumnsByIndex(Vector allColumn, int[] indexCollected) {
      Vector collectedColumnbasis = new Vector();
      if (indexCollected == null) {
         return collectedColumnbasis;
      } else {
         for(int i = 0; i < indexCollected.length; ++i) {
            int columnIndex = indexCollected[i];
            if (columnIndex < allColumn.size()) {
               collectedColumnbasis.addElement(new String[]{((String[])allColumn.get(columnIndex))[0], ((String[])allColumn.get(columnIndex))[1], ((String[])allColumn.get(columnIndex))[2], ((String[])allColumn.get(columnIndex))[3], ((String[])allColumn.get(columnIndex))[4], ((String[])allColumn.get(columnIndex))[5], ((String[])allColumn.get(columnIndex))[6], "N", "=", ""});
            }
         }

         return collectedColumnbasis;
      }
   }

   /**
    * Builds a parameterized filter from entries whose where-flag is "y" (any case) and whose value
    * is non-empty. It returns the key values of the first matching row, ordered by key, formatted
    * by type. With no usable filter it returns an empty Vector without querying; with no match it
    * also returns an empty Vector.
    */
   public static Vector fetchFirstRowMatching(Connection conn, String formName, Vector showColumnbasis, Vector whereshowColumnbasis) {
      Vector matrixValues = new Vector();
      String whereStr = "";
      Vector params = new Vector();

      int j;
      for(int i = 0; i < whereshowColumnbasis.size(); ++i) {
         String ocolumnName = ((String[])whereshowColumnbasis.get(i))[1];
         String columnType = ((String[])whereshowColumnbasis.get(i))[3];
         String isWhere = ((String[])whereshowColumnbasis.get(i))[7];
         String compareSign = ((String[])whereshowColumnbasis.get(i))[8];
         String userValue = ((String[])whereshowColumnbasis.get(i))[9];
         if (isWhere.toLowerCase().equals("y") && userValue.length() > 0) {
            int lengthBefore = whereStr.length();
            // Text and numeric columns share the comparison signs; they differ only for "%", where
            // a numeric column is cast to varchar before the like test.
            if (!columnType.contains("int") && !columnType.contains("num") && !columnType.contains("float")) {
               if (compareSign.equals("=")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + "=?) and ";
               } else if (compareSign.equals("%")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + " like ? ) and ";
               } else if (compareSign.equals("<")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + "<?) and ";
               } else if (compareSign.equals("\u2266")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + "<=?) and ";
               } else if (compareSign.equals(">")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + ">?) and ";
               } else if (compareSign.equals("\u2267")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + ">=?) and ";
               } else if (compareSign.equals("\u2260")) {
                  whereStr = whereStr + "(" + formName + "." + ocolumnName + "<>?) and ";
               }
            } else if (compareSign.equals("=")) {
               whereStr = whereStr + "(" + formName + "." + ocolumnName + "=?) and ";
            } else if (compareSign.equals("%")) {
               whereStr = whereStr + "(cast(" + formName + "." + ocolumnName + " as varchar) like ? ) and ";
            } else if (compareSign.equals("<")) {
               whereStr = whereStr + "(" + formName + "." + ocolumnName + "<?) and ";
            } else if (compareSign.equals("\u2266")) {
               whereStr = whereStr + "(" + formName + "." + ocolumnName + "<=?) and ";
            } else if (compareSign.equals(">")) {
               whereStr = whereStr + "(" + formName + "." + ocolumnName + ">?) and ";
            } else if (compareSign.equals("\u2267")) {
               whereStr = whereStr + "(" + formName + "." + ocolumnName + ">=?) and ";
            } else if (compareSign.equals("\u2260")) {
               whereStr = whereStr + "(" + formName + "." + ocolumnName + "<>?) and ";
            }

            // A parameter is added only when a clause was appended, so an unknown sign adds
            // neither a clause nor a placeholder value.
            if (whereStr.length() > lengthBefore) {
               // "%" binds the value as text wrapped in wildcards: "12" becomes "%12%" and matches
               // any value containing 12.
               params.addElement(compareSign.equals("%") ? new String[]{"varchar", "%" + userValue + "%"} : new String[]{columnType, userValue});
            }
         }
      }

      if (whereStr.length() >= 4) {
         whereStr = whereStr.substring(0, whereStr.length() - 4);
      } else {
         whereStr = "";
      }

      if (whereStr.length() == 0) {
         return matrixValues;
      } else {
         Statement statement = null;

         try {
            Vector nonID_Columns = gridColumns(showColumnbasis);
            String orderStr = " order by ";

            for(j = 0; j < nonID_Columns.size(); ++j) {
               String keyName = ((String[])nonID_Columns.get(j))[0];
               orderStr = orderStr + keyName + ",";
            }

            if (orderStr.endsWith(",")) {
               orderStr = orderStr.substring(0, orderStr.length() - 1);
            }

            // Uses select * with "limit 1", so each key is read from its position in the full
            // column list, element 3 plus 1, not from the key order.
            PreparedStatement preparedSQL = conn.prepareStatement("select * from " + formName + " where " + whereStr + orderStr + " limit 1");
            statement = preparedSQL;
            bindWhereValues(preparedSQL, params);
            ResultSet result1 = preparedSQL.executeQuery();
            if (result1.next()) {
               for(j = 0; j < nonID_Columns.size(); ++j) {
                  String coldatatype = ((String[])nonID_Columns.get(j))[1];
                  int len = Integer.valueOf(((String[])nonID_Columns.get(j))[2]);
                  int wtxt_index = Integer.valueOf(((String[])nonID_Columns.get(j))[3]);
                  String cellValue = "";
                  if (coldatatype.contains("float")) {
                     cellValue = DbUtil.formatAmount(result1.getDouble(wtxt_index + 1), len);
                  } else if (coldatatype.contains("num")) {
                     cellValue = DbUtil.formatAmount(result1.getDouble(wtxt_index + 1), len);
                  } else if (coldatatype.contains("int")) {
                     cellValue = "" + result1.getInt(wtxt_index + 1);
                  } else {
                     cellValue = result1.getString(wtxt_index + 1);
                  }

                  matrixValues.addElement(cellValue);
               }
            }

            result1.close();
         } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
         } finally {
            try {
               statement.close();
            } catch (Exception e) {
            }

         }

         return matrixValues;
      }
   }

   /**
    * Returns one value per key column from row rcdIndex of matrixValues, taken from the String[]
    * slot given by element 4. matrixValues must hold String[] rows laid out like the displayed
    * table, and rcdIndex must be in range. When matrixValues is empty, each value is "".
    */
   public static Vector rowValuesAt(Vector allColumn, Vector matrixValues, int rcdIndex) {
      Vector showColumnbasis = gridColumns(allColumn);
      Vector matrixRowValues = new Vector();

      int indexID;
      for(indexID = 0; indexID < showColumnbasis.size(); ++indexID) {
         matrixRowValues.addElement("");
      }

      if (matrixValues.size() > 0) {
         for(indexID = 0; indexID < showColumnbasis.size(); ++indexID) {
            int tableColumn = Integer.valueOf(((String[])showColumnbasis.get(indexID))[4]);
            matrixRowValues.set(indexID, ((String[])matrixValues.get(rcdIndex))[tableColumn]);
         }

         return matrixRowValues;
      } else {
         return matrixRowValues;
      }
   }

   /**
    * Reads the key values of one SWT table row; an index outside the table gives an empty string
    * for each key column.
    */
   public static Vector tableRowValues(Vector allColumn, Table matrixTable, int rcdIndex) {
      Vector matrixRowValues = new Vector();
      Vector showColumnbasis = gridColumns(allColumn);

      for(int i = 0; i < showColumnbasis.size(); ++i) {
         if (rcdIndex >= 0 && rcdIndex < matrixTable.getItemCount()) {
            int isRcdID = Integer.valueOf(((String[])showColumnbasis.get(i))[4]);
            matrixRowValues.addElement(matrixTable.getItems()[rcdIndex].getText(isRcdID));
         } else {
            matrixRowValues.addElement("");
         }
      }

      return matrixRowValues;
   }

   /**
    * True when every key value of the table row equals the matching entry of matrixRowValues. A
    * null vector, or one whose size differs from the key count, gives false. rcdIndex must be a
    * valid row.
    */
   public static boolean rowMatchesTable(Vector allColumn, Vector matrixRowValues, Table matrixTable, int rcdIndex) {
      Vector showColumnbasis = gridColumns(allColumn);
      boolean flag = true;
      if (matrixRowValues != null && matrixRowValues.size() == showColumnbasis.size()) {
         for(int i = 0; i < showColumnbasis.size(); ++i) {
            int indexID = Integer.valueOf(((String[])showColumnbasis.get(i))[4]);
            if (!matrixTable.getItems()[rcdIndex].getText(indexID).equals(matrixRowValues.get(i))) {
               flag = false;
               break;
            }
         }

         return flag;
      } else {
         flag = false;
         return flag;
      }
   }

   /**
    * Returns one {name, type, scale, description position, table column} array per key column, a
    * key column being one with non-empty element 7. The table column counts an extra slot for each
    * lookup column before it. With key columns at positions 0 and 2 and a lookup column at 1, the
    * second key gets position "2" and table column "3".
    */
   public static Vector gridColumns(Vector allColumns) {
      Vector showColumnbasis = new Vector();
      int tableCol = 0;

      for(int i = 0; i < allColumns.size(); ++i) {
         if (((String[])allColumns.get(i))[7].length() > 0) {
            showColumnbasis.addElement(new String[]{((String[])allColumns.get(i))[1], ((String[])allColumns.get(i))[3], ((String[])allColumns.get(i))[5], String.valueOf(i), String.valueOf(tableCol)});
         }

         // Counted for every column, key or not, so it tracks the displayed table's layout.
         ++tableCol;
         // a lookup column occupies an extra table column
         String fkInfo = ((String[])allColumns.get(i))[13];
         if (fkInfo.length() > 0) {
            ++tableCol;
         }
      }

      return showColumnbasis;
   }

   /**
    * Looks up one display value: the spec's first three comma-separated parts name the table, its
    * key column and the column to return, and keyValue is bound as a string. For example,
    * "d_cust,cust_id,cust_sname" queries cust_sname where cust_id matches. It returns "" for an
    * empty or shorter spec, and null when no row matches.
    */
   public static String lookupColumnValue(Connection conn, String fkInfo, String keyValue) {
      String value = "";
      if (fkInfo.length() == 0) {
         return "";
      } else {
         PreparedStatement statement = null;

         try {
            String[] losupItems = fkInfo.replace(",", "@").split("@");
            if (losupItems.length >= 3) {
               String formDistinct = losupItems[0];
               String keyColumn = losupItems[1];
               String column_captionName = losupItems[2];
               statement = conn.prepareStatement("select " + column_captionName + " from " + formDistinct + " where " + keyColumn + "=?");
               statement.setString(1, keyValue);
               ResultSet result1 = statement.executeQuery();
               if (result1.next()) {
                  value = result1.getString(1);
               } else {
                  // null, not "", marks a key that is missing from the lookup table, so callers
                  // can tell it apart from an empty spec.
                  value = null;
               }

               result1.close();
            }
         } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
         } finally {
            try {
               statement.close();
            } catch (Exception e) {
            }

         }

         return value;
      }
   }

   /**
    * Finds the column's position by name and reads column 2 of the table row at that position.
    * This fits a table laid out one row per field, with the value in the third column. It returns
    * "" when the name is not found or the position is past the last row.
    */
   public static String cellValueByName(Vector showColumnbasis, String columnName, Table matrixTable, int rcdIndex) {
      String value = "";
      int indexColumn = -1;

      for(int i = 0; i < showColumnbasis.size(); ++i) {
         if (((String[])showColumnbasis.get(i))[1].equals(columnName)) {
            indexColumn = i;
            break;
         }
      }

      if (indexColumn >= 0 && indexColumn < matrixTable.getItemCount()) {
         value = matrixTable.getItems()[indexColumn].getText(2);
      }

      return value;
   }

   /**
    * Checks the restricted fields defined for a form; only "d_xxxtalk" has any, namely row 5. A
    * restricted field that holds anything other than a numeric zero needs a confirmation and then
    * an authorized login. Without both, the method returns false. Forms with no restrictions
    * always return true.
    */
   public static boolean validateRestrictedFields(Shell parent, String formName, Vector showColumnbasis, Table matrixTable) {
      String formName2 = formName;
      Vector restrictedItems = new Vector();
      if (formName2.equals("d_xxxtalk")) {
         restrictedItems.addElement(new int[]{5});
      }

      Vector restrictedColumns = restrictedItems;
      if (restrictedItems.size() == 0) {
         return true;
      } else {
         boolean flagNormal = true;
         String captionName = "";
         String oldRecordValue = "";

         for(int i = 0; i < ((int[])restrictedColumns.get(0)).length; ++i) {
            int col = ((int[])restrictedColumns.get(0))[i];
            // Blank fields are skipped; a value is read from column 2 and its caption from column
            // 1 of the table row.
            if (matrixTable.getItems()[col].getText(2).trim().length() > 0) {
               captionName = matrixTable.getItems()[col].getText(1);
               oldRecordValue = matrixTable.getItems()[col].getText(2);
               String coldatatype = ((String[])showColumnbasis.get(col))[3];
               // An int or num value of zero, or a float of zero, counts as unrestricted; any
               // other type with text is treated as already holding data.
               if (coldatatype.contains("int")) {
                  if (Integer.valueOf(oldRecordValue) != 0) {
                     flagNormal = false;
                  }
               } else if (coldatatype.contains("num")) {
                  if (Double.valueOf(oldRecordValue) != 0.0D) {
                     flagNormal = false;
                  }
               } else if (!coldatatype.contains("float") || Double.valueOf(oldRecordValue) != 0.0D) {
                  flagNormal = false;
               }

               if (!flagNormal) {
                  break;
               }
            }
         }

         if (!flagNormal) {
            MessageBox mbox = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            mbox.setText("");
            mbox.setMessage("\u9650\u5236\u7de8\u8f2f\u6b04\u4f4d\n\n\u6b04\u4f4d\u540d\u7a31 : " + captionName + "\n\n\u5df2\u6709\u8cc7\u6599 : " + oldRecordValue + "\n\n\u662f\u5426\u78ba\u8a8d\u8981\u4fee\u6539?");
            int option = mbox.open();
            // After the confirmation, the login dialog runs on a new thread and the result depends
            // on whether an authorized user is set when the check below runs.
            if (option == 64) {
               Thread thread = new Thread(new LoginDialog(parent, true));
               thread.start();
               if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
                  flagNormal = true;
               }
            }
         }

         return flagNormal;
      }
   }

   /**
    * Builds the column descriptions used across this class, one 17-element array per column of
    * formName. Names, types, precision and scale come from JDBC metadata, and primary keys fill
    * element 7. Every other element is parsed from caption[column]: markers pull out pieces of
    * text, and parenthesized flags set single-letter values. caption must have an entry for every
    * column; errors are printed and the columns built so far are returned.
    */
   public static Vector readTableColumns(Connection conn, String formName, String[] caption) {
      Vector columnMessages = new Vector();

      try {
         DatabaseMetaData meta = conn.getMetaData();
         ResultSet kcolumns = meta.getPrimaryKeys((String)null, (String)null, formName);
         // Each key name is wrapped in "@", for example "@@id@@no@", so the test at the end
         // matches whole names only: "@id@" matches but "@i@" does not.
         String keyStr = "@";

         while(kcolumns.next()) {
            String pkcolumnName = kcolumns.getString("COLUMN_NAME");
            keyStr = keyStr + "@" + pkcolumnName + "@";
         }

         kcolumns.close();
         // Reads no data; the query is run only to get the result-set metadata for the column
         // list.
         String squery = "SELECT * FROM " + formName + " limit 1";
         Statement statement = conn.createStatement();
         ResultSet result1 = statement.executeQuery(squery);
         ResultSetMetaData metadata = result1.getMetaData();
         int columnCount = metadata.getColumnCount();
         result1.close();

         for(int column = 0; column < columnCount; ++column) {
            String colName = metadata.getColumnName(column + 1);
            String caption2 = "";
            String losupInfo = "";
            String frameID = "";
            String slash = "";
            String orderKey = "";
            String dollarInfo = "";
            String win64Share = "";
            String[] credits;
            // Each marker pair encloses a value: splitting on the marker makes the text between
            // the first two occurrences piece 1. For
            // "X%(u)#cust_id#*d_cust,cust_id,cust_sname,Y*", '#' gives "cust_id" and '*' gives
            // "d_cust,cust_id,cust_sname,Y". Any "@" already in the caption would also split.
            if (caption[column].contains("|") && (credits = caption[column].replace("|", "@").split("@")).length >= 2) {
               losupInfo = credits[1];
            }

            if (caption[column].contains("^") && (credits = caption[column].replace("^", "@").split("@")).length >= 2) {
               slash = credits[1];
            }

            if (caption[column].contains("#") && (credits = caption[column].replace("#", "@").split("@")).length >= 2) {
               frameID = credits[1];
            }

            // The caption shown to users is the text before the first '%'.
            if (caption[column].contains("%") && (credits = caption[column].replace("%", "@").split("@")).length >= 1) {
               caption2 = credits[0];
            }

            if (caption[column].contains("*") && (credits = caption[column].replace("*", "@").split("@")).length >= 2) {
               orderKey = credits[1];
            }

            if (caption[column].contains("$") && (credits = caption[column].replace("$", "@").split("@")).length >= 2) {
               dollarInfo = credits[1];
            }

            if (caption[column].contains("!") && (credits = caption[column].replace("!", "@").split("@")).length >= 2) {
               win64Share = credits[1];
            }

            String dataType = metadata.getColumnTypeName(column + 1);
            int precision = metadata.getPrecision(column + 1);
            int wtxt_index = metadata.getScale(column + 1);
            int idxNewScale = wtxt_index;
            // Every character type is normalized to "varchar", which the type tests elsewhere
            // treat as text.
            if (dataType.indexOf("char") >= 0) {
               dataType = "varchar";
            }

            String formatType = "";
            // Only the first format flag found in this order is kept.
            if (caption[column].contains("(u)")) {
               formatType = "u";
            } else if (caption[column].contains("(l)")) {
               formatType = "l";
            } else if (caption[column].contains("(i)")) {
               formatType = "i";
            } else if (caption[column].contains("(d)")) {
               formatType = "d";
            } else if (caption[column].contains("(I)")) {
               formatType = "I";
            } else if (caption[column].contains("(D)")) {
               formatType = "D";
            } else if (caption[column].contains("(s)")) {
               formatType = "s";
            } else if (caption[column].contains("(t)")) {
               formatType = "t";
            } else if (caption[column].contains("(T)")) {
               formatType = "T";
            } else if (caption[column].contains("(c)")) {
               formatType = "c";
            }

            String noshow = "";
            String readonly = "";
            String threediff = "";
            String newValue = "";
            if (caption[column].contains("(r)")) {
               noshow = "y";
            }

            if (caption[column].contains("(x)")) {
               readonly = "x";
            }

            if (caption[column].contains("(m)")) {
               threediff = "y";
            }

            if (caption[column].contains("(p)")) {
               newValue = "y";
            }

            // a digit in parentheses overrides the scale of decimal columns
            if (dataType.contains("float") || dataType.contains("num")) {
               if (caption[column].contains("(0)")) {
                  idxNewScale = 0;
               } else if (caption[column].contains("(1)")) {
                  idxNewScale = 1;
               } else if (caption[column].contains("(2)")) {
                  idxNewScale = 2;
               } else if (caption[column].contains("(3)")) {
                  idxNewScale = 3;
               } else if (caption[column].contains("(4)")) {
                  idxNewScale = 4;
               } else if (caption[column].contains("(5)")) {
                  idxNewScale = 5;
               } else if (caption[column].contains("(6)")) {
                  idxNewScale = 6;
               }
            }

            // Layout: 0 from '#', 1 name, 2 caption, 3 type, 4 precision, 5 scale, 6 format flag,
            // 7 key name or empty, 8 (r), 9 (x), 10 (m), 11 from '|', 12 from '^', 13 from '*', 14
            // from '$', 15 (p), 16 from '!'.
            columnMessages.addElement(new String[]{frameID, colName, caption2, dataType, precision + "", idxNewScale == 0 ? "0" : String.valueOf(idxNewScale), formatType, keyStr.contains("@" + colName + "@") ? colName : "", noshow, readonly, threediff, losupInfo, slash, orderKey, dollarInfo, newValue, win64Share});
         }
      } catch (Exception e) {
         System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + formName + " " + e);
      }

      return columnMessages;
   }

   /**
    * Checks a value against a rule chosen by the column name and shows an error box when it fails.
    * Names with no rule always pass. An empty value passes unless emptyInvalid is set.
    */
   public static boolean validateField(Shell shell, String columnName, String fieldValue, boolean mismatchValue, boolean emptyInvalid) {
      if (fieldValue.length() == 0) {
         return emptyInvalid ? false : true;
      } else {
         boolean flagOK = true;
         MessageBox msgbox;
         // "tran_time" and "void_time" skip the per-name chain and get the date-time check in the
         // final else.
         if (columnName.equals("uid")) {
            if (!DbUtil.isValidUniformNumber(fieldValue)) {
               msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
               msgbox.setText("\u63d0\u793a\u8a0a\u606f");
               msgbox.setMessage("\u7d71\u4e00\u7de8\u865f " + fieldValue + " \u6aa2\u6838\u78bc\u932f\u8aa4!!\n");
               msgbox.open();
               flagOK = false;
            }
         } else if (!columnName.equals("tran_time") && !columnName.equals("void_time")) {
            if (columnName.equals("month")) {
               if (!DbUtil.isValidYearMonth(fieldValue)) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u6708\u4efd " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("account_month")) {
               if (!DbUtil.isValidYearMonth(fieldValue)) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u5e33\u6b3e\u6708\u4efd " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("date")) {
               if (!DbUtil.isValidDate(fieldValue)) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u65e5\u671f " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("date_tw")) {
               if (!DbUtil.isValidDate(fieldValue)) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u65e5\u671f " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("time_short")) {
               // Seconds are appended, so "08:30" is checked as "08:30:00" against the full time
               // format.
               if (!DbUtil.isValidTime(fieldValue + ":00")) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u6642\u9593 " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("time")) {
               if (!DbUtil.isValidTime(fieldValue)) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u65e5\u671f " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("station_id")) {
               if (!DbUtil.isKnownStation(fieldValue)) {
                  msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  msgbox.setText("\u63d0\u793a\u8a0a\u606f");
                  msgbox.setMessage("\u516c\u53f8\u4ee3\u78bc " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
                  msgbox.open();
                  flagOK = false;
               }
            } else if (columnName.equals("invoice") && !DbUtil.isValidIdNumber(fieldValue)) {
               msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
               msgbox.setText("\u63d0\u793a\u8a0a\u606f");
               msgbox.setMessage("\u767c\u7968\u865f\u78bc " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
               msgbox.open();
               flagOK = false;
            }
         } else if (!DbUtil.isValidDateTime(fieldValue)) {
            msgbox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msgbox.setText("\u63d0\u793a\u8a0a\u606f");
            msgbox.setMessage("\u65e5\u671f\u6642\u9593 " + fieldValue + " \u6aa2\u67e5\u932f\u8aa4!!\n");
            msgbox.open();
            flagOK = false;
         }

         return flagOK;
      }
   }

   /**
    * Returns caption specifications in the marker format that readTableColumns parses, one per
    * column and in column order, for two known tables; any other name gives null.
    */
   public static String[] getColumnSpecs(String formName) {
      // A '|'-delimited list that ends up in element 11 of the tax column.
      String memoStr = "| ,\u514d\u7a05,\u96f6\u7a05\u7387,\u61c9\u7a05\u5167\u542b,\u61c9\u7a05\u5916\u52a0,\u4e0d\u958b\u767c\u7968|";
      if (formName.equals("d_order")) {
         return new String[]{"\u8a02\u55ae\u7de8\u865f%(x)(r)(m)", "\u516c\u53f8\u4ee3\u78bc%(u)(r)(m)(x)#station#", "\u8a02\u55ae\u65e5\u671f%(r)(c)(m)#date#", "\u5ba2\u6236\u7de8\u865f%(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,\u5ba2\u6236\u7c21\u7a31*", "\u5ba2\u6236\u8a02\u55ae\u7de8\u865f%(r)(m)", "\u4ea4\u6613\u5e63\u5225%(r)#currency_id#", "\u7a05\u5225%" + memoStr, "\u7e3d\u91d1\u984d%(x)(d)", "\u5efa\u6a94\u54e1\u5de5%(x)#employee_name#", "\u4f5c\u5ee2\u6642\u9593%(x)#date_time#"};
      } else if (formName.equals("d_order_detl")) {
         return new String[]{"\u8a02\u55ae\u7de8\u865f%(x)", "\u5e8f\u865f%(x)", "\u5ba2\u6236\u7522\u54c1\u7de8\u865f%(u)#prd_cust_id#", "\u6578\u91cf%(i)", "\u55ae\u50f9%(d)", "\u91d1\u984d%(x)(d)", "\u9810\u4ea4\u65e5\u671f%#date#", "\u8a02\u55ae\u88fd\u4ee4%", "\u901a\u77e5\u55ae\u865f%(i)", "Item%(i)", "\u5099\u8a3b-\u901a\u77e5\u55ae%", "\u5099\u8a3b-\u54c1\u7ba1/\u5305\u88dd%", "\u5099\u8a3b-\u51fa\u8ca8%", "\u5099\u8a3b-\u92b7\u8ca8\u55ae%", "\u5df2\u4ea4\u6578\u91cf%(i)(x)"};
      } else {
         return null;
      }
   }

   /**
    * Fixed column positions for "d_order"; null for every other table.
    */
   public static int[] getKeyColumnIndexes(String formName) {
      if (formName.equals("d_order")) {
         return new int[]{0, 2, 3, 4, 5, 7, 9};
      } else {
         return null;
      }
   }

   /**
    * Each formula is {target, operand column, operator, second operand}; unknown forms get an
    * empty Vector.
    */
   public static Vector getCalcFormulas(String formName) {
      Vector formulaColumns = new Vector();
      if (formName.equals("d_order_detl")) {
         // Row formula for order details: column 4 = column 2 * column 3, for example 3 * 12.5 =
         // 37.5.
         formulaColumns.addElement(new String[]{"4", "2", "*", "3"});
      } else if (formName.equals("d_xxxx")) {
         // The second operand lists several fields separated by "|", which recalculateAmounts adds
         // together before subtracting, so field 7 = field 5 - (6 + 7 + 8).
         formulaColumns.addElement(new String[]{"7", "5", "-", "6|7|8"});
      }

      return formulaColumns;
   }

   /**
    * Maps a matrix column index back to a column description and returns that description's scale
    * from element 5. The offset is the position of "seq", less the number of lookup columns before
    * rowIndex. A result below zero returns 0.
    */
   public static int findScaleForRow(Vector showColumnbasis, int rowIndex) {
      int indexStartSeq = RecordDao.indexOfColumn(showColumnbasis, "seq");
      int appliedCount = 0;

      // lookup columns take an extra matrix column, so they are discounted
      for(int i = 0; i < rowIndex; ++i) {
         String columnName2 = ((String[])showColumnbasis.get(i))[13];
         if (columnName2.length() > 0) {
            ++appliedCount;
         }
      }

      // Example: with "seq" at position 1 and one lookup column among the first four, rowIndex 4
      // maps to 4 + 1 - 1 = 4.
      int mrowNumber = rowIndex + indexStartSeq - appliedCount;
      return mrowNumber < 0 ? 0 : Integer.valueOf(((String[])showColumnbasis.get(mrowNumber))[5]);
   }

   /**
    * Reads the scale of one column description; a non-numeric element 5 throws
    * NumberFormatException.
    */
   public static int getColumnScale(Vector showColumnbasis, int columnIndex) {
      return Integer.valueOf(((String[])showColumnbasis.get(columnIndex))[5]);
   }

   /**
    * Recomputes the detail rows' formula columns, sums one detail column into a header field, then
    * applies the header form's formulas. A tax formula (operand starting "taxname_id") sets a
    * rounded tax or zero, depending on the tax field. Other formulas combine header fields. Empty
    * fields count as 0, and every result is written back formatted to its target column's scale.
    * Nothing happens when either text grid is null.
    */
   public static void recalculateAmounts(String headerFormName, String formName, Vector showColumnbasis, Vector allColumn, Text[][] settingText, Text[][] matrixText) {
      if (settingText != null && matrixText != null) {
         Vector formulaColumns = getCalcFormulas(formName);
         String formName2 = formName;
         int[] matrixSumCols = new int[]{-1, -1};
         if (formName2.equals("d_order_detl")) {
            matrixSumCols = new int[]{4, 7};
         }

         // [0] matrix column to sum up, [1] header field receiving the sum
         int[] columnNumas = matrixSumCols;
         formName2 = formName;
         // Low and high price columns are set only for "d_xxxxxxxx"; for every other form the
         // range step is skipped.
         int[] priceRangeCols = new int[]{-1, -1};
         if (formName2.equals("d_xxxxxxxx")) {
            priceRangeCols = new int[]{6, 7};
         }

         int[] priceRangeCols2 = priceRangeCols;
         double total = 0.0D;
         // Scale of the header field that receives the total, so the running sum is rounded the
         // same way as the value shown.
         int columnNumNewScale = columnNumas[1] >= 0 ? getColumnScale(showColumnbasis, columnNumas[1]) : 0;

         for(int f = 0; f < formulaColumns.size(); ++f) {
            String[] formulaValues = (String[])formulaColumns.get(f);
            int column1 = Integer.valueOf(formulaValues[0]);
            int column2 = Integer.valueOf(formulaValues[1]);
            String formulaSymbol = formulaValues[2];
            int column3 = Integer.valueOf(formulaValues[3]);
            // Row-formula scales come from allColumn through findScaleForRow, while header scales
            // below come straight from showColumnbasis.
            int newScale = findScaleForRow(allColumn, column1);
            int scale2 = findScaleForRow(allColumn, column2);
            int scale3 = findScaleForRow(allColumn, column3);

            for(int indx = 0; indx < matrixText.length; ++indx) {
               if (priceRangeCols2[0] >= 0 && priceRangeCols2[1] >= 0) {
                  double lowValue = 0.0D;
                  double highValue = 0.0D;
                  String lowText = matrixText[indx][priceRangeCols2[0]].getText();
                  String highText = matrixText[indx][priceRangeCols2[1]].getText();
                  if (lowText.length() > 0) {
                     lowValue = DbUtil.roundTo(Double.valueOf(lowText), scale2);
                  }

                  if (highText.length() > 0) {
                     highValue = DbUtil.roundTo(Double.valueOf(highText), scale3);
                  }

                  // When the low price is empty or zero and a high price is set, the low field is
                  // filled with "0.0".
                  if (lowValue == 0.0D && highValue > 0.0D) {
                     matrixText[indx][priceRangeCols2[0]].setText(String.valueOf(lowValue));
                  }
               }

               double sourceValue = 0.0D;
               double operand1 = 0.0D;
               double operand2 = 0.0D;
               String varQty = matrixText[indx][column2].getText();
               String varValue = matrixText[indx][column3].getText();
               if (varQty.length() > 0) {
                  operand1 = DbUtil.roundTo(Double.valueOf(varQty), scale2);
               }

               if (varValue.length() > 0) {
                  operand2 = DbUtil.roundTo(Double.valueOf(varValue), scale3);
               }

               if (formulaSymbol.equals("+")) {
                  sourceValue = DbUtil.addPrecise(operand1, operand2, newScale);
               } else if (formulaSymbol.equals("-")) {
                  sourceValue = DbUtil.subtractPrecise(operand1, operand2, newScale);
               } else if (formulaSymbol.equals("*")) {
                  sourceValue = DbUtil.multiplyPrecise(operand1, operand2, newScale);
               } else if (formulaSymbol.equals("/")) {
                  sourceValue = DbUtil.dividePrecise(operand1, operand2, newScale);
               }

               // The result is written before the sum step reads column 4, so the total includes
               // the freshly computed amount for d_order_detl.
               matrixText[indx][column1].setText("" + DbUtil.formatAmount(sourceValue, newScale));
               // Column 0 can never be summed, because the test is > 0 rather than >= 0.
               if (columnNumas[0] > 0) {
                  String varColume = matrixText[indx][columnNumas[0]].getText();
                  if (varColume.length() > 0) {
                     total = DbUtil.addPrecise(total, Double.valueOf(varColume), columnNumNewScale);
                  }
               }
            }
         }

         // Written after all rows are processed; d_order_detl sends the sum of column 4 to header
         // field 7.
         if (columnNumas[1] > 0) {
            settingText[columnNumas[1]][2].setText("" + DbUtil.formatAmount(total, columnNumNewScale));
         }

         double taxRate = DatabaseManager.config.getTaxRate();
         Vector taxNameFormulas = getCalcFormulas(headerFormName);

         for(int indx2 = 0; indx2 < taxNameFormulas.size(); ++indx2) {
            String[] formula = (String[])taxNameFormulas.get(indx2);
            if (formula[3].startsWith("taxname_id")) {
               // The digits after "taxname_id" give the header field holding the tax type.
               String taxIndex = settingText[Integer.valueOf(formula[3].replace("taxname_id", ""))][2].getText();
               int column1 = Integer.valueOf(formula[0]);
               int column2 = Integer.valueOf(formula[1]);
               double baseValue = 0.0D;
               double taxValue = 0.0D;
               int column1NewScale = getColumnScale(showColumnbasis, column1);
               int column2NewScale = getColumnScale(showColumnbasis, column2);
               String varTotal_decimal2 = settingText[column2][2].getText();
               if (varTotal_decimal2.length() > 0) {
                  baseValue = DbUtil.roundTo(Double.valueOf(varTotal_decimal2), column2NewScale);
               }

               // tax is only charged when it is added on top of the amount
               if (taxIndex.contains("\u5916\u52a0")) {
                  // The product is rounded to a whole number: a base of 1000 at rate 0.05 gives
                  // 50.
                  taxValue = (double)Math.round(DbUtil.multiplyPrecise(baseValue, taxRate, column1NewScale));
               }

               // When no tax applies, the field is explicitly set to zero, which clears a tax
               // shown earlier.
               settingText[column1][2].setText(DbUtil.formatAmount(taxValue, column1NewScale));
            } else {
               int column1 = Integer.valueOf(formula[0]);
               int column2 = Integer.valueOf(formula[1]);
               String formulaSymbol = formula[2];
               double result = 0.0D;
               double operand1 = 0.0D;
               double operand2 = 0.0D;
               int column1NewScale = getColumnScale(showColumnbasis, column1);
               int column2NewScale = getColumnScale(showColumnbasis, column2);
               // Operand 1 is the field named by formula[1], rounded to that field's scale.
               String varValue = settingText[column2][2].getText();
               if (varValue.length() > 0) {
                  operand1 = DbUtil.roundTo(Double.valueOf(varValue), column2NewScale);
               }

               // the second operand may be a sum of several fields separated by "|"
               Vector operandColumns = new Vector();
               if (formula[3].contains("|")) {
                  String[] columnIndexes = formula[3].replace("|", "@").split("@");
                  int[] columns = new int[columnIndexes.length];

                  for(int k = 0; k < columns.length; ++k) {
                     columns[k] = Integer.valueOf(columnIndexes[k]);
                  }

                  operandColumns.addElement(columns);
               } else {
                  operandColumns.addElement(new int[]{Integer.valueOf(formula[3])});
               }

               // Each listed field is rounded to its own scale before being added into operand 2.
               if (operandColumns.size() > 0) {
                  for(int k = 0; k < ((int[])operandColumns.get(0)).length; ++k) {
                     String operandText = settingText[((int[])operandColumns.get(0))[k]][2].getText();
                     int operandScale = getColumnScale(showColumnbasis, ((int[])operandColumns.get(0))[k]);
                     if (operandText.length() > 0) {
                        operand2 += DbUtil.roundTo(Double.valueOf(operandText), operandScale);
                     }
                  }
               }

               if (formulaSymbol.equals("+")) {
                  result = DbUtil.addPrecise(operand1, operand2, column1NewScale);
               } else if (formulaSymbol.equals("-")) {
                  result = DbUtil.subtractPrecise(operand1, operand2, column1NewScale);
               } else if (formulaSymbol.equals("*")) {
                  result = DbUtil.multiplyPrecise(operand1, operand2, column1NewScale);
               } else if (formulaSymbol.equals("/")) {
                  result = DbUtil.dividePrecise(operand1, operand2, column1NewScale);
               }

               // The result is formatted to the target field's scale, for example 37.5 at scale 2
               // is written in two-decimal form.
               settingText[column1][2].setText(DbUtil.formatAmount(result, column1NewScale));
            }
         }
      }
   }
}
