/*
 * Copies rows between a database table and .xls workbooks, driven by SWT dialogs. On export,
 * exportExcel picks a file name, and runExportWithProgress shows a modal progress shell while a
 * RefreshThread gets the connection, the columns, the Table and the file name; the static finished
 * flag is what it returns. buildExportRows turns the query results into String[] rows tagged with
 * their cell kind, and writeWorkbook decodes those tags into typed cells. On import, readWorkbook
 * loads the first sheet as strings with duplicate keys dropped, and importExcel batches inserts
 * for rows whose key is not yet in the table. tdcolumns holds one String[] descriptor per column:
 * 1 is the name, 2 the header text, 3 the type, 4 the maximum length, 5 the scale, a non-empty 7
 * marks a key, and a non-empty 13 adds an extra display column.
 */
package app.common;

import app.editor.DbUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public final class ExcelTransfer
{

	/**
	 * Reset to false at the start of each export and returned when the progress shell closes, so
	 * it carries the export thread's result back to exportExcel.
	 */
	static boolean finished = false;

	public static void exportExcel(Shell parentShell, Connection conn, String tablename, Vector tdcolumns, Table table)
	{
		// The sample name depends on the table, and it becomes the base of the output file name.
		String item = "Excel檔範例";

		if (tablename.equals("d_exchange_month"))
			item = "每月匯率範例";
		else if (tablename.equals("d_exchange_paragraph"))
			item = "每旬匯率範例";

		String filename = DatabaseManager.config.documentsDir + item + ".xls";

		int index = 0;

		// An existing file is deleted so its name can be reused. If deletion fails, the names
		// item(0).xls up to item(99).xls are tried in turn. For example, an undeletable item.xls
		// that has no item(0).xls ends the loop with item(0).xls. After index reaches 100 the loop
		// stops and keeps the last name.
		while (index <= 99 && new File(filename).getAbsoluteFile().exists())
		{
			if (new File(filename).delete())
				break;
			else
			{
				filename = DatabaseManager.config.documentsDir + item + "(" + index + ").xls";
				index++;
			}
		}

		if (runExportWithProgress(parentShell, filename, conn, tablename, tdcolumns, table))
		{
			try
			{
				String execName = filename;

				// The file is opened by name: gnumeric on Linux, and cmd /c with the path in
				// quotes elsewhere, so the shell's file association picks the program.
				if (DbUtil.getOsName().contains("linux"))
				{
					Runtime rt = Runtime.getRuntime();
					Process p = rt.exec("gnumeric " + execName);
					return;
				}

				Runtime rt = Runtime.getRuntime();
				Process p = rt.exec("cmd /c \"" + execName + '"');
			} catch (Exception e)
			{
				// Errors are logged to stderr with the class and method name. The export itself
				// has already finished by this point.
				System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
			}
		}
	}


	/**
	 * Disables the parent shell, shows a 500x60 bordered progress shell and pumps SWT events until
	 * that shell is disposed. It then re-enables the parent and returns finished. Any exception is
	 * swallowed, so the parent is re-enabled in every case.
	 */
	private static boolean runExportWithProgress(Shell parentShell, String filename, Connection conn, String tablename, Vector tdcolumns,
			Table table)
	{
		finished = false;

		parentShell.setEnabled(false);

		try
		{
			Display display = Display.getDefault();

			Shell pshell = new Shell(parentShell, SWT.BORDER);

			Monitor primary = display.getMonitors()[0];

			pshell.setSize(500, 60);

			Rectangle bounds = primary.getBounds();

			// Centers on the first monitor. For a 1920x1080 monitor at 0,0 this gives x = 710 and
			// y = 510. Math.max pins the shell to the monitor's corner when the monitor is smaller
			// than the shell.
			int x = bounds.x + Math.max(0, (bounds.width - 500) / 2);

			int y = bounds.y + Math.max(0, (bounds.height - 60) / 2);

			pshell.setBounds(x, y, 500, 60);

			pshell.setBackground(new Color(display, new RGB(64, 128, 128)));

			pshell.addPaintListener(new BorderPainter3(pshell, display));

			ProgressBar progressBar = new ProgressBar(pshell, SWT.HORIZONTAL);

			progressBar.setMinimum(0);

			progressBar.setMaximum(100);

			progressBar.setSelection(0);

			int width = 500;

			// A 6 pixel margin leaves the bar 488 wide and 48 high inside the 500x60 shell.
			progressBar.setBounds(6, 6, width - 12, 48);

			progressBar.addPaintListener(new ProgressTextOverlayPainter(filename, progressBar, display));

			// The worker starts before the shell opens, and this thread then stays in the event
			// loop below.
			new RefreshThread(display, progressBar, pshell, conn, tablename, tdcolumns, table, filename).start();

			pshell.setActive();

			pshell.open();

			// This loop blocks until the progress shell is disposed, so the export is modal.
			while (!pshell.isDisposed())
			{
				if (!display.readAndDispatch())
					display.sleep();
			}

		} catch (Exception e)
		{
		}

		parentShell.setEnabled(true);

		return finished;
	}

	/**
	 * Returns a Vector of String[]: the header row, one tagged row per record, and a final row of
	 * type labels. When table is non-null, the query is limited to the keys of that table's rows.
	 * The progress bar moves from 0 to 100 as records are read.
	 */
	public static Vector buildExportRows(Connection conn, String tablename, Vector tdcolumns, Table table, ProgressBar progressBar)
	{
		Vector pkey = new Vector();

		int showindex = 0;

		// Each key entry holds name, type, scale, tdcolumns index and display column index. The
		// display index skips one extra slot after any column with a non-empty field 13. For
		// example, if column 0 has field 13 set, a key at column 1 is read from Table column 2.
		for (int index = 0; index < tdcolumns.size(); index++)
		{
			if (((String[]) tdcolumns.elementAt(index))[7].length() > 0)
			{
				pkey.addElement(new String[] { ((String[]) tdcolumns.elementAt(index))[1], ((String[]) tdcolumns.elementAt(index))[3],
						((String[]) tdcolumns.elementAt(index))[5], String.valueOf(index), String.valueOf(showindex) });
			}
			showindex++;

			if (((String[]) tdcolumns.elementAt(index))[13].length() > 0)
				showindex++;
		}

		String conditions = "";

		// Builds an OR of key-equality groups from at most the first five Table items, with single
		// quotes doubled. For example, keys id and kind give where ((id='7' and kind='A') or
		// (id='9' and kind='B')).
		if (table != null)
		{
			String where = " where (";

			int i = 0;

			for (int rows = 0; rows < table.getItemCount(); rows++)
			{
				if (rows < 5)
				{
					String pk = "(";

					for (i = 0; i < pkey.size(); i++)
					{
						int col = Integer.valueOf(((String[]) pkey.elementAt(i))[4]);

						pk += ((String[]) pkey.elementAt(i))[0] + "='" + table.getItems()[rows].getText(col).replace("'", "''") + "' and ";
					}

					// Cuts the trailing "and " (4 characters) before closing the group.
					pk = pk.substring(0, pk.length() - 4) + ")";

					where += pk + " or ";
				}
			}

			where = where.substring(0, where.length() - 3) + ")";

			conditions = where;
		}

		Vector selectedExcelRows = new Vector();

		// The header row comes from descriptor field 2, one cell per column.
		String[] rowsdata = new String[tdcolumns.size()];

		for (int j = 0; j < tdcolumns.size(); j++)
			rowsdata[j] = ((String[]) tdcolumns.elementAt(j))[2];

		selectedExcelRows.addElement(rowsdata);

		Statement stmt = null;

		try
		{
			stmt = conn.createStatement();

			//讀取所有行數
			String sql = "SELECT count(*) FROM " + tablename + conditions;

			// The count is used only to scale the progress bar.
			ResultSet rs = stmt.executeQuery(sql);

			int rows = 0;

			if (rs.next())
				rows = rs.getInt(1);

			rs.close();

			// Rows are ordered by the key columns, each qualified with the table name.
			String orderby = " order by ";

			for (int index = 0; index < pkey.size(); index++)
			{
				String columnName = ((String[]) pkey.elementAt(index))[0];

				orderby += tablename + "." + columnName + ",";
			}

			if (orderby.endsWith(","))
				orderby = orderby.substring(0, orderby.length() - 1);

			//讀取所有記錄資料
			sql = "SELECT *  FROM " + tablename + conditions + orderby;

			rs = stmt.executeQuery(sql);

			int currentRow = 0;

			// Progress is currentRow*100/rows, so record 50 of 200 gives 25. The rows > 0 check
			// keeps the division away from zero.
			while (rs.next())
			{
				if (rows > 0)
				{
					currentRow++;
					progressBar.setSelection(currentRow * 100 / rows);
				}

				// Values are read by position index+1, so tdcolumns must list columns in the same
				// order as SELECT *.
				String[] data = new String[tdcolumns.size()];

				for (int index = 0; index < tdcolumns.size(); index++)
				{
					String[] column = (String[]) tdcolumns.elementAt(index);

					int xsize = 0;

					if (column[5].length() > 0)
						xsize = Integer.valueOf(column[5]);

					if (column[3].contains("num") || column[3].contains("float"))
					{
						double value = rs.getDouble(index + 1);

						// Encodes as typed@@@scale@@@text. writeWorkbook reads the third part with
						// Double.valueOf, so the formatted text must parse as a plain number.
						data[index] = "typed@@@" + xsize + "@@@" + DbUtil.formatAmount(Double.valueOf(value), xsize);
					}
					else if (column[3].contains("int"))
					{
						data[index] = "typei@@@" + rs.getInt(index + 1);
					}
					else
						data[index] = "types@@@" + rs.getString(index + 1);
				}

				selectedExcelRows.addElement(data);
			}

			rs.close();

			// A trailing row labels each column as text, numeric or integer.
			String[] type = new String[tdcolumns.size()];

			for (int i = 0; i < tdcolumns.size(); i++)
			{
				String str = "(文字)";

				String xtype = ((String[]) tdcolumns.elementAt(i))[3];

				if (xtype.contains("num") || xtype.contains("float"))
					str = "(數值)";
				else if (xtype.contains("int"))
					str = "(整數)";

				type[i] = str;
			}

			selectedExcelRows.addElement(type);

		} catch (Exception e)
		{
			// On failure the rows gathered so far are still returned.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);

		} finally
		{
			try
			{
				stmt.close();
			} catch (Exception e)
			{
			}
		}

		return selectedExcelRows;
	}

	/**
	 * Writes every row to the sheet WorkSheet and returns true only if the file was written
	 * without an IOException. It reports progress from 80 to 98 when a bar is given.
	 */
	public static boolean writeWorkbook(String filename, Vector selectedExcelRows, ProgressBar progressBar)
	{
		boolean ok = false;

		try
		{
			FileOutputStream fileOut = new FileOutputStream(filename);

			HSSFWorkbook wb = new HSSFWorkbook();

			HSSFSheet sheet = wb.createSheet("WorkSheet");

			Font headFont = wb.createFont();

			headFont.setFontHeightInPoints((short) 13);

			headFont.setFontName("新細明體");

			headFont.setItalic(false);

			headFont.setStrikeout(false);

			Font defaultFont = wb.createFont();

			defaultFont.setFontHeightInPoints((short) 11);

			defaultFont.setFontName("新細明體");

			HSSFCellStyle headStyle = wb.createCellStyle();

			headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			headStyle.setFont(headFont);

			HSSFCellStyle style = wb.createCellStyle();

			style.setAlignment(HSSFCellStyle.ALIGN_LEFT);

			style.setFont(defaultFont);

			HSSFCellStyle style2 = wb.createCellStyle();

			style2.setAlignment(HSSFCellStyle.ALIGN_RIGHT);

			style2.setFont(defaultFont);

			for (int rows = 0; rows < selectedExcelRows.size(); rows++)
			{
				if (progressBar != null)
					progressBar.setSelection(80 + rows * 19 / selectedExcelRows.size());

				String[] data = (String[]) selectedExcelRows.elementAt(rows);

				// Row and cell indexes are cast to short, which caps them at 32767.
				HSSFRow row = sheet.createRow((short) rows);

				for (int max = 0; max < data.length; max++)
				{
					HSSFCell cell = row.createCell((short) max);

					// Decimal cells have their scale capped at 6, are rounded and right-aligned.
					if (data[max].startsWith("typed@@@"))
					{
						String[] value = data[max].split("@@@");

						// String.split drops trailing empty strings, so a tag with an empty value
						// yields too few parts and the cell is left blank.
						if (value.length != 3)
							continue;

						int size = Integer.valueOf(value[1]);

						if (size > 6)
							size = 6;

						cell.setCellValue(DbUtil.roundTo(Double.valueOf(value[2]).doubleValue(), size));

						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

						cell.setCellStyle(style2);
					}
					else if (data[max].startsWith("typei@@@"))
					{
						String[] value = data[max].split("@@@");

						if (value.length != 2)
							continue;

						cell.setCellValue(Long.valueOf(value[1]));

						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

						cell.setCellStyle(style2);
					}
					else if (data[max].startsWith("types@@@"))
					{
						String[] value = data[max].split("@@@");

						if (value.length != 2)
							continue;

						cell.setCellValue(value[1]);

						cell.setCellType(HSSFCell.CELL_TYPE_STRING);

						// Cells in row 0 get the centered, larger header style.
						if (rows == 0)
						{
							cell.setCellStyle(headStyle);
						}
						else
						{
							cell.setCellStyle(style);
						}
					}
					else if (DbUtil.isNumeric(data[max]))
					{
						if (data[max].contains("."))
							cell.setCellValue(Double.valueOf(data[max]));
						else
							cell.setCellValue(Long.valueOf(data[max]));

						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

						cell.setCellStyle(style2);

					}
					else
					{
						cell.setCellValue(data[max]);

						cell.setCellType(HSSFCell.CELL_TYPE_STRING);

						if (rows == 0)
						{
							cell.setCellStyle(headStyle);
						}
						else
						{
							cell.setCellStyle(style);
						}
					}

				}
			}

			wb.write(fileOut);

			fileOut.flush();

			fileOut.close();

			ok = true;

		} catch (IOException e)
		{
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		}

		return ok;
	}

	/**
	 * Asks for an .xls file and a confirmation, then inserts rows whose key is not already in the
	 * table. It ends with a message showing how many rows were batched.
	 */
	public static void importExcel(Shell parentShell, Connection conn, String tablename, Vector tdcolumns)
	{
		int rows = 0;

		Vector excelRows = new Vector();

		FileDialog filedlg = new FileDialog(parentShell, SWT.NONE);

		filedlg.setText("匯入檔案(xls)");

		filedlg.setFilterPath(DatabaseManager.config.documentsDir);

		String[] filterExt = { "*.xls" };

		filedlg.setFilterExtensions(filterExt);

		String inputFile = filedlg.open();

		if (inputFile != null)
		{
			MessageBox dialog = new MessageBox(parentShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);

			dialog.setMessage("匯入檔名 : " + inputFile + "\n\n注意 : 重複編號不匯入\n\n確認執行嗎 ?\n");

			int button = dialog.open();

			if (button == SWT.YES)
			{
				// Only .xls names are read. Anything else leaves excelRows empty and shows the
				// error box with a count of 0.
				if (inputFile.toLowerCase().endsWith(".xls"))
					excelRows = readWorkbook(tablename, inputFile);

				if (excelRows.size() == 0)
				{
					MessageBox dialog2 = new MessageBox(parentShell, SWT.ICON_ERROR | SWT.OK);

					dialog2.setMessage("匯入檔名 : " + inputFile + "\n\n匯入資料筆數  : " + rows + "\n");

					dialog2.open();

					return;
				}

				// These key descriptors have the same layout as pkey in buildExportRows.
				Vector showindex = new Vector();

				int index = 0;

				for (int i = 0; i < tdcolumns.size(); i++)
				{
					if (((String[]) tdcolumns.elementAt(i))[7].length() > 0)
					{
						showindex.addElement(new String[] { ((String[]) tdcolumns.elementAt(i))[1], ((String[]) tdcolumns.elementAt(i))[3],
								((String[]) tdcolumns.elementAt(i))[5], String.valueOf(i), String.valueOf(index) });
					}
					index++;

					if (((String[]) tdcolumns.elementAt(i))[13].length() > 0)
						index++;
				}

				// With no key columns the import stops without a message.
				if (showindex.size() == 0)
					return;

				Statement stmt = null;

				try
				{
					stmt = conn.createStatement();

					// One insert statement is prepared here and reused for every row through
					// addBatch.
					PreparedStatement pstatement = conn.prepareStatement(SqlUtil.buildInsertSql(tdcolumns, tablename));

					// Starts at 1 because row 0 of the sheet is the header.
					for (int row = 1; row < excelRows.size(); row++)
					{
						String[] data = (String[]) excelRows.elementAt(row);

						// Rows with fewer cells than there are columns are skipped.
						if (data.length < tdcolumns.size())
							continue;

						// Every branch adds the same placeholder, giving key1=? and key2=?.
						String sql = " where ";

						for (int pos = 0; pos < showindex.size(); pos++)
						{
							String pkName = ((String[]) showindex.elementAt(pos))[0];

							String xtype = ((String[]) showindex.elementAt(pos))[1];

							int c = Integer.valueOf(((String[]) showindex.elementAt(pos))[3]);

							if (xtype.contains("float"))
								sql += pkName + "=? and ";
							else if (xtype.contains("num"))
								sql += pkName + "=? and ";
							else if (xtype.contains("int"))
								sql += pkName + "=? and ";
							else
								sql += pkName + "=? and ";
						}

						if (sql.endsWith("and "))
							sql = sql.substring(0, sql.length() - 4);

						String text = "SELECT * FROM " + tablename + " " + sql;

						PreparedStatement query = conn.prepareStatement(text);

						for (int pos = 0; pos < showindex.size(); pos++)
						{
							String xtype = ((String[]) showindex.elementAt(pos))[1];

							int c = Integer.valueOf(((String[]) showindex.elementAt(pos))[3]);

							// Numeric keys are trimmed and bound as doubles. Text that does not
							// parse throws, which aborts the whole import through the catch below.
							if (xtype.contains("float") || xtype.contains("num") || xtype.contains("int"))
								query.setDouble(pos + 1, Double.valueOf(data[c].trim()));
							else
								query.setString(pos + 1, data[c]);
						}

						ResultSet rs = query.executeQuery();

						// A key that already exists skips the row, matching the note in the
						// confirmation dialog.
						if (rs.next())
						{
							rs.close();
							query.close();
							continue;
						}

						boolean ok = true;

						// Checks and binds each cell at parameter pos+1. The first failure logs a
						// code and leaves the row out of the batch: 1 is an empty key, 2 to 4 a
						// non-number in a float, num or int column, and 5 text longer than field
						// 4.
						for (int pos = 0; pos < tdcolumns.size(); pos++)
						{
							String[] column = (String[]) tdcolumns.elementAt(pos);

							String xtype = column[3];

							// Integer.valueOf throws on an empty field 4 or 5, which aborts the
							// import.
							int maxlen = Integer.valueOf(column[4]);

							int xsize = Integer.valueOf(column[5]);

							if (column[7].length() > 0 && data[pos].length() == 0)
							{
								System.err.println("error 1 : " + data[pos]);
								ok = false;
								break;
							}

							if (xtype.contains("float"))
							{
								// Minus signs are removed only for the isNumeric check, so -3.5
								// passes as 3.5 and is then parsed with its sign.
								if (DbUtil.isNumeric(data[pos].replace("-", "")))
								{
									double value = Double.valueOf(data[pos]);
									pstatement.setDouble(pos + 1, DbUtil.roundTo(value, xsize));
								}
								else
								{
									System.err.println("error 2 : " + data[pos]);
									ok = false;
									break;
								}
							}
							else if (xtype.contains("num"))
							{
								if (DbUtil.isNumeric(data[pos].replace("-", "")))
								{
									double value = Double.valueOf(data[pos]);
									pstatement.setDouble(pos + 1, DbUtil.roundTo(value, xsize));
								}
								else
								{
									System.err.println("error 3 : " + data[pos]);
									ok = false;
									break;
								}
							}
							else if (xtype.contains("int"))
							{
								if (DbUtil.isNumeric(data[pos].replace("-", "")))
								{
									double value = Double.valueOf(data[pos]);
									// Integers are rounded to 0 places and then cast.
									pstatement.setInt(pos + 1, (int) DbUtil.roundTo(value, 0));
								}
								else
								{
									System.err.println("error 4 : " + data[pos]);
									ok = false;
									break;
								}
							}
							else
							{
								if (data[pos].length() <= maxlen)
									pstatement.setString(pos + 1, data[pos]);
								else
								{
									System.err.println("error 5 : " + data[pos]);
									ok = false;
									break;
								}
							}
						}

						if (ok)
						{
							pstatement.addBatch();

							rows++;
						}

						rs.close();

						query.close();
					}

					// The batch runs with auto-commit off. Under JDBC, setting it back to true
					// commits the pending inserts, while a failure reaches the rollback below.
					conn.setAutoCommit(false);

					pstatement.executeBatch();

					conn.setAutoCommit(true);

					pstatement.close();

				} catch (Exception e)
				{
					System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
					// The count is reset so the final message reports that nothing was imported.
					rows = 0;

					try
					{
						conn.rollback();
					} catch (Exception ex)
					{
					}

					try
					{
						conn.setAutoCommit(true);
					} catch (Exception ex)
					{
					}

				} finally
				{
					try
					{
						stmt.close();
					} catch (Exception e)
					{
					}
				}

				MessageBox dialog2 = new MessageBox(parentShell, SWT.ICON_INFORMATION | SWT.OK);

				dialog2.setMessage("匯入檔名 : " + inputFile + "\n\n匯入資料筆數 : " + rows + "\n");

				dialog2.open();
			}
		}
	}

	/**
	 * Reads the first sheet into String[] rows, one cell per column with "" for empty or
	 * unsupported cells. A row is added only if isNewRow finds its key new, and an IOException
	 * yields the rows read so far.
	 */
	private static Vector readWorkbook(String tablename, String filename)
	{
		Vector excelRows = new Vector();

		try
		{
			FileInputStream fs = new FileInputStream(filename);

			HSSFWorkbook workBook = new HSSFWorkbook(fs);

			for (int i = 0; i < workBook.getNumberOfSheets(); i++)
			{
				// only the first sheet is read
				if (i > 0)
					break;

				HSSFSheet sheet = workBook.getSheetAt(i);

				// getLastRowNum is zero-based, so 1 is added to visit the last row as well.
				int rowNum = sheet.getLastRowNum() + 1;

				for (int indexA = 0; indexA < rowNum; indexA++)
				{
					HSSFRow row = sheet.getRow(indexA);

					if (row != null)
					{
						// getLastCellNum is one past the last cell index, so the array covers
						// every cell.
						int colNum = row.getLastCellNum();

						if (colNum > 0)
						{
							String[] str = new String[colNum];

							for (int a = 0; a < str.length; a++)
								str[a] = "";

							for (int indexB = 0; indexB < colNum; indexB++)
							{
								HSSFCell cell = row.getCell(indexB);

								str[indexB] = "";

								if (cell != null)
								{
									switch (cell.getCellType())
									{
										case HSSFCell.CELL_TYPE_STRING :
										{
											str[indexB] = cell.getStringCellValue();
											break;
										}
										case HSSFCell.CELL_TYPE_NUMERIC :
										{
											// Date-formatted cells become yyyy/MM/dd text.
											if (HSSFDateUtil.isCellDateFormatted(cell))
											{
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
												str[indexB] = sdf.format(cell.getDateCellValue());
											}
											else
											{
												// Exchange tables round numbers to 2 places. Other
												// tables use Double's text form, so 5 becomes "5.0".
												if (tablename.equals("d_exchange_month") || tablename.equals("d_exchange_paragraph"))
												{
													double value = cell.getNumericCellValue();

													str[indexB] = "" + DbUtil.roundTo(value, 2);
												}
												else
													str[indexB] = cell.getNumericCellValue() + "";
											}
											break;
										}
										case HSSFCell.CELL_TYPE_FORMULA :
										{
											// The formula text is stored, not its result. Boolean,
											// blank and error cells stay "".
											str[indexB] = cell.getCellFormula();
											break;
										}
									}
								}
							}

							// Duplicates are judged on the first cell, or on the first two for the
							// exchange tables.
							int keysize = 1;

							if (tablename.equals("d_exchange_month") || tablename.equals("d_exchange_paragraph"))
								keysize = 2;

							if (isNewRow(excelRows, str, keysize))
								excelRows.addElement(str);
						}
					}
				}
			}

		} catch (IOException e)
		{
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		}

		return excelRows;
	}

	/**
	 * Scans every kept row and returns false when its first keysize cells equal those of str. For
	 * example, with keysize 2, {"A","1",...} is a duplicate of an earlier {"A","1",...} but not of
	 * {"A","2",...}.
	 */
	private static boolean isNewRow(Vector excelRows, String[] str, int keysize)
	{
		boolean newrow = true;

		for (int row = 0; row < excelRows.size(); row++)
		{
			int value = 0;

			for (int index = 0; index < keysize; index++)
			{
				String[] data = (String[]) excelRows.elementAt(row);

				if (data[index].equals(str[index]))
					value++;
			}

			if (value == keysize)
			{
				newrow = false;
				break;
			}
		}

		return newrow;
	}

}
