/*
 * Keeps the POS database connection open while config.status is 0, connecting whenever the shared
 * field is null and reloading config settings after each successful connect. A failed liveness
 * check closes and clears the field so the next pass reconnects; errors while connecting leave it
 * null for a retry.
 */
package app.common;

import java.sql.DriverManager;

import app.editor.DbUtil;

final class PosConnectionKeeper implements Runnable {

	PosConnectionKeeper(DatabaseManager parent) {
	}

	@Override
	public final void run() {
		while (DatabaseManager.config.status == 0){
			if (DatabaseManager.connPosData == null) { // connect database
				try {
					DatabaseManager.connPosData = DriverManager.getConnection(DatabaseManager.urlPosData, "postgres", DatabaseManager.password);
					DatabaseManager.config.loadSettings();
				}
				catch (Exception ex) { System.err.println(ex); DatabaseManager.connPosData = null; }
			}
			else { // database connection up
				if (DbUtil.isConnectionAlive(DatabaseManager.connPosData) == false) {
					DatabaseManager.closeQuietly(DatabaseManager.connPosData);
					DatabaseManager.connPosData = null;
				}
				else { // keepAlive
					DbUtil.sleep(20);
				}
			}

			DbUtil.sleep(5);
		}
	} // run()
}
