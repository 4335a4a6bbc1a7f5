/*
 * Keeps the inventory database connection open while config.status stays 0. When the shared field
 * is null it connects, then loads footer notes and invoice settings through it. A failed liveness
 * check closes and clears the field so the next pass reconnects. Any failure while connecting or
 * loading also resets the field to null for a retry.
 */
package app.common;

import java.sql.DriverManager;

import app.editor.DbUtil;

final class InventoryConnectionKeeper implements Runnable {

	/**
	 * The parent is not stored; all state is read and written through DatabaseManager's static
	 * fields.
	 */
	InventoryConnectionKeeper(DatabaseManager parent) {
	}

	@Override
	public final void run() {
		while (DatabaseManager.config.status == 0) {
			if (DatabaseManager.connInvData == null) { // connect database
				try {
					DatabaseManager.connInvData = DriverManager.getConnection(DatabaseManager.urlInvData, "postgres", DatabaseManager.password);
					DatabaseManager.stationConfig.loadFooterNotes(DatabaseManager.connInvData);
					DatabaseManager.invoiceSettingsList.loadSettings();
				}
				catch (Exception ex) { System.err.println(ex); DatabaseManager.connInvData = null; }
			}
			else if (DatabaseManager.connInvData != null) { // database connection up
				if (DbUtil.isConnectionAlive(DatabaseManager.connInvData) == false) {
					DatabaseManager.closeQuietly(DatabaseManager.connInvData);
					DatabaseManager.connInvData = null;
				}
				else { // keepAlive
					DbUtil.sleep(20);
				}
			}
			DbUtil.sleep(10);
		}
	} // run()
}
