/*
 * Shows a small on-top progress window over a disabled parent shell and drives report generation
 * through a database-side request. The constructor builds the shell, its painters and bar, and
 * starts a ReportStarter. It then runs the SWT event loop until the shell is disposed and
 * re-enables the parent. buildReport deletes old output, derives a request id and paper size from
 * the report type and index, calls fetchResults, and hands the lines to ReportWriter. fetchResults
 * creates a temporary table, inserts a d_report row naming it, then polls the table's seq 0 row
 * until it reads end or times out.
 */
package app.report.ui;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;
import app.editor.DbUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public final class ReportProgressDialog extends Thread implements
		Runnable {
	/**
	 * These are package-visible so the painters, ReportStarter and ProgressFinisher reach them
	 * through their owner reference.
	 */
	Shell shell;
	Display display;

	/**
	 * Initiate the window
	 * 
	 */
	public ReportProgressDialog(Shell parentShell, String outPath, String tp,
			int ix, String[] args) {
		// disable parent shell
		parentShell.setEnabled(false);

		// The constructor does not return until the shell is disposed, because it runs the event
		// loop itself, and the parent stays disabled the whole time.
		try {
			Rectangle pr = null;

			display = Display.getDefault();
			shell = new Shell(parentShell, SWT.ON_TOP
					| SWT.BORDER);

			// 將視窗放置在螢幕的中央位置
			//
			Monitor[] monitor_list = display.getMonitors();
			int width = 500, height = 60;
			shell.setSize(width, height);
			int sw = monitor_list[0].getBounds().width;
			int sh = monitor_list[0].getBounds().height;
			pr = monitor_list[0].getBounds();
			// This centres the window on the first monitor. On a 1920x1080 monitor the offsets are
			// (1920-500)/2 = 710 and (1080-60)/2 = 510, and each is clamped to 0 when the monitor
			// is smaller than the window.
			width = ((sw - width) / 2 < 0) ? 0 : (sw - width) / 2;
			height = ((sh - height) / 2 < 0) ? 0 : (sh - height) / 2;
			// The offsets are added to the monitor's origin, which matters when the first monitor
			// does not start at 0,0.
			shell.setBounds(pr.x + width, pr.y + height, 500, 60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new BorderPainter(this));

			// progress bar
			////////////////////////////////////////////////////////////////////////
			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 488, 48);

			bar.addPaintListener(new ProgressTextPainter(
					this, bar));
			// 啟動報表產生
			////////////////////////////////////////////////////////////////////////
			(new ReportStarter(this, bar, outPath, tp, ix, args))
					.start();

			// The starter's syncExec request is served only when this thread dispatches events in
			// the loop below.
			shell.setActive();
			shell.open();

			// Set up the event loop.
			//
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch() ) {
					display.sleep();
				}
			}
		} catch (Exception ex) {
			// Any failure closes the shell if it exists, and the parent is re-enabled either way.
			try {shell.close();} catch (Exception e) {;}
		}

		parentShell.setEnabled(true);

	}

	/**
	 * build report, and convert to PDF file
	 * 
	 * @return always false
	 */
	static boolean buildReport(String outPath, String type, int ix,
			String[] args, ProgressBar bar) {
		
		bar.setSelection(1);

		// remove pdf file if exists
		if ((new File(outPath)).getAbsoluteFile().exists()) {
			(new File(outPath)).delete();
		}

		// remove viewer shortcut if exists
		if ((new File(outPath.replace(".pdf", "_viewer.lnk")))
				.getAbsoluteFile().exists()) {
			(new File(outPath.replace(".pdf", "_viewer.lnk"))).delete();
		}

		// The request id is d_<type>_detail_<ix>. For example, type order with ix 3 gives
		// d_order_detail_3 and paper size H. An unrecognised type leaves v empty and the paper
		// size empty.
		Vector v = new Vector();
		String paper_size = "";
		if (type.equals("bom")) {
			v = fetchResults("d_bom_detail_" + ix, args, bar);
		} else if (type.equals("order")) {
			v = fetchResults("d_order_detail_" + ix, args, bar);
			paper_size = ((ix == 2) || (ix == 3) || (ix == 4) || (ix == 5)) ? "H" : "";
		} else if (type.equals("purch")) {
			v = fetchResults("d_purch_detail_" + ix, args, bar);
		} else if (type.equals("prd_out")) {
			v = fetchResults("d_prd_out_detail_" + ix, args, bar);
		} else if (type.equals("prd_in")) {
			v = fetchResults("d_prd_in_detail_" + ix, args, bar);
		} else if (type.equals("stock")) {
			v = fetchResults("d_stock_detail_" + ix, args, bar);
			paper_size = ((ix == 2) || (ix == 3)) ? "H" : "";
		} else if (type.equals("mc")) {
			v = fetchResults("d_mc_detail_" + ix, args, bar);
		}

		// The writer gets the bar with the bounds 91 and 99 and the paper size, and this call
		// happens even when v is empty.
		ReportWriter.write(outPath, v, bar, 91, 99, paper_size);
		// The result is constant, so callers cannot learn success from it.
		return false;
	}

	/**
	 * 建立暫存資料表, 並寫入起始列 (seq=0, 'begin')
	 */
	private static void createTempTable(String table_name) {
		try {
			java.lang.String sql = "";
			java.lang.String[] sqla = new java.lang.String[10];
			int i;
			for (i = 0; i < 10; i++) {
				sqla[i] = "";
			}

			// The pieces are joined without separators into one CREATE TABLE statement with seq as
			// the primary key. Empty slots of the ten-element array are skipped.
			sqla[0] = "CREATE TABLE  " + table_name + " (";
			sqla[1] = "seq       int4         not null DEFAULT 0 ,";
			sqla[2] = "gvalue    varchar(800) not null DEFAULT '' ,";
			sqla[3] = "CONSTRAINT " + table_name + "_pkey PRIMARY KEY (seq)";
			sqla[4] = ")";

			for (i = 0; i < 10; i++) {
				if (sqla[i].length() > 0) {
					sql += sqla[i];
				}
			}

			// Any table of the same name is dropped first. The seeded seq 0 row holding begin is
			// the status row that fetchResults polls.
			Connection conn = DatabaseManager.getPosConnection();
			(conn.createStatement()).execute("drop table IF EXISTS " + table_name);
			(conn.createStatement()).execute(sql);
			(conn.createStatement())
					.executeUpdate(
							"insert into " + table_name
									+ " (seq,gvalue) values (0,'begin')");
		} catch (Exception ex) {
			// Failures are only printed, so the caller continues even if the table was not
			// created.
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + ex);
		}
	}

	/**
	 * Asks the d_report server to make a report and returns its lines; empty if it times out.
	 */
	private static Vector fetchResults(String id, String[] argsv, final ProgressBar bar) {
		long time1, time2;

		String rs = "";
		// Arguments are joined with @@ and empty ones become null, so {"A","","B"} gives
		// A@@null@@B@@. The table name is later appended after the last separator.
		for (int idx = 0; idx < argsv.length; idx++) {
			rs += (argsv[idx].length() == 0 ? "null" : argsv[idx]) + "@@";
		}

		Vector reg = new Vector(); // for line registers

		// The current millisecond time makes the table name distinct per call.
		java.lang.String table_name = "d_tmp"
				+ System.currentTimeMillis();
		Statement stmt = null;
		ResultSet rset = null;

		createTempTable(table_name); // temp table the report server writes to

		//大量計算資料處理等待回應
		///////////////////////////////////////////////////////////////////////////

		// set progressbar as waiting
		bar.setSelection(1); // set percentage
		int flg0=0,flg1=0;  
		time1 = System.currentTimeMillis(); // get current time
		time2 = System.currentTimeMillis(); // get current time
		// This waits up to about ten seconds, checking once per second, for the table to be
		// visible. flg1 becomes 1 only if the table is found.
		while ((time2 - time1) <= 10000) { // max delay = n second
			bar.setSelection(10 * flg0++ / 10); // set percentage
			if (SqlUtil.tableExists(DatabaseManager.getPosConnection(), table_name)) {
				flg1=1;
				break;
			}
			try {
				Thread.sleep(1000); // sleep n milisecond
			} catch (InterruptedException e) {
				;
			}
			time2 = System.currentTimeMillis(); // get current time
		}
		bar.setSelection(10); // set percentage

		///////////////////////////////////////////////////////////////////////////

		//呼叫D_REPORT 作業
		///////////////////////////////////////////////////////////////////////////
		PreparedStatement psmd = null;
		try {
			psmd = DatabaseManager.getPosConnection().prepareStatement(
					"insert into d_report (tran_time,id,code) values (?,?,?)");
			String abc = table_name;
			rs = rs + abc;
			psmd.setString(1, DbUtil.getDateTime());
			psmd.setString(2, id);
			psmd.setString(3, rs);
			psmd.addBatch();
			// Re-enabling auto-commit after the batch commits the inserted request row under JDBC
			// rules. On failure, the catch rolls back and restores auto-commit.
			DatabaseManager.getPosConnection().setAutoCommit(false);
			psmd.executeBatch();
			DatabaseManager.getPosConnection().setAutoCommit(true);
			psmd.close();
		} catch (Exception e) {
			try { DatabaseManager.getPosConnection().rollback(); DatabaseManager.getPosConnection().setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ " : " + e);
			flg1 = 0; // request not sent, do not wait for the report
			try {
				psmd.close();
			} catch (Exception e2) {
				;
			}
		}
		///////////////////////////////////////////////////////////////////////////
		//大量計算資料處理等待回應
		///////////////////////////////////////////////////////////////////////////
		if(flg1==1){
			System.err.println("accept : " + table_name);
			try {
				// The default limit is 150 seconds, and the three listed ids get 420 seconds.
				int limit_time = 150000; // 設定 150 seconds 為 time delay
				if ( id.equals("d_stock_detail_2") || id.equals("d_stock_detail_3") || id.equals("d_order_detail_6")) {
					limit_time = 420000;
				}

				stmt = DatabaseManager.getPosConnection().createStatement();

				time1 = System.currentTimeMillis(); // get current time
				time2 = System.currentTimeMillis(); // get current time
				while ((time2 - time1) <= limit_time) { // max delay = n second
					String status = "";

					// The seq 0 row carries the status. It starts as begin, reads percentN while
					// the server works, and reads end when the lines are ready.
					rset = stmt.executeQuery("select * from " + table_name
							+ " where seq=0");
					while (rset.next()) {
						status = rset.getString("gvalue");
						break;
					}
					rset.close();

					if (status.equals("end")) {
						bar.setSelection(98); // set percentage

						// 將產生的報表程式讀取進來
						rset = stmt.executeQuery("select * from " + table_name
								+ " where seq>=1 order by seq");
						// Report lines are read from seq 1 upward in order.
						while (rset.next()) {
							reg.add(rset.getString("gvalue"));
						}
						rset.close();

						bar.setSelection(99); // set percentage
						break;
					} else {
						if (status.startsWith("percent")) {
							if (status.replace("percent", "").length() > 0) {
								// set percentage
								bar.setSelection(10 + (89 * Integer
										.valueOf(status.replace("percent", ""))
										.intValue()) / 100);
							}
						}// fi

						try {
							Thread.sleep(1000); // sleep 1 second
						} catch (InterruptedException e) {
							;
						}
						time2 = System.currentTimeMillis(); // get current time
					}
				}
			} catch (Exception e) {
				// A non-numeric percent value or a failed query ends polling here, and reg keeps
				// whatever was already added.
				System.err.println(SqlUtil.getClassName() + "."
						+ Thread.currentThread().getStackTrace()[1].getMethodName()
						+ " : " + e);
			} finally {
				// 未能拿到資料也應回收 stmt, 否則會佔用太多系統資源
				// ----------------------------------------------------------
				try {
					stmt.close();
				} catch (Exception e) {
					;
				}
			}
		}

		// The result is empty when the table never appeared, the request insert failed, or the
		// limit passed before end was read.
		return reg;
	}
}
