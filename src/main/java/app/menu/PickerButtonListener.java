/*
 * Handles the picker button beside one input field of the condition dialog. Date-like kinds open
 * DateTimePickerDialog and the other kinds open QuickSelectWindow. Afterwards the value left in
 * the shared query state is written into the field at index, and focus returns to that field.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;

final class PickerButtonListener extends SelectionAdapter {
	private ExtendedConditionInputDialog form;

	private final String kind;
	private final Button button;
	/**
	 * The position of the target field in form.textFields; columnKey and keyColumn decide whether
	 * the text of the field before it is sent along.
	 */
	private final int index;
	private final String columnKey;
	private final String keyColumn;

	PickerButtonListener(final ExtendedConditionInputDialog form, final String kind, final Button button, final int index, final String columnKey, final String keyColumn) {
		super();
		this.form = form;

		this.kind = kind;
		this.button = button;
		this.index = index;
		this.columnKey = columnKey;
		this.keyColumn = keyColumn;
	}

	public final void widgetSelected(final SelectionEvent e) {
		// Only these five kinds use the date picker; time, year_tw and shift fall through to
		// QuickSelectWindow.
		if (kind.equals("date") || kind.equals("date_tw") || kind.equals("date_time") || kind.equals("month") || kind.equals("month_tw")) {
			final Point point = new Point(this.button.getBounds().x, this.button.getBounds().y);
			// The picker opens 250 pixels to the right of the button with the field's current text
			// as its start value; its constructor blocks until the window closes, so the value
			// read next is already settled.
			new Thread(new DateTimePickerDialog(form.shell, point.x + 250, point.y, kind, form.textFields[index].getText())).start();
			final QueryState session;
			final String value;
			// The literal string "null" in the shared value clears the field.
			if ((value = (session = DatabaseManager.queryState).value).equals("null")) {
				form.textFields[index].setText("");
			} else {
				form.textFields[index].setText(value);
			}
		} else {
			// For these three column keys with key column prd_cust_id, the previous field holds a
			// customer; when it is non-empty it is joined to this field's text with @@, so C1 and
			// X become C1@@X, and index > 0 keeps index - 1 in range.
			if ((this.columnKey.equals("d_prd_cust") || this.columnKey.equals("d_prd_cust_qc") || this.columnKey.equals("d_prd_cust_package")) && this.keyColumn.equals("prd_cust_id") && this.index > 0) {
				final String customer;
				if ((customer = form.textFields[this.index - 1].getText()).length() > 0) {
					new Thread(new QuickSelectWindow(form.shell, this.kind, customer + "@@" + form.textFields[this.index].getText())).start();
				} else {
					new Thread(new QuickSelectWindow(form.shell, this.kind, form.textFields[this.index].getText())).start();
				}
			} else {
				new Thread(new QuickSelectWindow(form.shell, kind, form.textFields[index].getText())).start();
			}

			final QueryState session;
			final Vector results;
			// Only the first result is used: "null" clears the field, an empty string leaves it
			// unchanged, and anything else replaces it.
			if ((results = (session = DatabaseManager.queryState).results).size() > 0) {
				final String firstRow;
				if ((firstRow = (String)results.get(0)).equals("null")) {
					form.textFields[this.index].setText("");
				} else if (firstRow.length() > 0) {
					form.textFields[this.index].setText(firstRow);
				}
			}
		}

		form.textFields[this.index].setFocus();
	}
}
