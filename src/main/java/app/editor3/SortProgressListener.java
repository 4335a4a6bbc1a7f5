/*
 * Handles a column click by disabling the editor shell and opening a bordered 500×60 popup with a
 * painted progress bar. It then starts a SortThread and runs a nested event loop until the popup
 * is disposed. Afterwards it re-enables the editor, resets selectedRow and refills the main table.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressListener implements Listener {
	RecordEditor editor;
	private final int columnIndex;
	
	SortProgressListener(RecordEditor preditor, int index) {
		editor = preditor;
		columnIndex = index;
	}

	public final void handleEvent(Event event) {
		editor.shell.setEnabled(false);
		Display display = Display.getDefault();
		Shell shell = new Shell(editor.shell, SWT.BORDER);
		Monitor[] mons = display.getMonitors();

		shell.setSize(500, 60);
		// Centres the popup on the first monitor. A 1920-wide monitor gives x = (1920 - 500) / 2 =
		// 710, and Math.max keeps the popup at the monitor's origin on a smaller monitor.
		shell.setBounds(mons[0].getBounds().x + Math.max(0, (mons[0].getBounds().width - 500) / 2),
				mons[0].getBounds().y + Math.max(0, (mons[0].getBounds().height - 60) / 2), 500, 60);
		shell.setBackground(new Color(display, new RGB(0x40, 0x80, 0x80)));
		shell.addPaintListener(new BorderPainter(this,shell, display));
		ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
		bar.setMinimum(0);
		bar.setMaximum(100);
		bar.setSelection(0);
		// The 6-pixel inset leaves 6 + 488 + 6 = 500 and 6 + 48 + 6 = 60.
		bar.setBounds(6, 6, 488, 48);
		bar.addPaintListener(new ProgressTextPainter(this,bar, display));

		new SortThread(this,display, bar, shell, event, columnIndex).start();

		shell.setActive();
		shell.open();
		// Blocks here until SortTask closes the shell.
		while (!(shell.isDisposed())) {
			if (!(display.readAndDispatch())) {
				display.sleep();
			}
		}
		editor.shell.setEnabled(true);
		editor.selectedRow = 0;
		editor.fillMainTable();
	}

}
