/*
 * Hands a database load to the display's UI thread: run wraps the connection, task name, item list
 * and message in a ProgressUpdater and passes it to syncExec.
 */
package app.db.form;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressLoadThread extends Thread {
  private final Display display;
  private final ProgressBar bar;
  private final Shell       shell;
  private final Connection connection;
  private final String     taskName;
  private final Vector     items;
  private final String     message;

  ProgressLoadThread(Display display, ProgressBar bar, Shell shell, Connection connection, String taskName, Vector items, String message) {
    this.display = display;
    this.bar = bar;
    this.shell = shell;
    this.connection = connection;
    this.taskName = taskName;
    this.items = items;
    this.message = message;
  }
  
  public final void run() {
    // syncExec blocks this thread until the updater finishes on the UI thread, so the query and
    // the progress bar updates all run there.
    display.syncExec(new ProgressUpdater(this, bar, shell, connection, taskName, items, message));
  }
}
