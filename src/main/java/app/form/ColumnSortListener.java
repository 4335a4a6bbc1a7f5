/*
 * Sorts the report table when a column header is clicked and shows a small progress window while
 * it works. The click disables the main shell, builds the window, starts a SortProgressThread and
 * then runs a local event loop until the window is disposed. The sort itself runs on the UI thread
 * while that loop dispatches events, and it closes the window when done. After that the main shell
 * is re-enabled, the selection goes back to row 0 and the table reloads.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 欄位排序
 */
final class ColumnSortListener implements Listener {
  ReportWindow owner;
  private final int columnIndex;

  ColumnSortListener(ReportWindow owner, int columnIndex) {
    this.owner = owner;
    this.columnIndex = columnIndex;
  }

  public final void handleEvent(Event event) {
    this.owner.mainShell.setEnabled(false);
    Display display = Display.getDefault();
    Shell progressShell = new Shell(this.owner.mainShell, SWT.BORDER);
    Monitor[] monitors = display.getMonitors();
    progressShell.setSize(500, 60);
    // Centers the window on the first monitor: on a 1920x1080 screen, x = (1920 - 500) / 2 = 710
    // and y = (1080 - 60) / 2 = 510.
    progressShell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y
        + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
    progressShell.setBackground(new Color(display, new RGB(64, 128, 128)));
    progressShell.addPaintListener(new ProgressShellBorderPainter(this, progressShell, display));
    ProgressBar bar = new ProgressBar(progressShell, SWT.HORIZONTAL);
    bar.setMinimum(0);
    bar.setMaximum(100);
    bar.setSelection(0);
    bar.setBounds(6, 6, 488, 48);
    bar.addPaintListener(new ProgressPercentPainter(bar, display));
    new SortProgressThread(this, display, bar, progressShell, event, this.columnIndex).start();
    progressShell.setActive();
    progressShell.open();
    while (!progressShell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    this.owner.mainShell.setEnabled(true);
    this.owner.selectedRow = 0;
    this.owner.reloadMainTable();
  }
}
