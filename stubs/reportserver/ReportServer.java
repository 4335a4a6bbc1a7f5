/*
 * Stand-in for the report server, which is not part of this code. The program (ReportProgressDialog)
 * creates a table d_tmp<millis> (seq, gvalue) with the row (0,'begin') in pos_data and inserts a
 * request row into d_report: id = the report's name (d_bom_detail_1 ...), code = its arguments and
 * then the d_tmp table's name, joined by "@@" ("null" for an empty argument). The server reads the
 * request, writes the report's lines (ReportWriter's line language) into the d_tmp table as
 * seq 1, 2, ... and sets row 0 to 'percentNN' while it works and to 'end' when it is done.
 * Run: java -cp <program classpath> reportserver.ReportServer   (run.sh starts it).
 */
package reportserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import app.common.AppSettings;

public final class ReportServer implements Runnable {

	/** One report: the lines it makes from its arguments. */
	interface Report {
		Vector<String> lines(Connection conn, String[] args) throws Exception;
	}

	static final Hashtable<String, Report> REPORTS = new Hashtable<String, Report>();

	static {
		BomReports.register(REPORTS);
		OrderReports.register(REPORTS);
		TradeReports.register(REPORTS);
		StockReports.register(REPORTS);
	}

	private final Connection conn;

	public ReportServer(Connection conn) {
		this.conn = conn;
	}

	public static void main(String[] argv) throws Exception {
		AppSettings config = new AppSettings();
		Connection conn = DriverManager.getConnection(
				"jdbc:postgresql://" + config.serverIp + ":" + config.serverPort + "/pos_data", "postgres", config.getPassword());
		new ReportServer(conn).run();
	}

	/** Answers the requests as they come, one second apart. */
	@Override
	public void run() {
		while (true) {
			try {
				answerPending();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				System.err.println("ReportServer : " + e);
			}
		}
	}

	/** Takes every request row out of d_report and answers it. */
	void answerPending() throws Exception {
		Vector<String[]> requests = new Vector<String[]>();
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("select seq,id,code from d_report order by seq");
		while (rs.next())
			requests.addElement(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
		rs.close();
		for (String[] request : requests) {
			st.executeUpdate("delete from d_report where seq=" + Integer.parseInt(request[0]));
			answer(request[1], request[2]);
		}
		st.close();
	}

	/** Writes the lines of report id into the d_tmp table named last in code. */
	void answer(String id, String code) throws Exception {
		String[] parts = code.split("@@", -1);
		String table = parts[parts.length - 1];
		if (!table.matches("d_tmp[0-9]+"))
			return;
		String[] args = new String[parts.length - 1];
		for (int i = 0; i < args.length; i++)
			args[i] = parts[i].equals("null") ? "" : parts[i];

		setStatus(table, "percent10");
		Vector<String> lines = new Vector<String>();
		Report report = REPORTS.get(id);
		if (report == null)
			System.err.println("ReportServer : no report " + id);
		else {
			try {
				lines = report.lines(conn, args);
			} catch (Exception e) {
				System.err.println("ReportServer : " + id + " : " + e);
			}
		}
		setStatus(table, "percent90");
		PreparedStatement ps = conn.prepareStatement("insert into " + table + " (seq,gvalue) values (?,?)");
		for (int i = 0; i < lines.size(); i++) {
			ps.setInt(1, i + 1);
			ps.setString(2, lines.get(i));
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		setStatus(table, "end");
	}

	private void setStatus(String table, String status) throws Exception {
		PreparedStatement ps = conn.prepareStatement("update " + table + " set gvalue=? where seq=0");
		ps.setString(1, status);
		ps.executeUpdate();
		ps.close();
	}
}
