/*
 * Copies the chosen combo item into the text field at the same row index of the extended condition
 * dialog, then moves focus to that field.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

final class ComboSelectionListener extends SelectionAdapter {

	// 類別變數宣告區
	private ExtendedConditionInputDialog dialog;
	private final int index;
	
	// 建構子
	ComboSelectionListener(ExtendedConditionInputDialog dialog, int index) {
		this.dialog = dialog;
		this.index = index;
	}
	
	// 下拉選單選取事件進入點
	public final void widgetSelected(SelectionEvent event) {
		Combo combo = ((Combo) event.widget);
		String content = (combo).getText();

		// 選項含 "=" 時只取等號前的值
		if (content.contains("=")) {
			// For example "A=Apple" fills "A"; an item that is only "=" splits into an empty
			// array, so the length check leaves the field unchanged.
			String[] segement = content.split("=");
			if (segement.length > 0) {
				dialog.textFields[index].setText(segement[0]);
			}
		} else {
			dialog.textFields[index].setText(content);
		}
		dialog.textFields[index].setFocus();
	}

}
