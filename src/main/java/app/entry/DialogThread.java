/*
 * Thread that runs a SaveProgressTask on the display's UI thread through syncExec, passing itself
 * so the task can reach the owner window.
 */
package app.entry;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class DialogThread
  extends Thread
{
  ProductEntryWindow owner;
  private final Display display;
  private final ProgressBar progressBar;
  private final Shell shell;
  private final boolean visible;

  DialogThread(ProductEntryWindow owner, Display display, ProgressBar progressBar, Shell shell, boolean visible)
  {
    this.owner = owner;
    this.display = display;
    this.progressBar = progressBar;
    this.shell = shell;
    this.visible = visible;
  }
  
  @Override
  public final void run()
  {
    // syncExec blocks this thread until the task has finished on the UI thread.
    this.display.syncExec(new SaveProgressTask(this, this.progressBar, this.shell, this.visible));
  }
}
