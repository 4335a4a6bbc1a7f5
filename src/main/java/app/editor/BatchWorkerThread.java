package app.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 於顯示執行緒同步執行報表工作。
 */
final class BatchWorkerThread extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final String arg1;
	private final String arg2;
	private final String arg3;
	private final String arg4;
	private final String arg5;
	private final String arg6;

	BatchWorkerThread(Display display, ProgressBar bar, Shell shell, String arg1, String arg2, String arg3,
			String arg4, String arg5, String arg6) {
		this.display = display;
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
		display.syncExec(new BatchWorkerTask(this, bar, shell, arg1, arg2, arg3, arg4, arg5, arg6));
	}
}
