/*
 * Runs on the UI thread via ProgressLoadThread. It resets the bar, runs RecordDb.queryRows with
 * the bar, and stores the result in the static RecordDb.resultRows. Then it fills the bar,
 * disposes it and closes its shell.
 */
package app.db.form;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressUpdater implements Runnable {
  private final ProgressBar bar;
  private final Shell       shell;
  private final Connection connection;
  private final String     taskName;
  private final Vector     items;
  private final String     message;

  ProgressUpdater(ProgressLoadThread thread, ProgressBar bar, Shell shell, Connection connection, String taskName, Vector items, String message) {
    this.bar = bar;
    this.shell = shell;
    this.connection = connection;
    this.taskName = taskName;
    this.items = items;
    this.message = message;
  }
  
  public final void run() {
    // If the bar is already disposed, the query is skipped and resultRows keeps its previous
    // value; the shell is still closed.
    if (bar.isDisposed()) {
      shell.close();
    } else {
      bar.setSelection(0);
      RecordDb.resultRows = RecordDb.queryRows(connection, taskName, items, message, bar);
      bar.setSelection(100);
      bar.dispose();
      shell.close();
    }
  }
}
