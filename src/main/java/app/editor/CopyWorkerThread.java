/*
 * Runs copySafeRows on the display thread through syncExec, with the bar at 10 before and 100
 * after. The result is stored in ExchangeReport.succeeded, then the bar is disposed and the shell
 * closed.
 */
package app.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** Worker of ExchangeReport.runSafeCopyDialog: copies one month's safety stock to another (copySafeRows). */
final class CopyWorkerThread extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final String station;
	private final String month2;
	private final String month1;

	CopyWorkerThread(Display display, ProgressBar bar, Shell shell, String station, String month2, String month1) {
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.station = station;
		this.month2 = month2;
		this.month1 = month1;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				// A disposed bar closes the shell only, and nothing is copied.
				if (bar.isDisposed()) {
					shell.close();
				} else {
					bar.setSelection(10);
					ExchangeReport.succeeded = ExchangeReport.copySafeRows(station, month2, month1, bar);
					bar.setSelection(100);
					bar.dispose();
					shell.close();
				}
			}
		});
	}
}
