/*
 * Polls every 200 ms on the UI thread and closes the keyboard shell once either watched shell, the
 * target field or the keyboard shell itself is disposed. Each run reschedules itself only while
 * all four are alive, so polling stops at the first disposal.
 */
package app.picker;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class ParentCloseWatcher implements Runnable {
  
	private final Shell shell;
	private final Shell parentShell;
	private final Text[] texts;
	
	ParentCloseWatcher(Shell shell, Shell parentShell, Text[] texts) {
		this.shell = shell;
		this.parentShell = parentShell;
		this.texts = texts;
	}
  
	public final void run() {
		if (this.shell.isDisposed() || this.parentShell.isDisposed() || texts[VirtualKeyboard.textIndex].isDisposed() || VirtualKeyboard.shell.isDisposed()) {
		   if (!VirtualKeyboard.shell.isDisposed()) {
		     VirtualKeyboard.shell.close();
		   }
		} else {
		   VirtualKeyboard.display.timerExec(200, this);
		}
	}
}
