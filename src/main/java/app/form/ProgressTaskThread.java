/*
 * Background thread whose only work is passing a ProgressTaskRunnable to display.syncExec. As a
 * result the stock-in report runs on the UI thread and this thread blocks until it returns. The
 * runnable only runs once the UI thread dispatches events.
 */
package app.form;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 在進度條下執行報表
 */
final class ProgressTaskThread extends Thread {
  private final Display display;
  private final ProgressBar bar;
  private final Shell shell;
  private final String firstValue;
  private final String secondValue;

  ProgressTaskThread(Display display, ProgressBar bar, Shell progressShell, String firstValue, String secondValue) {
    this.display = display;
    this.bar = bar;
    this.shell = progressShell;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }

  @Override
  public final void run() {
    this.display.syncExec(new ProgressTaskRunnable(this, this.bar, this.shell, this.firstValue, this.secondValue));
  }
}
