/*
 * Applies the field's input pattern to each pending edit by passing the verify event to
 * OrderEntryWindow.filterInput.
 */
package app.grid2;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/* 輸入遮罩 : 依欄位的輸入格式過濾鍵入的字元 (OrderEntryWindow.filterInput) */
final class FieldVerifyListener implements VerifyListener {
	private final String pattern;

	FieldVerifyListener(CellBuilder cellBuilder, String pattern) {
		this.pattern = pattern;
	}

	@Override
	public final void verifyText(VerifyEvent event) {
		OrderEntryWindow.filterInput(event, pattern);
	}
}
