package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppSettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String saved;

	/**
	 * Each test starts with the property unset, so the shipped settings are read unless a test
	 * names a file.
	 */
	@Before
	public void clearProperty() {
		saved = System.getProperty(AppSettings.SETTINGS_PROPERTY);
		System.clearProperty(AppSettings.SETTINGS_PROPERTY);
	}

	/**
	 * Puts back the value found before the test, so later tests in the same JVM see it unchanged.
	 */
	@After
	public void restoreProperty() {
		if (saved == null) {
			System.clearProperty(AppSettings.SETTINGS_PROPERTY);
		} else {
			System.setProperty(AppSettings.SETTINGS_PROPERTY, saved);
		}
	}

	@Test
	public void shippedSettings() {
		AppSettings config = new AppSettings();
		assertEquals("localhost", config.serverIp);
		assertEquals("5432", config.serverPort);
		assertEquals("postgres", config.getPassword());
		assertEquals(0.05, config.getTaxRate(), 1e-9);
		assertTrue(config.getReportDir().endsWith("/") || config.getReportDir().endsWith(File.separator));
		assertTrue(config.viewDir.endsWith("/") || config.viewDir.endsWith(File.separator));
		assertEquals(0, config.status);
		assertEquals(false, config.offline);
	}

	@Test
	public void fileNamedBySystemPropertyOverrides() throws Exception {
		File file = tmp.newFile("erp.properties");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			// dir.report is written without a trailing separator; the check below expects one
			// appended.
			w.write("# 測試\nserver.ip=db.example.test\nserver.port=6543\ndir.report=" + tmp.getRoot() + "/報表\n");
		}
		System.setProperty(AppSettings.SETTINGS_PROPERTY, file.getPath());
		AppSettings config = new AppSettings();
		assertEquals("db.example.test", config.serverIp);
		assertEquals("6543", config.serverPort);
		assertEquals(tmp.getRoot() + "/報表" + File.separator, config.getReportDir());
		// keys the file does not name keep the shipped values
		assertEquals("postgres", config.getPassword());
	}

	@Test
	public void noLicenceSecretShipped() {
		AppSettings config = new AppSettings();
		assertEquals("", config.getSecret());
		// the administrator login is no licence
		assertEquals("", config.getAuthorizedUser());
	}
}
