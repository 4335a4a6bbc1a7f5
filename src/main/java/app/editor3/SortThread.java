/*
 * A thread whose run hands a SortTask to Display.syncExec, so the sort itself runs on the UI
 * thread. SortTask reaches the editor through the listener field.
 */
package app.editor3;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
	SortProgressListener listener;
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Event event;
	private final int columnIndex;
	
	SortThread(SortProgressListener sortProgressListener,Display pdisplay, ProgressBar progressBar, Shell pshell, Event pevent, int pcolumnIndex) {
		listener = sortProgressListener;
		display = pdisplay;
		bar = progressBar;
		shell = pshell;
		event = pevent;
		columnIndex = pcolumnIndex;
	}

	@Override
	public final void run() {
		// syncExec returns only after SortTask has run.
		display.syncExec(new SortTask(this,bar, shell, event, columnIndex));

	}

}
