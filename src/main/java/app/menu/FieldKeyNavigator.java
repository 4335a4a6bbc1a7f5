/*
 * Moves focus between the condition dialog's text fields by row index. Enter goes to the next
 * field and Up arrow to the previous one, and the confirm button is the stop past either end. The
 * row vector is used only for its count, e.g. with three rows, Enter on index 2 focuses confirm.
 */
package app.menu;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

final class FieldKeyNavigator implements KeyListener {

	// 類別變數宣告區
	private ConditionInputDialog dialog;
	private final int index;
	private final Vector rows;
		
	// 建構子
	FieldKeyNavigator(ConditionInputDialog dialog, int index, Vector rows) {
		this.dialog = dialog;
		this.index = index;
		this.rows = rows;
	}

	// Enter 移到下一欄, 上鍵移到上一欄, 到頭尾時移到確認鈕
	public final void keyPressed(KeyEvent event) {
		
		if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
			if (index < (rows.size() - 1)) {
			    dialog.textFields[index + 1].setFocus();
			} else {
			    dialog.confirmButton.setFocus();
			}
		} else if (event.keyCode == SWT.ARROW_UP) {
			if (index > 0) {
			    dialog.textFields[index - 1].setFocus();
			} else {
			    dialog.confirmButton.setFocus();
			}
		}
	}

	public final void keyReleased(KeyEvent event) {
	}
	
}
