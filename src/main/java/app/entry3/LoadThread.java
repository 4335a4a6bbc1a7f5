/*
 * Background thread that hands a LoadTask to the display's syncExec, so the load runs on the UI
 * thread while this thread waits for it.
 */
package app.entry3;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class LoadThread extends Thread
{
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection connection;
	private final String path;
	private final Vector rows;
	private final String name;

	LoadThread(Display display, ProgressBar bar, Shell shell,
			Connection connection, String path, Vector rows, String name) {
		super();
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.connection = connection;
		this.path = path;
		this.rows = rows;
		this.name = name;
	}

	@Override
	public final void run()
    {
      // syncExec returns only after the task has run, so this thread ends right after the progress
      // shell is closed.
      this.display.syncExec(new LoadTask(this, this.bar, this.shell, this.connection, this.path, this.rows, this.name));
    }
}
