/*
 * A background thread that only hands a LoadFinisher to Display.syncExec. The row query therefore
 * runs on the UI thread while this thread blocks until it finishes.
 */
package app.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class LoadThread extends Thread {
	OperatorTableWindow owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;

	LoadThread(OperatorTableWindow window, Display display, ProgressBar bar, Shell shell) {
		this.owner = window;
		this.display = display;
		this.progressBar = bar;
		this.shell = shell;
	}

	@Override
	public final void run() {
		this.display.syncExec(new LoadFinisher(this, this.progressBar, this.shell));
	}
}
