/*
 * Moves focus through the two login fields on Enter: on to the second field once the first has
 * text, and from the second field to the confirm button.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

final class KeyNavigationListener implements KeyListener {
	private final Text tb1;
	private final Text tb2;
	private LoginDialog loginDialog;

	KeyNavigationListener(LoginDialog loginDialog,Text parent1, Text parent2) {
		this.loginDialog = loginDialog;
		tb1 = parent1;
		tb2 = parent2;
	}

	public final void keyPressed(KeyEvent e) {
		Text tb = (Text) e.widget;

		// Only Enter from the main keyboard or the keypad is handled; an empty first field keeps
		// focus, so Enter cannot skip past it.
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			if (tb == tb1 && tb.getText().length() == 0) { // empty
				tb1.setFocus();
			}
			else if (tb == tb1 && tb.getText().length() > 0) { // not empty
				tb2.setFocus();
			}
			else if (tb == tb2 && tb.getText().length() == 0) { // empty
				tb2.setFocus();
			}
			else if (tb == tb2 && tb.getText().length() >= 0) { // not empty
				loginDialog.confirmButton.setFocus();
			}
		}
	}

	public final void keyReleased(KeyEvent e) { }
}
