/*
 * Handles a header click: it disables the owner window, opens a centred 500×60 progress shell with
 * a bar, starts SortThread and runs a nested event loop until that shell is disposed. Only then is
 * the window re-enabled, focusRow reset to 0 and the table refilled, so fillTable runs after the
 * sort has finished.
 */
package app.dbtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// sort by the clicked column : a progress window while SortThread sorts the rows, then the table is refilled
final class ColumnSortListener implements Listener
{
	TableEditWindow owner;
	private final int columnIndex;

	ColumnSortListener(TableEditWindow owner, int columnIndex)
	{
		this.owner = owner;
		this.columnIndex = columnIndex;
	}

	public final void handleEvent(Event event)
	{
		owner.window.setEnabled(false);
		Display display = Display.getDefault();
		Shell progressShell = new Shell(owner.window, SWT.BORDER);
		Monitor[] monitors = display.getMonitors();
		progressShell.setSize(500, 60);
		// Centres on the first monitor. Math.max keeps the offset at 0 on a monitor narrower than
		// 500 or shorter than 60, and a 1920-wide monitor gives an x offset of 710.
		progressShell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
				monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
		progressShell.setBackground(new Color(display, new RGB(64, 128, 128)));
		progressShell.addPaintListener(new BorderPainter(this, progressShell, display));
		ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setSelection(0);
		// 6-pixel margins fill the shell: 6 + 488 + 6 = 500 and 6 + 48 + 6 = 60.
		progressBar.setBounds(6, 6, 488, 48);
		progressBar.addPaintListener(new SortStatusPainter(this, progressBar, display));
		new SortThread(this, display, progressBar, progressShell, event, columnIndex).start();
		progressShell.setActive();
		progressShell.open();

		// the sort closes the progress window when done
		while (!progressShell.isDisposed())
		{
			// readAndDispatch also runs runnables queued on the display by syncExec, and the loop
			// ends once something disposes the progress shell.
			if (!display.readAndDispatch())
				display.sleep();
		}

		owner.window.setEnabled(true);
		owner.focusRow = 0;
		owner.fillTable();
	}
}
