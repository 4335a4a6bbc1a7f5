/*
 * Filters each proposed edit in a cell through DataEntryWindow.filterInput, using the field's
 * input rule taken from position 6 of its definition.
 */
package app.dataentry;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/** 文字內容檢驗器 */
final class VerifyTextListener implements VerifyListener {

	VerifyTextListener(EditorBuilder editorBuilder, String inputRule) {
		this.owner = editorBuilder;
		this.inputRule = inputRule;
	}

	private EditorBuilder owner;
	private final String inputRule;

	public final void verifyText(VerifyEvent e) {
		DataEntryWindow.filterInput(e,inputRule);
	}
}
