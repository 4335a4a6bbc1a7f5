/*
 * Shows a progress window while a SortThread runs. The owning window is disabled, and a bordered
 * 500 by 60 shell holding a 0 to 100 progress bar is centered on the first monitor. The SortThread
 * receives the event, the bar, the shell and sourceIndex. A nested event loop keeps dispatching
 * until the shell is disposed; then the window is re-enabled, the selection is reset to row 0 and
 * the row table is reloaded.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ClockTask
        implements Listener
{
    RecordEditor panel;
    /**
     * Passed unchanged to SortThread.
     */
    private final int sourceIndex;

    ClockTask(RecordEditor owner0, int index)
    {
        panel = owner0;
        sourceIndex = index;
    }

    public final void handleEvent(Event event) {
        panel.window.setEnabled(false);
        Display display = Display.getDefault();
        Shell shell = new Shell(panel.window, SWT.BORDER);
        Monitor[] ms = display.getMonitors();

        int W = 500; int H = 60;
        shell.setSize(W, H);
        int L = 0; int T = 0;
        // Math.max pins the shell to the monitor edge when the shell is larger than the monitor.
        // On a 1920-pixel-wide monitor, L = x + 710.
        L = ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - W) / 2);
        T = ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - H) / 2);
        shell.setBounds(L, T, W, H);
        shell.setBackground(new Color(display, new RGB(64, 128, 128)));
        shell.addPaintListener(new BorderPainter(this, shell, display));

        ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        progressBar.setBounds(6, 6, W - 12, H - 12);
        progressBar.addPaintListener(new SortStatusPainter(this, progressBar, display));

        SortThread sortThread = new SortThread(this, display, progressBar, shell, event, sourceIndex);
        sortThread.start();
        shell.setActive();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        panel.window.setEnabled(true);
        panel.selectedRow = 0;

        panel.reloadRowTable();
    }
}
