/*
 * Runs a column sort behind a small progress popup. The editor shell is disabled, a bordered child
 * shell with a progress bar is centered on the first monitor, and a SortThread passes the work to
 * the UI thread. A nested event loop runs until the task closes the popup. Then the editor is
 * re-enabled, its selection reset to row 0 and its table refreshed.
 */
package app.editor4;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortAction implements Listener {
	RecordEditor owner;
	private final int columnIndex;

	SortAction(RecordEditor owner, int columnIndex) {
		this.owner = owner;
		this.columnIndex = columnIndex;
	}

	public final void handleEvent(Event e) {
		owner.shell.setEnabled(false);

		Display display = Display.getDefault();

		Shell shell = new Shell(owner.shell, SWT.BORDER);

		Monitor[] monitor = display.getMonitors();

		int width = 500;
		int height = 60;

		shell.setSize(width, height);

		// Centers on monitor 0; the clamp keeps the popup at the monitor's left edge when it is
		// narrower than the popup. For example, a width of 1920 gives x = 710.
		int x = monitor[0].getBounds().x
				+ Math.max(0, (monitor[0].getBounds().width - width) / 2);

		int y = monitor[0].getBounds().y
				+ Math.max(0, (monitor[0].getBounds().height - height) / 2);

		shell.setBounds(x, y, width, height);

		shell.setBackground(new Color(
				display, new RGB(64, 128, 128)));

		shell.addPaintListener(new BorderPainter(this, shell, display));

		ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);

		bar.setMinimum(0);
                bar.setMaximum(100);
                bar.setSelection(0);
                // A 6-pixel inset on each side fills the 500 by 60 popup exactly: 6 + 488 + 6 =
                // 500 and 6 + 48 + 6 = 60.
                bar.setBounds(6, 6, 488, 48);
                
                bar.addPaintListener(new ProgressTextPainter(this, bar, display));
		
                new SortThread(this, display, bar, shell, e, columnIndex).start();
            
                shell.setActive();
                shell.open();
        
		// Returns only after SortTask closes the shell; the syncExec task itself runs inside this
		// loop's readAndDispatch.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		owner.shell.setEnabled(true);

                owner.selectedRow = 0;
		owner.refreshMainTable();
	}
}
