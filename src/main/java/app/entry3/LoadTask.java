/*
 * Runs a data load on the UI thread and manages the progress window around it. If the bar is
 * already disposed it only closes the shell. Otherwise it resets the bar, stores the result of
 * DataAccess.load in the static DataAccess.result, sets the bar to 100, disposes it and closes the
 * shell.
 */
package app.entry3;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class LoadTask implements Runnable
{
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection connection;
	private final String path;
	private final Vector rows;
	private final String name;

	LoadTask(LoadThread threadA, ProgressBar bar, Shell shell,
			Connection connection, String path, Vector rows, String name) {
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
      if (this.bar.isDisposed()) {
        this.shell.close();
      } else {
        this.bar.setSelection(0);
        DataAccess.result = DataAccess.load(this.connection, this.path, this.rows, this.name, this.bar);
        this.bar.setSelection(100);
        this.bar.dispose();
        this.shell.close(); } 
    }
}
