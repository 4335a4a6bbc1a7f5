package app.device;

import app.editor.DbUtil;

import java.util.Vector;

import app.common.DatabaseManager;

public final class RecordSender extends Thread implements Runnable {

	  UsbSerialCommunicator cablePort = null; // opened by SenderLoop

	  @Override
	  public final void run() {
	    SenderLoop helper = new SenderLoop(this);
	    Thread t = new Thread(helper);
	    t.start();
	  }

	  public static boolean isOnline() {
	    return true;
	  }
	  
	  final void sendPairs() {
		    byte[] cmdControl = new byte[]{}; // initiates a transfer
		    byte[] cmdExit    = new byte[]{}; // terminates a transfer

		    // step 1: initiate a transfer packet
		    int step1tries = 0;
		    for (int i=1; i<=3; i++) {
		          try { UsbSerialCommunicator.send(cmdControl); } catch (Exception e22) {}
		          if (DatabaseManager.stationConfig.reply.startsWith("")) {
		            step1tries = i;
		            break;
		          }
		          try { sleep(1000); } catch (Exception e2) {}
		    }
		    if (step1tries == 0) return; // no acknowledgement, give up


		    // step 2: send the pairlist
		    Vector v = DatabaseManager.stationConfig.pairList;

		    for (int i=0; i<v.size(); i++) {

		      String[] arr = (String[]) v.get(i);
		      if (arr.length != 2) continue; // paranoia check

		      String junk = "";
		      junk += arr[0];
		      junk += DbUtil.padLeft(arr[1], 5);

		      byte[] chunk = buildFrame(junk);

		      try { UsbSerialCommunicator.send(chunk); } catch (Exception e2) {}

		      if (!DatabaseManager.stationConfig.reply.startsWith("")) break; // not acknowledged, stop sending
		    }


		    // step 3: send terminator and close connection
		    for (int i=1; i<=3; i++) {
		          try { UsbSerialCommunicator.send(cmdExit); } catch (Exception e22) {}
		          if (DatabaseManager.stationConfig.reply.startsWith("")) {
		            break;
		          }
		          try { sleep(1000); } catch (Exception e2) {}
		    }
		  }

	  
		  final void receivePairs() {

			    DatabaseManager.stationConfig.pairList = new Vector();

			    Vector v = new Vector();

			    byte[] cmdControl = new byte[]{}; // initiates a transfer
			    byte[] cmdNext    = new byte[]{}; // polls for the next record

			    // step 1: initiate a transfer packet
			    int step1tries = 0;
			    for (int i=1; i<=3; i++) {
			          try { UsbSerialCommunicator.send(cmdControl); } catch (Exception e22) {}
			          if (DatabaseManager.stationConfig.reply.startsWith("")) {
			            step1tries = i;
			            break;
			          }
			          try { sleep(1000); } catch (Exception e2) {}
			    }
			    if (step1tries == 0) return; // no acknowledgement, give up


			    // step 2: retrieve dump
			    while (true) {

		              try { UsbSerialCommunicator.send(cmdNext); } catch (Exception e2) {}

		              String reply = DatabaseManager.stationConfig.reply;
		              if (reply.length()>=2+20) {
		                String s = reply.substring(2, reply.length());
		                String value = ""; // chunk

		                // hex pairs to characters
		                for (int i=0; i<s.length(); i+=2) {

		                  int d = Integer.valueOf(s.substring(i,i+2),16).intValue();
		                  value += (char) d;
		                }

		                if (value.length()>=22) {

		                  String oid = value.substring( 0,17);

		                  String rx = value.substring(17,22);

		                  if (oid.length()==17 && rx.length()>0) {
		                    v.addElement(new String[]{oid, rx.replace(" ", "")}); // remove spaces 0x20
		                  }
		                }

		              } else {

		                if (reply.startsWith("") || reply.length()==0) break; // done
		              }
			    }

			    // assign results to the reference holder object
			    DatabaseManager.stationConfig.pairList = v;
			  }
	  
	  
	  private static byte[] buildFrame(String plain) {
		    // this helper builds a pair dataframe from string

		    byte[] b = plain.getBytes();
		    int check = 0;
		    for (int i=0; i<b.length; i++) check += b[i];

		    int ch = check / 256;
		    int cl = check % 256;
		    if (ch == 13) ch = 14; // poor man's escaping code
		    if (cl == 13) cl = 14; // poor man's escaping code

		    int newsize = b.length+2+1; // 2 checksum bytes plus CR
		    byte[] frame = new byte[newsize];

		    int x = 0;
		    for (int i=0; i<b.length; i++) frame[x++] = b[i]; // copy existing data
		    frame[x++] = (byte) ch;
		    frame[x++] = (byte) cl;
		    frame[x++] = (byte) '\r'; // terminator

		    return frame;
		  }
	}
