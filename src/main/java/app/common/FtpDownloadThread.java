/*
 * Worker thread that holds the download arguments and passes them to FtpDownloadTask through
 * Display.syncExec. The transfer itself therefore runs on the UI thread while this thread waits.
 */
package app.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class FtpDownloadThread extends Thread {
	private final Display display;
	private final ProgressBar progressBar;
	private final String localPath;
	private final String host;
	private final String username;
	private final String password;
	private final String remoteName;
	private final Shell shell;

	FtpDownloadThread(final Display display, ProgressBar progressBar, String host, String username, String password, String localPath, String remoteName, Shell shell) {
		this.display = display;
		this.progressBar = progressBar;
		this.host = host;
		this.username = username;
		this.password = password;
		this.localPath = localPath;
		this.remoteName = remoteName;
		this.shell = shell;
	}

	public void run() {

		// syncExec blocks until the task finishes; the dialog's readAndDispatch loop is what runs
		// it.
		this.display.syncExec(new FtpDownloadTask(this, progressBar, host, username, password, localPath, remoteName, shell));
	}
}
