/*
 * Worker thread that holds the upload arguments and passes them to FtpUploadTask through
 * Display.syncExec. The upload therefore runs on the UI thread while this thread blocks until it
 * completes.
 */
package app.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class FtpUploadThread extends Thread {
	private final Display display;
	private final ProgressBar progressBar;
	private final String host;
	private final String username;
	private final String password;
	private final String remoteDir;
	private final String[] localFiles;
	private final boolean overwrite;
	private final Shell shell;

	FtpUploadThread(final Display display, ProgressBar progressBar, String host, String username, String password, String remoteDir, String localFiles[], boolean overwrite, Shell shell) {
		this.display = display;
		this.progressBar = progressBar;
		this.host = host;
		this.username = username;
		this.password = password;
		this.remoteDir = remoteDir;
		this.localFiles = localFiles;
		this.overwrite = overwrite;
		this.shell = shell;
	}

	public void run() {

		// Runs once readAndDispatch in uploadWithProgress handles the queued runnable.
		this.display.syncExec(new FtpUploadTask(this, progressBar, host, username, password, remoteDir, localFiles, overwrite, shell));

	}
}
