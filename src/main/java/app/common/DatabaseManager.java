/*
 * Holds the program's shared singletons and four PostgreSQL connections, and its run method starts
 * the background work. run loads the PostgreSQL JDBC driver and exits the process if that fails.
 * It then starts one keeper thread per database, plus device, printing, card and fingerprint
 * threads. Each keeper opens its connection into a static field here and clears it when the
 * connection drops. Other code reads those fields through the getters, so a getter returns null
 * until its keeper has connected. The URLs and password are fixed from config when the class
 * initialises.
 */
package app.common;

import java.sql.Connection;

import app.device.ConnectionMonitor;
import app.device.PortEnumerator;
import app.device.PortWatcher;
import app.device.PrintThread;
import app.device.RecordSender;
import app.device.StationConfig;
import app.menu.QueryState;
import app.menu.SettingsData;
import app.report.ui.ConfigHolder;
import formula.FormulaEvaluator;
import formula.InvoiceSettingsLoader;
import payroll.SalarySettings;
import util2.VectorHolder;

public class DatabaseManager implements Runnable {
	/**
	 * Static fields initialise in textual order, so config must come first: the URL and password
	 * constants below read it during class initialisation.
	 */
	public static AppSettings 		config	  = new AppSettings();
        public static ImageRegistry imageRegistry = new ImageRegistry();
        public static FontRegistry 		fontRegistry = new FontRegistry();
        public static FingerprintManager   fingerprintManager = new FingerprintManager();
        public static CardInfo cardInfo = new CardInfo();
        public static MenuLoader menuLoader = new MenuLoader();
        public static SettingsData 			pickerDefaults = new SettingsData();
        public static QueryState queryState=new QueryState();
        public static ConfigHolder configHolder=new ConfigHolder();
        public static SalarySettings salaryLoader=new SalarySettings();
	public static InvoiceSettingsLoader invoiceSettingsList=new InvoiceSettingsLoader();
	public static StationConfig stationConfig=new StationConfig();

	static {
		// the instances are not kept; only their construction is needed
		new VectorHolder();
		new FormulaEvaluator();
	}

	static final String urlXdata = "jdbc:postgresql://" + config.serverIp + ":"  + config.serverPort + "/xdata";
	static final String urlPosData = "jdbc:postgresql://" + config.serverIp + ":"  + config.serverPort + "/pos_data";
	static final String urlSalaryData = "jdbc:postgresql://" + config.serverIp + ":"  + config.serverPort + "/salary_data";
	static final String urlInvData = "jdbc:postgresql://" + config.serverIp + ":"  + config.serverPort + "/inv_data";
	/**
	 * Set by the matching keeper thread, which puts null back when the connection fails to open or
	 * is found dead.
	 */
	static Connection connXdata = null;
	static Connection connPosData = null;
	static Connection connSalaryData = null;
	static Connection connInvData = null;

	static final String password = config.getPassword();

	@Override
	public final void run() {
		// Selects the commons-logging no-op implementation, so loggers created after this point
		// discard their output.
		System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.NoOpLog");

		try { // load postgres jdbc driver
			final String driver = "org.postgresql.Driver";
			// With initialize set to false, the driver class's static initialisation only runs
			// when newInstance creates an instance; the keepers' DriverManager.getConnection calls
			// need the driver loaded first.
			Class.forName(driver, false, Thread.currentThread().getContextClassLoader()).newInstance();
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			System.out.println("沒有指定類別名稱:" + ex);
			System.exit(1);
		}
		catch (ClassNotFoundException ex) {
			System.out.println("找不到指定的類別:" + ex);
			System.exit(1);
		}
		catch (Exception ex) {
			System.out.println(ex);
			System.exit(1);
		}

		// These keepers run in parallel and each loops while config.status is 0, so any other
		// status value ends their loops.
		Thread stationMenuSyncTask = new Thread(new StationMenuSyncTask(this));
		Thread posConnectionKeeper = new Thread(new PosConnectionKeeper(this));
		Thread salarySettingsLoaderTask = new Thread(new SalarySettingsLoaderTask(this));
		Thread inventoryConnectionKeeper = new Thread(new InventoryConnectionKeeper(this));
		Thread logFileCleaner = new Thread(new LogFileCleaner(this));
		stationMenuSyncTask.start();
		posConnectionKeeper.start();
		salarySettingsLoaderTask.start();
		inventoryConnectionKeeper.start();
		logFileCleaner.start();

		Thread portEnumerator = new Thread(new PortEnumerator());
		portEnumerator.start();

		Thread connectionMonitor = new Thread(new ConnectionMonitor());
		connectionMonitor.start();

		Thread portWatcher = new Thread(new PortWatcher());
		portWatcher.start();

		Thread printThread = new Thread(new PrintThread());
		printThread.start();

		Thread recordSender = new Thread(new RecordSender());
		recordSender.start();

// 取IP --------------------------------------------------------
			if (DatabaseManager.config.statusMessage.length() == 0) {
				String ip = LoginDialog.fetchClientIp();
				DatabaseManager.config.statusMessage = ip;
			}

// 刷卡 ---------------------------------------------------------------
		Thread cardReaderThread = new Thread(new CardReaderThread());
		cardReaderThread.start();

// 指紋機 -------------------------------------------------------------
		Thread fingerprintReaderThread = new Thread(new FingerprintReaderThread());
		fingerprintReaderThread.start();
	}

	/**
	 * Any exception is swallowed, including the NullPointerException raised when the argument is
	 * null.
	 */
	public static void closeQuietly(Connection connection) {
		try { connection.close(); } catch (Exception e) { }
	}

	/**
	 * All four closes share one try, so an exception from any of them, including one from a null
	 * field, skips the closes after it.
	 */
	public static void closeAllConnections() {
		try{
			connXdata.close();
			connPosData.close();
			connSalaryData.close();
			connInvData.close();
		}catch(Exception ex){

		}
	}

	/**
	 * Each getter returns the shared connection as it stands, which is null while its keeper is
	 * connecting or reconnecting, so callers must handle null.
	 */
	public static Connection getXdataConnection() {
		return connXdata;
	}

	public static Connection getPosConnection() {
		return connPosData;
	}

	public static Connection getSalaryConnection() {
		return connSalaryData;
	}

	public static Connection getInvConnection() {
		return connInvData;
	}

}
