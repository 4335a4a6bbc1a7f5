/*
 * Background thread whose run method does one thing: it runs a SaveTask, built from this thread,
 * the bar, the shell and the flag, on the display's UI thread.
 */
package app.db.form;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class FlagSortThread extends Thread {
	RecordEditorWindow owner;
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final boolean flag;

	FlagSortThread(RecordEditorWindow owner, Display display, ProgressBar bar, Shell shell, boolean flag) {
		this.owner = owner;
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.flag = flag;
	}

	public final void run() {
		// syncExec blocks this thread until the task finishes on the UI thread, where the task can
		// touch widgets directly.
		display.syncExec(new SaveTask(this, bar, shell, flag));
	}
}
