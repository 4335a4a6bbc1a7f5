/*
 * Runs on the UI thread to load the owner window's rows through queryRows, setting the bar to 0
 * before and 100 after, then disposes the bar and closes the shell. If the bar is already
 * disposed, it only closes the shell.
 */
package app.common;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class LoadFinisher implements Runnable {
	private LoadThread loader;
	private final ProgressBar progressBar;
	private final Shell shell;

	LoadFinisher(LoadThread thread, ProgressBar bar, Shell shell) {
		this.loader = thread;
		this.progressBar = bar;
		this.shell = shell;
	}

	@Override
	public final void run() {
		if (this.progressBar.isDisposed()) {
			this.shell.close();
			return;
		}
		this.progressBar.setSelection(0);
		this.loader.owner.rows = this.loader.owner.queryRows(this.progressBar);
		this.progressBar.setSelection(100);
		this.progressBar.dispose();
		this.shell.close();
	}
}
