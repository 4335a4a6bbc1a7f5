/*
 * Runs forever on the thread started by RecordSender.run, keeping the owner's cable port open and
 * dispatching transfer commands about every 3.9 s. A host shorter than four characters, absent
 * from hostList or equal to COMX resets networkOpen and sets loginState to -1. loginState goes
 * from -1 to 0 when the port opens and to 1 after the next idle pass. Pairs are sent or received
 * only at 1, and command is cleared either way.
 */
package app.device;

import app.common.DatabaseManager;

final class SenderLoop implements Runnable {

  private RecordSender boss = null;

  SenderLoop(RecordSender owner) {
    boss = owner;
  }

  @Override
  public final void run() {

    String device = "";

    while(true) {

       device = DatabaseManager.stationConfig.host;

      if (device.length()<4 || !DatabaseManager.stationConfig.hostList.contains(device) || device.toUpperCase().equals("COMX")) {
        try        { Thread.sleep(3888);  }
        catch (Exception e) {}
        DatabaseManager.stationConfig.networkOpen = false;
        DatabaseManager.stationConfig.loginState = -1;
        continue;
      }

      if (!DatabaseManager.stationConfig.networkOpen) {
        // The port object is stored on the owner; success is judged only by rereading networkOpen,
        // since any exception is swallowed.
        try { boss.cablePort = new UsbSerialCommunicator(device+""); } catch (Exception e) {}

        if (!DatabaseManager.stationConfig.networkOpen) {
          DatabaseManager.stationConfig.loginState = -1;
          try { Thread.sleep(2888);  }
          catch (Exception e) {}
          continue; // port not opened yet, retry
        }

        DatabaseManager.stationConfig.loginState = 0;
      }

      if (DatabaseManager.stationConfig.command.contains("")) {

        if (DatabaseManager.stationConfig.loginState > 0) {
          boss.sendPairs(); // post operations
        }
        DatabaseManager.stationConfig.command = "";
      } else
      if (DatabaseManager.stationConfig.command.contains("down")) {

        if (DatabaseManager.stationConfig.loginState > 0) {
          boss.receivePairs(); // read
        }
        DatabaseManager.stationConfig.command = "";
      } else {

        if (DatabaseManager.stationConfig.loginState >=0) {
          RecordSender.isOnline();
          DatabaseManager.stationConfig.loginState = 1;
        }
      }

      try { Thread.sleep(3888);  }
      catch (Exception e) {}
    }
  }
}
