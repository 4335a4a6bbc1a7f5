/*
 * Moves keyboard focus to the button it was built with whenever Enter or keypad Enter is pressed
 * in the control it listens to; key releases are ignored.
 */
package app.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Button;

final class ButtonEnterListener implements KeyListener {

	// 類別變數宣告區
	private final Button button;

	// 建構子
	ButtonEnterListener(QuickSelectWindow dialog, Button button) {
		this.button = button;
	}

	// 鍵盤事件聆聽進入點
	public final void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR  || e.keyCode == SWT.KEYPAD_CR ) {
			button.setFocus();
		}
	}

	// 鍵盤事件聆聽進入點
	public final void keyReleased(KeyEvent e) {
	}
	
}
