/*
 * Although a Thread, it runs calculateSafeRows on the display thread via syncExec. The bar shows
 * 10 before and 100 after, the bar is disposed, and the shell is closed. The result is stored in
 * the static ExchangeReport.succeeded for the caller to read.
 */
package app.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** Worker of ExchangeReport.runSafeCalcDialog: computes the safety stock (calculateSafeRows) while the progress shell is open. */
final class ConfirmListener extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final String station;
	private final String month;
	private final String prdFrom;
	private final String prdTo;
	private final String dateA1;
	private final String dateA2;
	private final String dateB1;
	private final String dateB2;

	/**
	 * The station, month, product range and four date strings reach calculateSafeRows unchanged.
	 */
	ConfirmListener(Display display, ProgressBar bar, Shell shell, String station, String month,
			String prdFrom, String prdTo, String dateA1, String dateA2, String dateB1, String dateB2) {
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.station = station;
		this.month = month;
		this.prdFrom = prdFrom;
		this.prdTo = prdTo;
		this.dateA1 = dateA1;
		this.dateA2 = dateA2;
		this.dateB1 = dateB1;
		this.dateB2 = dateB2;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				// If the bar was disposed first, only the shell is closed, and succeeded is left
				// untouched.
				if (bar.isDisposed()) {
					shell.close();
				} else {
					bar.setSelection(10);
					ExchangeReport.succeeded = ExchangeReport.calculateSafeRows(station, month, prdFrom, prdTo,
							dateA1, dateA2, dateB1, dateB2, bar);
					bar.setSelection(100);
					bar.dispose();
					shell.close();
				}
			}
		});
	}
}
