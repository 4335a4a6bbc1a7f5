/*
 * Sorts the main window's rows when a column header is clicked, showing a progress popup
 * meanwhile. handleEvent disables the owner shell, opens a bordered child shell with a progress
 * bar, starts SortThread, and dispatches events until SortRunnable closes the popup. It then
 * re-enables the window, moves the selection to row 0 and reloads the table.
 */
package app.dataentry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortListener implements Listener {
	/**
	 * Package-visible because ProgressTextPainter and SortRunnable reach the window through it.
	 */
	DataEntryWindow owner;
	private final int column;
		
	SortListener(DataEntryWindow owner, int column) {
		this.owner = owner;
		this.column = column;
	}
		
	public final void handleEvent(Event e) {
		owner.shell.setEnabled(false);
		Display display = Display.getDefault();
		final Shell shell = new Shell(owner.shell, SWT.BORDER);
			
		Monitor primary[] = display.getMonitors();
		int progressWidth = 500, progressHeight = 60;
		shell.setSize(progressWidth, progressHeight);
		// Centered on the first monitor, and clamped to its top-left corner when the monitor is
		// smaller. A 1920 by 1080 monitor at the origin gives x 710, y 510.
		shell.setBounds(primary[0].getBounds().x + Math.max(0, (primary[0].getBounds().width - progressWidth)/2), primary[0].getBounds().y + Math.max(0, (primary[0].getBounds().height - progressHeight)/2), progressWidth, progressHeight);
		shell.setBackground(new Color(display, new RGB(64, 128, 128)));
		shell.addPaintListener(new BorderPainter(this, shell, display));

		ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setSelection(0);
		progressBar.setBounds(6, 6, progressWidth - 12, progressHeight - 12);
		progressBar.addPaintListener(new ProgressTextPainter(this, progressBar, display));
			
		new SortThread(this, display, progressBar, shell, e, column).start();
			
		shell.setActive();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
			
		owner.shell.setEnabled(true);
		owner.selectedRow = 0; //Reset sort record pointer to top
		owner.loadMainTable();
	}
	
}
