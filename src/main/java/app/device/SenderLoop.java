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

       device = DatabaseManager.syncHelper.host;

      if (device.length()<4 || !DatabaseManager.syncHelper.hostList.contains(device) || device.toUpperCase().equals("COMX")) {
        try        { Thread.sleep(3888);  }
        catch (Exception e) {}
        DatabaseManager.syncHelper.networkOpen = false;
        DatabaseManager.syncHelper.loginState = -1;
        continue;
      }

      if (!DatabaseManager.syncHelper.networkOpen) {
        try { boss.cablePort = new UsbSerialCommunicator(device+""); } catch (Exception e) {}

        if (!DatabaseManager.syncHelper.networkOpen) {
          DatabaseManager.syncHelper.loginState = -1;
          try { Thread.sleep(2888);  }
          catch (Exception e) {}
          continue; // port not opened yet, retry
        }

        DatabaseManager.syncHelper.loginState = 0;
      }

      if (DatabaseManager.syncHelper.command.contains("")) {

        if (DatabaseManager.syncHelper.loginState > 0) {
          boss.sendPairs(); // post operations
        }
        DatabaseManager.syncHelper.command = "";
      } else
      if (DatabaseManager.syncHelper.command.contains("down")) {

        if (DatabaseManager.syncHelper.loginState > 0) {
          boss.receivePairs(); // read
        }
        DatabaseManager.syncHelper.command = "";
      } else {

        if (DatabaseManager.syncHelper.loginState >=0) {
          RecordSender.isOnline();
          DatabaseManager.syncHelper.loginState = 1;
        }
      }

      try { Thread.sleep(3888);  }
      catch (Exception e) {}
    }
  }
}
