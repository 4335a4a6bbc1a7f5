/*
 * Runs a lookup for one search-dialog row when its button is pressed. Date-like types (date,
 * month, shift and their variants) start a date-time picker; every other type starts a
 * quick-select window, each on a new thread. It then reads the answer from the shared query state
 * and writes it into that row's value text, where the literal string "null" becomes empty.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

final class LookupButtonListener extends SelectionAdapter {
	private SearchDialog panel;
	private final String lookupType;
	private final Button button;
	private final int rowIndex;
	private final String columnName;

	LookupButtonListener(SearchDialog searchdialog, String s, Button button1,
			int i, String s1) {
		panel = searchdialog;
		lookupType = s;
		button = button1;
		rowIndex = i;
		columnName = s1;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		if (lookupType.equals("date") || lookupType.equals("date_tw")
				|| lookupType.equals("date_time") || lookupType.equals("shift")
				|| lookupType.equals("month") || lookupType.equals("month_tw")) {
			// The picker is placed 250 pixels right of the button, at the button's y, and starts
			// with the row's current text.
			Point point = new Point(button.getBounds().x, button.getBounds().y);
			(new Thread(new DateTimePickerDialog(panel.shell, point.x + 250,
					point.y, lookupType, panel.valueTexts[rowIndex].getText())))
					.start();
			QueryState querystate = null;
			querystate = DatabaseManager.queryState;
			java.lang.String s = querystate.value;
			if (s.equals("null")) {
				panel.valueTexts[rowIndex].setText("");
			} else {
				panel.valueTexts[rowIndex].setText(s);
			}
		} else {
			(new Thread(new QuickSelectWindow(panel.shell, lookupType,
					panel.valueTexts[rowIndex].getText()))).start();
			QueryState querystate1 = null;
			querystate1 = DatabaseManager.queryState;
			Vector vector = querystate1.results;
			// Only the first result is used; an empty string leaves the text as it was, while
			// "null" clears it.
			if (vector.size() > 0) {
				java.lang.String s1 = (String) vector.get(0);
				if (s1.equals("null")) {
					panel.valueTexts[rowIndex].setText("");
				} else if (s1.length() > 0) {
					panel.valueTexts[rowIndex].setText(s1);
				}
			}
		}
		// Resizes the text field to fit its new content.
		panel.valueTexts[rowIndex].pack();
	}
}
