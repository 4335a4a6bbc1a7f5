/*
 * Runs the pack report on the display thread while driving a progress bar, then disposes the bar
 * and closes its shell. If the bar is already disposed when the task runs, it only closes the
 * shell and the report is not built. The report call receives the same bar as the task, so both
 * act on one progress indicator.
 */
package app.editor;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class BatchWorkerTask implements Runnable {
	private final ProgressBar bar;
	private final Shell shell;
	private final String file;
	private final String dateFrom;
	private final String dateTo;
	private final String materialFrom;
	private final String materialTo;
	private final String orderDate;

	BatchWorkerTask(BatchWorkerThread thread, ProgressBar bar, Shell shell, String file, String dateFrom,
			String dateTo, String materialFrom, String materialTo, String orderDate) {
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
		if (bar.isDisposed()) {
			shell.close();
		} else {
			// Shows 10 before the report starts; after the report returns the bar is forced to 100
			// whatever the report left it at.
			bar.setSelection(10);
			ExchangeReport.buildPackReport(file, dateFrom, dateTo, materialFrom, materialTo, orderDate, bar);
			bar.setSelection(100);
			// The bar is disposed before the shell closes, so the last steps happen in a fixed
			// order and the bar is gone once the shell is.
			bar.dispose();
			shell.close();
		} // if
	}
}
