package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The login rules against the seeded operator (s_operator: station 00001, admin, password 1234, grade A). */
public class LoginDialogTest {

	@BeforeClass
	public static void connect() throws Exception {
		// The connections are static and may already be open from another test class in the same
		// JVM; a manager thread is started only when none is.
		if (DatabaseManager.getXdataConnection() == null)
			new Thread(new DatabaseManager()).start();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && DatabaseManager.getXdataConnection() == null)
			Thread.sleep(200);
	}

	@Test
	public void passwordLoginAcceptsOnlyTheOperatorsPasswordAtItsStation() {
		LoginDialog.checkLogin("00001", "admin", "1234", false);
		// After a password login the selected id holds the operator id and the selected name holds
		// the grade.
		assertEquals("admin", DatabaseManager.config.getSelectedStationId());
		assertEquals("A", DatabaseManager.config.getSelectedStationName());

		LoginDialog.checkLogin("00001", "admin", "4321", false);
		// A refused login resets the id to the empty string, so an earlier success cannot pass the
		// next check.
		assertEquals("a wrong password is refused", "", DatabaseManager.config.getSelectedStationId());
		LoginDialog.checkLogin("00002", "admin", "1234", false);
		assertEquals("another station's operator is refused", "", DatabaseManager.config.getSelectedStationId());
		LoginDialog.checkLogin("00001", "nobody", "1234", false);
		assertEquals("", DatabaseManager.config.getSelectedStationId());
	}

	@Test
	public void adminLoginNeedsGradeA() throws Exception {
		LoginDialog.checkLogin("00001", "admin", "1234", true);
		assertEquals("admin", DatabaseManager.config.getAuthorizedUser());
		LoginDialog.checkLogin("00001", "admin", "", true);
		assertEquals("", DatabaseManager.config.getAuthorizedUser());

		java.sql.Statement st = DatabaseManager.getXdataConnection().createStatement();
		// Clears a row an interrupted run may have left, so the insert below starts from none.
		st.execute("delete from s_operator where id='ztclerk'");
		// stored as the operator window (O02) stores them: encoded with the operator id as key
		st.execute("insert into s_operator (station_id,id,name,grade,password) values ('00001','ztclerk','店員','"
				+ app.editor.DbUtil.encryptAes("ztclerk", "B", false) + "','" + app.editor.DbUtil.encryptAes("ztclerk", "5678", false) + "')");
		try {
			LoginDialog.checkLogin("00001", "ztclerk", "5678", true);
			assertEquals("grade B is no administrator", "", DatabaseManager.config.getAuthorizedUser());
			LoginDialog.checkLogin("00001", "ztclerk", "5678", false);
			assertEquals("ztclerk", DatabaseManager.config.getSelectedStationId());
			assertEquals("B", DatabaseManager.config.getSelectedStationName());
		} finally {
			st.execute("delete from s_operator where id='ztclerk'");
		}
	}
}
