package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 取消: 傳回空字串, 呼叫端不更動欄位
final class CancelButtonListener extends SelectionAdapter {
	private DateTimePickerDialog owner;
	private final String mode;

	CancelButtonListener(final DateTimePickerDialog owner, final String mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}

	public final void widgetSelected(final SelectionEvent e) {
		// An empty string, distinct from Blank's "null", tells the caller to leave the field
		// unchanged.
		DatabaseManager.queryState.value = "";
		owner.shell.close();
	}
}
