/*
 * Although a Thread, it does all of its work inside syncExec on the display thread. The bar shows
 * 10 before saveSafeRows and 100 after, and the outcome is left in the static
 * ExchangeReport.succeeded.
 */
package app.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** Worker of ExchangeReport.runSafeLoadDialog: adds the missing safety-stock rows (saveSafeRows) while the progress shell is open. */
final class BarPaintListener extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final String station;
	private final String month;
	private final String prdFrom;
	private final String prdTo;

	BarPaintListener(Display display, ProgressBar bar, Shell shell, String station, String month,
			String prdFrom, String prdTo) {
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.station = station;
		this.month = month;
		this.prdFrom = prdFrom;
		this.prdTo = prdTo;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				// A disposed bar only closes the shell, and succeeded keeps its old value.
				if (bar.isDisposed()) {
					shell.close();
				} else {
					bar.setSelection(10);
					ExchangeReport.succeeded = ExchangeReport.saveSafeRows(station, month, prdFrom, prdTo, bar);
					bar.setSelection(100);
					bar.dispose();
					shell.close();
				}
			}
		});
	}
}
