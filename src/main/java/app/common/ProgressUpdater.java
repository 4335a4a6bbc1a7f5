/*
 * Runs on the UI thread: it resets the bar to 0, lets ReportWriter.openPdf work with the text and
 * bar, sets the bar to 100, then disposes it and closes the shell.
 */
package app.common;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressUpdater implements Runnable {
    private final ProgressBar progressBar;
    private final Shell shell;
    private final String text;

    ProgressUpdater(ProgressThread progressThread, ProgressBar progressBar, Shell shell,
                    String text) {
      this.progressBar = progressBar;
      this.shell = shell;
      this.text = text;
    }

    @Override
    public final void run() {
      // If the bar is already gone, only the shell is closed and nothing is opened.
      if (this.progressBar.isDisposed()) {
        this.shell.close();
        return;
      }

      this.progressBar.setSelection(0);

      ReportWriter.openPdf(this.text, this.progressBar);

      this.progressBar.setSelection(100);

      this.progressBar.dispose();
      this.shell.close();
    }
  }
