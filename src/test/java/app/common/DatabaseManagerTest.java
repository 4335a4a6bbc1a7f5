package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Test;

/**
 * The start: DatabaseManager's keepers connect to the four local databases (see .ci/db-setup.sh),
 * read the stations, and the menu loads the permission rows of the station picked at login.
 */
public class DatabaseManagerTest {

	@Test
	public void keepersConnectToTheFourDatabases() throws Exception {
		// DatabaseManager opens its connections on its own thread, so nothing can be asserted
		// right after start.
		new Thread(new DatabaseManager()).start();
		long end = System.currentTimeMillis() + 30000;
		// Polls every 200 ms for at most 30 s until all four connections and a station id exist;
		// on timeout the asserts below fail.
		while (System.currentTimeMillis() < end && (DatabaseManager.getXdataConnection() == null
				|| DatabaseManager.getPosConnection() == null || DatabaseManager.getSalaryConnection() == null
				|| DatabaseManager.getInvConnection() == null || DatabaseManager.config.getStationIds().size() == 0))
			Thread.sleep(200);

		assertNotNull(DatabaseManager.getXdataConnection());
		assertNotNull(DatabaseManager.getPosConnection());
		assertNotNull(DatabaseManager.getSalaryConnection());
		assertNotNull(DatabaseManager.getInvConnection());
		ResultSet rs = DatabaseManager.getSalaryConnection().createStatement().executeQuery("select current_database()");
		rs.next();
		assertEquals("salary_data", rs.getString(1));

		// the seed station is read from s_station, and its menu rows from s_menu
		assertTrue(DatabaseManager.config.getStationIds().contains("00001"));
		// The menu is loaded for the current station, so the station is set before loadMenu.
		DatabaseManager.config.setCurrentStationId("00001");
		DatabaseManager.menuLoader.loadMenu();
		assertTrue(DatabaseManager.menuLoader.menuEntries.size() > 0);
		assertEquals("A01", ((String[]) DatabaseManager.menuLoader.menuEntries.get(0))[0]);
	}
}
