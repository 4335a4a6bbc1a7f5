/*
 * Wraps the one text field in an array and opens the VirtualKeyboard for it from the given parent
 * and completion shells.
 */
package app.picker;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 地址欄位: 以螢幕鍵盤 (含注音) 輸入
public final class AddressPicker {

	public static void pick(Shell parent, Shell completionShell, Text text) {
		Text[] texts = {text};
		String[] validKeys = {""};
		VirtualKeyboard.open(parent, completionShell, texts, validKeys, 0, true);
	}
}
