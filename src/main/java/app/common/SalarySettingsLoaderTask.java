/*
 * Keeps the salary database connection open while config.status is 0. On each successful connect
 * it loads salary settings, then the fingerprint recognition level from m_salary_vset. Losing the
 * connection clears the shared field, so the next pass reconnects and reloads both.
 */
package app.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import app.editor.DbUtil;

final class SalarySettingsLoaderTask implements Runnable {

	SalarySettingsLoaderTask(DatabaseManager parent) {
	}

	@Override
	public final void run() {
		while (DatabaseManager.config.status == 0) {
			if (DatabaseManager.connSalaryData == null) { // connect database
				try {
					DatabaseManager.connSalaryData = DriverManager.getConnection(DatabaseManager.urlSalaryData, "postgres", DatabaseManager.password);
					DatabaseManager.salaryLoader.loadSettings();

					// fingerprint settings
					FingerprintManager sgc = DatabaseManager.fingerprintManager;
					// Reads back the connection just stored in the shared field, so this query
					// runs on the same connection.
					Connection connSalaryData = DatabaseManager.getSalaryConnection();
					Statement stmt = null;
					String sql = "";
					ResultSet rs=null;

					try {
						stmt = connSalaryData.createStatement();
						sql = "select * from m_salary_vset order by id";
				    	rs = stmt.executeQuery(sql);

						while (rs.next()) {
							String set_name  = rs.getString(("set_name"));
							String set_value = rs.getString(("set_value"));

							// Only a single-character value found in "123" is accepted, so
							// farLevel ends up 1, 2 or 3; e.g. "2" sets 2, while "4" or "12" leave
							// it unchanged.
							if (set_name.contains("指紋機辨識率要求設定(1)高(2)中(3)低") &&
									set_value.length() == 1) {
								if ("123".contains(set_value)) sgc.farLevel = Integer.valueOf(set_value);
							}
							else if (set_name.contains("指紋建檔是否可以設定第二組")) {
								// no action for this setting
							}
						} rs.close();
					} catch (Exception ex) {
						// Errors in this query are logged and swallowed, so the connection is kept
						// even when the fingerprint level fails to load.
						DbUtil.logError(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
					} finally {
						// stmt is still null if createStatement failed; the empty catch absorbs
						// the resulting exception.
						try { stmt.close(); } catch (Exception ex) { }
					}

				}
				catch (Exception ex) { System.err.println(ex); DatabaseManager.connSalaryData = null; }
			}
			else { // database connection up
				if (DbUtil.isConnectionAlive(DatabaseManager.connSalaryData) == false) {
					DatabaseManager.closeQuietly(DatabaseManager.connSalaryData);
					DatabaseManager.connSalaryData = null;
				}
				else { // keepAlive
					DbUtil.sleep(20);
				}
			}

			DbUtil.sleep(5);
		}
	} // run()
}
