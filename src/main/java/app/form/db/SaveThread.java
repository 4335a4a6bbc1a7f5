/*
 * Worker thread that only passes a SaveRunnable to Display.syncExec. It blocks until the UI thread
 * has finished the whole save-and-reload sequence.
 */
package app.form.db;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveThread extends Thread {
	
	/**
	 * Left package-visible because SaveRunnable reads the window through it.
	 */
	OrderEditWindow owner;
	private final Display     display;
	private final ProgressBar progressBar;
	private final Shell       shell;
	private final boolean     save;

	SaveThread(OrderEditWindow window, Display display, ProgressBar progressBar, Shell shell, boolean save) {
		super();
		owner         = window;
		this.display     = display;
		this.progressBar = progressBar;
		this.shell       = shell;
		this.save        = save;
	}

	public final void run() {
		display.syncExec(new SaveRunnable(this, progressBar, shell, save));
	}
}
