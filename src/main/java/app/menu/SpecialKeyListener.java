package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 特殊按鈕: 0 小寫, 1 大寫, 其他加入 specialKeys 的字元
final class SpecialKeyListener extends SelectionAdapter {
	private VirtualKeyboardDialog owner;
	private final int index;

	SpecialKeyListener(VirtualKeyboardDialog owner, int index) {
		super();
		this.owner = owner;
		this.index = index;
	}

	public final void widgetSelected(SelectionEvent e) {
		// Indexes 0 and 1 switch case: base 97 ('a') or 65 ('A'), with image variant 0 or 1.
		if (index == 0 || index == 1) {
			// 切換大小寫, 並更換字母按鍵圖示
			int upcase = (index == 0) ? 0 : 1;
			owner.upperCaseBase = (index == 0) ? 97 : 65;
			for (int i = 0; i < owner.topRowItems.length; i++) {
				// The image index is the letter minus 65, so row letters must be upper-case A to
				// Z, giving 0 to 25.
				owner.topRowItems[i].setImage(DatabaseManager.imageRegistry.getAlphabetImage(owner.topRowLetters[i].charAt(0) - 65, upcase));
			}
			for (int i = 0; i < owner.middleRowItems.length; i++) {
				owner.middleRowItems[i].setImage(DatabaseManager.imageRegistry.getAlphabetImage(owner.middleRowLetters[i].charAt(0) - 65, upcase));
			}
			for (int i = 0; i < owner.bottomRowItems.length; i++) {
				owner.bottomRowItems[i].setImage(DatabaseManager.imageRegistry.getAlphabetImage(owner.bottomRowLetters[i].charAt(0) - 65, upcase));
			}
			owner.input.setFocus();
			return;
		}
		// Other indexes append their special key. The result is cut to maxLength and the caret
		// moves to the end.
		String s = owner.input.getText() + owner.specialKeys[index];
		if (s.length() > owner.maxLength) {
			s = s.substring(0, owner.maxLength);
		}
		owner.input.setText(s);
		owner.input.setFocus();
		owner.input.setSelection(owner.input.getText().length());
	}
}
