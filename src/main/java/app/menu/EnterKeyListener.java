/*
 * Lets Enter or keypad Enter pick the selected quick-select row: each column's text is appended to
 * the shared results and the window closes. Other keys, or an empty selection, do nothing.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.TableItem;

final class EnterKeyListener implements KeyListener {
	private QuickSelectWindow window;

	EnterKeyListener(QuickSelectWindow quickselectwindow) {
		window = quickselectwindow;
	}

	public final void keyPressed(KeyEvent keyevent) {
		if (keyevent.keyCode == SWT.CR || keyevent.keyCode == SWT.KEYPAD_CR) {
			TableItem atableitem[] = window.table.getSelection();
			if (atableitem.length > 0) {
				int i = window.table.getSelectionIndex();
				TableItem tableitem = window.table.getItem(i);
				for (int j = 0; j < window.table.getColumnCount(); j++) {
					java.lang.String s = tableitem.getText(j);
					QueryState querystate = null;
					querystate = DatabaseManager.queryState;
					querystate.addResult(s);
				}

				window.window.close();
			}
		}
	}

	/**
	 * Release is ignored; all work happens on key press.
	 */
	public final void keyReleased(KeyEvent keyevent) {
	}
}
