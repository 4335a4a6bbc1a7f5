/*
 * Runs when a record-table column is selected for sorting. It disables the owner shell and opens a
 * 500x60 progress shell centred on the first monitor. It starts a SortProgressThread that sorts on
 * the UI thread, then runs a local event loop until that shell is disposed. Afterwards it
 * re-enables the owner, resets selectedRow to 0 and refills the main table with the sorted rows.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressListener implements Listener {
    RecordEditorWindow owner;
    private final int column;

    SortProgressListener(RecordEditorWindow owner, int column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public final void handleEvent(Event event) {
        // Disabling the owner blocks input to the window while sorting. It is re-enabled only
        // after the loop below ends.
        owner.shell.setEnabled(false);
        Display display = Display.getDefault();
        Shell shell = new Shell(owner.shell, SWT.BORDER);
        Monitor[] mons = display.getMonitors();
        shell.setSize(500, 60);
        // The shell is centred on mons[0]: a 1920x1080 monitor at the origin gives x 710 and y
        // 510. Math.max keeps an offset at 0 when the monitor is smaller than the shell.
        shell.setBounds(mons[0].getBounds().x + Math.max(0,
                (mons[0].getBounds().width - 500) / 2),
                mons[0].getBounds().y
                        + Math.max(0, (mons[0].getBounds().height - 60) / 2),
                500, 60);
        shell.setBackground(new Color(display, new RGB(64, 128, 128)));

        PaintListener borderListener = new ProgressBorderPainter(this, shell, display);shell.addPaintListener(borderListener);

        ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
        bar.setMinimum(0);
        bar.setMaximum(100);
        bar.setSelection(0);
        bar.setBounds(6, 6, 488, 48);

        PaintListener textListener = new SortProgressTextPainter(this, bar, display);bar.addPaintListener(textListener);

        // The event is passed along so the applier can take the clicked TableColumn from
        // event.widget.
        Thread t = new SortProgressThread(this, display, bar, shell, event, column);
        t.start();

        shell.setActive();
        shell.open();
        // The local event loop keeps dispatching, which lets the synced sort run. It returns once
        // the applier closes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        owner.shell.setEnabled(true);
        owner.selectedRow = 0;
        owner.fillMainTable();
    }
}
