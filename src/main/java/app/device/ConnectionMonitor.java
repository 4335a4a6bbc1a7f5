/*
 * Keeps one invoice device reachable in an endless polling thread and pushes queued jobs to it,
 * treating the configured port either as a serial port name or as a four-part dotted network
 * address. All coordination runs through fields of DatabaseManager.stationConfig. Callers queue a
 * job by filling dataPart1 to dataPart6 and setting sendPending, or by filling textPayload and
 * setting textReady; this loop sends the job and then clears it. When idle it probes the device
 * and records 1 or 0 in deviceState, and it reads portOpen and statusReply to judge whether an
 * open or a probe worked.
 */
package app.device;

import app.common.DatabaseManager;

public final class ConnectionMonitor extends Thread implements Runnable {

	  private static SerialCommunicator tty = null;
	  private static String method = "";

	  @Override
	  public final void run() {

	    while (true) {

	      String port = DatabaseManager.stationConfig.invoicePort.toUpperCase();

	      // Serial path: a name of at least four characters that is not COMX; a shorter name or
	      // COMX falls to the network branch below.
	      if (port.startsWith("") && !port.startsWith("COMX") && port.length() >= 4) {
	        // hostList is one string tested with contains, so this is a substring match; forcing
	        // portOpen false makes the port be reopened once it is listed again.
	        if (!DatabaseManager.stationConfig.hostList.contains(port)) {
	          try { sleep(3888); } catch (Exception e) {}
	          DatabaseManager.stationConfig.portOpen = false;
	          continue;
	        }

	        if (!DatabaseManager.stationConfig.portOpen) {
	          try {
	            // Any exception is swallowed, so whether the open worked is decided only by
	            // rereading portOpen just below.
	            tty = new SerialCommunicator(port+""); // local port connection
	          }
	          catch (Exception e) {}

	          if (!DatabaseManager.stationConfig.portOpen) {
	            try { sleep(2888); } catch (Exception e1) {}
	            continue; // port not opened yet, retry
	          }

	          DatabaseManager.stationConfig.deviceState = 0;
	          method = "";
	        }
	      } else {

	        if (!port.contains(".")) { // not even ip format
	          try { sleep(3888); } catch (Exception e) {}
	          DatabaseManager.stationConfig.portOpen = false;
	          continue;
	        }

	        if (!DatabaseManager.stationConfig.portOpen) {
	          String[] arr = port.replace(".","@").split("@");
	          if (arr.length != 4) {
	            try { sleep(3888); } catch (Exception e) {}
	            DatabaseManager.stationConfig.portOpen = false;
	            continue;
	          }

	          // The probe's return value is ignored here; only portOpen decides whether the
	          // network path counts as open.
	          probeHost(port);

	          if (!DatabaseManager.stationConfig.portOpen) {
	            try { sleep(2888); } catch (Exception e1) {}
	            continue; // port not opened yet, retry
	          }

	          DatabaseManager.stationConfig.deviceState = 0;
	          method = "";
	        }
	      }
	      // Each pass handles at most one kind of work, in priority order: a multi-part send, then
	      // a text job, then a status probe.
	      if (DatabaseManager.stationConfig.sendPending) {

	        // With method empty the serial probe runs first and the network probe runs only if it
	        // fails; either one answering lets the send go ahead, and the two probes together can
	        // take about 4.5 s.
	        if (method.equals("") && probeLocal() ||
	            method.equals("") && probeHost(port)) {

	          // Because && binds tighter than ||, the job is sent when parts 1 to 5 are all
	          // non-empty, or when part 6 alone is non-empty; for example, only dataPart6 filled
	          // still sends.
	          if (DatabaseManager.stationConfig.dataPart1.length()>0 && DatabaseManager.stationConfig.dataPart2.length()>0 && DatabaseManager.stationConfig.dataPart3.length()>0 && DatabaseManager.stationConfig.dataPart4.length()>0 && DatabaseManager.stationConfig.dataPart5.length()>0 || DatabaseManager.stationConfig.dataPart6.length()>0) {
	            try {
	              if (method.equals("")) {
	                SerialCommunicator.sendMulti(
	                                                     DatabaseManager.stationConfig.dataPart1.getBytes(""),
	                                                     DatabaseManager.stationConfig.dataPart2.getBytes("UTF-8"),
	                                                     DatabaseManager.stationConfig.dataPart3.getBytes(""),
	                                                     DatabaseManager.stationConfig.dataPart4.getBytes("UTF-8"),
	                                                     DatabaseManager.stationConfig.dataPart5.getBytes(""),
	                                                     DatabaseManager.stationConfig.dataPart6.getBytes("") );
	              } else {
	                SocketCommunicator.sendFrames(port, 9100,
	                                                       DatabaseManager.stationConfig.dataPart1.getBytes(""),
	                                                       DatabaseManager.stationConfig.dataPart2.getBytes("UTF-8"),
	                                                       DatabaseManager.stationConfig.dataPart3.getBytes(""),
	                                                       DatabaseManager.stationConfig.dataPart4.getBytes("UTF-8"),
	                                                       DatabaseManager.stationConfig.dataPart5.getBytes(""),
	                                                       DatabaseManager.stationConfig.dataPart6.getBytes("") );
	              }
	            }
	            catch (Exception e) {
	            }
	          }
	        }

	        // The job is cleared whether the probe, the encoding or the send failed, so a failed
	        // job is dropped rather than retried.
	        DatabaseManager.stationConfig.sendPending = false;
	        DatabaseManager.stationConfig.dataPart1 = "";
	        DatabaseManager.stationConfig.dataPart2 = "";
	        DatabaseManager.stationConfig.dataPart3 = "";
	        DatabaseManager.stationConfig.dataPart4 = "";
	        DatabaseManager.stationConfig.dataPart5 = "";
	        DatabaseManager.stationConfig.dataPart6 = "";

	      } else
	      if (DatabaseManager.stationConfig.textReady) { // ----------- text printing

	        if (method.equals("") && probeLocal() ||
	            method.equals("") && probeHost(port)) {

	          if (DatabaseManager.stationConfig.textPayload.length()>0) {
	            try {
	              if (method.equals("")) {
	                SerialCommunicator.send(DatabaseManager.stationConfig.textPayload.getBytes(""));
	              } else {
	                SocketCommunicator.sendAndReceive(port, 9100, DatabaseManager.stationConfig.textPayload.getBytes(""));
	              }
	            }
	            catch (Exception e) {
	            }
	          }
	        }

	        // Text jobs are likewise dropped after one attempt.
	        DatabaseManager.stationConfig.textReady = false;
	        DatabaseManager.stationConfig.textPayload = "";

	      } else
	      if (DatabaseManager.stationConfig.deviceState >= 0) {

	        // 1 when the device answers the probe, 0 otherwise
	        if (method.equals("")) {
	          if (probeLocal()) {
	            DatabaseManager.stationConfig.deviceState = 1;
	          } else {
	            DatabaseManager.stationConfig.deviceState = 0;
	          }
	        } else {
	          if (probeHost(port)) {
	            DatabaseManager.stationConfig.deviceState = 1;
	          } else {
	            DatabaseManager.stationConfig.deviceState = 0;
	          }
	        }
	      }

	      // short wait, cut off as soon as a new send is requested
	      for (int i=0; i<=10; i++) {
	        if (DatabaseManager.stationConfig.sendPending) break;
	        try        { sleep(200);  }
	        catch (Exception e) {}
	      }
	    }
	  }

	  /**
	   * Sends an empty frame to the host on port 9100, then checks statusReply up to three times
	   * 500 ms apart, returning true as soon as a non-empty reply passes the prefix checks; any
	   * exception gives false, and the worst case is about 1.5 s.
	   */
	  private static boolean probeHost(String host) {
	    boolean found = false;

	    try {
	      SocketCommunicator.sendAndReceive(host, 9100, new byte[]{});

	      for (int i=1; i<=3; i++) {

	        String statusReply = DatabaseManager.stationConfig.statusReply;
	        if (statusReply.length() > 0) {

	          if (statusReply.startsWith("")) {
	            found = true;
	            break;
	          } else
	          if (statusReply.startsWith("")) {
	            found = true;
	            break;
	          }
	        }

	        try { sleep(500); } catch (Exception e) {}

	      }
	    }
	    catch (Exception e) {}

	    return found;
	  }

	  /**
	   * Same check over the serial link, but with 1000 ms between the three reads, so a silent
	   * device costs about 3 s per call.
	   */
	  private static boolean probeLocal() {
	    boolean found = false;

	    try {

	      SerialCommunicator.send(new byte[]{});

	      for (int i=1; i<=3; i++) {

	        String statusReply = DatabaseManager.stationConfig.statusReply;
	        if (statusReply.length() > 0) {

	          if (statusReply.startsWith("")) {
	            found = true;
	            break;
	          } else
	          if (statusReply.startsWith("")) {
	            found = true;
	            break;
	          }
	        }

	        try { sleep(1000); } catch (Exception e) {}
	      }
	    }
	    catch (Exception e2) {}

	    return found;
	  }
	}
