/*
 * Runs on its own thread and hands the PDF opening work, a ProgressUpdater, to the display's UI
 * thread with syncExec, so this thread waits until that work finishes.
 */
package app.common;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressThread extends Thread {

  private final Display display;
  private final ProgressBar progressBar;
  private final Shell shell;
  private final String text;

  ProgressThread(Display display, ProgressBar progressBar, Shell shell, String text) {
    this.display = display;
    this.progressBar = progressBar;
    this.shell = shell;
    this.text = text;
  }

  @Override
  public final void run() {
    this.display.syncExec(
            new ProgressUpdater(this, this.progressBar, this.shell, this.text));
  }
}
