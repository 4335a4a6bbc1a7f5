/*
 * Thread that only passes a SortProgressRunnable to display.syncExec, so the sort runs on the UI
 * thread while this thread waits for it to finish. The owner field is package-visible because the
 * runnable follows it back to ColumnSortListener and its ReportWindow.
 */
package app.form;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressThread extends Thread {
  ColumnSortListener owner;
  private final Display display;
  private final ProgressBar bar;
  private final Shell shell;
  private final Event event;
  private final int columnIndex;

  SortProgressThread(ColumnSortListener owner, final Display display, final ProgressBar bar, final Shell shell, final Event event,
      final int columnIndex) {
    this.owner = owner;
    this.display = display;
    this.bar = bar;
    this.shell = shell;
    this.event = event;
    this.columnIndex = columnIndex;
  }

  @Override
  public final void run() {
    this.display.syncExec(new SortProgressRunnable(this, this.bar, this.shell, this.event, this.columnIndex));
  }
}
