package app.form.db;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveThread extends Thread {
	
	OrderEditWindow owner;
	private final Display     val$display;
	private final ProgressBar val$progressBar;
	private final Shell       val$shell;
	private final boolean     val$boolean;

	SaveThread(OrderEditWindow window, Display display, ProgressBar progressBar, Shell shell, boolean save) {
		super();
		owner         = window;
		val$display     = display;
		val$progressBar = progressBar;
		val$shell       = shell;
		val$boolean     = save;
	}

	public final void run() {
		val$display.syncExec(new SaveRunnable(this, val$progressBar, val$shell, val$boolean));
	}
}
