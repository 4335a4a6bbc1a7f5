/*
 * Passes the fixed letter given at construction to the keyboard dialog's handleKey when its button
 * is pressed, one instance per key.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 中排英文字母鍵
final class MiddleRowKeyListener extends SelectionAdapter {
	private VirtualKeyboardDialog owner;
	private final char letter;

	MiddleRowKeyListener(VirtualKeyboardDialog owner, char letter) {
		super();
		this.owner = owner;
		this.letter = letter;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.handleKey(letter);
	}
}
