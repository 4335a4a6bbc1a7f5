/*
 * Downloads a drawing over FTP from the configured server into the local view directory, then
 * opens it through a generated Internet shortcut. All of this runs inside the constructor, on the
 * caller's thread. A name with no dot or with any '..' segment is rejected. Only the last path
 * component is used locally, while the full relative path is used remotely. After a successful
 * download with a non-empty result, a .url file pointing at the local path is written beside it
 * and launched. Errors are printed, not thrown.
 */
package app.common;

import java.io.File;
import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class FileOpener extends Thread implements Runnable {

	public FileOpener(Shell shell, String fileName) {
		if ((fileName.indexOf(".")) == -1) return;

		fileName = fileName.replace("\\", "/");

		try {
			String remoteName = fileName;
			// Any '..' segment ends the call, so a name like a/../b is refused before it is used
			// in the remote path.
			for (String segment : remoteName.split("/")) {
				if (segment.equals("..")) return;
			}
			if (fileName.indexOf("/") != -1) {
				// Keeps only the last component for the local name: "sub/part.dwg" becomes
				// "part.dwg", while remoteName stays "sub/part.dwg".
				String[] x = fileName.replace("/", "@@").split("@@");
				fileName = x[x.length-1];
			}
			if (fileName.length() == 0 || fileName.equals(".")) return;

			int rc = FtpProgressDialog.downloadWithProgress(
					DatabaseManager.config.serverIp,
					"supervisor",
					DatabaseManager.config.getFtpPassword(),
					"/home/supervisor/draw/" + remoteName,
					DatabaseManager.config.viewDir + fileName
				);

			// A non-zero return code ends the call silently; the error box appears only when the
			// download reported success but the local file is missing or empty.
			if (rc != 0) {
				return; // no file found
			}	else {
				if (!new File(DatabaseManager.config.viewDir + fileName).getAbsoluteFile().exists() ||
						new File(DatabaseManager.config.viewDir + fileName).length() <= 0) { // no file found
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					    mb.setText("");
					    String message = "無檔案" +
					    	"\n\n" + DatabaseManager.config.viewDir + "\n\n" +  fileName +
					    	"\n\n";
					    mb.setMessage(message);
					    mb.open();
						return;
				}
			}

			// normal file
			try {
				String s1 = DatabaseManager.config.viewDir + fileName;
				Thread.sleep(100);

		        String shortcutPath = new File(s1).getParent();

		        // 得到副檔名
		        String[] arrays = s1.replace(".", "@@").split("@@");

		        // 判断是否有副檔名
	            if (arrays.length >= 2) {
	                // The text after the last dot is the extension, e.g. "part.dwg" gives "dwg";
	                // replacing it with "url" names the shortcut "part.url" in the same directory
	                // as the file.
	                String extension = arrays[arrays.length - 1];
	            	// 捷徑另存的檔案名稱
					String savePath = new File(s1).getName().replace(extension, "url");

	                //取得new 捷徑檔案路徑
	                String Path = shortcutPath + "/" + savePath;
				    Path = Path.replace("/", File.separator);

				    // 寫入捷徑檔案
				    FileWriter fw = new FileWriter(Path);
				    // A minimal Internet shortcut whose URL is the local file path, so launching
				    // the shortcut hands the file to the system's default handling.
				    fw.write("[InternetShortcut]\n");
				    fw.write("URL=" + s1 + "\n");
				    fw.flush();
				    fw.close();

				    // 執行new 捷徑檔案進入檔案
	                Program.launch(Path);

	            }
			} catch (Exception ex) {
				System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " +  ex);
			}

		} catch (Exception ex) {
			System.err.println(ex);
		}
	}
}
