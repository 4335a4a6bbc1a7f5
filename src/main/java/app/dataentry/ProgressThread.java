/*
 * Thread that hands a ProgressUpdate for the given bar, shell and show flag to the display's UI
 * thread, then blocks until it has run.
 */
package app.dataentry;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 在 UI 執行緒上執行 SaveTask
final class ProgressThread extends Thread {
	DataEntryWindow editor;

	private final Display display;

	private final ProgressBar progressBar;

	private final Shell shell;

	private final boolean showBar;

	ProgressThread(DataEntryWindow parent, Display now, ProgressBar bar, Shell shell,
			boolean showing) {
		editor = parent;
		display = now;
		progressBar = bar;
		this.shell = shell;
		showBar = showing;
	}

	@Override
	public final void run() {
		// syncExec is needed because SWT widgets may only be touched on the UI thread.
		display.syncExec(new ProgressUpdate(this, progressBar, shell, showBar));
	}
}
