/*
 * Opens a small progress shell over the disabled main window when a main-table column header is
 * clicked. It runs the sort through ProgressThread and a nested event loop, then re-enables the
 * window and refills the table from row 0.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
     * 主表格欄位標題點擊：開啟進度條視窗、排序並重新填入主表格。
     */
    final class ProgressDialogListener implements Listener {
    	DataEntryWindow owner;
        private final int index;
		ProgressDialogListener(DataEntryWindow owner, int index) {
	        this.owner = owner;
			this.index = index;
		}
		@Override
		public final void handleEvent(Event event) {
            owner.mainShell.setEnabled(false);
            Display display = Display.getDefault();
            Shell sortingShell = new Shell(owner.mainShell, SWT.BORDER);
            Monitor[] plot = display.getMonitors();
            sortingShell.setSize(500, 60);
            // Centres the 500 by 60 shell on the first monitor: on a 1920 by 1080 screen the
            // offsets are 710 and 510; Math.max keeps them at the monitor origin on smaller
            // screens.
            sortingShell.setBounds(plot[0].getBounds().x + Math.max(0, (plot[0].getBounds().width - 500) / 2),
                  plot[0].getBounds().y + Math.max(0, (plot[0].getBounds().height - 60) / 2),
                  500, 60);
            sortingShell.setBackground(new Color(display, new RGB(64,128,128)));
            sortingShell.addPaintListener(new DialogBorderPainter(this, sortingShell, display));
            ProgressBar bar = new ProgressBar(sortingShell, SWT.HORIZONTAL);
            bar.setMinimum(0);
            bar.setMaximum(100);
            bar.setSelection(0);
            // Leaves a 6-pixel margin on every side: 6+488+6 = 500 and 6+48+6 = 60.
            bar.setBounds(6, 6, 488, 48);
            bar.addPaintListener(new ProgressTextPainter(bar, display));
            ProgressThread dataLoadTask = new ProgressThread(this, display, bar, sortingShell, event, index);
            dataLoadTask.start();
            sortingShell.setActive();
            sortingShell.open();
            // The worker thread syncExecs the sort onto this thread, so the sort runs inside
            // readAndDispatch here; the loop ends when ColumnSortRunnable closes the shell.
            while (!sortingShell.isDisposed()) {
               if (!display.readAndDispatch()) display.sleep();
            }
            owner.mainShell.setEnabled(true);
            owner.currentRow = 0;
            owner.fillMainTable();
        }
    }
