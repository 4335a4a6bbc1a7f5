/*
 * Runs the report build for the progress dialog. It sets the bar to 1%, calls buildReport with the
 * captured arguments, sets 100%, then disposes the bar and closes the dialog shell. If the bar is
 * already disposed, it closes the shell without building.
 */
package app.report.ui;

import org.eclipse.swt.widgets.ProgressBar;

final class ProgressFinisher implements Runnable {
	private ReportStarter owner;
	private final ProgressBar bar;
	private final String outputPath;
	private final String type;
	private final int id;
	private final String[] lines;

	ProgressFinisher(
			ReportStarter owner,
			ProgressBar bar, String outputPath, String type, int id, String[] lines) {
		this.owner = owner;
		this.bar = bar;
		this.outputPath = outputPath;
		this.type = type;
		this.id = id;
		this.lines = lines;
	}

	@Override
	public final void run() {
		if (bar.isDisposed()) {
			this.owner.owner.shell.close();
			return;
		}

		bar.setSelection(1); // set percentage, 1%

		ReportProgressDialog.buildReport(outputPath, type, id, lines, bar); // build the report

		bar.setSelection(100); // set percentage, 100%
		// Disposing the bar before closing lets the dialog's event loop end once the shell is
		// disposed.
		bar.dispose();

		this.owner.owner.shell.close();
	}

}
