/*
 * Carries the material report parameters onto a background thread whose only work is to hand an
 * ExportWorkerTask to Display.syncExec. The report and all widget updates run on the display
 * thread, and this thread blocks until the task returns.
 */
package app.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 於顯示執行緒同步執行報表工作。
 */
final class ExportWorkerThread extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final String file;
	private final String dateFrom;
	private final String dateTo;
	private final String materialFrom;
	private final String materialTo;
	private final String orderDate;

	ExportWorkerThread(Display display, ProgressBar bar, Shell shell, String file, String dateFrom, String dateTo,
			String materialFrom, String materialTo, String orderDate) {
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.file = file;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.materialFrom = materialFrom;
		this.materialTo = materialTo;
		this.orderDate = orderDate;
	}

	@Override
	public final void run() {
		// The task must run through syncExec because SWT widgets such as the progress bar and
		// shell may only be touched from the display thread.
		display.syncExec(new ExportWorkerTask(this, bar, shell, file, dateFrom, dateTo, materialFrom, materialTo, orderDate));
	}
}
