/*
 * Sorts behind a modal progress window when a header is clicked. It disables the form's shell,
 * opens a small progress shell with a bar, starts a SortThread with the event and column index,
 * and pumps events until that shell is disposed. It then re-enables the form, resets its selected
 * index to 0 and refreshes it.
 */
package app.orders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 點選標題列排序 : 顯示進度畫面, 由排序緒 (SortThread) 排序資料後重新顯示
final class SortContext implements Listener {
	OrderForm form;
	private final int index;

	SortContext(OrderForm form, int index) {
		this.form = form;
		this.index = index;
	}

	public final void handleEvent(Event event) {
		form.shell.setEnabled(false);
		Display display = Display.getDefault();
		Shell progressShell = new Shell(form.shell, SWT.BORDER);
		Monitor[] monitors = display.getMonitors();
		progressShell.setSize(500, 60);
		// Centres the 500 by 60 window on the first monitor, so a width of 1920 gives an x offset
		// of 710. Math.max keeps the offset at 0 on a smaller screen.
		progressShell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
				monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
		progressShell.setBackground(new Color(display, new RGB(64, 128, 128)));
		progressShell.addPaintListener(new BorderPainter(this, progressShell, display));
		ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setSelection(0);
		progressBar.setBounds(6, 6, 488, 48);
		progressBar.addPaintListener(new ProgressTextPainter(this, progressBar, display));
		new SortThread(this, display, progressBar, progressShell, event, index).start();
		progressShell.setActive();
		progressShell.open();

		// 排序完成時進度畫面關閉
		while (!progressShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		form.shell.setEnabled(true);
		form.selectedIndex = 0;
		form.refresh();
	}
}
