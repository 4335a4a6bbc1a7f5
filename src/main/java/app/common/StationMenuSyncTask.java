/*
 * Keeps the xdata connection open while config.status is 0, loading stations and devices after
 * each connect. Once per run it also writes the in-memory menu tree into s_menu for every station.
 * The sync only starts when the cached client IP in statusMessage begins with one of two fixed
 * prefixes. For each station it updates or inserts one row per module and submenu, deletes rows
 * whose sub id lies past the current submenu count, and runs those batches in one transaction. A
 * failure rolls back the pending batch, skips the remaining stations and is not retried.
 */
package app.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import app.editor.DbUtil;

final class StationMenuSyncTask implements Runnable {

	StationMenuSyncTask(DatabaseManager parent) {
	}

	@Override
	public final void run() {
		// Cleared at the first pass that matches the prefixes, even when the connection is still
		// null, so the sync is attempted at most once per run.
		boolean initMenu = true;

		while (DatabaseManager.config.status == 0) {
			if (DatabaseManager.connXdata == null) { // connect database
				try {
					DatabaseManager.connXdata = DriverManager.getConnection(DatabaseManager.urlXdata, "postgres", DatabaseManager.password);
					DatabaseManager.config.loadStations();
					DatabaseManager.stationConfig.loadDevices(DatabaseManager.connXdata);
				}
				catch (Exception ex) { System.err.println(ex); DatabaseManager.connXdata = null;	}
			}
			else { // database connection up
				if (DbUtil.isConnectionAlive(DatabaseManager.connXdata) == false) {
					DatabaseManager.closeQuietly(DatabaseManager.connXdata); DatabaseManager.connXdata = null;
				}
				else { // keepAlive
					DbUtil.sleep(10);
					DbUtil.sleep(10);
				}
			}

			// While statusMessage is still empty neither prefix matches, so the check repeats on
			// each pass until an IP is cached.
			if (initMenu &&
			      (DatabaseManager.config.statusMessage.startsWith("203.0.113") ||
			       DatabaseManager.config.statusMessage.startsWith("10.72.88"))
				) { // only run once
				initMenu = false;

				// sync menu
				MenuLoader menuLoader = DatabaseManager.menuLoader;
				Connection connXdata = DatabaseManager.getXdataConnection();
				if (connXdata != null) {
					Statement stmt = null;

					try {
						stmt = connXdata.createStatement();
						PreparedStatement pstmtSelect = null;
						PreparedStatement pstmtInsert = null;
						PreparedStatement pstmtUpdate = null;
						PreparedStatement pstmtDelete = null;

						final String selectSql = "select * from s_menu where station_id=? and main_id=? and sub_id=?";
						final String insertSql = "insert into s_menu (station_id,main_id,main_name,sub_id,sub_name) values (?,?,?,?,?)";
						final String updateSql = "update s_menu set main_name=?,sub_name=? where station_id=? and main_id=? and sub_id=?";
						final String deleteSql = "delete from s_menu where station_id=? and main_id=? and sub_id>?";

						String stationId;
						String mainId;
						String mainName;
						String subId;
						String subName;
						String itemName;

						ResultSet rs;

						for (int station = 0; station < DatabaseManager.config.getStationIds().size(); station++) {
								stationId = DatabaseManager.config.getStationIds().get(station);
								// Statements are prepared again for each station and closed after
								// that station's batches have run.
								pstmtSelect = connXdata.prepareStatement(selectSql);
								pstmtInsert = connXdata.prepareStatement(insertSql);
								pstmtUpdate = connXdata.prepareStatement(updateSql);
								pstmtDelete = connXdata.prepareStatement(deleteSql);

								for (int main = 0; main < menuLoader.moduleNames.length; main++) {
									// The module index becomes a letter id: 0 gives "A", 1 gives
									// "B".
									mainId = new StringBuilder().append( (char) (main + 65)).toString();
									mainName = menuLoader.moduleNames[main];

									for (int sub = 0; sub < menuLoader.menuGroups[main].length; sub++) {
										// Submenu ids come from the 1-based position, and the
										// delete bound below is built with the same padIntTo
										// width, so ids and bound are formatted alike for the text
										// comparison.
										subId = DbUtil.padIntTo(sub + 1, 2);
										// The first character of each menu entry is dropped before
										// its name is stored.
										subName = menuLoader.menuGroups[main][sub].substring(1);

										pstmtSelect.setString(1, stationId);
										pstmtSelect.setString(2, mainId);
										pstmtSelect.setString(3, subId);

		                  rs = pstmtSelect.executeQuery();

		                  // An existing row is updated with the current names, and a missing one
		                  // is queued for insert. Because both are batched, this select only sees
		                  // rows that existed before this station's batches ran.
		                  if (rs.next()) {
		                  	pstmtUpdate.setString(1, mainName);
		                  	pstmtUpdate.setString(2, subName);
		                  	pstmtUpdate.setString(3, stationId);
		                  	pstmtUpdate.setString(4, mainId);
		                  	pstmtUpdate.setString(5, subId);

		                  	pstmtUpdate.addBatch();
		                  }
		                  else {
		                  	pstmtInsert.setString(1, stationId);
		                  	pstmtInsert.setString(2, mainId);
		                  	pstmtInsert.setString(3, mainName);
		                  	pstmtInsert.setString(4, subId);
		                  	pstmtInsert.setString(5, subName);

		                  	pstmtInsert.addBatch();
		                  }

		                  rs.close();
									}

									pstmtDelete.setString(1, stationId);
									pstmtDelete.setString(2, mainId);
									// Removes rows whose sub_id exceeds the submenu count, e.g.
									// with 3 submenus the bound is padIntTo(3, 2), matching the
									// last id written, so rows from an earlier, longer menu are
									// cleared.
									itemName = DbUtil.padIntTo(menuLoader.menuGroups[main].length, 2);
									pstmtDelete.setString(3, itemName);

									pstmtDelete.addBatch();
								}

								// Under JDBC, switching autocommit back on commits the pending
								// work, so the three batches for a station commit together without
								// an explicit commit.
								connXdata.setAutoCommit(false);
								pstmtInsert.executeBatch();
								pstmtUpdate.executeBatch();
								pstmtDelete.executeBatch();
								connXdata.setAutoCommit(true);

								pstmtInsert.close();
								pstmtUpdate.close();
								pstmtDelete.close();
								pstmtSelect.close();
						}

					} catch (Exception ex) {
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " +  ex);
						try {
							// Rolls back only when the failure happened inside a station's batch
							// transaction, then restores autocommit so the connection is left as
							// the keeper expects.
							if (!connXdata.getAutoCommit()) {
								connXdata.rollback();
								connXdata.setAutoCommit(true);
							}
						} catch (Exception e) { }
					} finally {
						try { stmt.close(); } catch (Exception e) { }
					}

		    }
			}

			DbUtil.sleep(5);
		}
	} // run()
}
