/*
 * Background thread that only hands a SaveRunnable to the display thread with syncExec and waits
 * for it, so all widget work runs on the UI thread.
 */
package app.table;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 更新資料
final class LoadThread extends Thread {

	/**
	 * Package-visible because SaveRunnable reads it back as task.window.
	 */
	EntryWindow window;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final boolean save;

	LoadThread(EntryWindow window, Display display, ProgressBar progressBar, Shell shell,
			boolean save) {

		super();

		this.window = window;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.save = save;
	}

	public final void run() {
		display.syncExec(new SaveRunnable(this, progressBar, shell, save));
	}
}
