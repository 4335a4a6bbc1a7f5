/*
 * Keeps the large calendar in step with the compact date control: when the compact control
 * changes, its date is formatted as yyyy/MM/dd, copied into the large calendar and shown in the
 * dialog's message label.
 */
package app.menu;

import app.editor.DbUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CalendarSelectionListener extends SelectionAdapter {
	private DateTimePickerDialog owner;

	CalendarSelectionListener(final DateTimePickerDialog owner2) {
		super();
		owner = owner2;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {
		String[] array;
		final String text;
		// SWT months are zero-based, so 1 is added here and subtracted again when setting; the
		// string always has two slashes, so the split gives three parts.
		if ((array = (text = new StringBuilder(String.valueOf(owner.secondCalendar.getYear())).append("/").append(DbUtil.padIntTo(owner.secondCalendar.getMonth() + 1, 2)).
				append("/").append(DbUtil.padIntTo(owner.secondCalendar.getDay(), 2)).toString()).replace("/", "@").split("@")).length == 3) {
			owner.dateCalendar.setDate(Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer.valueOf(array[2]));
		}
		owner.messageLabel.setText(text);
	}
}
