/*
 * Handles a row's picker button in the condition input dialog, with the dialog shell disabled
 * meanwhile. Date and time types open a date-time picker; any other type, including "year" and
 * "shift", is used as a table name for a quick select window. The picker is constructed in this
 * call. Its answer is then read from the shared query state into the row's text field.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

final class DateButtonListener extends SelectionAdapter {

	// 類別變數宣告區
	private ConditionInputDialog dialog;
	private final String type;
	private final Button button;
	private final int index;
	private final String source;
	
	// 建構子
	DateButtonListener(ConditionInputDialog dialog, String type, Button button, int index, String source) {
		this.dialog = dialog;
		this.type = type;
		this.button = button;
		this.index = index;
		this.source = source;
	}

	// 建立作業進入點
	public final void widgetSelected(SelectionEvent event) {
		QueryState session;
		dialog.shell.setEnabled(false);
		if (type.equals("date") || type.equals("date_tw") || type.equals("date_time") || type.equals("time") || type.equals("month") || type.equals("month_tw") ) {
			Point point = new Point(button.getBounds().x, button.getBounds().y);
			// The picker is placed 250 pixels right of the button's position.
			Thread dtp = new Thread(new DateTimePickerDialog(dialog.shell, point.x + 250, point.y, type, dialog.textFields[index].getText()));
			dtp.start();

			session = DatabaseManager.queryState;
			
			// "null" clears the field; any other value, even an empty one, replaces it.
			if (session.value.equals("null")) {
			    dialog.textFields[index].setText("");
			} else {
				dialog.textFields[index].setText(session.value);
			}
		} else {
			// 走選單呼叫 QS 系統
			String table = type;
			// A type ending in "-1" takes the previous field's text in place of "-1", e.g.
			// "dept-1" with "A01" above becomes "deptA01". This needs a field before this one.
			if (table.endsWith("-1")) {
				// 以前一欄位的值取代 "-1"
				String conditionName = type.replace("-1", dialog.textFields[index - 1].getText());
				Thread qs = new Thread(new QuickSelectWindow(dialog.shell, conditionName, dialog.textFields[index].getText()));
				qs.start();		
			} else {
				Thread qs = new Thread(new QuickSelectWindow(dialog.shell, table, dialog.textFields[index].getText()));
				qs.start();
			}

			session = DatabaseManager.queryState;
			// Only the first result is used: "null" clears the field, and an empty string leaves
			// it unchanged.
			if (session.results.size() > 0) {
				// 擷取第一個欄位作為填入依據
				String value = (String) session.results.get(0);
				if (value.equals("null")) {
					dialog.textFields[index].setText("");
				} else {
					if (value.length() > 0) {
					   dialog.textFields[index].setText(value);
					}
				}
			}
		}
		dialog.shell.setEnabled(true);
	}
	
}
