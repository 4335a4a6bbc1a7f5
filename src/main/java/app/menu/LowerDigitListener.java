/*
 * Passes the key code stored as the button's tool tip text to the keyboard dialog's handleKey when
 * the button is pressed.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

// 數字鍵 1 2 3, 按鍵代碼放在 tool tip
final class LowerDigitListener extends SelectionAdapter {
	private VirtualKeyboardDialog owner;
	private final Button button;

	LowerDigitListener(VirtualKeyboardDialog owner, Button button) {
		super();
		this.owner = owner;
		this.button = button;
	}

	public final void widgetSelected(SelectionEvent e) {
		// The tool tip must hold a decimal integer, or Integer.valueOf throws
		// NumberFormatException.
		owner.handleKey(Integer.valueOf(button.getToolTipText()));
	}
}
