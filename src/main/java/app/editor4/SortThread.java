/*
 * A background thread whose only work is to pass a SortTask to the display with syncExec and wait
 * until the UI thread has run it.
 */
package app.editor4;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
  SortAction owner;
  private final Display display;
  private final ProgressBar bar;
  private final Shell shell;
  private final Event event;
  private final int columnIndex;

  SortThread(SortAction a, Display display, ProgressBar bar, Shell shell, Event event, int columnIndex)
  {
    owner = a;
    this.display = display;
    this.bar = bar;
    this.shell = shell;
    this.event = event;
    this.columnIndex = columnIndex;
  }
  
  @Override
  public final void run()
  {
    // Blocks this thread until SortAction's dispatch loop runs the task.
    display.syncExec(new SortTask(this, bar, shell, event, columnIndex));
  }
}
