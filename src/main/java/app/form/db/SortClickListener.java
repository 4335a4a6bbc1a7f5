/*
 * Sorts the main table by one column on a header click. It disables the owner window, opens a
 * framed progress shell with a caption and starts a SortThread for the sort. A nested event loop
 * keeps the interface painting until the sort closes the progress shell; the window is then
 * re-enabled, the selection is reset to row 0 and the main table is refilled.
 */
package app.form.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortClickListener implements Listener {
   /**
    * Package-visible so that the painters and SortCompleteRunnable can reach the owner window
    * through this listener.
    */
   OrderEditWindow owner;
   private final int columnIndex;

   SortClickListener(OrderEditWindow owner, int columnIndex) {
      this.owner = owner;
      this.columnIndex = columnIndex;
   }

   public final void handleEvent(Event event) {
      this.owner.shell.setEnabled(false);
      Display display = Display.getDefault();
      Shell progressShell = new Shell(this.owner.shell, SWT.BORDER);
      Monitor[] monitors = display.getMonitors();
      progressShell.setSize(500, 60);
      // Centres the 500 by 60 shell on the first monitor; on a 1920 by 1080 monitor at 0,0 it
      // lands at 710,510, and Math.max keeps it at the monitor's left or top edge when the monitor
      // is smaller.
      progressShell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
      progressShell.setBackground(new Color(display, new RGB(64, 128, 128)));
      ProgressBorderPainter borderPainter = new ProgressBorderPainter(this, progressShell, display);
      progressShell.addPaintListener(borderPainter);
      ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL);
      progressBar.setMinimum(0);
      progressBar.setMaximum(100);
      progressBar.setSelection(0);
      progressBar.setBounds(6, 6, 488, 48);
      ProgressTextPainter textPainter = new ProgressTextPainter(this, progressBar, display);
      progressBar.addPaintListener(textPainter);
      (new SortThread(this, display, progressBar, progressShell, event, this.columnIndex)).start();
      progressShell.setActive();
      progressShell.open();

      // keep dispatching events until the sort closes the progress shell
      while(!progressShell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }

      this.owner.shell.setEnabled(true);
      this.owner.selectedRow = 0;
      this.owner.fillMainTable();
   }
}
