/*
 * Converts or rejects typed characters in a condition dialog text field, according to a mode
 * string.
 */
package app.menu;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class InputFilterListener implements VerifyListener {

	// 類別變數宣告區
	private final String mode;
	
	// 建構子
	InputFilterListener(ConditionInputDialog dialog, String mode) {
		this.mode = mode;
	}
	
	// 鍵盤事件聆聽進入點
	public final void verifyText(VerifyEvent event) {
		// Only single-character insertions are checked, so deletions and multi-character pastes
		// pass unchanged; an empty mode turns filtering off.
		if ((event.text.length() == 1) && (mode.length() > 0)) {
			// "upper" or "u" and "lower" or "l" convert case; "i" allows digits, "I" digits and
			// minus, "d" digits and point, and "D" all three.
			if (mode.equals("upper") || mode.equals("u")) {
				event.text = event.text.toUpperCase();
			} else if (mode.equals("lower") || mode.equals("l")) {
				event.text = event.text.toLowerCase();
			} else if (mode.equals("i")) {
				if ("0123456789".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (mode.equals("I")) {
				if ("-0123456789".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (mode.equals("d")) {
				if ("0123456789.".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (mode.equals("D")) {
				if ("-0123456789.".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else {
				// 如果不是在上述陣列中便不予輸入 (只容許輸入特定字元)
				if (!mode.contains(event.text)) {
					// For example, mode "YN" accepts only Y or N.
					event.doit = false;
				}
			}
		}
	}
	
}
