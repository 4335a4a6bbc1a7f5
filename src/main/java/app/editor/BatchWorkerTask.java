package app.editor;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class BatchWorkerTask implements Runnable {
	private final ProgressBar bar;
	private final Shell shell;
	private final String arg1;
	private final String arg2;
	private final String arg3;
	private final String arg4;
	private final String arg5;
	private final String arg6;

	BatchWorkerTask(BatchWorkerThread thread, ProgressBar bar, Shell shell, String arg1, String arg2,
			String arg3, String arg4, String arg5, String arg6) {
		this.bar = bar;
		this.shell = shell;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.arg4 = arg4;
		this.arg5 = arg5;
		this.arg6 = arg6;
	}

	@Override
	public final void run() {
		if (bar.isDisposed()) {
			shell.close();
		} else {
			bar.setSelection(10);
			ExchangeReport.buildPackReport(arg1, arg2, arg3, arg4, arg5, arg6, bar);
			bar.setSelection(100);
			bar.dispose();
			shell.close();
		} // if
	}
}
