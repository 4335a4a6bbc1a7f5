/*
 * Holds one station's device settings plus the shared flags and buffers that the device threads
 * poll and write directly, since most fields are package-private. loadDevices reads the current
 * station's set_name/set_value rows from d_device, and loadFooterNotes reads them from d_system,
 * both through a connection the caller supplies. The constructor and loadFooterNotes also call
 * getSetting but keep no result.
 */
package app.device;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

public final class StationConfig {

  int mode = 1;

	public StationConfig()  {
	  // settings are looked up but not stored here
	  String stationID = DatabaseManager.config.getCurrentStationId();
	  DatabaseManager.config.getSetting(stationID, "company");
	  DatabaseManager.config.getSetting(stationID, "abbr");
	  DatabaseManager.config.getSetting(stationID, "uid");
	  DatabaseManager.config.getSetting(stationID, "");
	  DatabaseManager.config.getSetting(stationID, "address");
	}

	/**
	 * Adds text only if an equal string is not already held, keeping first-seen order; the scan is
	 * linear in the number of notes.
	 */
	private void addFooterNote(String text) {
		  boolean ok = true;

		  for (int i=0; i<footerNotes.size(); i++) {
		    String s = (String) footerNotes.get(i);
		    if (s.equals(text)) {
		      ok = false;
		      break;
		    }
		  }

		  if (ok) footerNotes.addElement(text);
		}
	
	public final void loadFooterNotes(Connection con) {
		  
			// Returns silently on a null connection or an empty station id; errors are printed to
			// stderr with the class and method name, and the statement is closed in finally.
			if (con == null) return;

		  String stationID = DatabaseManager.config.getCurrentStationId();
		  if (stationID.length() == 0) return;

		  DatabaseManager.config.getSetting(stationID, "company");
		  DatabaseManager.config.getSetting(stationID, "uid");
		  DatabaseManager.config.getSetting(stationID, "abbr");
		  DatabaseManager.config.getSetting(stationID, "");
		  DatabaseManager.config.getSetting(stationID, "address");

		  PreparedStatement stat = null;
		  try {
		    String query = "select * from d_system "
			              +"where station_id=? order by id";
		    stat = con.prepareStatement(query);
		    stat.setString(1, stationID);
		    ResultSet res = stat.executeQuery();

		    while (res.next()) {
		      String name  = res.getString("set_name");
		      String value = res.getString("set_value");

		      // Rows come ordered by id, so matching notes keep that order, and addFooterNote
		      // skips duplicates.
		      if (name.contains("\u96fb\u5b50\u767c\u7968\u8868\u5c3e\u8a3b\u8a18") && value.length()>0) {
		        addFooterNote(value);
		      }
		    }

		    res.close();
		  }
		  catch (Exception e) {
		    System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		  }
		  finally {
		    try { stat.close(); } catch (Exception e1) {}
		  }
		}
	
	public final void loadDevices(Connection con) {
		  
			if (con == null) return;

		  String stationID = DatabaseManager.config.getCurrentStationId();
		  String major = DatabaseManager.config.getMajorCode();
		  // The major code must be exactly two characters, and each row used must have a set_name
		  // containing it.
		  if (stationID.length() == 0 || major.length() != 2) return;

		  PreparedStatement stat = null;
		  try {
		    String query = "select * from d_device "
			              +"where station_id=? order by id";
		    stat = con.prepareStatement(query);
		    stat.setString(1, stationID);
		    ResultSet res = stat.executeQuery();

		    while (res.next()) {
		      String id = res.getString("set_name");
		      String value = res.getString("set_value");

		      // Only the first matching branch is taken for each row, but a later row with the
		      // same key overwrites an earlier one, so the highest id wins; values are stored
		      // upper-cased.
		      if (id.contains(major) && value.length()>0) {
		        if (id.contains("\u767c\u7968\u6a5f\u9023\u63a5\u57e0")) invoicePort = value.toUpperCase();
		        else
		        if (id.contains("\u6703\u54e1\u8b80\u5361\u6a5f\u9023\u63a5\u57e0")) cardReaderPort = value.toUpperCase();
		        else
		        if (id.contains(""))        printerPort = value.toUpperCase();
		        else
		        if (id.contains(""))        host = value.toUpperCase();
		      }
		    }

		    res.close();
		  }
		  catch (Exception e) {
		    System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		  }
		  finally {
		    try { stat.close(); } catch (Exception e1) {}
		  }
		}

	// shared state, read and written by the device threads
	String invoicePort = "";
	String statusReply = "";
	boolean portOpen = false;
	/**
	 * Stays -1 until ConnectionMonitor opens a port and sets it to 0; the idle probe there runs
	 * only at 0 or above and then writes 1 or 0.
	 */
	int deviceState = -1;
	boolean sendPending = false;
	String host = "";
	String reply = "";
	boolean networkOpen = false;
	int loginState = -1;
	String cardReaderPort = "";
	String cardReaderHost = "";
	boolean cardReaderOpen = false;
	int cardReaderState = -1;
	String printerPort = "";
	String printerHost = "";
	boolean printerOpen = false;
	int printerState = -1;
		  boolean flagR = false;

		  /**
		   * Checked with String.contains, so COM1 is accepted whenever COM10 is listed.
		   */
		  String hostList = "";

		  String dataPart1 = "";
		  String dataPart2 = "";
		  String dataPart3 = "";
		  String dataPart4 = "";
		  String dataPart5 = "";
		  String dataPart6 = "";

		  private Vector footerNotes = new Vector();

		  boolean textReady = false;
		  String textPayload = "";

		  /**
		   * SenderLoop reads this to choose a transfer and clears it afterwards.
		   */
		  String command = "";

		  /**
		   * receivePairs replaces this with a new Vector of two-string arrays, each holding a
		   * 17-character id and a value with spaces removed; sendPairs skips any element whose
		   * array length is not 2.
		   */
		  Vector pairList = new Vector();

		  String extraInfo = "";

		  String noteText = "";

		  private int count = 0;

		  String remark="";
String memo="";

}
