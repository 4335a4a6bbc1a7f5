/*
 * Handles an event by disabling the owner's window, opening a 500x60 shell centered on the first
 * monitor with a 0 to 100 progress bar, and starting a SortThread given the event and mode. It
 * then pumps events until that shell is disposed, re-enables the window, resets the owner's
 * selected row to 0 and refills its master table.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressDialogOpener implements Listener {
	OrderEntryWindow owner;
	private final int mode;

	ProgressDialogOpener(final OrderEntryWindow owner, final int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	public final void handleEvent(final Event event) {
		Display display;
		owner.window.setEnabled(false);
		display = Display.getDefault();
		Shell shell = new Shell(owner.window, SWT.BORDER);
		Monitor[] monitors = display.getMonitors();
		shell.setSize(500, 60);
		shell.setBounds(
				monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
				monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2),
				500, 60
		);
		shell.setBackground(new Color(display, new RGB(64, 128, 128)));
		shell.addPaintListener(new BorderPainter(this, shell, display));
		ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setSelection(0);
		progressBar.setBounds(6, 6, 488, 48);
		progressBar.addPaintListener(new SortProgressPainter(this, progressBar, display));
		// SortThread receives the shell and bar; this handler returns only once that shell is
		// disposed, since the loop below waits on it.
		new SortThread(this, display, progressBar, shell, event, mode).start();
		shell.setActive();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// These steps run only after the shell is gone, so the master table is refilled after the
		// work tied to that shell has ended.
		owner.window.setEnabled(true);
		owner.selectedRow = 0;
		owner.fillMasterTable();
	}
}
