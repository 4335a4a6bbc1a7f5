/*
 * A background thread that passes a ProgressFinisher to the display's syncExec. The report build
 * therefore runs on the UI thread while this thread waits for it to complete.
 */
package app.report.ui;

import org.eclipse.swt.widgets.ProgressBar;

final class ReportStarter extends Thread {
	ReportProgressDialog owner;
	private final ProgressBar bar;
	private final String outputPath;
	private final String type;
	private final int id;
	private final String[] lines;

	ReportStarter(
			ReportProgressDialog owner,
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
		this.owner.display.syncExec(new ProgressFinisher(this, bar,
				outputPath, type, id, lines));
	}
}
