/*
 * Disables the query window, opens a centred 500×60 bordered shell with a framed background and a
 * percentage bar, and starts a thread whose syncExec runnable does the sort. A nested event loop
 * waits until that shell is disposed. The window is then re-enabled, selectedRow reset to 0 and
 * the table refreshed from form.rows.
 */
package app.editor;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/** SWT.Selection on a column header of QueryWindow: sorts the rows by that column (again: the other way) under a progress shell. */
final class ClockTask implements Listener {
	private QueryWindow form;
	private final int column;

	ClockTask(QueryWindow form, int column) {
		this.form = form;
		this.column = column;
	}

	public final void handleEvent(final Event event) {
		form.shell.setEnabled(false);
		final Display display = Display.getDefault();
		final Shell dialog = new Shell(form.shell, SWT.BORDER);
		Monitor[] monitors = display.getMonitors();
		// Centred on the first monitor, with Math.max keeping the offset at 0 on a screen smaller
		// than the shell.
		dialog.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
				monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
		dialog.setBackground(new Color(display, new RGB(64, 128, 128)));
		dialog.addPaintListener(new ShellFramePainter(dialog, display));
		final ProgressBar bar = new ProgressBar(dialog, SWT.HORIZONTAL);
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setSelection(0);
		bar.setBounds(6, 6, 488, 48);
		bar.addPaintListener(new ProgressPercentPainter(bar, display));
		new Thread() {
			public void run() {
				display.syncExec(new Runnable() {
					public void run() {
						if (bar.isDisposed()) {
							dialog.close();
							return;
						}
						TableColumn sortColumn = form.table.getSortColumn();
						TableColumn clicked = (TableColumn) event.widget;
						form.dir = form.table.getSortDirection();
						// Clicking the current sort column flips UP to DOWN, and any other
						// direction, including none, becomes UP. A different header becomes the
						// sort column and starts at UP.
						if (sortColumn == clicked) {
							form.dir = form.dir == SWT.UP ? SWT.DOWN : SWT.UP;
						} else {
							form.table.setSortColumn(clicked);
							form.dir = SWT.UP;
						}
						// sortRows gets the bar so it can report progress. The header's direction
						// arrow is set only after the sort returns.
						form.rows = SqlUtil.sortRows(form.rows, column, form.dir, bar);
						form.table.setSortDirection(form.dir);
						bar.setSelection(100);
						bar.dispose();
						dialog.close();
					}
				});
			}
		}.start();
		dialog.setActive();
		dialog.open();
		// This loop also runs the thread's queued runnable, and it ends when that runnable closes
		// the dialog.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		form.shell.setEnabled(true);
		form.selectedRow = 0;
		form.refreshTable();
	}
}
