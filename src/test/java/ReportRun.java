import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import app.common.DatabaseManager;
import app.report.ui.ReportProgressDialog;
import reportserver.ReportServer;

/**
 * Runs a report job as ReportDispatcher does once its conditions are in and the file is chosen:
 * ReportProgressDialog asks the report server (the stand-in of stubs/reportserver, started here on
 * its own connection) through d_report, then ReportWriter writes the PDF; returns the PDF's text.
 */
final class ReportRun {
	/**
	 * Read and set only inside synchronized pos(), so at most one server thread is started per
	 * JVM.
	 */
	private static boolean serverStarted;

	static synchronized Connection pos() throws Exception {
		MainFrameTest.startTheProgram();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && DatabaseManager.getPosConnection() == null)
			Thread.sleep(200);
		if (!serverStarted) {
			// The server gets a connection of its own rather than the program's. It runs as a
			// daemon so it does not keep the JVM alive.
			Connection conn = DriverManager.getConnection("jdbc:postgresql://" + DatabaseManager.config.serverIp + ":"
					+ DatabaseManager.config.serverPort + "/pos_data", "postgres", DatabaseManager.config.getPassword());
			Thread server = new Thread(new ReportServer(conn), "report server");
			server.setDaemon(true);
			server.start();
			serverStarted = true;
		}
		return DatabaseManager.getPosConnection();
	}

	/** The text of the PDF that report type/ix makes from args ("" when no file was made). */
	static String text(String type, int ix, String... args) throws Exception {
		pos();
		// The temp file only reserves a unique name. Deleting it lets read() tell from
		// file.exists() whether a report was written.
		File file = File.createTempFile("report", ".pdf");
		file.delete();
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		MainFrame.display.asyncExec(() -> {
			new ReportProgressDialog(MainFrame.shell, file.getPath(), type, ix, args); // returns when the PDF is written
			done.set(true);
		});
		long end = System.currentTimeMillis() + 60000;
		// Waits up to 60 s. On timeout, whatever file exists is read.
		while (System.currentTimeMillis() < end && !done.get())
			Thread.sleep(300);
		return read(file);
	}

	/** The text of the PDF file ("" when there is no file); the file is removed. */
	static String read(File file) throws Exception {
		if (!file.exists())
			return "";
		PdfReader reader = new PdfReader(file.getPath());
		StringBuilder text = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++)
			text.append(PdfTextExtractor.getTextFromPage(reader, p)).append('\n');
		reader.close();
		file.delete();
		// NFKC folds full-width letters and digits into plain ones, so assertions can use ASCII
		// text.
		return java.text.Normalizer.normalize(text.toString(), java.text.Normalizer.Form.NFKC);
	}
}
