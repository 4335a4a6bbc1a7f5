/*
 * Handles a table column click by sorting behind a progress dialog. The main shell is disabled,
 * and a 500x60 bordered dialog with a framed progress bar is centred on the first monitor. A
 * SortWorkerThread then has the sort run on the UI thread. A local event loop keeps the display
 * running until SortColumnUpdater closes the dialog; then the shell is re-enabled, the highlighted
 * row is reset to 0, and the table is redrawn from the sorted rows.
 */
package app.forms;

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
	/**
	 * Package-visible so that ProgressTextPainter and SortColumnUpdater can reach the window
	 * through this listener.
	 */
	DataEntryWindow panel; // 設了一個變數，其datetype是DataEntryWindow
   
    private final int columnIndex;
   
    SortProgressListener(final DataEntryWindow panel,
    							final int columnIndex) {
        this.panel = panel;
        this.columnIndex = columnIndex;
    }

	public final void handleEvent(Event event) {
        int MAX = 100;
        this.panel.shell.setEnabled(false);
        Display display = Display.getDefault();
        Shell dialog = new Shell(this.panel.shell, SWT.BORDER);
        Monitor[] monitors = display.getMonitors();
        dialog.setSize(500, 60);
        int initX = monitors[0].getBounds().x;
        int initY = monitors[0].getBounds().y;
        int width = monitors[0].getBounds().width;
        int height = monitors[0].getBounds().height;
        // Centres the dialog on the first monitor: bounds 0, 0, 1920, 1080 give x 710 and y 510.
        // On a screen narrower than 500 or shorter than 60, the offset is clamped to 0.
        dialog.setBounds(initX + Math.max(0, (width - 500) / 2),
							 initY + Math.max(0, (height - 60) / 2),
							 500,
							 60);
        dialog.setBackground(new Color(display, new RGB(64, 128, 128)));
        dialog.addPaintListener(new BorderPainter(this, dialog, display));
        ProgressBar bar = new ProgressBar(dialog, SWT.HORIZONTAL);
        bar.setMinimum(0);
        bar.setMaximum(MAX);
        bar.setSelection(0);
        bar.setBounds(6, 6, 488, 48);
        bar.addPaintListener(new ProgressTextPainter(this, bar, display));
        Thread progressThread = new SortWorkerThread(this, display, bar, dialog, event, columnIndex);
        progressThread.start();
        dialog.setActive();
        dialog.open();
        // Dispatches events, including the worker's syncExec sort, until the dialog is disposed.
        // The lines after the loop therefore run only once the dialog has been closed.
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        this.panel.shell.setEnabled(true);
        this.panel.selectedRow = 0;
        this.panel.loadRows();
    }
}
