/*
 * Worker thread that passes a ColumnSortRunnable to display.syncExec so the column sort runs on
 * the display thread; parent is kept so the runnable can reach the owning window.
 */
package ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
     * 排序用執行緒：透過顯示執行緒執行排序工作。
     */
    final class ProgressThread extends Thread {
		ProgressDialogListener parent;
        private final Display display;
        private final ProgressBar bar;
        private final Shell shell;
        private final Event event;
        private final int index;
		ProgressThread(ProgressDialogListener parent, Display display, ProgressBar bar, Shell shell,
				Event event, int index) {
			super();
			this.parent = parent;
			this.display = display;
			this.bar = bar;
			this.shell = shell;
			this.event = event;
			this.index = index;
		}
		@Override
		public final void run() {
            // Blocks until the sort finishes; the opener's event loop must be dispatching for
            // syncExec to proceed.
            display.syncExec(new ColumnSortRunnable(this, bar, shell, event, index));
        }
    }
