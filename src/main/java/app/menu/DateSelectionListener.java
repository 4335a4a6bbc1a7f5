/*
 * Rebuilds the picker's result string whenever the large calendar, the time control or the shift
 * spinner changes. It formats the current selection in each supported layout, picks the one named
 * by the mode this listener was created with, mirrors the date into the compact date control and
 * shows the result in the message label.
 */
package app.menu;

import app.editor.DbUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DateSelectionListener extends SelectionAdapter {
	private DateTimePickerDialog owner;
	/**
	 * The picker kind passed to the dialog; a value matching none of the branches below leaves the
	 * label empty.
	 */
	private final String mode;

	DateSelectionListener(final DateTimePickerDialog owner, final String mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}

	public final void widgetSelected(final SelectionEvent e) {
		final String sequence = new StringBuilder(String.valueOf(owner.dateCalendar.getYear())).append("/").append(DbUtil.padIntTo(owner.dateCalendar.getMonth() + 1, 2)).
				append("/").append(DbUtil.padIntTo(owner.dateCalendar.getDay(), 2)).toString();
		// yyyyMM with no separator, used by the month mode.
		final String prefix = new StringBuilder(String.valueOf(owner.dateCalendar.getYear())).append(DbUtil.padIntTo(owner.dateCalendar.getMonth() + 1, 2)).toString();
		final String text = new StringBuilder(String.valueOf(DbUtil.padIntTo(owner.timePicker.getHours(), 2))).append(":").append(DbUtil.padIntTo(owner.timePicker.getMinutes(), 2)).
				append(":").append(DbUtil.padIntTo(owner.timePicker.getSeconds(), 2)).toString();
		// ROC date: (Gregorian year - 1911) + month + day
		final String rocDate = new StringBuilder(String.valueOf(DbUtil.padIntTo(owner.dateCalendar.getYear() - 1911, 3))).append(DbUtil.padIntTo(owner.dateCalendar.getMonth() + 1, 2)).
				append(DbUtil.padIntTo(owner.dateCalendar.getDay(), 2)).toString();
		// A seven-digit ROC date, an underscore and the spinner value, so shift 3 appends _3.
		final String shift = rocDate + "_" + owner.shiftSpinner.getSelection();
		String text4 = "";
		if (mode.equals("date")) {
			text4 = sequence;
		} else if (mode.equals("time")) {
			text4 = text;
		} else if (mode.equals("date_time")) {
			text4 = sequence + " " + text;
		} else if (mode.equals("month")) {
			text4 = prefix;
		} else if (mode.equals("date_tw")) {
			text4 = rocDate;
		} else if (mode.equals("month_tw")) {
			// The first five characters of the ROC date are year and month, and the first three
			// are the year alone; Gregorian year 2000 gives the year part 089.
			text4 = rocDate.substring(0, 5);
		} else if (mode.equals("year_tw")) {
			text4 = rocDate.substring(0, 3);
		} else if (mode.equals("shift")) {
			text4 = shift;
		}
		String[] array;
		// Splits the slash-separated date back into numbers so the compact control follows the
		// large calendar, with the month made zero-based again.
		if ((array = sequence.replace("/", "@").split("@")).length == 3) {
			owner.secondCalendar.setDate(Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer.valueOf(array[2]));
		}
		owner.messageLabel.setText(text4);
	}
}
