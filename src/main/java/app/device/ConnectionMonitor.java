package app.device;

import app.common.DatabaseManager;

public final class ConnectionMonitor extends Thread implements Runnable {

	  private static SerialCommunicator tty = null;
	  private static String method = "";

	  @Override
	  public final void run() {

	    while (true) {

	      String port = DatabaseManager.syncHelper.invoicePort.toUpperCase();

	      if (port.startsWith("") && !port.startsWith("COMX") && port.length() >= 4) {
	        if (!DatabaseManager.syncHelper.hostList.contains(port)) {
	          try { sleep(3888); } catch (Exception e) {}
	          DatabaseManager.syncHelper.portOpen = false;
	          continue;
	        }

	        if (!DatabaseManager.syncHelper.portOpen) {
	          try {
	            tty = new SerialCommunicator(port+""); // local port connection
	          }
	          catch (Exception e) {}

	          if (!DatabaseManager.syncHelper.portOpen) {
	            try { sleep(2888); } catch (Exception e1) {}
	            continue; // port not opened yet, retry
	          }

	          DatabaseManager.syncHelper.deviceState = 0;
	          method = "";
	        }
	      } else {

	        if (!port.contains(".")) { // not even ip format
	          try { sleep(3888); } catch (Exception e) {}
	          DatabaseManager.syncHelper.portOpen = false;
	          continue;
	        }

	        if (!DatabaseManager.syncHelper.portOpen) {
	          String[] arr = port.replace(".","@").split("@");
	          if (arr.length != 4) {
	            try { sleep(3888); } catch (Exception e) {}
	            DatabaseManager.syncHelper.portOpen = false;
	            continue;
	          }

	          probeHost(port);

	          if (!DatabaseManager.syncHelper.portOpen) {
	            try { sleep(2888); } catch (Exception e1) {}
	            continue; // port not opened yet, retry
	          }

	          DatabaseManager.syncHelper.deviceState = 0;
	          method = "";
	        }
	      }
	      if (DatabaseManager.syncHelper.sendPending) {

	        if (method.equals("") && probeLocal() ||
	            method.equals("") && probeHost(port)) {

	          if (DatabaseManager.syncHelper.dataPart1.length()>0 && DatabaseManager.syncHelper.dataPart2.length()>0 && DatabaseManager.syncHelper.dataPart3.length()>0 && DatabaseManager.syncHelper.dataPart4.length()>0 && DatabaseManager.syncHelper.dataPart5.length()>0 || DatabaseManager.syncHelper.dataPart6.length()>0) {
	            try {
	              if (method.equals("")) {
	                SerialCommunicator.sendMulti(
	                                                     DatabaseManager.syncHelper.dataPart1.getBytes(""),
	                                                     DatabaseManager.syncHelper.dataPart2.getBytes("UTF-8"),
	                                                     DatabaseManager.syncHelper.dataPart3.getBytes(""),
	                                                     DatabaseManager.syncHelper.dataPart4.getBytes("UTF-8"),
	                                                     DatabaseManager.syncHelper.dataPart5.getBytes(""),
	                                                     DatabaseManager.syncHelper.dataPart6.getBytes("") );
	              } else {
	                SocketCommunicator.sendFrames(port, 9100,
	                                                       DatabaseManager.syncHelper.dataPart1.getBytes(""),
	                                                       DatabaseManager.syncHelper.dataPart2.getBytes("UTF-8"),
	                                                       DatabaseManager.syncHelper.dataPart3.getBytes(""),
	                                                       DatabaseManager.syncHelper.dataPart4.getBytes("UTF-8"),
	                                                       DatabaseManager.syncHelper.dataPart5.getBytes(""),
	                                                       DatabaseManager.syncHelper.dataPart6.getBytes("") );
	              }
	            }
	            catch (Exception e) {
	            }
	          }
	        }

	        DatabaseManager.syncHelper.sendPending = false;
	        DatabaseManager.syncHelper.dataPart1 = "";
	        DatabaseManager.syncHelper.dataPart2 = "";
	        DatabaseManager.syncHelper.dataPart3 = "";
	        DatabaseManager.syncHelper.dataPart4 = "";
	        DatabaseManager.syncHelper.dataPart5 = "";
	        DatabaseManager.syncHelper.dataPart6 = "";

	      } else
	      if (DatabaseManager.syncHelper.textReady) { // ----------- text printing

	        if (method.equals("") && probeLocal() ||
	            method.equals("") && probeHost(port)) {

	          if (DatabaseManager.syncHelper.textPayload.length()>0) {
	            try {
	              if (method.equals("")) {
	                SerialCommunicator.send(DatabaseManager.syncHelper.textPayload.getBytes(""));
	              } else {
	                SocketCommunicator.sendAndReceive(port, 9100, DatabaseManager.syncHelper.textPayload.getBytes(""));
	              }
	            }
	            catch (Exception e) {
	            }
	          }
	        }

	        DatabaseManager.syncHelper.textReady = false;
	        DatabaseManager.syncHelper.textPayload = "";

	      } else
	      if (DatabaseManager.syncHelper.deviceState >= 0) {

	        // 1 when the device answers the probe, 0 otherwise
	        if (method.equals("")) {
	          if (probeLocal()) {
	            DatabaseManager.syncHelper.deviceState = 1;
	          } else {
	            DatabaseManager.syncHelper.deviceState = 0;
	          }
	        } else {
	          if (probeHost(port)) {
	            DatabaseManager.syncHelper.deviceState = 1;
	          } else {
	            DatabaseManager.syncHelper.deviceState = 0;
	          }
	        }
	      }

	      // short wait, cut off as soon as a new send is requested
	      for (int i=0; i<=10; i++) {
	        if (DatabaseManager.syncHelper.sendPending) break;
	        try        { sleep(200);  }
	        catch (Exception e) {}
	      }
	    }
	  }

	  private static boolean probeHost(String host) {
	    boolean found = false;

	    try {
	      SocketCommunicator.sendAndReceive(host, 9100, new byte[]{});

	      for (int i=1; i<=3; i++) {

	        String statusReply = DatabaseManager.syncHelper.statusReply;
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

	  private static boolean probeLocal() {
	    boolean found = false;

	    try {

	      SerialCommunicator.send(new byte[]{});

	      for (int i=1; i<=3; i++) {

	        String statusReply = DatabaseManager.syncHelper.statusReply;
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
