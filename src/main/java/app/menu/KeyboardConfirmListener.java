package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 確認: 傳回輸入的文字, 關閉鍵盤視窗
final class KeyboardConfirmListener extends SelectionAdapter {
	private VirtualKeyboardDialog owner;

	KeyboardConfirmListener(VirtualKeyboardDialog owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent e) {
		// The typed text is returned in queryState.text, not in the value field the date picker
		// uses.
		DatabaseManager.queryState.text = owner.input.getText();
		owner.dialog.close();
	}
}
