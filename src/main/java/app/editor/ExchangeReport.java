/*
 * Maintains exchange-rate rows, safety-stock rows and material demand reports in the database
 * reached through DatabaseManager.getPosConnection(). The rate methods read the newest rate per
 * currency, and insert rows only for date/currency pairs not yet stored. The d_safe methods create
 * rows from the product table, recompute safe_1 and safe_2 from usage over date ranges, or copy
 * one month's rows to another month. Each has a run*Dialog companion that opens a centred progress
 * shell, starts a worker thread and runs the SWT event loop until the shell is disposed, then
 * returns the shared succeeded flag. The two build*Report methods fill the static reportLines
 * vector with layout commands and pass it to ReportWriter.write.
 */
package app.editor;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.Locale;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds only static methods and static state, so succeeded and reportLines are shared by every
 * caller in the process.
 */
public final class ExchangeReport
{
  /**
   * Returns one String[]{currency_id, rate} per d_currency row in id order. The rate is the newest
   * d_exchange_month rate by date, or "0.0" when that currency has none. Ids are collected in a
   * first pass and that result set is closed before the per-currency lookups run in a second pass.
   */
  public static Vector loadCurrencyRates()
  {
    Vector v = new Vector();
    // Only the statements opened here are closed; the connection itself is left open.
    Connection conn = DatabaseManager.getPosConnection();
    Statement st = null;
    try
    {
      st = conn.createStatement();
      ResultSet rs = st.executeQuery("SELECT currency_id FROM d_currency order by currency_id");
      while (rs.next())
      {
        // The "0" is a placeholder that the second loop always overwrites once it reaches that
        // entry.
        v.addElement(new String[] { rs.getString(1), "0" });
      }
      rs.close();
      for (int i=0; i < v.size(); i++)
      {
        String[] s = (String[])v.get(i);
        String currency_id = s[0];
        double rate = 0.0;
        ResultSet rs1;
        // order by date desc limit 1 keeps only the newest row for the currency.
        if ((rs1 = query(conn, "SELECT rate FROM d_exchange_month" +
                         " where currency_id=? order by date desc limit 1", currency_id)).next())
        {
          rate = rs1.getDouble(1);
        }
        // query() leaves its statement open for the caller, so each lookup closes it here, which
        // also closes rs1.
        rs1.getStatement().close();
        s[1] = String.valueOf(rate);
        v.set(i, s);
      }
    }
    catch (Exception ex)
    {
      // Any failure is only logged. The caller gets the list as far as it was filled, with rates
      // not yet looked up still at "0".
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);
    }
    finally
    {
      // st is still null if createStatement never ran; the empty catch absorbs the exception that
      // close() then raises.
      try { st.close(); } catch (Exception e) { }
    }
    return v;
  }

  /**
   * Stores the rates in v (String[]{currency_id, rate}, as returned by loadCurrencyRates) under
   * the first day of month. Only currencies with no row for that date are inserted; existing rows
   * are left unchanged. Returns true only when the whole batch executed.
   */
  public static boolean saveMonthlyRates(String month, Vector v)
  {
    boolean ok = false;
    Connection conn = DatabaseManager.getPosConnection();
    PreparedStatement st_chk = null;
    try
    {
      st_chk = conn.prepareStatement("SELECT * FROM d_exchange_month where date=? and currency_id=?");
      // The bindings below assume the generated insert for d_exchange_month takes date,
      // currency_id and rate as its first three parameters.
      PreparedStatement ps_chk = conn.prepareStatement(SqlUtil.buildInsertFromTable(conn, "d_exchange_month"));
      // month is expected as yyyymm: "202403" becomes "2024/03/01". A value shorter than four
      // characters throws here, so the method returns false before any query.
      String date = month.substring(0,4) + "/" + month.substring(4) + "/01";
      for (int i=0; i < v.size(); i++)
      {
        String[] s = (String[])v.get(i);
        String currency_id = s[0];
        String rates = s[1];
        double rate;
        boolean recordExists;
        // An empty rate string is stored as 0. Any other text must parse as a double, or the
        // exception aborts the whole save before anything is written.
        if (rates.length() == 0)
        {
          rate = 0;
        }
        else
        {
          rate = DbUtil.roundTo(Double.valueOf(rates).doubleValue(), 4);
        }
        st_chk.setString(1, date);
        st_chk.setString(2, currency_id);
        // The existence check reads only the database, so a currency listed twice in v passes both
        // checks and is batched twice.
        ResultSet rs_chk = st_chk.executeQuery();
        recordExists = rs_chk.next();
        rs_chk.close();
        if (!(recordExists))
        {
          ps_chk.setString(1, date);
          ps_chk.setString(2, currency_id);
          ps_chk.setDouble(3, rate);
          ps_chk.addBatch();
        }
      }
      // Auto-commit is off only around executeBatch, so the inserts succeed or fail together.
      // Under JDBC, turning auto-commit back on in the finally commits a successful batch.
      conn.setAutoCommit(false);
      try
      {
        ps_chk.executeBatch();
      }
      catch (SQLException e)
      {
        // A failed batch is rolled back before the exception reaches the outer catch, which logs
        // it and leaves ok false.
        conn.rollback();
        throw e;
      }
      finally
      {
        conn.setAutoCommit(true);
      }
      ps_chk.close();
      ok = true;
    }
    catch (Exception ex)
    {
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);

    }
    finally
    {
      try { st_chk.close(); } catch (Exception e) { }
    }
    return ok;
  }

  /**
   * Does the same two-pass lookup as loadCurrencyRates, but against d_exchange_paragraph. Returns
   * String[]{currency_id, rate_in, rate_out}, with both rates taken from the newest row, or "0.0"
   * each when the currency has none.
   */
  public static Vector loadParagraphRates()
  {
    Vector v = new Vector();
    Connection conn = DatabaseManager.getPosConnection();
    Statement st = null;
    try
    {
      st = conn.createStatement();
      ResultSet rs = st.executeQuery("SELECT currency_id FROM d_currency order by currency_id");
      while (rs.next())
      {
        String currency_id = rs.getString(1);
        v.addElement(new String[] { currency_id, "0", "0" });
      }
      rs.close();
      for (int i=0; i < v.size(); i++)
      {
        String[] s = (String[])v.get(i);
        String currency_id = s[0];
        ResultSet rs1;
        double rate_in = 0;
        double rate_out = 0;
        if ((rs1 = query(conn, "SELECT rate_in,rate_out FROM d_exchange_paragraph" +
                         " where currency_id=? order by date desc limit 1", currency_id)).next())
        {
          rate_in = rs1.getDouble(1);
          rate_out = rs1.getDouble(2);
        }
        // Closed on every currency, as in loadCurrencyRates, because query() hands statement
        // ownership to the caller.
        rs1.getStatement().close();
        s[1] = String.valueOf(rate_in);
        s[2] = String.valueOf(rate_out);
        v.set(i, s);
      }
    }
    catch (Exception ex)
    {
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);

    }
    finally
    {
      try { st.close(); } catch (Exception e) { }
    }
    return v;
  }

  /**
   * Writes one d_exchange_paragraph row per currency for every day of a ten-day period of month.
   * Period "2" covers days 11–20, "3" covers day 21 to month end, and any other value covers days
   * 1–10. Only missing date/currency pairs are inserted, all in one batch. Returns true when the
   * batch ran; on any error it rolls back and returns false.
   */
  public static boolean saveParagraphRates(String month, String period, Vector v)
  {
    boolean ok = false;
    Connection conn = DatabaseManager.getPosConnection();
    PreparedStatement st_chk = null;
    try
    {
      st_chk = conn.prepareStatement("SELECT * FROM d_exchange_paragraph where date=? and currency_id=?");
      PreparedStatement ps_chk = conn.prepareStatement(SqlUtil.buildInsertFromTable(conn, "d_exchange_paragraph"));
      int day1 = 1;
      int day2 = 10;
      if (period.equals("2"))
      {
        day1 = 11;
        day2 = 20;
      }
      else if (period.equals("3"))
      {
        day1 = 21;
        String date = month;
        // A month of four or fewer characters sets day2 to 0, so the day loop starting at 21 never
        // runs and period 3 writes nothing.
        if (date.length() <= 4)
        {
          day2 = 0;
        }
        else
        {
          // Separators are stripped only to work out the year and month; the dates written below
          // are still cut from the unmodified month string.
          date = date.replace("/", "").replace("-", "").replace(" ", "");
          int year = 0;
          int mon = 0;
          if (date.length() == 5)
          {
            // three digit year counted from 2011
            year = 2011 + Integer.valueOf(date.substring(0,3)).intValue();
            mon = Integer.valueOf(date.substring(3,5));
          }
          else if (date.length() >= 6)
          {
            year = Integer.valueOf(date.substring(0,4));
            mon = Integer.valueOf(date.substring(4,6));
          }
          // Days per month for a common year; February is adjusted below. A month outside 1–12
          // falls back to 31.
          int[] ar_day = {31,28,31,30,31,30,31,31,30,31,30,31};
          if (mon > 0 && mon <= 12)
          {
            day2 = ar_day[mon - 1];
          }
          else
          {
            day2 = 31;
          }
          // Leap-year test: divisible by 4 but not by 100, or divisible by 400. Traced: 2024 gives
          // 29, 2000 gives 29, 1900 keeps 28.
          if (mon == 2)
          {
            if ((year % 4 == 0) && (year % 100 != 0))
            {
              day2 = 29;
            }
            else if ((year % 100 == 0) && (year % 400 == 0))
            {
              day2 = 29;
            }
          }
        }
      }
      // For month "202402" and period "3" this produces "2024/02/21" through "2024/02/29";
      // DbUtil.padIntTo supplies the two-digit day.
      for (int d = day1; d <= day2; d++)
      {
        String date = month.substring(0,4) + "/" + month.substring(4) + "/" + DbUtil.padIntTo(d, 2);
        for (int i=0; i < v.size(); i++)
        {
          String[] s = (String[])v.get(i);
          String currency_id = s[0];
          String rates_in = s[1];
          String rates_out = s[2];
          double rate_in;
          double rate_out;
          boolean recordExists;
          // Rates are parsed again for each day although they do not depend on d. An unparseable
          // value fails on the first day and aborts the whole save.
          if (rates_in.length() == 0)
          {
            rate_in = 0;
          }
          else
          {
            rate_in = DbUtil.roundTo(Double.valueOf(rates_in).doubleValue(), 4);
          }
          if (rates_out.length() == 0)
          {
            rate_out = 0;
          }
          else
          {
            rate_out = DbUtil.roundTo(Double.valueOf(rates_out).doubleValue(), 4);
          }
          st_chk.setString(1, date);
          st_chk.setString(2, currency_id);
          ResultSet rs_chk = st_chk.executeQuery();
          recordExists = rs_chk.next();
          rs_chk.close();
          if (!(recordExists))
          {
            // The order date, currency_id, rate_in, rate_out must match the parameters of the
            // insert built from d_exchange_paragraph.
            ps_chk.setString(1, date);
            ps_chk.setString(2, currency_id);
            ps_chk.setDouble(3, rate_in);
            ps_chk.setDouble(4, rate_out);
            ps_chk.addBatch();
          }
        }
      }
      // Turning auto-commit back on right after the batch commits it. If the batch throws, the
      // catch below rolls back and restores auto-commit instead.
      conn.setAutoCommit(false);
      ps_chk.executeBatch();
      conn.setAutoCommit(true);
      ps_chk.close();
      ok = true;
    }
    catch (Exception ex)
    {
      // Rollback and restore are attempted with their own errors ignored, so the original
      // exception is still logged.
      try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);
    }
    finally
    {
      try { st_chk.close(); } catch (Exception e) { }
    }
    return ok;
  }

  /**
   * Result flag returned by the run*Dialog methods after their shell closes. Only
   * runChunkReportDialog and runPackReportDialog reset it to false. The other dialogs return it
   * without resetting it, so its value is whatever last wrote it.
   */
  static boolean succeeded = false;

  /**
   * Opens a 500×60 shell holding a 0–100 progress bar, centred on the first monitor. Starts a
   * BarPaintListener thread with the station, month and product range, then runs the SWT event
   * loop on the calling thread until the shell is disposed. Any exception, including SWT's error
   * for being called off the display's thread, is swallowed and the flag is returned as it stands.
   */
  public static boolean runSafeLoadDialog(String station, String month, String prd_from,
                                      String prd_to)
  {
    try
    {
      final Display display = Display.getDefault();
      final Shell bar = new Shell(SWT.BORDER);
      Monitor[] ms = display.getMonitors();
      bar.setSize(500,60);
      // Centring example: a 1920×1080 monitor at the origin gives x = (1920-500)/2 = 710 and y =
      // (1080-60)/2 = 510. Math.max pins the shell to the monitor's left or top edge when the
      // monitor is smaller than the shell.
      bar.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500)/2),
                    ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60)/2),
                    500, 60);
      bar.setBackground(new Color(display, new RGB(64,128,128)));
      bar.addPaintListener(new ShellFramePainter(bar, display));
      final ProgressBar progress = new ProgressBar(bar, SWT.HORIZONTAL);
      progress.setMinimum(0);
      progress.setMaximum(100);
      progress.setSelection(0);
      progress.setBounds(6, 6, 488, 48);
      progress.addPaintListener(new ProgressPercentPainter(progress, display));
  
      // The worker gets the shell itself. The loop below ends only when that shell is disposed, so
      // whatever ends the dialog must dispose it.
      Thread t = new BarPaintListener(display, progress, bar,
                                    station, month, prd_from, prd_to);
      t.start();
      bar.setActive();
      bar.open();
  
      // Standard SWT loop: dispatch pending events, sleep when there are none, and exit once the
      // shell is disposed.
      while (!bar.isDisposed())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
    }
    catch (Exception ex) { }
    // Read only after the shell is gone, so the result reflects what was stored in succeeded by
    // that point.
    return succeeded;
  }

  /**
   * Creates a d_safe row with degree 1 for station and month for each product id in the product
   * table between prd_from and prd_to. Rows that already exist are skipped. An empty range inserts
   * nothing and still returns true; any error rolls back and returns false.
   */
  public static boolean saveSafeRows(String station, String month, String prd_from,
                                     String prd_to, ProgressBar bar)
  {
    boolean ok = false;
    Connection conn = DatabaseManager.getPosConnection();
    PreparedStatement st_chk = null;
    try
    {
      st_chk = conn.prepareStatement("SELECT * FROM d_safe where station_id=? and month=? and prd_id=?");
      // Only station_id, month, prd_id and degree are given; the other d_safe columns get whatever
      // the table supplies for omitted columns.
      PreparedStatement ps_chk = conn.prepareStatement("insert into d_safe (station_id,month,prd_id,degree) values (?,?,?,?)");

      Vector v = new Vector();
      // tbl_prd_id is a static field declared further down; with its value the table is
      // d_prd_2017.
      String tbl_prd = "d_prd_" + tbl_prd_id;
      ResultSet rs = query(conn, "SELECT * FROM " + tbl_prd + " where prd_id>=? and prd_id<=? order by prd_id",
                           prd_from, prd_to);
      while (rs.next())
      {
        String prd_id = rs.getString("prd_id");
        v.addElement(prd_id);
      }
      rs.getStatement().close();

      for (int i=0; i < v.size(); i++)
      {
        // Progress is 100*(i+1)/n per id, so four ids show 25, 50, 75 and 100. The division only
        // runs when v is non-empty.
        bar.setSelection(100*(i+1)/v.size());
        String prd_id = (String)v.get(i);
        boolean recordExists;
        st_chk.setString(1, station);
        st_chk.setString(2, month);
        st_chk.setString(3, prd_id);
        ResultSet rs_chk = st_chk.executeQuery();
        recordExists = rs_chk.next();
        rs_chk.close();
        if (!(recordExists))
        {
          ps_chk.setString(1, station);
          ps_chk.setString(2, month);
          ps_chk.setString(3, prd_id);
          ps_chk.setInt(4, 1);
          ps_chk.addBatch();
        }
      }
      // As in saveParagraphRates, re-enabling auto-commit commits the batch, and a failure is
      // rolled back in the catch.
      conn.setAutoCommit(false);
      ps_chk.executeBatch();
      conn.setAutoCommit(true);
      ps_chk.close();
      ok = true;
    }
    catch (Exception ex)
    {
      try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);

    }
    finally
    {
      try { st_chk.close(); } catch (Exception e) { }
    }
    return ok;
  }

  /**
   * Uses the same progress shell and event loop as runSafeLoadDialog. The worker is a
   * ConfirmListener that also receives the date ranges A (date_a1–date_a2) and B
   * (date_b1–date_b2).
   */
  public static boolean runSafeCalcDialog(String station, String month, String prd_from, String prd_to,
                                  String date_a1, String date_a2,
                                  String date_b1, String date_b2)
  {
    try
    {
      final Display display = Display.getDefault();
      final Shell bar = new Shell(SWT.BORDER);
      Monitor[] ms = display.getMonitors();
      bar.setSize(500,60);
      bar.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500)/2),
                    ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60)/2),
                    500, 60);
      bar.setBackground(new Color(display, new RGB(64,128,128)));
      bar.addPaintListener(new ShellFramePainter(bar, display));
      final ProgressBar progress = new ProgressBar(bar, SWT.HORIZONTAL);
      progress.setMinimum(0);
      progress.setMaximum(100);
      progress.setSelection(0);
      progress.setBounds(6, 6, 488, 48);
      progress.addPaintListener(new ProgressPercentPainter(progress, display));
  
      Thread t = new ConfirmListener(display, progress, bar,
                                  station, month, prd_from, prd_to,
                                  date_a1, date_a2, date_b1, date_b2);
      t.start();
      bar.setActive();
      bar.open();
  
      while (!bar.isDisposed())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
    }
    catch (Exception ex) { }
    return succeeded;
  }

  /**
   * For the d_safe rows of station and month chosen by prd_from/prd_to, recomputes safe_1 from
   * usage in range A and safe_2 from issued quantities in range B. Each result is written back
   * through one batched update. A range whose dates are invalid or out of order leaves that column
   * and its stored dates as they were. A row whose day total is 0 is not updated at all.
   */
  public static boolean calculateSafeRows(String station, String month, String prd_from, String prd_to,
                                          String date_a1, String date_a2,
                                          String date_b1, String date_b2,
                                          ProgressBar bar)
  {
    boolean ok = false;
    Connection conn = DatabaseManager.getPosConnection();
    try
    {
      PreparedStatement ps_chk = conn.prepareStatement("update d_safe set date_a1=?,date_a2=?,date_b1=?,date_b2=?,safe_1=?,safe_2=? where station_id=? and  month=? and prd_id=?");
      // Product filter: both bounds empty selects every non-empty prd_id, one bound selects that
      // id exactly, and both select the inclusive range. For prd_from "A100" and prd_to "" the
      // clause is prd_id=? bound to "A100". params lists values in placeholder order.
      String where = "length(prd_id)>0 ";
      String[] params = new String[] { station, month };
      if (prd_from.length() > 0 && prd_to.length() == 0)
      {
        where = "prd_id=?";
        params = new String[] { station, month, prd_from };
      }
      else if (prd_from.length() == 0 && prd_to.length() > 0)
      {
        where = "prd_id=?";
        params = new String[] { station, month, prd_to };
      }
      else if (prd_from.length() > 0 && prd_to.length() > 0)
      {
        where = "prd_id>=? and prd_id<=?";
        params = new String[] { station, month, prd_from, prd_to };
      }
      // a period is only recalculated when both of its dates are valid and in order
      boolean calcA = DbUtil.isDate(date_a1) && DbUtil.isDate(date_a2) && date_a2.compareTo(date_a1) >= 0;
      boolean calcB = DbUtil.isDate(date_b1) && DbUtil.isDate(date_b2) && date_b2.compareTo(date_b1) >= 0;
      // The joins link each detail row to its header; they are the same for every product, so they
      // are built once.
      String join_out = SqlUtil.buildSingleLeftJoin("d_matr_out_detl", "matr_out_id", "d_matr_out", "matr_out_id");
      String join_outb = SqlUtil.buildSingleLeftJoin("d_matr_outb_detl", "matr_outb_id", "d_matr_outb", "matr_outb_id");

      int count = 0;
      int n = 0;
      ResultSet rs_0;
      // count only sizes the progress bar. The row query reuses the same filter and params, so
      // both see the same rows.
      if ((rs_0 = query(conn, "SELECT count(*) FROM d_safe where station_id=?" +
                        " and month=? and " + where, params)).next())
      {
        count = rs_0.getInt(1);
      }
      rs_0.getStatement().close();

      ResultSet rs = query(conn, "SELECT * FROM d_safe where station_id=?" +
                           " and month=? and " + where + " order by prd_id", params);
      while (rs.next())
      {
        if (count > 0)
        {
          // n is incremented after use, so four rows show 0, 25, 50 and 75 while this loop runs.
          bar.setSelection(100*(n++)/count);
        }
        String prd_id = rs.getString("prd_id");
        String a1 = rs.getString("date_a1");
        String a2 = rs.getString("date_a2");
        String b1 = rs.getString("date_b1");
        String b2 = rs.getString("date_b2");
        double safe_1 = rs.getDouble("safe_1");
        double safe_2 = rs.getDouble("safe_2");
        // degree is read as an integer, and 0 (which getInt also returns for NULL) is treated as
        // 1, so it never zeroes the result.
        double degree = rs.getInt("degree");
        if (degree == 0.0)
        {
          degree = 1.0;
        }
        int day_1 = rs.getInt("day_1");
        int day_2 = rs.getInt("day_2");
        int day_3 = rs.getInt("day_3");
        int day_4 = rs.getInt("day_4");
        int day_5 = rs.getInt("day_5");
        // day_2 only counts while day_4 is below it
        int days;
        // Example: with day_1..day_5 = 2, 3, 1, 1, 0, day_4 < day_2 gives 7 days. With day_4 = 5
        // instead, day_2 is dropped and days = 2+1+5+0 = 8.
        if (day_4 < day_2)
        {
          days = day_1 + day_2 + day_3 + day_4 + day_5;
        }
        else
        {
          days = day_1 + day_3 + day_4 + day_5;
        }
        // Rows whose days sum to zero are skipped, so their stored dates and safe values stay as
        // they are.
        if (days != 0)
        {
          if (calcA)
          {
            a1 = date_a1;
            a2 = date_a2;
            // If daysBetween gives 0 for equal dates, period is 1, so the division below is by 1
            // rather than by zero.
            int period = DbUtil.daysBetween(date_a2, a1) + 1;
            Vector vbom = new Vector();
            // Finds every parent product whose BOM uses this product and keeps qty+consume per
            // unit of that parent; for example, qty 2 and consume 0.1 store "2.1".
            ResultSet rs1 = query(conn, "select prd_id,qty,consume from d_bom_detl where matr_id=?" +
                                  " order by prd_id", prd_id);
            while (rs1.next())
            {
              vbom.addElement(new String[] { rs1.getString(1), "" + (rs1.getDouble(2) + rs1.getDouble(3)) });
            }
            rs1.getStatement().close();
            double used = 0.0;
            Vector vcust = new Vector();
            for (int i=0; i < vbom.size(); i++)
            {
              String[] s = (String[])vbom.get(i);
              String prd = s[0];
              Double lvl_qty = Double.valueOf(s[1]);
              ResultSet rs2;
              // Each parent's quantities in d_mc1_detl and d_mc2_detl dated within range A are
              // scaled by its per-unit amount. A sum over no rows is NULL, which getInt reads as
              // 0.
              if ((rs2 = query(conn, "select sum(qty) from d_mc1_detl where prd_id=?" +
                               " and (date_adv>=? and date_adv<=?)", prd, date_a1, date_a2)).next())
              {
                used += rs2.getInt(1) * lvl_qty;
              }
              rs2.getStatement().close();
              if ((rs2 = query(conn, "select sum(qty) from d_mc2_detl where prd_id=?" +
                               " and (date_adv>=? and date_adv<=?)", prd, date_a1, date_a2)).next())
              {
                used += rs2.getInt(1) * lvl_qty;
              }
              rs2.getStatement().close();
              // Customer product ids of each parent are kept with that parent's per-unit amount.
              // An id shared by two parents is listed, and counted, once for each.
              rs2 = query(conn, "select prd_cust_id from d_prd_cust where prd_id=?" +
                          " group by prd_cust_id order by prd_cust_id", prd);
              while (rs2.next())
              {
                vcust.addElement(new String[] { rs2.getString(1), String.valueOf(lvl_qty) });
              }
              rs2.getStatement().close();
            }
            for (int i=0; i < vcust.size(); i++)
            {
              String[] s = (String[])vcust.get(i);
              String prd_cust_id = s[0];
              double lvl_qty = Double.valueOf(s[1]);
              ResultSet rs2;
              // Order quantities in range A for each customer product add to used in the same way,
              // scaled by the stored per-unit amount.
              if ((rs2 = query(conn, "select sum(qty) from d_order_detl  where  prd_cust_id=?" +
                               " and (date_adv>=? and date_adv<=?) ", prd_cust_id, date_a1, date_a2)).next())
              {
                used += rs2.getInt(1) * lvl_qty;
              }
              rs2.getStatement().close();
            }
            // The cast truncates, so 37.8 becomes 37. Example: used 300, days 7, degree 1, period
            // 30 gives safe_1 = 300*7*1/30 = 70.0 before rounding to two places.
            double used_whole = (int) used;
            safe_1 = DbUtil.roundTo(used_whole * days * degree / period, 2);
          }
          if (calcB)
          {
            b1 = date_b1;
            b2 = date_b2;
            int period = DbUtil.daysBetween(date_b2, b1) + 1;
            int qty_out = 0;
            ResultSet rs2;
            // qty_out is this product's issued qty_real in range B from d_matr_out_detl, minus the
            // matching total from d_matr_outb_detl.
            if ((rs2 = query(conn, "select sum(qty_real) from d_matr_out_detl " + join_out +
                             " where prd_id=? and (date>=? and date<=?)", prd_id, date_b1, date_b2)).next())
            {
              qty_out = rs2.getInt(1);
            }
            rs2.getStatement().close();
            if ((rs2 = query(conn, "select sum(qty_real) from d_matr_outb_detl " + join_outb +
                             " where prd_id=? and (date>=? and date<=?)", prd_id, date_b1, date_b2)).next())
            {
              qty_out -= rs2.getInt(1);
            }
            rs2.getStatement().close();
            // Example: qty_out 120, days 7, degree 1, period 30 gives 28.0. qty_out*days is
            // multiplied as int before degree turns the product into a double.
            safe_2 = DbUtil.roundTo(qty_out * days * degree / period, 2);
          }
          // When a range was not recalculated, a1..b2 and safe_1/safe_2 still hold the row's
          // stored values, so the update writes them back unchanged.
          ps_chk.setString(1, a1);
          ps_chk.setString(2, a2);
          ps_chk.setString(3, b1);
          ps_chk.setString(4, b2);
          ps_chk.setDouble(5, safe_1);
          ps_chk.setDouble(6, safe_2);
          ps_chk.setString(7, station);
          ps_chk.setString(8, month);
          ps_chk.setString(9, prd_id);
          ps_chk.addBatch();
        }
      }
      // The selection's statement from query() is closed before the batch runs.
      rs.getStatement().close();
      conn.setAutoCommit(false);
      ps_chk.executeBatch();
      conn.setAutoCommit(true);
      ps_chk.close();
      ok = true;
    }
    catch (Exception ex)
    {
      try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);
    }
    return ok;
  }

  /**
   * Copies every d_safe row of station for month2 into month1 with all its columns. Products that
   * already have a month1 row are skipped and keep their values. Returns true when the batch ran,
   * or false after a rollback on error.
   */
  public static boolean copySafeRows(String station, String month2, String month1,
                                     ProgressBar bar)
  {
    boolean ok = false;
    Connection conn = DatabaseManager.getPosConnection();
    PreparedStatement st_chk = null;
    try
    {
      st_chk = conn.prepareStatement("SELECT * FROM d_safe where station_id=? and month=? and prd_id=?");
      // The 18 bindings below assume the generated d_safe insert lists, in this order: station_id,
      // month, prd_id, the four dates, safe_1–safe_4, day_1–day_5, degree and mark.
      PreparedStatement ps_chk = conn.prepareStatement(SqlUtil.buildInsertFromTable(conn, "d_safe"));

      int count = 0;
      int i = 0;
      ResultSet rs_0;
      if ((rs_0 = query(conn, "SELECT count(*) FROM d_safe where station_id=? and month=?", station, month2)).next())
      {
        count = rs_0.getInt(1);
      }
      rs_0.getStatement().close();

      ResultSet rs = query(conn, "SELECT * FROM d_safe where station_id=?" +
                           " and month=? order by prd_id", station, month2);
      while (rs.next())
      {
        if (count > 0)
        {
          // As in calculateSafeRows, progress starts at 0 and increases by 100/count per row.
          bar.setSelection(100*(i++)/count);
        }
        String prd_id = rs.getString("prd_id");
        String date_a1 = rs.getString("date_a1");
        String date_a2 = rs.getString("date_a2");
        String date_b1 = rs.getString("date_b1");
        String date_b2 = rs.getString("date_b2");
        double safe_1 = rs.getDouble("safe_1");
        double safe_2 = rs.getDouble("safe_2");
        double safe_3 = rs.getDouble("safe_3");
        double safe_4 = rs.getDouble("safe_4");
        int day_1 = rs.getInt("day_1");
        int day_2 = rs.getInt("day_2");
        int day_3 = rs.getInt("day_3");
        int day_4 = rs.getInt("day_4");
        int day_5 = rs.getInt("day_5");
        double degree = rs.getDouble("degree");
        String mark = rs.getString("mark");

        boolean recordExists;
        st_chk.setString(1, station);
        st_chk.setString(2, month1);
        st_chk.setString(3, prd_id);
        ResultSet rs_chk = st_chk.executeQuery();
        recordExists = rs_chk.next();
        rs_chk.close();
        // Only absence in month1 is checked, so rerunning the copy adds only rows that are still
        // missing.
        if (!(recordExists))
        {
          ps_chk.setString(1, station);
          ps_chk.setString(2, month1);
          ps_chk.setString(3, prd_id);
          ps_chk.setString(4, date_a1);
          ps_chk.setString(5, date_a2);
          ps_chk.setString(6, date_b1);
          ps_chk.setString(7, date_b2);
          ps_chk.setDouble(8, safe_1);
          ps_chk.setDouble(9, safe_2);
          ps_chk.setDouble(10, safe_3);
          ps_chk.setDouble(11, safe_4);
          ps_chk.setInt(12, day_1);
          ps_chk.setInt(13, day_2);
          ps_chk.setInt(14, day_3);
          ps_chk.setInt(15, day_4);
          ps_chk.setInt(16, day_5);
          ps_chk.setDouble(17, degree);
          ps_chk.setString(18, mark);
          ps_chk.addBatch();
        }
      }
      rs.getStatement().close();
      conn.setAutoCommit(false);
      ps_chk.executeBatch();
      conn.setAutoCommit(true);
      ps_chk.close();
      ok = true;
    }
    catch (Exception ex)
    {
      try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);

    }
    finally
    {
      try {
        st_chk.close();
      } catch (Exception e) { }
    }
    return ok;
  }

  /**
   * Uses the same progress shell and event loop as runSafeLoadDialog. The worker is a
   * CopyWorkerThread given month2 before month1, the order copySafeRows takes them: month2 is read
   * and month1 is written.
   */
  public static boolean runSafeCopyDialog(String station, String month2, String month1)
  {
    try
    {
      final Display display = Display.getDefault();
      final Shell bar = new Shell(SWT.BORDER);
      Monitor[] ms = display.getMonitors();
      bar.setSize(500,60);
      bar.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500)/2),
                    ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60)/2),
                    500, 60);
      bar.setBackground(new Color(display, new RGB(64,128,128)));
      bar.addPaintListener(new ShellFramePainter(bar, display));
      final ProgressBar progress = new ProgressBar(bar, SWT.HORIZONTAL);
      progress.setMinimum(0);
      progress.setMaximum(100);
      progress.setSelection(0);
      progress.setBounds(6, 6, 488, 48);
      progress.addPaintListener(new ProgressPercentPainter(progress, display));

      Thread t = new CopyWorkerThread(display, progress, bar,
                                    station, month2, month1);
      t.start();
      bar.setActive();
      bar.open();
  
      while (!bar.isDisposed())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
    }
    catch (Exception ex) { }
    return succeeded;
  }


  /**
   * Resets succeeded, then shows the same centred progress shell and event loop for an
   * ExportWorkerThread carrying the report file and all filters. Unlike the d_safe dialogs, it
   * returns nothing.
   */
  public static void runChunkReportDialog(final String file, final String date_from,
                                   final String date_to, final String material_from,
                                   final String material_to, final String order_date)
  {
    succeeded = false;
    try
    {
      final Display display = Display.getDefault();
      final Shell bar = new Shell(SWT.BORDER);
      Monitor[] ms = display.getMonitors();
      bar.setSize(500,60);
      bar.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500)/2),
                    ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60)/2),
                    500, 60);
      bar.setBackground(new Color(display, new RGB(64,128,128)));
      bar.addPaintListener(new ShellOutlinePainter(bar, display));
      final ProgressBar progress = new ProgressBar(bar, SWT.HORIZONTAL);
      progress.setMinimum(0);
      progress.setMaximum(100);
      progress.setSelection(0);
      progress.setBounds(6, 6, 488, 48);
      progress.addPaintListener(new ProgressPercentPainter(progress, display));
  
      Thread t = new ExportWorkerThread(display, progress, bar, file,
                                         date_from, date_to,
                                         material_from, material_to, order_date);
      t.start();
      bar.setActive();
      bar.open();
  
      while (!bar.isDisposed())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
    }
    catch (Exception ex) { }
  }

  /**
   * Suffix of the product master table name, giving d_prd_2017 in every query that uses it.
   */
  private static String tbl_prd_id = "2017";
  /**
   * Layout commands for ReportWriter. Each build*Report call replaces this vector at its start,
   * fills it, and passes it to ReportWriter.write.
   */
  private static Vector reportLines;

  /**
   * Builds one page per material found in the BOMs of products due between the start of the
   * ten-month window and date_to. Each page shows master data, monthly demand for ten months,
   * stock and open arrivals. It also has one row per demand line between date_from and date_to,
   * with a running suggested reorder quantity. Dates are handled as yyyy/mm/dd strings. An error
   * ends the gathering early, but the file is still written from the lines collected so far.
   */
  public static void buildMaterialReport(String file, String date_from, String date_to, String material_from, String material_to, String order_date, ProgressBar bar)
  {
    // An existing file is deleted first. If it still exists afterwards, the method returns without
    // building anything.
    if ((new File(file)).getAbsoluteFile().exists())
    {
      (new File(file)).delete();
    }
    if ((new File(file)).getAbsoluteFile().exists())
    {
      return;
    }
    System.err.println(file + " | " + date_from + " | " + date_to + " | " + material_from + " | " +
                       material_to + " | " + order_date);
    reportLines = new Vector();
    Connection conn = DatabaseManager.getPosConnection();
    try
    {
      String tbl = "d_prd_" + tbl_prd_id;

      // ten months of demand, starting five months before date_from
      Vector vp = new Vector();
      // Example: date_from "2024/06/15" gives "202406", and five steps back give "202401".
      // d_header is then "2024/01/01", and vp holds "2024/01" through "2024/10", each starting
      // with demand "0".
      String month = date_from.substring(0,7).replace("/", "");
      for (int m=1; m <= 5; m++)
      {
        month = DbUtil.toPreviousMonth(month);
      }
      String d_header = month.substring(0,4) + "/" + month.substring(4) + "/01";
      System.err.println(month + " | " + d_header);
      vp.addElement(new String[] {month.substring(0,4)+"/"+month.substring(4), "0" });
      for (int m=1; m <= 9; m++)
      {
        month = DbUtil.nextMonth(month);
        vp.addElement(new String[] {month.substring(0,4)+"/"+month.substring(4), "0" });
      }

      ResultSet rs;
      Vector vprd = new Vector();
      // Products due from the window start to date_to. The group by already makes ids unique, and
      // the loop keeps only first occurrences as well.
      String se = "select prd_id from d_need_prd" +
          " where date_adv>=? and date_adv<=? "+
          " and length(prd_id)>0" +
          " group by prd_id order by prd_id";
      rs = query(conn, se, d_header, date_to);
      while (rs.next())
      {
        boolean addNew = true;
        String prd = rs.getString(1);
        for (int i = 0; i < vprd.size(); i++)
        {
          String s = (String) vprd.get(i);
          if (s.equals(prd)) { addNew = false; }
        }
        if (addNew) { vprd.addElement(prd); }
      }
      rs.getStatement().close();
      System.err.println("vprd size " + vprd.size());
      // Fixed progress checkpoints: 20 after products, 30 after order-date materials, up to 40
      // while reading BOMs, 50 after sorting, then 50 toward 100 across materials.
      bar.setSelection(20);

      // Material filter with the same rule as the product filter in calculateSafeRows: none, one
      // exact id, or an inclusive range. where_params collects the values in placeholder order.
      String where = " and length(matr_id)>0";
      Vector where_params = new Vector();
      if (material_from.length() > 0 && material_to.length() > 0)
      {
        where = " and matr_id>=? and matr_id<=?";
        where_params.addElement(material_from);
        where_params.addElement(material_to);
      }
      else if (material_from.length() > 0 && material_to.length() == 0)
      {
        where = " and matr_id=?";
        where_params.addElement(material_from);
      }
      else if (material_from.length() == 0 && material_to.length() > 0)
      {
        where = " and matr_id=?";
        where_params.addElement(material_to);
      }

      // materials of the products ordered on order_date
      Vector vvmatr = new Vector();
      // Only a 10-character order_date such as "2024/06/15" turns on this filter; any other value
      // leaves vvmatr empty.
      if (order_date.length() == 10)
      {
      se = "select prd_id from d_need_prd" +
          " where length(prd_id)>0" +
          " and date_order=?" +
          " group by prd_id order by prd_id";
      rs = query(conn, se, order_date);
      while (rs.next())
      {
        String prd_id = rs.getString(1);
        ResultSet rs1 = query(conn, "select matr_id from d_bom_detl where prd_id=? and length(matr_id)>0", prd_id);
        while (rs1.next())
        {
          String d = rs1.getString(1);
          boolean addNew = true;
          for (int nm = 0; nm < vvmatr.size(); nm++)
          {
            String dd = (String)vvmatr.get(nm);
            if (dd.equals(d)) { addNew = false; }
          }
          if (addNew)
          {
            vvmatr.addElement(d);
          }
        }
        rs1.getStatement().close();
      }
      rs.getStatement().close();
      }
      bar.setSelection(30);
      System.err.println("vvmatr size " + vvmatr.size());

      String wh = "";
      for (int nm = 0; nm < vvmatr.size(); nm++)
      {
        wh += " matr_id=? or ";
        where_params.addElement(vvmatr.get(nm));
      }
      // Example with two order materials: where becomes " and matr_id>=? and matr_id<=? and (
      // matr_id=? or  matr_id=? )", with params from, to and the two ids in that order. If
      // order_date was given but found no materials, only rows with the fixed literal id pass.
      if (wh.endsWith("or ")) { where += " and (" + wh.substring(0, wh.length()-3) + ")"; }
      else if (order_date.length() == 10) { where += " and matr_id='xxxxxxx'"; }

      Vector vmatr = new Vector();
      // Each BOM line yields a {material, product} pair, so a material appears once per product
      // that uses it.
      for (int i = 0; i < vprd.size(); i++)
      {
        bar.setSelection(30+10*(i+1)/vprd.size());
        String prd = (String) vprd.get(i);
        se = "select matr_id from d_bom_detl where prd_id=? "+where;
        Vector params = new Vector();
        params.addElement(prd);
        params.addAll(where_params);
        rs = query(conn, se, (String[]) params.toArray(new String[0]));
        while (rs.next())
        {
          vmatr.addElement(new String[] { rs.getString(1), prd });
        }
        rs.getStatement().close();
      }
      bar.setSelection(40);

      // Sorting by material id puts all pairs of one material next to each other, which the
      // grouping loop below relies on.
      vmatr = sortByCollator(vmatr);
      System.err.println("vmatr size " + vmatr.size());
      bar.setSelection(50);
      for (int i = 0; i < vmatr.size(); i++)
      {
        bar.setSelection(50+i*50/vmatr.size());
        String[] s_ = (String[]) vmatr.get(i);
        String matr = s_[0];
        int m = i;
        String ww = "";
        Vector ww_params = new Vector();
        // all products using this material; i then skips past them
        for (int j = m; j < vmatr.size(); j++)
        {
          String[] s__ = (String[]) vmatr.get(j);
          String mmatr = s__[0];
          if (mmatr.equals(matr)) { ww += " d_need_prd.prd_id=? or "; ww_params.addElement(s__[1]); m = j; } else { break; }
        }
        // For sorted pairs {M1,P1}, {M1,P2}, {M2,P1} at i = 0, ww_params becomes P1, P2 and m ends
        // at 1. Setting i to 1 lets the loop increment move on to M2 at index 2.
        i=m;
        // The trailing " or " is cut and the clause is bracketed, giving "( d_need_prd.prd_id=? or
        // d_need_prd.prd_id=? ) ".
        if (ww.endsWith("or ")) { ww = "(" + ww.substring(0, ww.length() - 3) + ") "; }
        String drawNo = "";
        String prd_name = "";
        String prd_cname = "";
        String description = "";
        String package_unit = "";
        String unit = "";
        double package_weight = 0.0;
        int unit_change = 0;
        int stock_safe_a = 0;
        int stock_real_a = 0;
        int stock_real_b = 0;
        int stock_real_c = 0;
        int qty_arrival = 0;
        // Master data comes from d_prd_2017. If the material has no row there, the empty strings
        // and zeros above are printed.
        if ((rs = query(conn, "select * from " + tbl + " where prd_id=?", matr)).next())
        {
          prd_name = rs.getString("prd_name");
          prd_cname = rs.getString("prd_cname");
          drawNo = rs.getString("draw_no1");
          description = rs.getString("description1");
          unit = rs.getString("unit");
          package_unit = rs.getString("package_unit");
          package_weight = rs.getDouble("package_weight");
          unit_change = rs.getInt("unit_change");
          stock_safe_a = rs.getInt("stock_safe");
          stock_real_a = rs.getInt("stock_real_a");
          stock_real_b = rs.getInt("stock_real_b");
          stock_real_c = rs.getInt("stock_real_c");
        }
        rs.getStatement().close();
        // Open arrivals add up the unreceived quantity qty-qty_in from purchase details and from
        // d_mc1 and d_mc2, each sum truncated to int. A sum over no rows reads as 0.
        if ((rs = query(conn, "select sum(qty-qty_in) from d_purch_detl" +
                        " where prd_id=? and qty_in<qty", matr)).next())
        {
          qty_arrival = (int)rs.getDouble(1);
        }
        rs.getStatement().close();
        if ((rs = query(conn, "select sum(qty-qty_in) from d_mc1" +
                        " where prd_id=? and qty_in<qty", matr)).next())
        {
          qty_arrival += (int)rs.getDouble(1);
        }
        rs.getStatement().close();
        if ((rs = query(conn, "select sum(qty-qty_in) from d_mc2" +
                        " where prd_id=? and qty_in<qty", matr)).next())
        {
          qty_arrival += (int)rs.getDouble(1);
        }
        rs.getStatement().close();

        String tbl_need = "d_need_prd";
        String join_a = SqlUtil.buildSingleLeftJoin("d_need_prd", "prd_id", "d_bom_detl", "prd_id");

        String sq = "sum(qty_need0*(qty+consume))";
        // A material id starting with 0, 1 or 2 uses qty_need0 and the 0-suffixed factory and date
        // columns; any other first character uses the 2 columns ("1A23" versus "5B07"). An empty
        // id makes substring throw and ends the report at the catch.
        if (!"012".contains(matr.substring(0, 1)))
        {
          sq = "sum(qty_need2*(qty+consume))";
        }

        // vp is reused for every material. An aggregate without group by always returns one row,
        // so each month's value is overwritten rather than carried over, and NULL reads as 0.
        for (int p = 0; p < vp.size(); p++)
        {
          String[] s = (String[]) vp.get(p);
          String month1 = s[0];
          // The month match compares the first seven characters of date_adv with entries like
          // "2024/03". The placeholders of ww come first in params, then the month, then the
          // material.
          se = "select " + sq +
              " from " + tbl_need + " " + join_a +
              " where " + ww +
              " and substr(date_adv,1,7)=?"+
              " and d_bom_detl.matr_id=?";
          Vector params = new Vector(ww_params);
          params.addElement(month1);
          params.addElement(matr);
          ResultSet rs1;
          // The demand is rounded to whole units before being stored as text in vp.
          if ((rs1 = query(conn, se, (String[]) params.toArray(new String[0]))).next()) { s[1] = "" + ((int)Math.round(rs1.getDouble(1))); }
          rs1.getStatement().close();
          vp.set(p, s);
        }
        // first_line marks where this material's page starts, so the page can be removed if no
        // detail rows follow.
        int first_line = reportLines.size();
        int l = 0;
        // Fields are separated by @@ and read by ReportWriter. The six header chunks sit at x 10,
        // with y falling 20 per line from 800 down to 700.
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@圖    號: "+drawNo);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@名稱規格: "+prd_name);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@中文名稱: "+prd_cname);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@安全存量: "+stock_safe_a);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@      "+package_unit+": "+unit_change+" "+unit);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@  重量 g: "+package_weight);
        reportLines.addElement("chunk@@135@@800@@12B@@"+description);
        reportLines.addElement("chunk@@360@@800@@12B@@月份    材需求    月份    材需求");
        // Row r pairs month r with month r+5, so the first five months form the left column and
        // the last five the right; substring(5) of "2024/03" prints "03".
        for (int row=0; row < 5; row++)
        {
          reportLines.addElement("chunk@@" + (370) + "@@" + (780-row*20) + "@@12B@@" +
                                 ((String[])vp.get(row))[0].substring(5) + DbUtil.padLeft(DbUtil.formatCurrency(((String[])vp.get(row))[1], 0), 10) +
                                 "      " +
                                 ((String[])vp.get(row+5))[0].substring(5) + DbUtil.padLeft(DbUtil.formatCurrency(((String[])vp.get(row+5))[1], 0), 10)
                                 );
        }
        for (int row=0; row < 8; row++)
        {
          reportLines.addElement("paragraph@@L@@12@@1@@b@@ ");
        }
        // Nine column specs, matching the nine cells in every row below.
        reportLines.addElement("table_open@@100@@L@@8@@1@@B@@null&1##null&1##null&1##null&2##null&0.3##null&1##null&1.1##null&1.1##null&1.1");
        reportLines.addElement("cell2@@10@@1@@B@@子件編號##A-庫存##B-庫存##C-庫存## ##採購未交\nCC未交##需求量##領(銷)用量##建議再購量@@C##C##C##C##C##C##C##C##C");
        String cell = "cell@@10@@1@@L@@";
        // The three totals are not known yet, so placeholders are written here and replaced after
        // the detail loop through cell_total.
        cell += matr + " ##" + stock_real_a + "##" + stock_real_b + "##" + stock_real_c + "## ##" + qty_arrival + "##"+"@@total1@@"+"##"+"@@total2@@"+"##"+"@@total3@@";
        reportLines.addElement(cell + "@@L##R##R##R##C##R##R##R##R");
        int cell_total = reportLines.size()-1;
        cell = "cell@@9@@1@@L@@";
        reportLines.addElement(cell + "單號##訂單日期##預交日期##母件編號(客戶產品編號)##生##排程首日##需求量##領用量##建議再購量@@L##L##L##L##C##L##R##R##R");
        int cell_head = reportLines.size()-1;
        int sum = 0;
        int sumR = 0;
        String se2 = "made_id,date_order,date_adv,prd_cust_id,factory0,factory2,date_adv0,date_adv2,qty_need0*(qty+consume),qty_need2*(qty+consume)";
        // sum2 starts as on-hand stock plus open arrivals minus safety stock. Each row reduces it
        // by any excess of qty over qty_need, and the reorder cell shows -sum2 when negative, else
        // 0. Example: stocks 50+20+0, arrivals 30, safety 40 give 60. A row with qty 100 and
        // qty_need 30 then subtracts 70, leaving -10, so that row shows 10.
        int sum2 = stock_real_a+stock_real_b+stock_real_c+qty_arrival-stock_safe_a;
        se = "select "+se2+" from " +
            tbl_need + " " + join_a +
            " where " + ww +
            " and date_adv>=? and date_adv<=? "+
            " and d_bom_detl.matr_id=?"+
            " order by date_adv,made_id";
        // Parameters follow placeholder order: the product ids of ww, date_from, date_to, then the
        // material.
        Vector detl_params = new Vector(ww_params);
        detl_params.addElement(date_from);
        detl_params.addElement(date_to);
        detl_params.addElement(matr);
        String m_made_id = "";
        String m_date_order = "";
        String m_date_adv = "";
        String m_prd_cust_id = "";
        int line_chunk = 0;
        System.err.println(se);
        rs = query(conn, se, (String[]) detl_params.toArray(new String[0]));
        while (rs.next())
        {
          String made_id = rs.getString(1);
          String date_order = rs.getString(2);
          String date_adv = rs.getString(3);
          String prd_cust_id = rs.getString(4);
          // A row equal in these four fields to the row just before it is skipped, so a demand
          // line the join repeats consecutively is counted once.
          if (made_id.equals(m_made_id) && date_order.equals(m_date_order) &&
              date_adv.equals(m_date_adv) &&
              prd_cust_id.equals(m_prd_cust_id)) { continue; }
          m_made_id = made_id;
          m_date_order = date_order;
          m_date_adv = date_adv;
          m_prd_cust_id = prd_cust_id;
          String factory = "012".contains(matr.substring(0, 1)) ? rs.getString(5) : rs.getString(6);
          String date_start = "012".contains(matr.substring(0, 1)) ? rs.getString(7) : rs.getString(8);
          // qty is the demand line's requirement from the 0 or 2 column, chosen by the material's
          // first character, rounded to an int.
          int qty = (int)Math.round(rs.getDouble(9));
          if (!"012".contains(matr.substring(0, 1)))
          {
            qty = (int)Math.round(rs.getDouble(10));
          }
          sum += qty;
          int qty_need = 0;
          ResultSet rs1;
          // qty_need totals d_need_matr quantities for this material and made_id. It feeds sumR
          // and reduces the shortfall counted into sum2.
          if ((rs1 = query(conn, "select sum(qty) from d_need_matr" +
                           " where matr_id=? and made_id=?", matr, made_id)).next())
          {
            qty_need = rs1.getInt(1);
          }
          rs1.getStatement().close();

          sumR += qty_need;
          sum2 -= (qty>qty_need ? (qty-qty_need) : 0);
          // A missing factory or start date is taken from the seq 1 row of d_mc_detlp for the same
          // made_id, using the same 0/2 column choice.
          if (factory.length() == 0 || date_start.length() == 0)
          {
            if ((rs1 = query(conn, "select factory0,factory2,date_adv0,date_adv2" +
                             " from d_mc_detlp" +
                             " where  made_id=?"+
                             " and seq=1", made_id)).next())
            {
              factory = "012".contains(matr.substring(0, 1)) ? rs1.getString(1) : rs1.getString(2);
              date_start = "012".contains(matr.substring(0, 1)) ? rs1.getString(3) : rs1.getString(4);
            }
            rs1.getStatement().close();
          }
          reportLines.addElement(cell + made_id + " ##" + date_order + " ##" + date_adv + "##" + prd_cust_id + " ##" + factory + " ##" + date_start + " ##" + qty + "##" + qty_need + "##" + (sum2>=0?"0":-sum2) + "@@L##L##L##L##C##L##R##R##R");
          line_chunk++;
        }
        rs.getStatement().close();
        // Lines are removed from cell_head down to first_line in reverse, so the indexes still to
        // be removed stay valid.
        if (line_chunk == 0)
        {
          // no orders for this material: drop its page again
          for (int r = cell_head; r >= first_line; r--)
          {
            reportLines.remove(r);
          }
        }
        else
        {
          // Example: rows with qty 100 and 40 and qty_need 30 and 40 give totals 140 and 70. The
          // third total repeats the last row's reorder figure.
          reportLines.set(cell_total, ((String) reportLines.get(cell_total)).replace("@@total1@@", sum + "").replace("@@total2@@", sumR + "").replace("@@total3@@", ((sum2>=0) ? 0 : -sum2) + ""));
          reportLines.addElement("table_close@@");
          reportLines.addElement("next_page@@");
        }
      }
    }
    catch (Exception ex)
    {
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);
    }
    // Runs even after an exception, writing whatever lines were collected before it.
    ReportWriter.write(file, reportLines, null, 0x5b, 0x63, "");
  }
  /**
   * Pack counterpart of runChunkReportDialog: resets succeeded and runs a BatchWorkerThread under
   * the same centred progress shell, with its own painters.
   */
  public static void runPackReportDialog(final String file, final String date_from,
                                   final String date_to, final String material_from,
                                   final String material_to, final String order_date)
  {
    succeeded = false;
    try
    {
      final Display display = Display.getDefault();
      final Shell bar = new Shell(SWT.BORDER);
      Monitor[] ms = display.getMonitors();
      bar.setSize(500,60);
      bar.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500)/2),
                    ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60)/2),
                    500, 60);
      bar.setBackground(new Color(display, new RGB(64,128,128)));
      bar.addPaintListener(new ShellEdgePainter(bar, display));
      final ProgressBar progress = new ProgressBar(bar, SWT.HORIZONTAL);
      progress.setMinimum(0);
      progress.setMaximum(100);
      progress.setSelection(0);
      progress.setBounds(6, 6, 488, 48);
      progress.addPaintListener(new ProgressCaptionPainter(progress, display));
  
      Thread t = new BatchWorkerThread(display, progress, bar, file,
                                         date_from, date_to,
                                         material_from, material_to, order_date);
      t.start();

      bar.setActive();
      bar.open();
      while (!bar.isDisposed())
      {
        if (!display.readAndDispatch())
        {
          display.sleep();
        }
      }
    }
    catch (Exception ex) {}
  }
  /**
   * Builds the same report as buildMaterialReport, but driven by pack_id in d_need_prd and the
   * d_bom_pack_detl BOM, with the same ten-month window and filters. Unlike it, every material
   * gets a page even with no detail rows. Such a page has totals 0 and shows any shortfall of
   * stock against safety stock in the reorder cell.
   */
  public static void buildPackReport(String file, String date_from, String date_to, String material_from, String material_to, String order_date, ProgressBar bar)
  {
    if ((new File(file)).getAbsoluteFile().exists())
    {
      (new File(file)).delete();
    }
    if ((new File(file)).getAbsoluteFile().exists())
    {
      return;
    }
    reportLines = new Vector();
    Connection conn = DatabaseManager.getPosConnection();
    try
    {
      String tbl = "d_prd_" + tbl_prd_id;

      // ten months of demand, starting five months before date_from
      Vector vp = new Vector();
      String month = date_from.substring(0,7).replace("/", "");
      for (int m=1; m <= 5; m++)
      {
        month = DbUtil.toPreviousMonth(month);
      }
      String d_header = month.substring(0,4) + "/" + month.substring(4) + "/01";
      vp.addElement(new String[] {month.substring(0,4)+"/"+month.substring(4), "0" });
      for (int m=1; m <= 9; m++)
      {
        month = DbUtil.nextMonth(month);
        vp.addElement(new String[] {month.substring(0,4)+"/"+month.substring(4), "0" });
      }

      ResultSet rs;
      Vector vprd = new Vector();
      String se = "select pack_id from d_need_prd" +
          " where date_adv>=? and date_adv<=? "+
          " and length(pack_id)>0" +
          " group by pack_id order by pack_id";
      rs = query(conn, se, d_header, date_to);
      while (rs.next())
      {
        boolean addNew = true;
        String prd = rs.getString(1);
        for (int i = 0; i < vprd.size(); i++)
        {
          String s = (String) vprd.get(i);
          if (s.equals(prd)) { addNew = false; }
        }
        if (addNew) { vprd.addElement(prd); }
      }
      rs.getStatement().close();
      bar.setSelection(20);

      String where = " and length(matr_id)>0";
      Vector where_params = new Vector();
      if (material_from.length() > 0 && material_to.length() > 0)
      {
        where = " and matr_id>=? and matr_id<=?";
        where_params.addElement(material_from);
        where_params.addElement(material_to);
      }
      else if (material_from.length() > 0 && material_to.length() == 0)
      {
        where = " and matr_id=?";
        where_params.addElement(material_from);
      }
      else if (material_from.length() == 0 && material_to.length() > 0)
      {
        where = " and matr_id=?";
        where_params.addElement(material_to);
      }
      // materials of the packs ordered on order_date
      Vector vvmatr = new Vector();
      if (order_date.length() == 10)
      {
      se = "select pack_id from d_need_prd" +
          " where length(pack_id)>0" +
          " and date_order=?" +
          " group by pack_id order by pack_id";
      rs = query(conn, se, order_date);
      while (rs.next())
      {
        String prd_id = rs.getString(1);
        // Unlike the product version, this BOM query has no length(matr_id)>0 condition.
        ResultSet rs1 = query(conn, "select matr_id from d_bom_pack_detl where pack_id=?", prd_id);
        while (rs1.next())
        {
          String d = rs1.getString(1);
          boolean addNew = true;
          for (int nm = 0; nm < vvmatr.size(); nm++)
          {
            String dd = (String)vvmatr.get(nm);
            if (dd.equals(d)) { addNew = false; }
          }
          if (addNew)
          {
            vvmatr.addElement(d);
          }
        }
        rs1.getStatement().close();
      }
      rs.getStatement().close();
      }
      bar.setSelection(30);

      String wh = "";
      for (int nm = 0; nm < vvmatr.size(); nm++)
      {
        wh += " matr_id=? or ";
        where_params.addElement(vvmatr.get(nm));
      }
      // Same rule as in buildMaterialReport, with 'XxxxxxxxX' as the fixed literal when the order
      // date found no materials.
      if (wh.endsWith("or ")) { where += " and (" + wh.substring(0, wh.length()-3) + ")"; }
      else if (order_date.length() == 10) { where += " and matr_id='XxxxxxxxX'"; }

      Vector vmatr = new Vector();
      for (int i = 0; i < vprd.size(); i++)
      {
        bar.setSelection(30+10*(i+1)/vprd.size());
        String prd = (String) vprd.get(i);
        if (prd.length() == 0) { continue; }
        System.err.println("pack_id "+prd);
        se = "select matr_id from d_bom_pack_detl where pack_id=? "+where;
        Vector params = new Vector();
        params.addElement(prd);
        params.addAll(where_params);
        rs = query(conn, se, (String[]) params.toArray(new String[0]));
        while (rs.next())
        {
          String matr = rs.getString(1);
          vmatr.addElement(new String[] { matr, prd });
          System.err.println(matr+" | "+prd);
        }
        rs.getStatement().close();
      }
      bar.setSelection(40);
   
      // The grouping loop below again relies on equal materials being adjacent after this sort.
      vmatr = sortByCollator(vmatr);
      bar.setSelection(50);

      for (int i = 0; i < vmatr.size(); i++)
      {
        bar.setSelection(50+i*50/vmatr.size());
        String[] s_ = (String[]) vmatr.get(i);
        String matr = s_[0];
        int m = i;
        String ww = "";
        Vector ww_params = new Vector();
        // all packs using this material; i then skips past them
        for (int j = m; j < vmatr.size(); j++)
        {
          String[] s__ = (String[]) vmatr.get(j);
          String prd = s__[1];
          String mmatr = s__[0];
          if (!mmatr.equals(matr)) { break; }
          ww += " d_need_prd.pack_id=? or ";
          ww_params.addElement(prd);
          m = j;
        }
        // As in the product version, i jumps to the last pair of this material so the next
        // iteration starts at a new one.
        i=m;
        if (ww.endsWith("or ")) { ww = "(" + ww.substring(0, ww.length() - 3) + ") "; }
        String drawNo = "";
        String prd_name = "";
        String prd_cname = "";
        String description = "";
        String package_unit = "";
        String unit = "";
        double package_weight = 0.0;
        int unit_change = 0;
        int stock_safe_a = 0;
        int stock_real_a = 0;
        int stock_real_b = 0;
        int stock_real_c = 0;
        int qty_arrival = 0;
        ResultSet rs1;
        if ((rs = query(conn, "select * from " + tbl + " where prd_id=?", matr)).next())
        {
          prd_name = rs.getString("prd_name");
          prd_cname = rs.getString("prd_cname");
          drawNo = rs.getString("draw_no1");
          description = rs.getString("description1");
          unit = rs.getString("unit");
          package_unit = rs.getString("package_unit");
          package_weight = rs.getDouble("package_weight");
          unit_change = rs.getInt("unit_change");
          stock_safe_a = rs.getInt("stock_safe");
          stock_real_a = rs.getInt("stock_real_a");
          stock_real_b = rs.getInt("stock_real_b");
          stock_real_c = rs.getInt("stock_real_c");
        }
        rs.getStatement().close();
        if ((rs1 = query(conn, "select sum(qty-qty_in) from d_purch_detl" +
                         " where prd_id=? and qty_in<qty", matr)).next())
        {
          qty_arrival = (int)rs1.getDouble(1);
        }
        rs1.getStatement().close();
        if ((rs1 = query(conn, "select sum(qty-qty_in) from d_mc1" +
                         " where prd_id=? and qty_in<qty", matr)).next())
        {
          qty_arrival += (int)rs1.getDouble(1);
        }
        rs1.getStatement().close();
        if ((rs1 = query(conn, "select sum(qty-qty_in) from d_mc2" +
                         " where prd_id=? and qty_in<qty", matr)).next())
        {
          qty_arrival += (int)rs1.getDouble(1);
        }
        rs1.getStatement().close();

        String tbl_need = "d_need_prd";
        // Joins demand lines to pack BOM lines on pack_id, so demand is multiplied by each pack's
        // per-unit qty+consume for the material.
        String join_a = SqlUtil.buildSingleLeftJoin("d_need_prd", "pack_id", "d_bom_pack_detl", "pack_id");

        String sq = "sum(qty_need0*(qty+consume))";
        if (!"012".contains(matr.substring(0, 1)))
        {
          sq = "sum(qty_need2*(qty+consume))";
        }

        for (int p = 0; p < vp.size(); p++)
        {
          String[] s = (String[]) vp.get(p);
          String month1 = s[0];
          se = "select " + sq +
              " from " + tbl_need + " " + join_a +
              " where " + ww +
              " and substr(date_adv,1,7)=?"+
              " and d_bom_pack_detl.matr_id=?";
          Vector params = new Vector(ww_params);
          params.addElement(month1);
          params.addElement(matr);
          ResultSet rs_;
          if ((rs_ = query(conn, se, (String[]) params.toArray(new String[0]))).next()) { s[1] = "" + ((int)Math.round(rs_.getDouble(1))); }
          rs_.getStatement().close();
          vp.set(p, s);
        }
        int l = 0;
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@圖    號: "+drawNo);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@名稱規格: "+prd_name);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@中文名稱: "+prd_cname);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@安全存量: "+stock_safe_a);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@      "+package_unit+": "+unit_change+" "+unit);
        reportLines.addElement("chunk@@10@@"+(800-(l++)*20)+"@@12B@@  重量 g: "+package_weight);
        reportLines.addElement("chunk@@135@@800@@12B@@"+description);
        reportLines.addElement("chunk@@360@@800@@12B@@月份    材需求    月份    材需求");
        for (int row=0; row < 5; row++)
        {
          reportLines.addElement("chunk@@" + (370) + "@@" + (780-row*20) + "@@12B@@" +
                                 ((String[])vp.get(row))[0].substring(5) + DbUtil.padLeft(DbUtil.formatCurrency(((String[])vp.get(row))[1], 0), 10) +
                                 "      " +
                                 ((String[])vp.get(row+5))[0].substring(5) + DbUtil.padLeft(DbUtil.formatCurrency(((String[])vp.get(row+5))[1], 0), 10)
                                 );
        }
        for (int row=0; row < 8; row++)
        {
          reportLines.addElement("paragraph@@L@@12@@1@@b@@ ");
        }
        reportLines.addElement("table_open@@100@@L@@8@@1@@B@@null&1##null&1##null&1##null&2##null&0.3##null&1##null&1.1##null&1.1##null&1.1");
        reportLines.addElement("cell2@@10@@1@@B@@子件編號##A-庫存##B-庫存##C-庫存## ##採購未交\nCC未交##需求量##領(銷)用量##建議再購量@@C##C##C##C##C##C##C##C##C");
        String cell = "cell@@10@@1@@L@@";
        cell += matr + " ##" + stock_real_a + "##" + stock_real_b + "##" + stock_real_c + "## ##" + qty_arrival + "##"+"@@total1@@"+"##"+"@@total2@@"+"##"+"@@total3@@";
        reportLines.addElement(cell + "@@L##R##R##R##C##R##R##R##R");
        int cell_total = reportLines.size()-1;
        cell = "cell@@9@@1@@L@@";
        reportLines.addElement(cell + "單號##訂單日期##預交日期##母件編號(客戶產品編號)##生##排程首日##需求量##領用量##建議再購量@@L##L##L##L##C##L##R##R##R");
        int sum = 0;
        int sumR = 0;
        String se2 = "made_id,date_order,date_adv,prd_cust_id,factory0,factory2,date_adv0,date_adv2,qty_need0*(qty+consume),qty_need2*(qty+consume)";
        int sum2 = stock_real_a+stock_real_b+stock_real_c+qty_arrival-stock_safe_a;
        se = "select "+se2+" from " +
            tbl_need + " " + join_a +
            " where " + ww +
            " and date_adv>=? and date_adv<=? "+
            " and d_bom_pack_detl.matr_id=?"+
            " order by date_adv,made_id";
        Vector detl_params = new Vector(ww_params);
        detl_params.addElement(date_from);
        detl_params.addElement(date_to);
        detl_params.addElement(matr);
        String m_made_id = "";
        String m_date_order = "";
        String m_date_adv = "";
        String m_prd_cust_id = "";
        rs = query(conn, se, (String[]) detl_params.toArray(new String[0]));
        while (rs.next())
        {
          String made_id = rs.getString(1);
          String date_order = rs.getString(2);
          String date_adv = rs.getString(3);
          String prd_cust_id = rs.getString(4);
          if (made_id.equals(m_made_id) && date_order.equals(m_date_order) &&
              date_adv.equals(m_date_adv) &&
              prd_cust_id.equals(m_prd_cust_id)) { continue; }
          m_made_id = made_id;
          m_date_order = date_order;
          m_date_adv = date_adv;
          m_prd_cust_id = prd_cust_id;
          String factory = "012".contains(matr.substring(0, 1)) ? rs.getString(5) : rs.getString(6);
          String date_start = "012".contains(matr.substring(0, 1)) ? rs.getString(7) : rs.getString(8);
          int qty = (int)Math.round(rs.getDouble(9));
            if (!"012".contains(matr.substring(0, 1)))
            {
              qty = (int)Math.round(rs.getDouble(10));
            }
          sum += qty;
          int qty_need = 0;
          if ((rs1 = query(conn, "select sum(qty) from d_need_matr" +
                           " where matr_id=? and made_id=?", matr, made_id)).next())
          {
            qty_need = rs1.getInt(1);
          }
          rs1.getStatement().close();

          sumR += qty_need;
          sum2 -= (qty>qty_need ? (qty-qty_need) : 0);
          if (factory.length() == 0 || date_start.length() == 0)
          {
            if ((rs1 = query(conn, "select factory0,factory2,date_adv0,date_adv2" +
                             " from d_mc_detlp" +
                             " where  made_id=?"+
                             " and seq=1", made_id)).next())
            {
              factory = "012".contains(matr.substring(0, 1)) ? rs1.getString(1) : rs1.getString(2);
              date_start = "012".contains(matr.substring(0, 1)) ? rs1.getString(3) : rs1.getString(4);
            }
            rs1.getStatement().close();
          }
          reportLines.addElement(cell + made_id + " ##" + date_order + " ##" + date_adv + "##" + prd_cust_id + " ##" + factory + " ##" + date_start + " ##" + qty + "##" + qty_need + "##" + (sum2>=0?"0":-sum2) + "@@L##L##L##L##C##L##R##R##R");
        }
        rs.getStatement().close();
        // There is no empty-page removal here. A material without detail rows gets totals 0 and 0
        // and the reorder figure from its starting sum2; for example, stock 10 and safety 15 show
        // 5.
        reportLines.set(cell_total, ((String) reportLines.get(cell_total)).replace("@@total1@@", sum + "").replace("@@total2@@", sumR + "").replace("@@total3@@", ((sum2>=0) ? 0 : -sum2) + ""));
        reportLines.addElement("table_close@@");
        reportLines.addElement("next_page@@");
      }
    }
    catch (Exception ex)
    {
      System.err.println(SqlUtil.getClassName() +
                         "." + Thread.currentThread().getStackTrace()[1].getMethodName() +
                         "  : " + ex);
    }
    // As in buildMaterialReport, the file is written even after a failure, from the lines gathered
    // so far.
    ReportWriter.write(file, reportLines, null, 0x5b, 0x63, "");
  }

  /**
   * Prepares sql, binds each param as a string at positions 1..n, and returns the open ResultSet.
   * The caller owns the statement and closes it with rs.getStatement().close(). If binding or
   * execution fails, the statement is closed here before the exception is rethrown. The number of
   * params must equal the number of placeholders.
   */
  private static ResultSet query(Connection conn, String sql, String... params) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < params.length; i++)
      {
        ps.setString(i + 1, params[i]);
      }
      return ps.executeQuery();
    }
    catch (SQLException e)
    {
      ps.close();
      throw e;
    }
  }

  /**
   * Sorts the String[] elements of v in place by their first entry, using the default locale's
   * Collator, and returns the same vector. For each i it finds the first earlier element that
   * belongs after element i, swaps the two, and steps i back so the same position is examined
   * again. Example: for ["B"], ["A"], at i=1 "A" < "B", so they swap and i returns to 1; there "B"
   * against "A" needs no swap, leaving A, B.
   */
  private static Vector sortByCollator(Vector v)
  {
    // Empty input is returned at once; a single element skips the loop anyway.
    if (v.size() == 0 ) { return v; }
    int rc = 0;
    Collator sortCol = null;
    sortCol = Collator.getInstance(Locale.getDefault());
    for (int i = 1; i < v.size(); i++)
    {
      String[] s = (String[])v.get(i);
      String s_ = s[0];
      for (int j = 0; j < i; j++)
      {
        String[] ss = (String[])v.get(j);
        String sss = ss[0];
        // A result of 0 from the collator does not swap, so elements that compare equal keep their
        // relative order.
        rc = sortCol.compare(s_, sss);
        if (rc < 0)
        {
          v.set(j, s);
          v.set(i, ss);
          i--;
          break;
        }
      }
    }
    return v;
  }
}
