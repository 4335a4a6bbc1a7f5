/*
 * Listener that shows a small progress window over the owner's shell and starts a SortThread for
 * the triggering event and index. It then blocks in a nested event loop until that window is
 * disposed. Afterwards it re-enables the owner, resets its selected row to 0 and reloads the top
 * table.
 */
package app.entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressDialogOpener implements Listener {
    ProductEntryWindow owner;
    private final int index;

    ProgressDialogOpener(final ProductEntryWindow owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    public final void handleEvent(final Event event) {
        // The owner stays disabled for the whole run, so no further input reaches it.
        this.owner.shell.setEnabled(false);
        final Display display = Display.getDefault();
        final Shell shell2 = new Shell(this.owner.shell, SWT.BORDER);
        final Monitor[] monitorList = display.getMonitors();
        // Centres the 500x60 window on the first monitor; e.g. a 1080-high screen at y 0 gives oy
        // = (1080 - 60) / 2 = 510.
        final int ox = monitorList[0].getBounds().x + Math.max(0, (monitorList[0].getBounds().width - 500) / 2);
        final int oy = monitorList[0].getBounds().y + Math.max(0, (monitorList[0].getBounds().height - 60) / 2);
        shell2.setSize(500, 60);
        shell2.setBounds(ox, oy, 500, 60);
        shell2.setBackground(new Color(display, new RGB(64, 128, 128)));
        shell2.addPaintListener(new ProgressBarBorderPainter(this, shell2, display));
        final ProgressBar progressBar = new ProgressBar(shell2, SWT.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        // The bar is inset 6 pixels on each side: 500 - 2 * 6 = 488 wide and 60 - 2 * 6 = 48 high.
        progressBar.setBounds(6, 6, 488, 48);
        progressBar.addPaintListener(new SortProgressPainter(this, progressBar, display));
        new SortThread(this, display, progressBar, shell2, event, this.index).start();
        shell2.setActive();
        shell2.open();
        // The loop ends only when shell2 is disposed, and the owner is re-enabled and reloaded
        // only after that.
        while (!shell2.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        this.owner.shell.setEnabled(true);
        this.owner.selectedRow = 0;
        this.owner.reloadTopTable();
    }
}
