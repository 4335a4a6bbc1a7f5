/*
 * Produces the stock-out report on the UI thread behind a progress bar: it sets the bar to 10,
 * runs the report with the bar, sets it to 100, then disposes the bar and closes the progress
 * shell.
 */
package app.form;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class StockOutProgressRunnable implements Runnable {
  private final ProgressBar bar;
  private final Shell shell;
  private final String firstValue;
  private final String secondValue;

  StockOutProgressRunnable(StockOutProgressThread thread, ProgressBar bar, Shell progressShell, String firstValue, String secondValue) {
    this.bar = bar;
    this.shell = progressShell;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }

  @Override
  public final void run() {
    // When the bar is already disposed, the report is skipped and only the shell is closed.
    if (this.bar.isDisposed()) {
      this.shell.close();
      return;
    }
    this.bar.setSelection(10);
    StockReport.writeStockOutReport(this.firstValue, this.secondValue, this.bar);
    this.bar.setSelection(100);
    this.bar.dispose();
    this.shell.close();
  }
}
