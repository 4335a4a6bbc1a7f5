/*
 * Closes the virtual keyboard dialog's shell without passing any key to it.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 取消: 保留開啟時的文字, 關閉鍵盤視窗
final class KeyboardCancelListener extends SelectionAdapter {
	private VirtualKeyboardDialog owner;

	KeyboardCancelListener(VirtualKeyboardDialog owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e) {
		owner.dialog.close();
	}
}
