/*
 * On an event, disables the owner window and shows a 500 by 60 bordered progress window centred on
 * the first monitor. It then starts a SortThread that runs the column sort on the UI thread. Its
 * own event loop blocks until that window is disposed, after which the owner is re-enabled, its
 * selected row reset to 0 and its list refreshed.
 */
package app.entry3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressListener implements Listener
{
	DataEntryWindow owner;
	private final int sortIndex;

	SortProgressListener(DataEntryWindow owner, int sortIndex) {
		this.owner = owner;
		this.sortIndex = sortIndex;
	}

	@Override
	public final void handleEvent(Event paramEvent)
    {
      this.owner.window.setEnabled(false);

      Display display = Display.getDefault();
      Shell shell = new Shell(this.owner.window, SWT.BORDER);

      Monitor[] arrayOfMonitor = display.getMonitors();
      shell.setSize(500, 60);
      shell.setBounds(arrayOfMonitor[0].getBounds().x + Math.max(0, (arrayOfMonitor[0].getBounds().width - 500) / 2), arrayOfMonitor[0].getBounds().y + Math.max(0, (arrayOfMonitor[0].getBounds().height - 60) / 2), 500, 60);

      shell.setBackground(new Color(display, new RGB(64, 128, 128)));
      shell.addPaintListener(new ProgressBorderPaintListener(this, shell, display));
      ProgressBar localProgressBar;
      (localProgressBar = new ProgressBar(shell, SWT.HORIZONTAL)).setMinimum(0);
      localProgressBar.setMaximum(100);
      localProgressBar.setSelection(0);
      // The bar sits 6 pixels inside each edge: 6 + 488 + 6 = 500 and 6 + 48 + 6 = 60.
      localProgressBar.setBounds(6, 6, 488, 48);

      localProgressBar.addPaintListener(new SortProgressTextPaintListener(this, localProgressBar, display));
      // The thread starts before the loop below, so the sort task it queues through syncExec runs
      // as soon as this loop dispatches events.
      new SortThread(this, display, localProgressBar, shell, paramEvent, this.sortIndex).start();

      shell.setActive();
      shell.open();

      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) display.sleep();
      }

      this.owner.window.setEnabled(true);

      this.owner.selectedRow = 0;
      this.owner.refreshList();
    }
}
