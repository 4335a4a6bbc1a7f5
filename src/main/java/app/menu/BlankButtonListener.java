package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 空白: 傳回 "null", 呼叫端將欄位清空
final class BlankButtonListener extends SelectionAdapter {
	private DateTimePickerDialog owner;
	private final String mode;

	BlankButtonListener(final DateTimePickerDialog owner, final String mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}

	public final void widgetSelected(final SelectionEvent e) {
		// The literal string "null", distinct from Cancel's "", tells the caller to clear the
		// field.
		DatabaseManager.queryState.value = "null";
		owner.shell.close();
	}
}
