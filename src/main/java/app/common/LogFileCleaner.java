/*
 * Deletes files in the base directory whose names start with "hs" and end in ".log", repeating
 * while config.status is 0. The first pass clears such files without further action. On any later
 * pass, finding one sets status to 2, closes all connections and exits the JVM with code 2.
 */
package app.common;

import java.io.File;
import java.util.Vector;

import app.editor.DbUtil;

final class LogFileCleaner implements Runnable {

	LogFileCleaner(DatabaseManager parent) {
	}

	@Override
	public final void run() {
		// Becomes false after the first pass, which separates the startup cleanup from the later
		// shutdown check.
		boolean notRunning = true;

		while (DatabaseManager.config.status == 0) {
			Vector<String> files = new Vector<String>();

			File dir = new File(DatabaseManager.config.baseDir);
			File[] filelist = dir.listFiles();

			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isDirectory() == false &&
						filelist[i].getName().startsWith("hs") &&
						filelist[i].toString().endsWith(".log")) {
					files.add(filelist[i].toString());
				}
			}

			for (int i = 0; i < files.size(); i++) {
				File file = new File(files.get(i));

				if (file.getAbsoluteFile().exists()) {
					file.delete();
				}
			}

			// files lists what this pass found, so a match on any pass but the first triggers the
			// shutdown even though those files were just deleted.
			if (notRunning == false && files.size() > 0) {
				System.err.println("java run error");
				DatabaseManager.config.status = 2;
				DatabaseManager.closeAllConnections();
				System.exit(2);
			}

			notRunning = false;
			DbUtil.sleep(5);
		}
	} // run()
}
