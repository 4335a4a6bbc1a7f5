/*
 * Column-click handler for DataEntryWindow that sorts the row data behind a small progress shell.
 * It disables the window, opens a 500×60 shell with a progress bar, and starts a SortWorkerThread
 * that hands SortFinisher to the UI thread. A local event loop then spins until SortFinisher
 * closes the shell. Afterwards the window is re-enabled, its selection is reset to row 0 and the
 * main table is refilled from the sorted rows.
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressListener
  implements Listener
{
  /**
   * Package-visible so ProgressTextPainter and SortFinisher can reach the window's dir, rows and
   * mainTable through it.
   */
  DataEntryWindow owner;
  private final int columnIndex;

  SortProgressListener(DataEntryWindow owner, int columnIndex)
  {
    this.owner = owner; this.columnIndex = columnIndex;
  }

  public final void handleEvent(Event e)
  {
    this.owner.shell.setEnabled(false);
    Display d2 = Display.getDefault();
    Shell s2 = new Shell(this.owner.shell, SWT.BORDER);
    Monitor[] d3 = d2.getMonitors();

    s2.setSize(500, 60);

    int w = 500;
    int h = 60;
    // Centred on the first monitor, so a 1920×1080 monitor at 0,0 gives x 710 and y 510.
    int x = d3[0].getBounds().x + Math.max(0, (d3[0].getBounds().width - w) / 2);
    int y = d3[0].getBounds().y + Math.max(0, (d3[0].getBounds().height - h) / 2);

    s2.setBounds(x, y, w, h);
    s2.setBackground(new Color(d2, new RGB(64, 128, 128)));
    s2.addPaintListener(new ShellBorderPainter(this, s2, d2));

    ProgressBar progressBar = new ProgressBar(s2, SWT.HORIZONTAL);

    progressBar.setMinimum(0);
    progressBar.setMaximum(100);
    progressBar.setSelection(0);

    // Leaves a 6-pixel margin on every side: 6 + 488 + 6 = 500 and 6 + 48 + 6 = 60.
    progressBar.setBounds(6, 6, 488, 48);
    progressBar.addPaintListener(new ProgressTextPainter(this, progressBar, d2));

    SortWorkerThread worker = new SortWorkerThread(this, d2, progressBar, s2, e, this.columnIndex);
    // Started before the shell opens. The sort runs when the UI thread dispatches the queued
    // syncExec, as in the loop below.
    worker.start();

    s2.setActive();
    s2.open();

    while (!s2.isDisposed()) {
      if (!d2.readAndDispatch()) {
        d2.sleep();
      }
    }
    this.owner.shell.setEnabled(true);
    this.owner.selectedRow = 0;
    this.owner.fillMainTable();
  }
}
