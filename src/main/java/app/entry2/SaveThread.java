/*
 * A background thread that hands a SaveTask to the display with syncExec. The save and all widget
 * work therefore run on the UI thread, while this thread waits for them to finish.
 */
package app.entry2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveThread extends Thread {

  /**
   * Package-visible so that SaveTask can reach the form through its owner.
   */
  RecordEditor form;

  private final Display display;

  private final ProgressBar progressBar;

  private final Shell shell;

  private final boolean checkRequired;

  SaveThread(RecordEditor form, Display display,
             ProgressBar progressBar, Shell shell,
             boolean checkRequired) {
    this.form = form;
    this.display = display;
    this.progressBar = progressBar;
    this.shell = shell;
    this.checkRequired = checkRequired;
  }

  @Override
  public final void run() {

    display.syncExec(new SaveTask(this, progressBar,
                                  shell, checkRequired));
  }
}
