/*
 * Runs a ReloadRunnable on the display's UI thread through syncExec, so this thread blocks until
 * the save and teardown finish. The window field is package-visible because the runnable reads it
 * through this thread.
 */
package app.entry3;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ReloadThread extends Thread {
	ReloadThread(DataEntryWindow paramEntryFrame,
			Display paramDisplay,
			ProgressBar paramProgressBar, Shell paramShell,
			boolean paramBoolean) {
		worker = paramEntryFrame;
		display = paramDisplay;
		progressBar = paramProgressBar;
		shell = paramShell;
		reload = paramBoolean;
	}

	public final void run() {
		display.syncExec(new ReloadRunnable(this,
				progressBar, shell, reload));
	}

	DataEntryWindow worker;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean reload;
}
